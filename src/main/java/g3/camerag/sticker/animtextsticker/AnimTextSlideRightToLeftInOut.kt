/*
 * Animates a text sticker's bitmap in a repeating three-phase cycle: it slides in from the right
 * edge of the animation canvas, holds at its resting spot, then fades out. initValueCurrent
 * renders the text bitmap and calls initAnim, which builds the move path, the hold timer and the
 * alpha animator. Each draw call advances only the active phase by GameThread.deltaTime. The
 * path's finish callback switches to phase 2, the end of the hold switches to phase 3, and the
 * fade's finish calls initAnim, which rebuilds everything at phase 1 so the cycle repeats.
 */
package g3.camerag.sticker.animtextsticker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.util.Log
import g3.camerag.customView.GameThread
import g3.camerag.ease.Ease
import g3.camerag.enum_.TypeFollowEase
import g3.camerag.myObject.ObjectUtilAnim
import g3.camerag.myObject.TimeDelayUtilAnim
import g3.camerag.myObject.ValueMovePath
import g3.camerag.myinterface.ObjectUtilAnimListener
import g3.camerag.myinterface.ValueMovePathListener
import g3.camerag.sticker.AnimTextStickerObjectFX
import g3.camerag.sticker.ItemSticker

class AnimTextSlideRightToLeftInOut : AnimTextStickerObjectFX() {
    val tag = "TXT_S3"
    val PHASE_1 = 1
    val PHASE_2 = 2
    val PHASE_3 = 3
    /**
     * Picks the branch draw runs. It moves 1 to 2 from the path listener, 2 to 3 when the hold
     * ends, and 3 back to 1 through initAnim.
     */
    var phase = PHASE_1
    var bitmapText: Bitmap? = null
    var valueMovePath: ValueMovePath? = null
    var timeDelayUtilAnim: TimeDelayUtilAnim? = null
    var alphaValue : ObjectUtilAnim? = null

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
        phase = PHASE_1
        val canvasBitmapAnim = itemSticker!!.canvasBitmapAnim
        valueMovePath = ValueMovePath()
        val topRectContent = itemSticker!!.topRectContent
        val leftRectContent = itemSticker!!.leftRectContent
        // The start x is the canvas width, so the text enters just past the right edge, level with
        // the top of the content rect.
        val startPointF = PointF(canvasBitmapAnim!!.width.toFloat(), topRectContent)

        valueMovePath!!.path = Path()
        valueMovePath!!.path!!.moveTo(startPointF.x, startPointF.y)
        // Overshoots left of the resting spot by an eighth of the canvas width, then comes back.
        // For example, a width of 800 puts this point 100 px left of leftRectContent.
        valueMovePath!!.path!!.lineTo(
            leftRectContent - canvasBitmapAnim.width.toFloat() / 8, topRectContent
        )
        valueMovePath!!.path!!.lineTo(
            leftRectContent, topRectContent
        )
        valueMovePath!!.endPointF = PointF(leftRectContent, topRectContent)
        valueMovePath!!.loop = 0
        valueMovePath!!.reverse = false
        valueMovePath!!.ease = Ease.QUAD_IN_OUT
        valueMovePath!!.positionFollowBy = TypeFollowEase.SPEED
        valueMovePath!!.timeMove = 1000f
        valueMovePath!!.valueMovePathListener = object : ValueMovePathListener {
            override fun OnFinished(valueMovePath: ValueMovePath) {
                phase = PHASE_2
            }

            override fun OnFinishLoop(valueMovePath: ValueMovePath) {

            }
        }
        valueMovePath!!.initListPosition()
        timeDelayUtilAnim = TimeDelayUtilAnim()
        timeDelayUtilAnim!!.init(2000F)
        alphaValue = ObjectUtilAnim()
        // Fades alpha from 255 to 0. On finish, initAnim replaces the path, the timer and this
        // animator and resets phase, which restarts the loop.
        alphaValue!!.init(255f, 0f, 200f, Ease.LINEAR, false, 0, 0f, object: ObjectUtilAnimListener {
            override fun onFinished(objectUtilAnim: ObjectUtilAnim) {
                initAnim()
            }

            override fun onFinishLoop(objectUtilAnim: ObjectUtilAnim) {

            }
        })
    }

    /**
     * Rebuilding through initAnim restarts the cycle from the slide-in.
     */
    override fun resetAnimForSave() {
        initAnim()
    }

    /**
     * The copy gets only context and canvas. Its itemSticker stays unset until initValueCurrent,
     * so draw returns early before then.
     */
    override fun clone(context: Context, canvas: Canvas?): AnimTextStickerObjectFX {
        val objectFX = AnimTextSlideRightToLeftInOut()
        objectFX.init(context, canvas)
        return objectFX
    }

    override fun init(context: Context?, canvas: Canvas?) {
        this.context = context
        this.canvas = canvas
        widthCanvas = canvas!!.width
        heightCanvas = canvas.height
        isInit = true
    }


    override fun draw() {
        // Drawing waits until initValueCurrent has set itemSticker and isInitCurrent.
        if (itemSticker == null || isInitCurrent == false) {
            Log.e(tag, "draw itemSticker = null or isInitCurrent = $isInitCurrent")
            return
        }
        val canvasBitmapAnim = itemSticker!!.canvasBitmapAnim
        Log.e(tag, "bitmapText = $bitmapText")
        if (bitmapText == null) return
        val deltaTime = GameThread.deltaTime.toFloat()
        // A fresh Paint each frame keeps the phase 3 alpha from carrying into the next cycle's
        // slide.
        val paint = Paint()
        paint.setAntiAlias(true)
        val matrix = Matrix()
        if (phase == PHASE_1) {
            val point = valueMovePath!!.getValue(deltaTime)
            matrix.setTranslate(point.x, point.y)
            canvasBitmapAnim!!.drawBitmap(bitmapText!!, matrix, paint)
        } else if (phase == PHASE_2) {
            // Once waitDelay reports the hold is over, this frame still draws at the end point and
            // the fade starts on the next frame.
            val isDelayAnim = timeDelayUtilAnim!!.waitDelay(deltaTime)
            if (!isDelayAnim) {
                phase = PHASE_3
            }
            val x = valueMovePath!!.endPointF!!.x
            val y = valueMovePath!!.endPointF!!.y
            matrix.setTranslate(x, y)
            canvasBitmapAnim!!.drawBitmap(bitmapText!!, matrix, paint)
        } else if (phase == PHASE_3) {
            val alpha = alphaValue!!.getValue(deltaTime).toInt()
            // Clamps the animated value to 0..255, the range Paint alpha accepts, in case the
            // animator returns a value outside it.
            var tempAlpha = when {
                alpha < 0 -> 0
                alpha > 255 -> 255
                else -> alpha
            }
            paint.setAlpha(tempAlpha)
            val x = valueMovePath!!.endPointF!!.x
            val y = valueMovePath!!.endPointF!!.y
            matrix.setTranslate(x, y)
            canvasBitmapAnim!!.drawBitmap(bitmapText!!, matrix, paint)
        }
    }

    override fun clear() {
    }
}
