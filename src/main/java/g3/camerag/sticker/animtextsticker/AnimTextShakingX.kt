/*
 * Animates a sticker's text bitmap by sliding it left and right along a short horizontal path.
 * initValueCurrent takes the sticker, renders its text to a bitmap and builds the path animation;
 * until it has run, draw only logs and returns. Each draw call advances valueMovePath by the game
 * thread's frame delta and paints the bitmap at the returned offset onto the sticker's animation
 * canvas. clone produces a new instance already set up through init, which only records the
 * context and canvas size.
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

class AnimTextShakingX : AnimTextStickerObjectFX() {
    val tag = "TXT_S3"

    var valueMovePath: ValueMovePath? = null
    /**
     * The sticker must be assigned before initAnim runs, because initAnim reads its content rect
     * through itemSticker!!. isInitCurrent is set last, so draw stays idle until all setup is
     * done.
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
     * Replaces valueMovePath with a newly built one rather than reusing the current one.
     */
    override fun resetAnimForSave() {
        initAnim()
    }

    private fun initAnim() {
        valueMovePath = ValueMovePath()
        // The shake amplitude is a thirtieth of the content width. For example, a content width of
        // 300 gives a delta of 10, so the path runs from left-10 to left+10 along the content's
        // top edge.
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
            timeMove = 1000f
            initListPosition()
        }
    }

    override fun clone(context: Context, canvas: Canvas?): AnimTextStickerObjectFX {
        return AnimTextShakingX().apply {
            init(context, canvas)
        }
    }

    /**
     * canvas must be non-null here, because its width and height are read through canvas!!.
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
            // The offset comes from the path animation advanced by this frame's delta.
            // setTranslate resets the matrix, so the bitmap is only moved, never scaled or
            // rotated.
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
