/*
 * Moves a sticker's text bitmap up and down along a short vertical path. initValueCurrent binds
 * the sticker, renders its text and then builds valueMovePath, and only after that does draw paint
 * anything. Each draw advances the path animation by the frame delta from GameThread and
 * translates the bitmap to that point on the sticker's animation canvas.
 */
package g3.camerag.sticker.animtextsticker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.util.Log
import g3.camerag.customView.GameThread
import g3.camerag.ease.Ease
import g3.camerag.enum_.TypeFollowEase
import g3.camerag.myObject.ValueMovePath
import g3.camerag.sticker.AnimTextStickerObjectFX
import g3.camerag.sticker.ItemSticker

class AnimTextShakingY : AnimTextStickerObjectFX() {
    val tag = "TXT_S3"

    var valueMovePath: ValueMovePath? = null
    /**
     * itemSticker has to be set before initAnim, which reads its rect through itemSticker!!.
     * isInitCurrent comes last, so draw cannot run with a missing path.
     */
    override fun initValueCurrent(itemSticker: ItemSticker) {
        this.itemSticker = itemSticker
        bitmapText = itemSticker.createBitmapText()

        initPoint()
        initAnim()

        Log.d(tag, "initValueCurrent")
        isInitCurrent = true
    }

    var bitmapText: Bitmap? = null



    /**
     * Discards the current path animation and builds a new one from the sticker's present rect.
     */
    override fun resetAnimForSave() {
        initAnim()
    }

    private fun initAnim() {
        valueMovePath = ValueMovePath()
        // The vertical amplitude is still taken from the content width, not the height. For
        // example, a width of 150 gives a delta of 5, so the path runs from top-5 to top+5 at the
        // content's left edge.
        val delta = itemSticker!!.widthRectContent / 30
        valueMovePath?.apply {
            path = Path()
            path!!.moveTo(itemSticker!!.leftRectContent, itemSticker!!.topRectContent - delta)
            path!!.lineTo(
                itemSticker!!.leftRectContent,
                itemSticker!!.topRectContent + delta
            )
            loop = -1
            reverse = true
            ease = Ease.QUAD_IN_OUT
            positionFollowBy = TypeFollowEase.SPEED
            timeMove = 1000f
            initListPosition()
        }
    }

    override fun clone(context: Context, canvas: Canvas?): AnimTextStickerObjectFX {
        return AnimTextShakingY().apply {
            init(context, canvas)
        }
    }

    /**
     * canvas must not be null, since its width and height are read through canvas!!.
     */
    override fun init(context: Context?, canvas: Canvas?) {
        this.context = context
        this.canvas = canvas
        widthCanvas = canvas!!.width
        heightCanvas = canvas.height
        isInit = true
    }

    override fun draw() {
        if (itemSticker == null || !isInitCurrent) {
            Log.e(tag, "draw itemSticker = null or isInitCurrent = $isInitCurrent")
            return
        }
        val canvasBitmapAnim = itemSticker!!.canvasBitmapAnim
        Log.e(tag, "bitmapText = ${bitmapText}")
        if (bitmapText != null) {
            val dt = GameThread.deltaTime.toFloat()
            val paint = Paint().apply {
                isAntiAlias = true
            }
            val src = bitmapText!!
            val matrix = Matrix()
            // The bitmap's position each frame is this animated point, applied as a pure
            // translation with no scaling or rotation.
            val value = valueMovePath!!.getValue(dt)
            matrix.setTranslate(value.x, value.y)

            canvasBitmapAnim!!.drawBitmap(src, matrix, paint)
        }
    }

    private fun initPoint() {



    }

    override fun clear() {
    }
}
