/*
 * Renders a sticker bitmap at a fixed position, scale and angle while its paint alpha climbs from
 * 0 to the supplied alpha over a short duration of 200. The bitmap itself never moves between
 * frames. Usage runs clone (which binds the canvas through init), then initValueCurrent (which
 * stores the pose and restarts alphaValue), then repeated draw calls. Each draw call steps the
 * animation by GameThread.deltaTime and paints with the clamped result.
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

class AnimStickerSlideLeftToRight : AnimStickerObjectFX() {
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
        alphaEnd = alphaCurrent
        // The duration is a fifth of the fade class's 1000, so the sticker reaches full opacity
        // after about 200 units of accumulated deltaTime.
        timeAlpha = 200f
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
        val instance = AnimStickerSlideLeftToRight()
        // The new instance has no pose or bitmap yet; draw stays a no-op until initValueCurrent
        // runs on it.
        instance.init(context, canvas)
        return instance
    }

    override fun init(context: Context?, canvas: Canvas?) {

        this.context = context
        this.canvas = canvas

        // A null canvas throws here, leaving isInit false.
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
        // The centre is recomputed on every draw from the translate, overwriting the pivot passed
        // to initValueCurrent; e.g. translate (0, 0) with a 64x64 bitmap gives (32, 32).
        pointRotateCurrent = PointF(
            pointTranslateCurrent.x + bitmapSticker!!.width / 2,
            pointTranslateCurrent.y + bitmapSticker!!.height / 2
        )
        // Post-scaling around the centre keeps the translated top-left anchoring the bitmap, while
        // scale and rotation act about its middle.
        matrix.postScale(
            scaleCurrent,
            scaleCurrent,
            pointRotateCurrent.x,
            pointRotateCurrent.y
        )
        matrix.postRotate(rotateCurrent, pointRotateCurrent.x, pointRotateCurrent.y)
        value = alphaValue.getValue(GameThread.deltaTime.toFloat())
        // Limits the value to the range from 0 to the end value, e.g. -3 becomes 0 before it is
        // set on the paint.
        if (value > alphaValue.utilAnim.valueEnd) {
            value = alphaValue.utilAnim.valueEnd
        } else if (value < 0) {
            value = 0f
        }
        alphaPaint = Paint()
        // The fractional part is dropped, so 99.6 paints at alpha 99.
        alphaPaint.alpha = value.toInt()
        canvas!!.drawBitmap(bitmapSticker!!, matrix, alphaPaint)
    }

    override fun clear() {
    }
}
