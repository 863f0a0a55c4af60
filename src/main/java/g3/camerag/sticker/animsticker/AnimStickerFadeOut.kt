/*
 * Draws a sticker bitmap with a fixed translate, scale and rotation while its paint alpha animates
 * from 0 up to the alpha handed in, over a duration of 1000. Copies come from clone, which only
 * runs init to bind the canvas. initValueCurrent must then supply the pose and bitmap and start
 * the alpha animation. draw does nothing until both steps have set their flags, and each call
 * advances alphaValue by GameThread.deltaTime.
 */
package g3.camerag.sticker.animsticker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.util.Log

import g3.camerag.customView.GameThread
import g3.camerag.ease.Ease
import g3.camerag.myObject.ObjectUtilAnim
import g3.camerag.myinterface.ObjectUtilAnimListener
import g3.camerag.sticker.AnimStickerObjectFX

class AnimStickerFadeOut : AnimStickerObjectFX() {
    val tag = "AnimStickerFadeOut"
    /**
     * Alpha
     */
    var alphaObjectUtilAnimListener: ObjectUtilAnimListener? = null
    var alphaValue: ObjectUtilAnim = ObjectUtilAnim()
    var alphaStart: Int = 0
    var alphaEnd: Int = 0
    var timeAlpha: Float = 0f
    var alphaEase = Ease.LINEAR
    var alphaLoop = 0
    var alphaReverse = false

    override fun initValueCurrent(
        pointTranslateCurrent: PointF,
        alphaCurrent: Int,
        rotateCurrent: Float,
        pointRotateCurrent: PointF,
        scaleCurrent: Float,
        bitmapSticker: Bitmap?
    ) {
        this.pointTranslateCurrent = pointTranslateCurrent
        this.alphaCurrent = alphaCurrent
        this.rotateCurrent = rotateCurrent
        this.pointRotateCurrent = pointRotateCurrent
        this.scaleCurrent = scaleCurrent
        this.bitmapSticker = bitmapSticker

        alphaStart = 0
        // The animation ends at the caller's alpha, so the sticker settles at the opacity it was
        // given, e.g. rising from 0 to 255.
        alphaEnd = alphaCurrent
        timeAlpha = 1000f
        alphaEase = Ease.LINEAR
        alphaLoop = 0
        alphaReverse = false
        alphaValue.init(
            alphaStart.toFloat(),
            alphaEnd.toFloat(),
            timeAlpha,
            alphaEase,
            false,
            0,
            0f,
            alphaObjectUtilAnimListener
        )

        Log.d(tag, "initValueCurrent")
        isInitCurrent = true
    }

    override fun resetAnimForSave() {
        alphaValue.resetForSave()
    }

    override fun clone(context: Context, canvas: Canvas?): AnimStickerObjectFX {
        val instance = AnimStickerFadeOut()
        // Only the canvas is bound here; the caller still has to call initValueCurrent on the
        // copy, or its draw returns early.
        instance.init(context, canvas)
        return instance
    }

    override fun init(context: Context?, canvas: Canvas?) {

        this.context = context
        this.canvas = canvas

        // canvas must be non-null here; a null canvas throws before isInit is set.
        widthCanvas = canvas!!.width
        heightCanvas = canvas.height

        isInit = true
    }

    override fun draw() {
        if(!isInit || !isInitCurrent) {
            Log.e(tag, "isInit = ${isInit} or isInitCurrent = ${isInitCurrent}")
            return
        }
        if (bitmapSticker == null || canvas == null) {
            Log.e(tag, "bitmapSticker = $bitmapSticker or canvas = $canvas")
            return
        }
        var matrix: Matrix?
        var alphaPaint: Paint?
        var value: Float
        matrix = Matrix()
        Log.e(tag, "draw pointTranslateCurrent.x = ${pointTranslateCurrent.x}")
        matrix.setTranslate(pointTranslateCurrent.x, pointTranslateCurrent.y)
        // The pivot is the bitmap's centre in canvas space, and width / 2 is integer division, so
        // translate (100, 50) with a 200x81 bitmap gives pivot (200, 90).
        pointRotateCurrent = PointF(
            pointTranslateCurrent.x + bitmapSticker!!.width / 2,
            pointTranslateCurrent.y + bitmapSticker!!.height / 2
        )
        // Scale and rotation are post-applied after the translate around that same pivot, so the
        // sticker grows and turns in place rather than about the canvas origin.
        matrix.postScale(
            scaleCurrent,
            scaleCurrent,
            pointRotateCurrent.x,
            pointRotateCurrent.y
        )
        matrix.postRotate(rotateCurrent, pointRotateCurrent.x, pointRotateCurrent.y)
        value = alphaValue.getValue(GameThread.deltaTime.toFloat())
        // Clamps the value to the range from 0 to the animation's end value so overshoot never
        // reaches the paint; e.g. 260 with an end of 255 draws at 255.
        if (value > alphaValue.utilAnim.valueEnd) {
            value = alphaValue.utilAnim.valueEnd
        } else if (value < 0) {
            value = 0f
        }
        alphaPaint = Paint()
        // toInt truncates, so 127.9 becomes alpha 127.
        alphaPaint.alpha = value.toInt()
        canvas!!.drawBitmap(bitmapSticker!!, matrix, alphaPaint)
    }

    override fun clear() {
    }
}
