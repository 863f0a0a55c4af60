/*
 * Animates a text sticker's bitmap in three phases: it slides up from the bottom of the sticker's
 * animation canvas to the content's top-left corner, holds there, then fades out, and the cycle
 * restarts. initValueCurrent takes the sticker, renders its text bitmap and builds the animators,
 * and draw is then called each frame with GameThread.deltaTime to advance whichever animator
 * matches the current phase. The move path's finish callback moves phase 1 to 2, the delay running
 * out moves 2 to 3, and the fade's finish callback rebuilds everything back to phase 1.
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

class AnimTextSlideBottomToTopInOut : AnimTextStickerObjectFX() {
    var bitmapText: Bitmap? = null
    val tag: String = "TXT_S3"
    var valueMovePath: ValueMovePath? = null
    var alphaValue: ObjectUtilAnim? = null
    var timeDelayUtilAnim: TimeDelayUtilAnim? = null
    val PHASE_1: Int = 1
    val PHASE_2: Int = 2
    val PHASE_3: Int = 3
    /**
     * Selects what draw does: PHASE_1 slides along the path, PHASE_2 holds at the end point,
     * PHASE_3 fades out at the end point.
     */
    var phase: Int = PHASE_1

    override fun clear() {

    }

    override fun initValueCurrent(itemSticker: ItemSticker) {
        this.itemSticker = itemSticker
        bitmapText = itemSticker.createBitmapText()
        initPoint()
        initAnim()
        Log.d(tag, "initValueCurrent")
        // draw returns early until this flag is set, so the animators always exist before any
        // frame uses them.
        isInitCurrent = true
    }

    /**
     * Requires itemSticker and its canvasBitmapAnim to be non-null, since both are force-unwrapped
     * here.
     */
    private fun initAnim() {
        phase = PHASE_1
        val canvas: Canvas? = itemSticker!!.canvasBitmapAnim

        // anim move from the bottom of the canvas up to the content's top left
        valueMovePath = ValueMovePath().apply {
            val pF = PointF(itemSticker!!.leftRectContent , canvas!!.height.toFloat())
            path = Path().apply {
                moveTo(pF.x, pF.y)
                // Passes through a point one eighth of the canvas height below the content top;
                // with canvas height 800 and top 100 the path runs y 800, 200, 100.
                lineTo(itemSticker!!.leftRectContent,
                    itemSticker!!.topRectContent + (canvas.height.toFloat() / 8))
                lineTo(itemSticker!!.leftRectContent, itemSticker!!.topRectContent)
            }

            // Matches the path's last point and is where phases 2 and 3 place the bitmap's
            // top-left corner.
            endPointF = PointF(itemSticker!!.leftRectContent, itemSticker!!.topRectContent)

            loop = 0
            isReverse = false
            ease = Ease.QUAD_IN_OUT
            positionFollowBy = TypeFollowEase.SPEED
            timeMove = 1000.0f
            valueMovePathListener = object : ValueMovePathListener {
                override fun OnFinishLoop(valueMovePath: ValueMovePath) {
                }

                override fun OnFinished(valueMovePath: ValueMovePath) {
                    phase = PHASE_2
                }
            }

            initListPosition()
        }

        // init delay
        timeDelayUtilAnim = TimeDelayUtilAnim().apply {
            init(2000.0f)
        }

        // init alpha value
        alphaValue = ObjectUtilAnim().apply {
            // Fades alpha from 255 down to 0.
            init(255.0f, 0.0f, 200.0f,
                Ease.LINEAR, false, 0, 0.0f,
            object : ObjectUtilAnimListener {
                override fun onFinished(objectUtilAnim: ObjectUtilAnim) {
                    // Rebuilding from the finish callback resets phase to PHASE_1 with fresh
                    // animators, so the animation repeats.
                    initAnim()
                }

                override fun onFinishLoop(objectUtilAnim: ObjectUtilAnim) {
                }
            })
        }
    }

    override fun resetAnimForSave() {
        // Restarts the sequence from the slide-in phase.
        initAnim()
    }

    /**
     * The copy gets only context and canvas; it still needs initValueCurrent before draw will
     * render anything.
     */
    override fun clone(context: Context, canvas: Canvas?): AnimTextStickerObjectFX {
        return AnimTextSlideBottomToTopInOut().apply {
            init(context, canvas)
        }
    }

    override fun init(context: Context?, canvas: Canvas?) {
        this.context = context
        this.canvas = canvas
        // canvas must be non-null here or the force-unwrap throws.
        this.widthCanvas = canvas!!.width
        this.heightCanvas = canvas.height
        isInit = true
    }

    override fun draw() {
        if (itemSticker == null || !isInitCurrent) {
            Log.e(tag, "draw itemSticker = null or isInitCurrent = $isInitCurrent")
            return
        }
        val canvas: Canvas? = itemSticker!!.canvasBitmapAnim
        Log.e(tag, "bitmapText = $bitmapText")
        bitmapText?.let {
            val dt = GameThread.deltaTime.toFloat()
            val paint = Paint().apply {
                isAntiAlias = true
            }
            // Only a translation is set, so the bitmap is drawn unscaled with its top-left at the
            // given point.
            val matrix = Matrix()

            if (phase == PHASE_1) {
                val pF = valueMovePath!!.getValue(dt)
                matrix.setTranslate(pF.x, pF.y)
                canvas!!.drawBitmap(it, matrix, paint)
            } else if (phase == PHASE_2) {
                // The hold frame still draws below even on the frame the delay ends.
                if (!timeDelayUtilAnim!!.waitDelay(dt)) {
                    phase = PHASE_3
                }
                matrix.setTranslate(valueMovePath!!.endPointF.x, valueMovePath!!.endPointF.y)
                canvas!!.drawBitmap(it, matrix, paint)
            } else if (phase == PHASE_3) {
                var value = alphaValue!!.getValue(dt).toInt()
                // Keeps the value within the 0 to 255 range that Paint alpha accepts.
                if (value < 0) value = 0
                if (value > 255) value = 255
                paint.alpha = value

                matrix.setTranslate(valueMovePath!!.endPointF.x, valueMovePath!!.endPointF.y)
                canvas!!.drawBitmap(it, matrix, paint)
            }
        }
    }

    private fun initPoint() {
    }
}
