/*
 * Draws a sticker's text bitmap at the content rectangle's top-left, then draws it again at the
 * same spot with the XOR transfer mode and an alpha taken from an eased animator, so the visible
 * text fades as that alpha rises. initValueCurrent renders the text and builds the animator. draw
 * advances the animator by GameThread.deltaTime on each call and does nothing until
 * initValueCurrent has run.
 */
package g3.camerag.sticker.animtextsticker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.Log

import g3.camerag.customView.GameThread
import g3.camerag.ease.Ease
import g3.camerag.myObject.ObjectUtilAnim
import g3.camerag.sticker.AnimTextStickerObjectFX
import g3.camerag.sticker.ItemSticker

class AnimTextXOR : AnimTextStickerObjectFX() {
    val tag = "TXT_S3"
    var bitmapText: Bitmap? = null
    /**
     * Replaced by initAnim rather than reused, so resetAnimForSave restarts the alpha from its
     * initial state.
     */
    var alphaValue: ObjectUtilAnim = ObjectUtilAnim()

    override fun clear() {

    }

    override fun initValueCurrent(itemSticker: ItemSticker) {
        this.itemSticker = itemSticker
        this.bitmapText = itemSticker.createBitmapText()
        initPoint()
        initAnim()
        Log.d(tag, "initValueCurrent")
        isInitCurrent = true
    }

    private fun initAnim() {
        alphaValue = ObjectUtilAnim()
        alphaValue.init(0f, 255f, 400f, Ease.EASE_IN_OUT_EXPO, true, -1, 0f, null)
    }

    override fun resetAnimForSave() {
        initAnim()
    }

    private fun initPoint() {

    }

    override fun clone(context: Context, canvas: Canvas?): AnimTextStickerObjectFX? {
        val anim = AnimTextXOR()
        anim.init(context, canvas)
        return anim
    }

    override fun init(context: Context?, canvas: Canvas?) {
        this.context = context
        this.canvas = canvas
        this.widthCanvas = canvas!!.width
        // Throws on a null canvas, because of the !! on the line above.
        this.heightCanvas = canvas.height

        isInit = true
    }


    override fun draw() {
        if (itemSticker == null || isInitCurrent == false) {
            Log.e(tag, "draw itemSticker = null or isInitCurrent = $isInitCurrent")
            return
        }

        val canvasAnim = itemSticker!!.canvasBitmapAnim
        Log.e(tag, "bitmapText = $bitmapText")

        if (bitmapText != null) {
            val deltaTime = GameThread.deltaTime.toFloat()

            val paint = Paint()
            paint.isAntiAlias = true

            val matrix = Matrix()
            // The same translate serves both draws, so the XOR pass lands exactly on the opaque
            // text.
            val point = PointF(itemSticker!!.leftRectContent, itemSticker!!.topRectContent)
            matrix.setTranslate(point.x, point.y)

            val posXSubpivot = point.x + bitmapText!!.width / 2f
            val posYSubpivot = point.y + bitmapText!!.height / 2f

            var alpha = alphaValue.getValue(deltaTime).toInt()
            // Clamped to Paint's 0 to 255 range before the second pass uses it.
            if (alpha < 0) {
                alpha = 0
            } else if (alpha > 255) {
                alpha = 255
            }

            matrix.postScale(1f, 1f, posXSubpivot, posYSubpivot);
            canvasAnim!!.drawBitmap(bitmapText!!, matrix, paint)

            // With XOR the result alpha is Sa·(1−Da)+Da·(1−Sa); over opaque text pixels (Da=1)
            // this leaves 1−Sa. Example: alpha 255 clears those pixels, 128 leaves about half
            // opacity, and 0 leaves the text unchanged.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
            paint.alpha = alpha
            canvasAnim.drawBitmap(bitmapText!!, matrix, paint)

        }

    }
}
