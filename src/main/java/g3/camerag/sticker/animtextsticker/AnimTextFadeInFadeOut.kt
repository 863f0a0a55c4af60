/*
 * Animates a text sticker's opacity in a repeating cycle: fade in from 0 to 255 over 1000, hold
 * for 2000, fade out to 0 over 500, pause for 500, then start over. init stores the canvas,
 * initValueCurrent attaches the sticker and arms the animators, and draw only renders once both
 * have run. Each draw reads the alpha getter, which advances the current phase by
 * GameThread.deltaTime. The phase then moves forward through the animator listeners or when a
 * delay ends.
 */
package g3.camerag.sticker.animtextsticker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint
import android.util.Log

import g3.camerag.customView.GameThread
import g3.camerag.ease.Ease
import g3.camerag.myObject.ObjectUtilAnim
import g3.camerag.myObject.TimeDelayUtilAnim
import g3.camerag.myinterface.ObjectUtilAnimListener
import g3.camerag.sticker.AnimTextStickerObjectFX
import g3.camerag.sticker.ItemSticker

class AnimTextFadeInFadeOut : AnimTextStickerObjectFX() {
    /**
     * Sets isInitCurrent last, so draw keeps logging an error until the sticker and animators are
     * ready.
     */
    override fun initValueCurrent(itemSticker: ItemSticker) {
        this.itemSticker = itemSticker
        initAnim()
        Log.d(tag, "initValueCurrent")
        isInitCurrent = true
    }

    fun initAnim() {
        // When the fade-in finishes, the listener moves phase 1 to phase 2; the guard leaves any
        // other phase unchanged.
        alphaValuePhase1!!.init(
            0f,
            255f,
            1000f,
            Ease.LINEAR,
            false,
            0,
            0f,
            object : ObjectUtilAnimListener {
                override fun onFinished(objectUtilAnim: ObjectUtilAnim) {
                    if (phase == PHASE_1) phase = PHASE_2
                }

                override fun onFinishLoop(objectUtilAnim: ObjectUtilAnim) {}
            })
        alphaValuePhase3!!.init(255f, 0f, 500f, Ease.LINEAR, false, 0, 0f, object :
            ObjectUtilAnimListener {
            override fun onFinished(objectUtilAnim: ObjectUtilAnim) {
                if (phase == PHASE_3) phase = PHASE_4
            }

            override fun onFinishLoop(objectUtilAnim: ObjectUtilAnim) {}
        })
        // The hold and pause delays are re-armed here too, so each new cycle waits the full time
        // again.
        timeDelayUtilAnimPhase2!!.init(2000f)
        timeDelayUtilAnimPhase4!!.init(500f)
    }

    /**
     * Rewinds to the start of the fade-in, so a saved render begins at the first frame of the
     * cycle.
     */
    public override fun resetAnimForSave() {
        initAnim()
        phase = PHASE_1
    }

    override fun clear() {}
    /**
     * Returns a fresh instance bound to the given context and canvas; the sticker and current
     * phase are not carried over.
     */
    override fun clone(context: Context, canvas: Canvas?): AnimTextStickerObjectFX {
        val animTextFadeIn = AnimTextFadeInFadeOut()
        animTextFadeIn.init(context, canvas)
        return animTextFadeIn
    }

    /**
     * The canvas must not be null, because its width is read through a non-null assertion.
     */
    override fun init(context: Context?, canvas: Canvas?) {
        this.context = context
        this.canvas = canvas
        widthCanvas = canvas!!.width
        heightCanvas = canvas.height
        isInit = true
    }

    var alphaValuePhase1: ObjectUtilAnim = ObjectUtilAnim()
    var alphaValuePhase3: ObjectUtilAnim = ObjectUtilAnim()
    var timeDelayUtilAnimPhase2 = TimeDelayUtilAnim()
    var timeDelayUtilAnimPhase4 = TimeDelayUtilAnim()
    val tag = "TXT_S1"
    val PHASE_1 = 1
    val PHASE_2 = 2
    val PHASE_3 = 3
    val PHASE_4 = 4
    var phase = PHASE_1
    /**
     * Keeps the last computed alpha, so the hold phase returns 255 and the pause phase returns 0.
     */
    var alphaResult = 255

    // fade in, hold, fade out, pause, then start over
    private val alpha: Int
        get() {
            var alphaValue = 0f
            // Reading alpha advances the animation, so it should be read only once per frame.
            val deltaTime = GameThread.deltaTime.toFloat()
            if (phase == PHASE_1) {
                alphaValue = alphaValuePhase1!!.getValue(deltaTime).toFloat()
                // Clamps the value to the paint range; for example, 257.4 becomes 255 and -1.2
                // becomes 0.
                if (alphaValue >= 255) {
                    alphaValue = 255f
                } else if (alphaValue < 0) {
                    alphaValue = 0f
                }
                alphaResult = alphaValue.toInt()
            } else if (phase == PHASE_2) {
                // A false result means the delay has run out, so the fade-out begins on the next
                // read.
                val isWaitDelay = timeDelayUtilAnimPhase2!!.waitDelay(deltaTime)
                if (!isWaitDelay) phase = PHASE_3
            } else if (phase == PHASE_3) {
                alphaValue = alphaValuePhase3!!.getValue(deltaTime).toFloat()
                if (alphaValue >= 255) {
                    alphaValue = 255f
                } else if (alphaValue < 0) {
                    alphaValue = 0f
                }
                alphaResult = alphaValue.toInt()
            } else if (phase == PHASE_4) {
                val isWaitDelay = timeDelayUtilAnimPhase4!!.waitDelay(deltaTime)
                if (!isWaitDelay) {
                    // Re-arms every animator before returning to phase 1; otherwise the finished
                    // fade-in would not run again.
                    initAnim()
                    phase = PHASE_1
                }
            }
            return alphaResult
        }

    override fun draw() {
        if (itemSticker != null && isInitCurrent) {
            val canvas = itemSticker!!.canvasBitmapAnim
            val textPaint = itemSticker!!.getTextPaint()
            textPaint.textAlign = Paint.Align.LEFT
            textPaint.alpha = alpha
            // calculator lai chieu cao text
            itemSticker!!.textHeight = itemSticker!!.getTextHeight(itemSticker!!.getTxt(), textPaint)
            // This is the first line's baseline, with the text block centered vertically. For
            // example, center 500, height 40 and 3 lines give 500 - 60 + 40 = 480, then 520 and
            // 560.
            var yCurrent =
                itemSticker!!.centerHeightRectContent - itemSticker!!.textHeight * itemSticker!!.listText.size / 2 + itemSticker!!.textHeight
            for (str in itemSticker!!.listText) {
                val rect = Rect()
                val widths = FloatArray(str.length)
                textPaint.getTextBounds(str, 0, str.length, rect)
                textPaint.getTextWidths(str, 0, str.length, widths)
                val textWidth = widths.sum()
                // Centers each line horizontally, using the sum of its per-character advance
                // widths.
                val xText = itemSticker!!.centerWidthRectContent - textWidth / 2
                canvas?.drawText(str, xText, yCurrent, textPaint)
                yCurrent += itemSticker!!.textHeight
            }
        } else {
            Log.e(tag, "draw itemSticker = null or isInitCurrent = $isInitCurrent")
        }
    }
}
