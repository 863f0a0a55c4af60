/*
 * Draws a sticker's text bitmap onto the sticker's animation canvas as a repeating three-phase
 * cycle: a drop from above that overshoots and then settles at the content rectangle's top-left, a
 * pause there, then a fade out. initValueCurrent must run after init before draw renders anything.
 * It renders the text once and builds the path, delay and alpha animators through initAnim. Each
 * draw call advances only the current phase's animator by GameThread.deltaTime. The animators'
 * finish callbacks move phase forward, and the last one calls initAnim to start the cycle again.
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

class AnimTextSlideTopToBottomInOut : AnimTextStickerObjectFX() {
    val tag = "TXT_S3"
    /**
     * Rendered once per initValueCurrent from the sticker; while it is null, draw paints nothing.
     */
    var bitmapText: Bitmap? = null
    val PHASE_1 = 1 // slide from top to stand point
    val PHASE_2 = 2 // stand on point (delay)
    val PHASE_3 = 3 // fade out
    /**
     * Selects which animator draw advances; it is changed only by the path listener, the delay
     * check in draw and initAnim.
     */
    var phase = 1

    var valueMovePath: ValueMovePath? = null
    private var timeDelayUtilAnim: TimeDelayUtilAnim? = null
    private var alphaValue: ObjectUtilAnim? = null

    fun getAlphaValue(): ObjectUtilAnim? {
        return alphaValue
    }

    fun setAlphaValue(alphaValue: ObjectUtilAnim?) {
        this.alphaValue = alphaValue
    }

    fun getTimeDelayUtilAnim(): TimeDelayUtilAnim? {
        return timeDelayUtilAnim
    }

    fun setTimeDelayUtilAnim(timeDelayUtilAnim: TimeDelayUtilAnim?) {
        this.timeDelayUtilAnim = timeDelayUtilAnim
    }

    override fun clear() {

    }

    /**
     * Sets isInitCurrent only after the animators exist, so draw never reaches them unbuilt.
     */
    override fun initValueCurrent(itemSticker: ItemSticker) {
        this.itemSticker = itemSticker
        this.bitmapText = itemSticker.createBitmapText()
        initPoint()
        initAnim()
        Log.d(tag, "initValueCurrent")
        isInitCurrent = true
    }

    private fun initAnim() {
        // Resetting phase here lets the same method serve the first start, the save reset and the
        // loop restart from the fade callback.
        phase = PHASE_1
        val canvasAnim = itemSticker!!.canvasBitmapAnim

        valueMovePath = ValueMovePath()
        // Starting one canvas height above zero keeps the text off the canvas on the first frame,
        // whatever the canvas height.
        val point1 = PointF(itemSticker!!.leftRectContent, -canvasAnim!!.height.toFloat())
        valueMovePath!!.path = Path()
        valueMovePath!!.path!!.moveTo(point1.x, point1.y)
        // Overshoot point, an eighth of the canvas height below the resting top. Example: canvas
        // height 800 and topRectContent 100 give a path from y -800 down to 200, then back up to
        // 100.
        valueMovePath!!.path!!.lineTo(
            itemSticker!!.leftRectContent,
            itemSticker!!.topRectContent + (canvasAnim.height.toFloat() / 8)
        )
        valueMovePath!!.path!!.lineTo(
            itemSticker!!.leftRectContent, itemSticker!!.topRectContent

        )
        // Phases 2 and 3 draw at this point, so it must match the path's last point or the text
        // jumps when the slide ends.
        valueMovePath!!.endPointF = PointF(
            itemSticker!!.leftRectContent,
            itemSticker!!.topRectContent
        )
        valueMovePath!!.loop = 0
        valueMovePath!!.isReverse = false
        valueMovePath!!.ease = Ease.QUAD_IN_OUT
        valueMovePath!!.positionFollowBy = TypeFollowEase.SPEED
        valueMovePath!!.timeMove = 1000f
        valueMovePath!!.valueMovePathListener = (object : ValueMovePathListener {
            override fun OnFinished(valueMovePath: ValueMovePath) {
                // Hands over to the pause phase, which draw picks up on its next call.
                phase = PHASE_2
            }

            override fun OnFinishLoop(valueMovePath: ValueMovePath) {
            }

        })


        valueMovePath!!.initListPosition()

        timeDelayUtilAnim = TimeDelayUtilAnim()
        // The pause length is 2000, in the same units as the path's timeMove of 1000.
        timeDelayUtilAnim!!.init(2000f)

        alphaValue = ObjectUtilAnim()
        alphaValue!!.init(255f, 0f, 200f, Ease.LINEAR, false, 0, 0f, object :
            ObjectUtilAnimListener {
            override fun onFinished(objectUtilAnim: ObjectUtilAnim) {
                // reset anim
                initAnim()
            }

            override fun onFinishLoop(objectUtilAnim: ObjectUtilAnim) {

            }
        })
    }

    override fun resetAnimForSave() {
        initAnim()
    }

    private fun initPoint() {

    }

    override fun clone(context: Context, canvas: Canvas?): AnimTextStickerObjectFX? {
        val anim = AnimTextSlideTopToBottomInOut()
        anim.init(context, canvas)
        return anim
    }

    override fun init(context: Context?, canvas: Canvas?) {
        this.context = context
        this.canvas = canvas
        // Throws if canvas is null, because the size is read through !!.
        this.widthCanvas = canvas!!.width
        this.heightCanvas = canvas!!.height

        isInit = true
    }

    override fun draw() {
        // Catches a clone that has had init but not yet initValueCurrent.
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

            if (phase == PHASE_1) {
                // slide from top to stand point
                val point: PointF = valueMovePath!!.getValue(deltaTime)
                matrix.setTranslate(point.x, point.y)
                canvasAnim!!.drawBitmap(bitmapText!!, matrix, paint)

            } else if (phase == PHASE_2) {
                // stand on point -----
                if (timeDelayUtilAnim!!.waitDelay(deltaTime) == false) {
                    phase = PHASE_3
                }
                val point: PointF = valueMovePath!!.endPointF
                matrix.setTranslate(point.x, point.y)
                canvasAnim!!.drawBitmap(bitmapText!!, matrix, paint)

            } else if (phase == PHASE_3) {
                // fade out ----
                var alpha = alphaValue!!.getValue(deltaTime).toInt()
                // Clamping keeps the eased value within Paint's 0 to 255 alpha range.
                if (alpha < 0) {
                    alpha = 0
                } else if (alpha > 255) {
                    alpha = 255
                }

                paint.alpha = alpha
                val point: PointF = valueMovePath!!.endPointF
                matrix.setTranslate(point.x, point.y)
                canvasAnim!!.drawBitmap(bitmapText!!, matrix, paint)
            }

        }
    }
}
