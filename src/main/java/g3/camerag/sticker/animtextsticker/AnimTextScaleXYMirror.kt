/*
 * Draws a sticker's text with an animated scale on both axes, driven by a factor set up between 1
 * and −1. Once the factor is negative, the bitmap is mirrored through its centre. initValueCurrent
 * renders the text once into bitmapText and builds scaleValue. Each draw then reads the current
 * factor and paints the bitmap at the sticker's content rectangle, scaled about its centre. draw
 * paints nothing until initValueCurrent has set isInitCurrent.
 */
package g3.camerag.sticker.animtextsticker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.util.Log

import g3.camerag.customView.GameThread
import g3.camerag.ease.Ease
import g3.camerag.myObject.ObjectUtilAnim
import g3.camerag.sticker.AnimTextStickerObjectFX
import g3.camerag.sticker.ItemSticker

class AnimTextScaleXYMirror : AnimTextStickerObjectFX() {
    val tag = "TXT_S3"
    var scaleValue = ObjectUtilAnim()

    override fun initValueCurrent(itemSticker: ItemSticker) {
        this.itemSticker = itemSticker
        bitmapText = itemSticker.createBitmapText()
        initPoint()
        initAnim()
        Log.d(tag, "initValueCurrent")
        isInitCurrent = true

    }

    var bitmapText: Bitmap?=null
    private fun initPoint() {

    }

    private fun initAnim() {
        scaleValue = ObjectUtilAnim()
        scaleValue.apply {
            val start = 1f
            // A negative end value makes postScale flip the bitmap, which gives the mirror effect,
            // and any factor near 0 shrinks the text to almost nothing.
            val end = -1f
            init(
                start ,
                end  , 600f,
                Ease.EASE_IN_OUT_EXPO,
                true,
                -1,0f, null
            )
        }
    }

    override fun resetAnimForSave() {
        // A new ObjectUtilAnim replaces the old one, which drops any progress the old one held.
        initAnim()
    }

    override fun clone(context: Context, canvas: Canvas?): AnimTextStickerObjectFX {
        var zoom = AnimTextScaleXYMirror()
        zoom.init(context, canvas)
        return zoom
    }

    override  fun init(context: Context?, canvas: Canvas?) {
        this.context = context
        this.canvas = canvas
        // canvas must be non-null here, or the !! throws.
        widthCanvas = canvas!!.width
        heightCanvas = canvas.height
        isInit = true
    }

    override fun draw() {
        if (itemSticker == null  || !isInitCurrent) {
            Log.e(tag, "draw itemSticker = null or isInitCurrent = $isInitCurrent")
            return
        }

        val canvas = itemSticker!!.canvasBitmapAnim
        Log.e(tag, "bitmapText = $bitmapText" )
        if (bitmapText == null) return

        val timePaint = GameThread.deltaTime.toFloat()

        val paint = Paint()
        paint.isAntiAlias = true

        val matrix = Matrix()

        val currentPoint = PointF(itemSticker!!.leftRectContent , itemSticker!!.topRectContent)

        matrix.setTranslate(currentPoint.x, currentPoint.y)

        // scale around the centre of the text bitmap; negative values mirror it
        val px = currentPoint.x + bitmapText!!.width / 2.0f
        val py = currentPoint.y + bitmapText!!.height / 2.0f
        val m = scaleValue.getValue(timePaint)
        // With left 10, width 200 and m −1, px is 110 and the left edge maps to 110 − (10 − 110) =
        // 210, which is the right edge. This mirrors the text horizontally, and it is mirrored
        // vertically in the same way.
        matrix.postScale(m,m, px, py)
        canvas!!.drawBitmap(bitmapText!!,matrix,paint)
    }

    override fun clear() {

    }
}
