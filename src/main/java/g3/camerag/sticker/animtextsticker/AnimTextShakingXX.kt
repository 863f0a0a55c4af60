/*
 * Shakes a sticker's text bitmap sideways on a short horizontal path, with each sweep lasting 70
 * units of timeMove. initValueCurrent stores the sticker, renders its text bitmap and then builds
 * valueMovePath; draw does nothing until isInitCurrent is set at the end of that sequence. On each
 * frame, draw feeds GameThread.deltaTime into the path animation and draws the bitmap at the
 * resulting position on the sticker's canvasBitmapAnim.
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

class AnimTextShakingXX : AnimTextStickerObjectFX() {
    val tag = "TXT_S3"

    var valueMovePath: ValueMovePath? = null
    /**
     * The order matters: initAnim dereferences itemSticker, so the assignment must come first, and
     * the flag that enables draw is set only after the path exists.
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
     * Builds a fresh path animation in place of the running one.
     */
    override fun resetAnimForSave() {
        initAnim()
    }

    private fun initAnim() {
        valueMovePath = ValueMovePath()
        // For example, a content width of 60 gives a delta of 2, so the text travels from left-2
        // to left+2 at the content's top.
        val delta = itemSticker!!.widthRectContent / 30
        valueMovePath?.apply {
            path = Path()
            path!!.moveTo(itemSticker!!.leftRectContent - delta, itemSticker!!.topRectContent)
            path!!.lineTo(
                itemSticker!!.leftRectContent + delta,
                itemSticker!!.topRectContent
            )
            loop = -1
            reverse = true
            ease = Ease.QUAD_IN_OUT
            positionFollowBy = TypeFollowEase.SPEED
            // With this short move time, the back-and-forth motion reads as a quick jitter.
            timeMove = 70f
            initListPosition()
        }
    }

    override fun clone(context: Context, canvas: Canvas?): AnimTextStickerObjectFX {
        return AnimTextShakingXX().apply {
            init(context, canvas)
        }
    }

    /**
     * The canvas is required: its size is read through canvas!!, and the call fails on null.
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
            // setTranslate replaces any earlier transform, so the bitmap is only offset by the
            // animated point.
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
