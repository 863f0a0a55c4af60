/*
 * Tints a text sticker's bitmap with a colour that keeps shifting. initAnim sets up three eased
 * value animations, one per RGB channel. Each draw call advances all three by the frame time,
 * combines them into an opaque colour and stamps the text as a silhouette of that colour at the
 * content rect's top-left corner. resetAnimForSave rebuilds the animations, so they start again
 * from their first values.
 */
package g3.camerag.sticker.animtextsticker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.Log

import g3.camerag.customView.GameThread
import g3.camerag.ease.Ease
import g3.camerag.myObject.ObjectUtilAnim
import g3.camerag.sticker.AnimTextStickerObjectFX
import g3.camerag.sticker.ItemSticker

class AnimTextGradient : AnimTextStickerObjectFX() {

    // GRADIENT
    val tag = "TXT_S3"
    var bitmapText: Bitmap? = null;
    var redValue = ObjectUtilAnim()
    var blueValue = ObjectUtilAnim()
    var greenValue = ObjectUtilAnim()

    override fun initValueCurrent(itemSticker: ItemSticker) {
        this.itemSticker = itemSticker
        bitmapText = itemSticker.createBitmapText()
        initPoint()
        initAnim()

        Log.d(tag, "initValueCurrent")

        isInitCurrent = true
    }

    private fun initPoint() {
    }

    private fun initAnim() {
        redValue = ObjectUtilAnim()
        // The channel eases between 30 and 255 over 3000 and is set up with isReverse true and
        // loop -1.
        redValue.init(30f, 255f, 3000f, ease = Ease.EASE_IN_OUT_EXPO, isReverse = true, loop = -1)

        blueValue = ObjectUtilAnim()
        // The three durations differ (3000, 4000, 5000), so the channels fall out of step and the
        // mixed colour does not repeat on a short cycle.
        blueValue.init(30f, 255f, 4000f, ease = Ease.EASE_IN_OUT_EXPO, isReverse = true, loop = -1)

        greenValue = ObjectUtilAnim()
        greenValue.init(30f, 255f, 5000f, ease = Ease.EASE_IN_OUT_EXPO, isReverse = true, loop = -1)
    }

    override fun clear() {

    }

    override fun resetAnimForSave() {
        initAnim()
    }

    override fun clone(context: Context, canvas: Canvas?): AnimTextStickerObjectFX {
        val animTextGradient = AnimTextGradient()
        animTextGradient.init(context, canvas)

        return animTextGradient
    }

    override fun init(context: Context?, canvas: Canvas?) {
        this.context = context
        this.canvas = canvas
        widthCanvas = canvas!!.width
        heightCanvas = canvas.height
        isInit = true
    }

    override fun draw() {
        if (itemSticker == null || isInitCurrent.not()) {
            Log.e(tag, "draw itemSticker = null or isInitCurrent = $isInitCurrent")
            return
        }

        val canvasAnim = itemSticker!!.getCanvasBitmapAnim()

        Log.e(tag, "bitmapText = $bitmapText")

        if (bitmapText != null) {

            val deltaTime = GameThread.deltaTime.toFloat()

            val paint = Paint().apply {
                isAntiAlias = true
            }
            val matrix = Matrix()

            // SET MATRIX
            matrix.setTranslate(itemSticker!!.getLeftRectContent(), itemSticker!!.getTopRectContent())

            // SET PAINT GRADIENT
            val red = redValue.getValue(deltaTime).toInt()
            val blue = blueValue.getValue(deltaTime).toInt()
            val color = Color.argb(255, red, greenValue.getValue(deltaTime).toInt(), blue)
            // SRC_IN keeps the text's alpha and fills its opaque pixels with the computed colour.
            paint.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
            canvasAnim!!.drawBitmap(bitmapText!!, matrix, paint)
        }
    }
}
