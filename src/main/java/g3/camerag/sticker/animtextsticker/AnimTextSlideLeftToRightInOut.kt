/*
 * Animates a text sticker's bitmap on the sticker's animation canvas in three phases. The text
 * slides in from the left past its resting spot and back, holds still, then fades out and starts
 * over. initValueCurrent builds the bitmap and the animators, and each draw call advances the
 * current phase by GameThread's frame delta. The path's finish listener switches to phase 2 and
 * the end of the delay switches to phase 3. The fade's finish listener calls initAnim, which
 * rebuilds every animator and returns to phase 1, so the cycle repeats without end.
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

class AnimTextSlideLeftToRightInOut : AnimTextStickerObjectFX() {
    val tag = "TXT_S3"

    var bitmapText: Bitmap? = null

    var valueMovePath: ValueMovePath? = null
    var timeDelayUtilAnim: TimeDelayUtilAnim? = null
    var alphaValue: ObjectUtilAnim? = null

    val PHASE_1 = 1
    val PHASE_2 = 2
    val PHASE_3 = 3

    /**
     * Changed only by initAnim, the path's finish listener and the delay check in draw.
     */
    var phase = PHASE_1

    override fun initValueCurrent(itemSticker: ItemSticker) {
        this.itemSticker = itemSticker
        bitmapText = itemSticker.createBitmapText()
        initPoint()
        initAnim()
        Log.d(tag, "initValueCurrent")

        // draw skips all work until this flag is set.
        this.isInitCurrent = true
    }

    // Slide in from the left, hold, then fade out and start over
    private fun initAnim() {
        phase = PHASE_1

        val canvasBitmapAnim = itemSticker!!.canvasBitmapAnim
        valueMovePath = ValueMovePath()
        // The path starts one canvas width left of the canvas origin, at the content's top edge.
        val startPoint = PointF(
            -canvasBitmapAnim!!.width.toFloat(),
            itemSticker!!.topRectContent
        )
        valueMovePath!!.path = Path()
        valueMovePath!!.path!!.moveTo(
            startPoint.x,
            startPoint.y
        )

        // The path overshoots to the right, then settles back. With a canvas width of 800 and a
        // left edge of 100, x runs from -800 to 200 and then back to 100.
        valueMovePath!!.path!!.lineTo(
            canvasBitmapAnim.width.toFloat() / 8 + itemSticker!!.leftRectContent,
            itemSticker!!.topRectContent
        )
        valueMovePath!!.path!!.lineTo(
            itemSticker!!.leftRectContent,
            itemSticker!!.topRectContent
        )
        // Phases 2 and 3 draw here, at the same point where the path ends.
        valueMovePath!!.endPointF =
            PointF(itemSticker!!.leftRectContent, itemSticker!!.topRectContent)

        valueMovePath!!.loop = 0
        valueMovePath!!.reverse = false
        valueMovePath!!.ease = Ease.QUAD_IN_OUT
        valueMovePath!!.positionFollowBy = TypeFollowEase.SPEED
        valueMovePath!!.timeMove = 1000f
        valueMovePath!!.valueMovePathListener = object : ValueMovePathListener {
            override fun OnFinishLoop(valueMovePath: ValueMovePath) {
            }

            override fun OnFinished(valueMovePath: ValueMovePath) {
                phase = PHASE_2
            }
        }
        // Called after the path, ease, timing and listener are all set, since the positions are
        // built from them.
        valueMovePath!!.initListPosition()

        timeDelayUtilAnim = TimeDelayUtilAnim()
        // Sets the hold between the slide and the fade.
        timeDelayUtilAnim!!.init(2000f)

        alphaValue = ObjectUtilAnim()
        // Alpha goes linearly from 255 to 0 over 200. When the fade finishes, initAnim rebuilds
        // the path, delay and fade, restarting at phase 1.
        alphaValue!!.init(255f, 0f, 200f, Ease.LINEAR, false, 0, 0f,
            object : ObjectUtilAnimListener {
                override fun onFinished(objectUtilAnim: ObjectUtilAnim) {
                    initAnim()
                }

                override fun onFinishLoop(objectUtilAnim: ObjectUtilAnim) {
                }
            }
        )
    }

    private fun initPoint() {

    }

    override fun resetAnimForSave() {
        initAnim()
    }

    /**
     * The clone has only init run on it, so initValueCurrent must still be given a sticker before
     * it draws anything.
     */
    override fun clone(context: Context, canvas: Canvas?): AnimTextStickerObjectFX {
        return AnimTextSlideLeftToRightInOut().apply {
            init(context, canvas)
        }
    }

    override fun init(context: Context?, canvas: Canvas?) {
        this.context = context
        this.canvas = canvas
        // Fails if canvas is null.
        widthCanvas = canvas!!.width
        heightCanvas = canvas.height

        this.isInit = true

    }

    override fun draw() {
        // Guards the force-unwrapped fields used below.
        if (itemSticker == null || !isInitCurrent) {
            Log.e(tag, "draw itemSticker = null or isInitCurrent = ${isInitCurrent}")
            return
        }

        val canvasAnim = itemSticker!!.canvasBitmapAnim

        Log.e(tag, "bitmapText = ${bitmapText}")
        if (bitmapText != null) {

            // Only the animator for the current phase consumes this frame's delta.
            val deltaTime = GameThread.deltaTime.toFloat()
            val p = Paint()
            p.isAntiAlias = true
            val mt = Matrix()
            when (phase) {
                PHASE_1 -> {
                    val pos = valueMovePath!!.getValue(deltaTime)
                    mt.setTranslate(pos.x, pos.y)

                    canvasAnim!!.drawBitmap(bitmapText!!, mt, p)
                }
                PHASE_2 -> {
                    // When waitDelay returns false, the hold is treated as over. That frame still
                    // draws at the end point.
                    if (!timeDelayUtilAnim!!.waitDelay(deltaTime)) {
                        phase = PHASE_3
                    }
                    mt.setTranslate(valueMovePath!!.endPointF.x, valueMovePath!!.endPointF.y)

                    canvasAnim!!.drawBitmap(bitmapText!!, mt, p)
                }

                PHASE_3 -> {
                    var alpha = alphaValue!!.getValue(deltaTime).toInt()

                    // Keeps the value inside the 0 to 255 range that Paint alpha takes.
                    if (alpha < 0) alpha = 0
                    else if (alpha > 255) alpha = 255

                    p.alpha = alpha

                    mt.setTranslate(valueMovePath!!.endPointF.x, valueMovePath!!.endPointF.y)

                    canvasAnim!!.drawBitmap(bitmapText!!, mt, p)
                }
            }

        }
    }

    override fun clear() {

    }
}
