/*
 * Animates one bitmap particle at a random canvas point with three looping ObjectUtilAnim values:
 * alpha 0 to 255, rotation 0 to 360 and scale 0 to a random size, all over one random duration.
 * init must run before draw. Each draw advances all three by GameThread.deltaTime, clamps alpha
 * and rotation, and draws through a matrix that translates, then scales and rotates about the
 * bitmap centre, with SCREEN blending. Every second loop end of the alpha animation calls random,
 * which moves the particle at once; the new duration and size take effect only at the next init.
 */
package g3.camerag.particles

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode

import g3.camerag.customView.GameThread
import g3.camerag.ease.Ease
import g3.camerag.myObject.ObjectUtilAnim
import g3.camerag.myinterface.ObjectUtilAnimListener

import kotlin.random.Random

class ItemOverlayFX1 {
    var bitmap: Bitmap? = null
    var canvas: Canvas? = null
    var paint = Paint()
    var pointDraw = PointF(0f, 0f)

    var matrix = Matrix()
    var alphaValue = ObjectUtilAnim()
    var rotateValue = ObjectUtilAnim()
    var scaleValue = ObjectUtilAnim()
    var time = 0f
    var scale = 1f
    /**
     * Half the bitmap size; added to pointDraw it gives the pivot for scale and rotation.
     */
    var pointCenterBitmap = PointF(0f, 0f)

    fun init(canvas: Canvas, bitmap: Bitmap) {
        this.canvas = canvas
        this.bitmap = bitmap
        // Runs before the animations are built because they take time and scale; canvas is set
        // above since random reads its size.
        random()

        pointCenterBitmap = PointF((bitmap.width / 2f), (bitmap.height / 2f))

        paint = Paint()
        paint.isAntiAlias = true
        matrix = Matrix()

        alphaValue = ObjectUtilAnim()
        // Only the alpha animation carries the listener, so its loop ends alone drive
        // re-randomizing.
        alphaValue.init(
            0f,
            END_ALPHA,
            time,
            Ease.QUAD_IN_OUT,
            true,
            -1,
            0f,
            onObjectUtilAnim
        )

        rotateValue = ObjectUtilAnim()
        rotateValue.init(
            0f,
            END_ROTATE,
            time,
            Ease.QUAD_IN_OUT,
            true,
            -1,
            0f,
            null
        )


        scaleValue = ObjectUtilAnim()
        scaleValue.init(
            0f,
            scale,
            time,
            Ease.QUAD_IN_OUT,
            true,
            -1,
            0f,
            null
        )
    }

    //******** control ******//
    fun random() {
        // Random.nextInt throws if canvas width or height is 0, since the upper bound must exceed
        // the lower.
        val x = Random.nextInt(0, canvas!!.width)
        val y = Random.nextInt(0, canvas!!.height)
        pointDraw = PointF(x.toFloat(), y.toFloat())

        // Duration falls in 500 until 4000.
        time = Random.nextInt(TIME_START, TIME_END).toFloat()

        // With minScale 0.5 the scale falls in 0.5 until 1.5.
        scale = ControllerParticles.minScale + Random.nextFloat()
    }

    //******** life cycle ******//
    fun draw() {
        var alpha = alphaValue.getValue(GameThread.deltaTime.toFloat()).toInt()
        // Clamped to the 0 to 255 range that Paint alpha accepts.
        if (alpha < 0) alpha = 0
        else if (alpha > END_ALPHA) alpha = END_ALPHA.toInt()

        paint.alpha = alpha

        var rotate = rotateValue.getValue(GameThread.deltaTime.toFloat()).toInt()
        // Truncated to whole degrees and clamped to 0 to 360; scale below is left unclamped.
        if (rotate < 0) rotate = 0
        else if (rotate > END_ROTATE) rotate = END_ROTATE.toInt()

        val scale = scaleValue.getValue(GameThread.deltaTime.toFloat())
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SCREEN)
        // E.g. pointDraw (100,200) with a 108x54 bitmap puts the pivot at (154,227).
        matrix.setTranslate(pointDraw.x, pointDraw.y)
        matrix.postScale(
            scale,
            scale,
            pointDraw.x + pointCenterBitmap.x,
            pointDraw.y + pointCenterBitmap.y
        )
        matrix.postRotate(
            rotate.toFloat(),
            pointDraw.x + pointCenterBitmap.x,
            pointDraw.y + pointCenterBitmap.y
        )
        if (canvas != null) {
            canvas!!.drawBitmap(bitmap!!, matrix, paint)
        }
    }

    //******** event listener ******//
    var countFinish = 0
    var onObjectUtilAnim = object : ObjectUtilAnimListener {
        override fun onFinishLoop(objectUtilAnim: ObjectUtilAnim) {
            countFinish++
            if (countFinish >= 2) {
                // Reset so the next re-roll again needs two loop ends.
                countFinish = 0
                random()
            }
        }

        override fun onFinished(objectUtilAnim: ObjectUtilAnim) {}
    }

    companion object {
        const val TIME_START = 500
        const val TIME_END = 4000
        const val END_ALPHA = 255f
        const val END_ROTATE = 360f
        const val TAG = "ItemOverlayFX1"
    }
}
