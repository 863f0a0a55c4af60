/*
 * Draws a colour-glitch effect for a text sticker: the sticker's text bitmap is stamped three
 * times as solid blue, red and green silhouettes that slide up and down, and the plain text is
 * drawn over them. initValueCurrent must run before draw. It builds the text bitmap and then, in
 * initPoint, the vertical jitter paths and start delays for the coloured copies. Each draw call
 * advances the three move animations and two delays by the same frame time. Blue is drawn from the
 * first frame, red and green only after their delays, and then the untinted text goes on top.
 */
package g3.camerag.sticker.animtextsticker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.Log

import g3.camerag.customView.GameThread
import g3.camerag.ease.Ease
import g3.camerag.myObject.MoveObjectUtilAnim
import g3.camerag.myObject.TimeDelayUtilAnim
import g3.camerag.sticker.AnimTextStickerObjectFX
import g3.camerag.sticker.ItemSticker

class AnimTextGlitchColor : AnimTextStickerObjectFX() {

    val tag = "AnimTextGlitchColor"
    var bitmapText: Bitmap? = null

    var pointStart = PointF(0f, 0f)
    var pointEnd = PointF(0f, 0f)

    /**
     * Vertical stretch applied to every tinted copy; initPoint also uses it to size the jitter
     * range.
     */
    var scaleTo = 1.01f
    var time = 400f
    var alpha = 255
    /**
     * Worked out once when the object is built: 400 / 5 = 80, so red waits 80 and green waits 160.
     * Changing time later does not update it.
     */
    var timeStepDelay = time / 5

    var moveObjectUtilAnimRed = MoveObjectUtilAnim()
    var moveObjectUtilAnimBlue = MoveObjectUtilAnim()
    var moveObjectUtilAnimGreen = MoveObjectUtilAnim()

    var timeDelayRed = TimeDelayUtilAnim()
    var timeDelayGreen = TimeDelayUtilAnim()

    /**
     * The bitmap has to be created before initPoint, because initPoint reads its height.
     */
    override fun initValueCurrent(itemSticker: ItemSticker) {
        this.itemSticker = itemSticker
        bitmapText = itemSticker.createBitmapText()
        initPoint()
        initAnim()

        Log.d(tag, "initValueCurrent")

        isInitCurrent = true
    }

    override fun clear() {

    }

    override fun resetAnimForSave() {
        initAnim()
    }

    /**
     * The clone is bound to the given context and canvas but holds no sticker, so its draw returns
     * early until initValueCurrent is called on it.
     */
    override fun clone(context: Context, canvas: Canvas?): AnimTextStickerObjectFX {
        val animTextGlitchColor = AnimTextGlitchColor()
        animTextGlitchColor.init(context, canvas)

        return animTextGlitchColor
    }

    /**
     * The canvas must be non-null; its size is recorded for the base class.
     */
    override fun init(context: Context?, canvas: Canvas?) {
        this.context = context
        this.canvas = canvas
        widthCanvas = canvas!!.width
        heightCanvas = canvas.height
        isInit = true
    }

    private fun initPoint() {
        // Vertical jitter range: the extra height gained by scaling, mirrored around zero
        val startY = -(bitmapText!!.height * scaleTo - bitmapText!!.height)
        // For a bitmap 200 px high: startY = -(202 - 200) = -2 and endY = 2, so the copies move at
        // most 2 px up or down.
        val endY = -startY
        pointStart = PointF(0f, startY)
        pointEnd = PointF(0f, endY)
        val path = Path()
        path.moveTo(0f, startY)
        path.lineTo(0f, endY)

        // All three copies share the same path and 400 duration. Red is set up with isReverse
        // false and loop 0, while blue and green use isReverse true and loop -1.
        moveObjectUtilAnimRed.init(pointStart, pointEnd, path, time, ease = Ease.LINEAR, isReverse = false, loop = 0, onObjectUtilAnim = null)
        moveObjectUtilAnimBlue.init(pointStart, pointEnd, path, time, ease = Ease.LINEAR, isReverse = true, loop = -1, onObjectUtilAnim = null)
        moveObjectUtilAnimGreen.init(pointStart, pointEnd, path, time, ease = Ease.LINEAR, isReverse = true, loop = -1, onObjectUtilAnim = null)

        timeDelayRed.init(timeStepDelay)
        timeDelayGreen.init(timeStepDelay * 2)
    }

    fun initAnim() {
    }

    override fun draw() {
        if (itemSticker == null || isInitCurrent.not()) {
            Log.e(tag, "draw itemSticker = null or isInitCurrent = $isInitCurrent")
            return
        }

        val canvasAnim = itemSticker!!.getCanvasBitmapAnim()
        val centerWidth = itemSticker!!.getCenterWidthRectContent()
        val centerHeight = itemSticker!!.getCenterHeightRectContent()

        Log.e(tag, "bitmapText = $bitmapText")
        if (bitmapText != null) {

            // Read once per frame, so every animation and delay below advances by the same step.
            val deltaTime = GameThread.deltaTime.toFloat()

            val paint = Paint().apply {
                isAntiAlias = true
                alpha = this@AnimTextGlitchColor.alpha
            }
            val matrix = Matrix()

            // SRC_IN keeps the bitmap's alpha but replaces its colour, which turns the text into a
            // solid blue silhouette.
            paint.colorFilter = PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN)
            val pointBlue = moveObjectUtilAnimBlue.getValue(deltaTime)
            // The animated point is only an offset, so the content rect's left and top are added
            // to place the copy over the text.
            pointBlue.x = pointBlue.x + itemSticker!!.getRectContentText()!!.left
            pointBlue.y = pointBlue.y + itemSticker!!.getRectContentText()!!.top
            matrix.setTranslate(pointBlue.x, pointBlue.y)
            // The scale is applied after the translation and pivots on the bitmap's centre at its
            // new position, so the 1% stretch grows evenly up and down.
            matrix.postScale(1f, scaleTo, pointBlue.x + bitmapText!!.width / 2f, pointBlue.y + bitmapText!!.height / 2f)
            canvasAnim!!.drawBitmap(bitmapText!!, matrix, paint)

            // The red copy is skipped on every frame until waitDelay, fed the same deltaTime,
            // reports false.
            if (timeDelayRed.waitDelay(deltaTime).not()) {
                paint.colorFilter = PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN)
                val pointRed = moveObjectUtilAnimRed.getValue(deltaTime)
                pointRed.x = pointRed.x + itemSticker!!.getRectContentText()!!.left
                pointRed.y = pointRed.y + itemSticker!!.getRectContentText()!!.top
                matrix.setTranslate(pointRed.x, pointRed.y)
                matrix.postScale(1f, scaleTo, pointRed.x + bitmapText!!.width / 2f, pointRed.y + bitmapText!!.height / 2f)
                canvasAnim.drawBitmap(bitmapText!!, matrix, paint)
            }

            if (timeDelayGreen.waitDelay(deltaTime).not()) {
                paint.colorFilter = PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN)
                val pointGreen = moveObjectUtilAnimGreen.getValue(deltaTime)
                pointGreen.x = pointGreen.x + itemSticker!!.getRectContentText()!!.left
                pointGreen.y = pointGreen.y + itemSticker!!.getRectContentText()!!.top
                matrix.setTranslate(pointGreen.x, pointGreen.y)
                matrix.postScale(1f, scaleTo, pointGreen.x + bitmapText!!.width / 2f, pointGreen.y + bitmapText!!.height / 2f)
                canvasAnim.drawBitmap(bitmapText!!, matrix, paint)
            }

            // The untinted text is drawn last with a plain paint, so the coloured copies show only
            // where their offset or stretch reaches past its edges.
            val defaultPaint = Paint()
            canvasAnim.drawBitmap(bitmapText!!, itemSticker!!.getRectContentText()!!.left.toFloat(), itemSticker!!.getRectContentText()!!.top.toFloat(), defaultPaint)
        }
    }
}
