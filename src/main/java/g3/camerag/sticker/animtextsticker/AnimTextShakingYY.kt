/*
 * Makes a sticker's text bob up and down. initValueCurrent renders the text to a bitmap and builds
 * a short vertical path. Each draw call advances along that path by the frame's delta time and
 * draws the bitmap at the point it reaches on the sticker's animation canvas. init must receive a
 * non-null canvas, and initValueCurrent must run before draw does anything.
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

class AnimTextShakingYY : AnimTextStickerObjectFX() {
    val tag = "TXT_S3"
    var bitmapText: Bitmap? = null

    var valueMovePath: ValueMovePath? = null

    override fun initValueCurrent(itemSticker: ItemSticker) {
        this.itemSticker = itemSticker
        bitmapText = itemSticker.createBitmapText()
        initPoint()
        initAnim()
        Log.d(tag, "initValueCurrent")
        isInitCurrent = true
    }

    private fun initAnim() {
        valueMovePath = ValueMovePath()
        // The offset is one thirtieth of the content width. For a width of 300 it is 10, so the
        // path runs from top − 10 to top + 10, a 20-pixel swing that grows with the sticker.
        var space = itemSticker!!.widthRectContent / 30f
        valueMovePath!!.path = Path()
        valueMovePath!!.path!!.moveTo(
            itemSticker!!.leftRectContent,
            itemSticker!!.topRectContent - space
        )
        valueMovePath!!.path!!.lineTo(
            itemSticker!!.leftRectContent,
            itemSticker!!.topRectContent + space
        )
        valueMovePath!!.loop = -1
        valueMovePath!!.reverse = true
        valueMovePath!!.ease = Ease.QUAD_IN_OUT
        valueMovePath!!.positionFollowBy = TypeFollowEase.SPEED
        valueMovePath!!.timeMove = 70f
        // Called only after the path, ease, follow mode and time are all set.
        valueMovePath!!.initListPosition()
    }


    /**
     * Replacing valueMovePath with a new instance sends the shake back to the start of the path.
     */
    override fun resetAnimForSave() {
        initAnim()
    }

    /**
     * The clone only gets context and canvas; it draws nothing until initValueCurrent is called
     * with a sticker.
     */
    override fun clone(context: Context, canvas: Canvas?): AnimTextStickerObjectFX {
        val animTypeWriter = AnimTextShakingYY()
        animTypeWriter.init(context, canvas)
        return animTypeWriter
    }

    override fun init(context: Context?, canvas: Canvas?) {
        this.context = context
        this.canvas = canvas
        widthCanvas = canvas!!.width
        heightCanvas = canvas.height
        isInit = true
    }

    override fun draw() {
        // Until initValueCurrent has run, draw only logs and leaves the canvas untouched.
        if (itemSticker == null || !isInitCurrent) {
            Log.e(tag, "draw" + " itemSticker = " + "null" + " or isInitCurrent = " + isInitCurrent)
        } else {
            val canvasAnim = itemSticker!!.canvasBitmapAnim
            Log.e(tag, "bitmapText = " + bitmapText)
            if (bitmapText != null) {
                var deltaTime = GameThread.deltaTime.toFloat()

                val paint = Paint()
                paint.isAntiAlias = true

                val matrix = Matrix()
                // getValue is advanced by this frame's delta time. Its x always equals
                // leftRectContent because the path is vertical, so only y changes.
                val f1 = valueMovePath!!.getValue(deltaTime)
                matrix.setTranslate(f1.x, f1.y)

                canvasAnim!!.drawBitmap(bitmapText!!, matrix, paint)
            }
        }
    }

    private fun initPoint() {

    }

    override fun clear() {
    }


}
