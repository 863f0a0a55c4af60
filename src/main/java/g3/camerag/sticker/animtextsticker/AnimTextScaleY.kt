/*
 * Draws a sticker's text stretched vertically by an animated factor while its width stays fixed.
 * initValueCurrent renders the text once into bitmapText and builds scaleValue. Each draw then
 * reads the current factor and paints the bitmap at the sticker's content rectangle, scaled on the
 * y axis only about the bitmap's centre. clone returns a fresh instance that needs
 * initValueCurrent before it draws anything.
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

class AnimTextScaleY : AnimTextStickerObjectFX() {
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
     * Only initValueCurrent sets this, and draw reuses it, so text edits appear only after that
     * runs again.
     */
    var bitmapText: Bitmap?=null
    private fun initPoint() {
    }

    private fun initAnim() {
        scaleValue = ObjectUtilAnim()

        scaleValue.apply {
            val max = 1f
            val min = 0.9f
            // The factor moves between max and min, 1 and 0.9, and only the height follows it.
            init(
                max ,
                min , 100f ,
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
        val scaleY = AnimTextScaleY()
        scaleY.init(context, canvas)
        return scaleY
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

        // Output goes to the sticker's canvasBitmapAnim, not to the canvas stored by init.
        val canvas = itemSticker!!.canvasBitmapAnim
        Log.e(tag, "bitmapText = $bitmapText" )
        if (bitmapText == null) return

        val timePaint = GameThread.deltaTime.toFloat()

        val paint = Paint()
        paint.isAntiAlias = true

        val matrix = Matrix()

        val currentPoint = PointF(itemSticker!!.leftRectContent , itemSticker!!.topRectContent)

        matrix.setTranslate(currentPoint.x, currentPoint.y)

        // scale vertically only, around the centre of the text bitmap
        val px = currentPoint.x + bitmapText!!.width / 2.0f
        val py = currentPoint.y + bitmapText!!.height / 2.0f
        val m = scaleValue.getValue(timePaint)
        // The x scale stays 1. With top 20, height 40 and m 0.9, py is 40, and the top row moves
        // to 40 + 0.9 × (20 − 40) = 22.
        matrix.postScale(1f,m, px, py)
        canvas!!.drawBitmap(bitmapText!!,matrix,paint)
    }

    override fun clear() {

    }
}
