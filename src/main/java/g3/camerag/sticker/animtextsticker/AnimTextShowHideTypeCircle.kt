/*
 * Draws a sticker's text with a circular hole erased from its centre, using a radius driven by
 * radiusValue with timed pauses between loops. Each frame, the text is drawn onto a cleared
 * scratch bitmap that is the same size as the sticker's animation bitmap. Then either the pause
 * delay is waited out, or a circle of the current radius is erased. The scratch bitmap is then
 * copied at (0, 0) onto the animation canvas. initValueCurrent must run before draw, because it
 * creates the text bitmap, the scratch canvas and the animators.
 */
package g3.camerag.sticker.animtextsticker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.Log
import g3.camerag.customView.GameThread
import g3.camerag.ease.Ease
import g3.camerag.myObject.ObjectUtilAnim
import g3.camerag.myObject.TimeDelayUtilAnim
import g3.camerag.myinterface.ObjectUtilAnimListener
import g3.camerag.sticker.AnimTextStickerObjectFX
import g3.camerag.sticker.ItemSticker
import kotlin.math.pow
import kotlin.math.sqrt

class AnimTextShowHideTypeCircle : AnimTextStickerObjectFX() {
    val tag = "TXT_S3"
    var bitmapText: Bitmap? = null
    var bitmapTmp: Bitmap? = null
    var canvasTmp: Canvas? = null

    var radiusValue: ObjectUtilAnim = ObjectUtilAnim()
    var timeDelayUtilAnim: TimeDelayUtilAnim? = null

    override fun initValueCurrent(itemSticker: ItemSticker) {
        this.itemSticker = itemSticker
        bitmapText = itemSticker.createBitmapText()

        // A mutable copy with the same size and config as bitmapAnim, so that drawing it at (0, 0)
        // lines up with the content coordinates.
        bitmapTmp = itemSticker.bitmapAnim!!.copy(itemSticker.bitmapAnim!!.config, true)
        canvasTmp = Canvas(bitmapTmp!!)
        initPoint()
        initAnim()
        Log.d(tag, "initValueCurrent")
        isInitCurrent = true
    }

    private fun initAnim() {
        // Half the bitmap diagonal is the distance from the centre to a corner. For a 300×400
        // bitmap, sqrt(90000 + 160000) / 2 = 250, so a circle of that radius covers the whole
        // text.
        var radius = sqrt(
            bitmapText!!.width.toDouble().pow(2.0) + bitmapText!!.height.toDouble().pow(2.0)
        ) / 2

        radiusValue = ObjectUtilAnim()
        // count is captured by the listener and starts again at 0 each time initAnim runs. Through
        // the listener, it controls when radiusValue pauses.
        var count = 0
        radiusValue.init(
            radius.toFloat(),
            0f,
            1000f,
            Ease.LINEAR,
            true,
            -1,
            0f,
            object : ObjectUtilAnimListener {
                // Pause after the first loop, then after every second loop
                override fun onFinishLoop(objectUtilAnim: ObjectUtilAnim) {
                    count++
                    if (count == 1) {
                        radiusValue.isPause = true
                    }
                    if (count == 3) {
                        radiusValue.isPause = true
                        count = 1
                    }
                }

                override fun onFinished(objectUtilAnim: ObjectUtilAnim) {

                }
            })


        timeDelayUtilAnim = TimeDelayUtilAnim()
        // The pause lasts 2000, measured in the same deltaTime units that draw feeds to waitDelay.
        timeDelayUtilAnim!!.init(2000f)
    }


    /**
     * Rebuilding both animators resets the radius, the loop count and the pause timer.
     */
    override fun resetAnimForSave() {
        initAnim()
    }

    override fun clone(context: Context, canvas: Canvas?): AnimTextStickerObjectFX {
        val animTypeWriter = AnimTextShowHideTypeCircle()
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
        if (itemSticker == null || !isInitCurrent) {
            Log.e(tag, "draw" + " itemSticker = " + "null" + " or isInitCurrent = " + isInitCurrent)
        } else {
            val canvasAnim = itemSticker!!.canvasBitmapAnim
            Log.e(tag, "bitmapText = " + bitmapText)
            if (bitmapText != null) {
                // The scratch bitmap is wiped every frame so circles erased in earlier frames
                // don't build up.
                canvasTmp!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                var deltaTime = GameThread.deltaTime.toFloat()

                val paint = Paint()
                paint.isAntiAlias = true

                val matrix = Matrix()
                val f1 = PointF(itemSticker!!.leftRectContent, itemSticker!!.topRectContent)
                matrix.setTranslate(f1.x, f1.y)
                // The circle centre is the text bitmap's centre in canvas coordinates. For
                // example, left 50 and width 200 give cx = 150.
                var cx = f1.x + bitmapText!!.width / 2f
                var cy = f1.y + bitmapText!!.height / 2f
                matrix.postScale(1f, 1f, cx, cy)
                canvasTmp!!.drawBitmap(bitmapText!!, f1.x, f1.y, paint)

                // While paused, radiusValue is not advanced. Once waitDelay returns false, erasing
                // resumes and the timer restarts for the next pause.
                if (radiusValue.isPause) {
                    if (!timeDelayUtilAnim!!.waitDelay(deltaTime)) {
                        radiusValue.isPause = false
                        timeDelayUtilAnim!!.reStart()
                    }
                } else {
                    val radius = radiusValue.getValue(deltaTime)
                    // The CLEAR transfer mode makes drawCircle remove pixels from canvasTmp
                    // instead of painting, so the text inside the radius becomes transparent.
                    paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.CLEAR))
                    canvasTmp!!.drawCircle(cx, cy, radius, paint);
                }

                // A new Paint without the CLEAR mode is used here, so the scratch bitmap is drawn
                // over the animation canvas instead of erasing it.
                canvasAnim!!.drawBitmap(bitmapTmp!!, 0f, 0f, Paint())
            }
        }
    }

    private fun initPoint() {

    }

    override fun clear() {
    }


}
