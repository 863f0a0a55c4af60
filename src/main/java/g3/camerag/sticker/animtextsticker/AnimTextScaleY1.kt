/*
 * Draws a sticker's text squeezed vertically by an animated factor while its width stays fixed.
 * initValueCurrent renders the text once into bitmapText and builds scaleValue. Each draw then
 * reads the current factor and paints the bitmap at the sticker's content rectangle, scaled on the
 * y axis only. draw returns without painting while the sticker is missing or isInitCurrent is
 * false.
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

class AnimTextScaleY1 : AnimTextStickerObjectFX() {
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

    /**
     * Only initValueCurrent sets this, so the drawn text stays as it was when that last ran.
     */
    var bitmapText: Bitmap?=null
    private fun initPoint() {

    }

    private fun initAnim() {
        scaleValue = ObjectUtilAnim()
        scaleValue.apply {
            val max = 1f
            val min = 0.9f
            // The factor spans 1 to 0.9, and because draw keeps the x factor at 1, only the height
            // changes.
            init(
                max ,
                min , 600f ,
                Ease.EASE_IN_OUT_EXPO,
                true,
                -1,0f, null
            )
        }
    }

    override fun resetAnimForSave() {
        initAnim()
    }

    override fun clone(context: Context, canvas: Canvas?): AnimTextStickerObjectFX {
        // The copy has context and canvas but no sticker, so initValueCurrent must run before its
        // draw paints anything.
        var zoom = AnimTextScaleY1()
        zoom.init(context, canvas)
        return zoom
    }

    /**
     * canvas must be non-null, since widthCanvas and heightCanvas are read from it through !!.
     */
    override  fun init(context: Context?, canvas: Canvas?) {
        this.context = context
        this.canvas = canvas
        widthCanvas = canvas!!.width
        heightCanvas = canvas.height
        isInit = true
    }

    override fun draw() {
        if (itemSticker == null  || !isInitCurrent) {
            Log.e(tag, "draw itemSticker = null or isInitCurrent = $isInitCurrent")
            return
        }

        // Drawing targets the sticker's canvasBitmapAnim, not the canvas kept by init.
        val canvas = itemSticker!!.canvasBitmapAnim
        Log.e(tag, "bitmapText = $bitmapText" )
        if (bitmapText == null) return

        val timePaint = GameThread.deltaTime.toFloat()

        val paint = Paint()
        paint.isAntiAlias = true

        val matrix = Matrix()

        val currentPoint = PointF(itemSticker!!.leftRectContent , itemSticker!!.topRectContent)

        matrix.setTranslate(currentPoint.x, currentPoint.y)

        val px = currentPoint.x + bitmapText!!.width / 2.0f
        // py includes the top offset, so the vertical pivot sits at the drawn bitmap's centre.
        // With top 20 and height 40, row 40 stays put, the middle of the drawn
        // span 20 to 60.
        val py = currentPoint.y + bitmapText!!.height / 2.0f
        val m = scaleValue.getValue(timePaint)
        // Continuing the example above with m 0.9, the top row 20 moves to 40 + 0.9 × (20 − 40) =
        // 22, and the bottom row 60 moves to 58.
        matrix.postScale(1f,m, px, py)
        canvas!!.drawBitmap(bitmapText!!,matrix,paint)
    }

    override fun clear() {

    }
}
