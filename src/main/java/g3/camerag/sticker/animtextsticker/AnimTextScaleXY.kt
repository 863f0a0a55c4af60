/*
 * Draws a sticker's text with an animated uniform scale. initValueCurrent renders the text once
 * into bitmapText and builds scaleValue. Each draw then reads the current factor from scaleValue
 * and paints the bitmap at the sticker's content rectangle, scaled on both axes about the bitmap's
 * centre. init sets the context and canvas fields, and draw paints nothing until initValueCurrent
 * has set isInitCurrent.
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

class AnimTextScaleXY : AnimTextStickerObjectFX() {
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
     * Only initValueCurrent sets this, so later text edits show only after it runs again.
     */
    var bitmapText: Bitmap?=null
    private fun initPoint() {
    }

    private fun initAnim() {
        scaleValue = ObjectUtilAnim()

        scaleValue.apply {
            val scaleFactor = 0.1f
            // The animated factor runs between 1 and 0.9 (1 minus scaleFactor), and draw applies
            // it to both axes.
            init(
                1f , 1f  - scaleFactor,
                100f ,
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
        // The copy has no sticker yet, so its draw logs and returns until initValueCurrent is
        // called.
        var zoom = AnimTextScaleXY()
        zoom.init(context, canvas)
        return zoom
    }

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

        val canvas = itemSticker!!.canvasBitmapAnim
        Log.e(tag, "bitmapText = $bitmapText" )
        if (bitmapText == null) return

        val timePaint = GameThread.deltaTime.toFloat()

        val paint = Paint()
        paint.isAntiAlias = true

        val matrix = Matrix()

        val currentPoint = PointF(itemSticker!!.leftRectContent , itemSticker!!.topRectContent)

        matrix.setTranslate(currentPoint.x, currentPoint.y)

        // scale around the centre of the text bitmap
        val px = currentPoint.x + bitmapText!!.width / 2.0f
        val py = currentPoint.y + bitmapText!!.height / 2.0f
        val m = scaleValue.getValue(timePaint)
        // The pivot is in canvas coordinates. With left 10, width 200 and m 0.9, px is 110, and
        // the left edge lands at 110 + 0.9 × (10 − 110) = 20.
        matrix.postScale(m,m, px, py)
        canvas!!.drawBitmap(bitmapText!!,matrix,paint)
    }

    override fun clear() {

    }
}
