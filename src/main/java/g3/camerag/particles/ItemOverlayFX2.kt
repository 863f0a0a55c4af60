/*
 * Draws one bitmap particle that drifts down and to the left across the canvas while its alpha and
 * rotation animate. `init` stores the canvas and bitmap and lets `random()` pick a duration, scale
 * and straight path. It then builds the alpha and rotation animations with that first duration.
 * Each `draw` call advances the alpha, rotation and path values by `GameThread.deltaTime` and
 * paints the bitmap through a translate-scale-rotate matrix with screen blending. `random()` runs
 * again when the path finishes or on every second alpha loop, restarting the particle on a new
 * line.
 */
package g3.camerag.particles

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode

import g3.camerag.customView.GameThread
import g3.camerag.ease.Ease
import g3.camerag.enum_.TypeFollowEase
import g3.camerag.myObject.ObjectUtilAnim
import g3.camerag.myObject.ValueMovePath
import g3.camerag.myinterface.ObjectUtilAnimListener
import g3.camerag.myinterface.ValueMovePathListener

import kotlin.random.Random

class ItemOverlayFX2 {
    /**
     * `TIME_START` and `TIME_END` bound the random duration, and `TIME_END` divided by scale sets
     * how long the path takes.
     */
    companion object{
        const val TAG = "ItemOverlayFX2"
        const val END_ROTATE = 360f
        const val END_ALPHA = 255f
        const val TIME_START = 500
        const val TIME_END = 2000
    }

    var canvas: Canvas? = null
    var bitmap: Bitmap? = null
    /**
     * Duration chosen by `random()`. The alpha and rotation animations read it only in `init`, so
     * later calls to `random()` change the path but not their period.
     */
    var time = 0f
    var scale = 1f
    /**
     * Half the bitmap size, added to the path point so that scaling and rotation pivot on the
     * bitmap's middle.
     */
    var pointCenterBitmap: PointF = PointF(0f, 0f)
    var paint: Paint = Paint()
    var matrix: Matrix = Matrix()
    var alphaValue = ObjectUtilAnim()
    var rotateValue = ObjectUtilAnim()
    var valueMovePath: ValueMovePath = ValueMovePath()
    /**
     * Counts alpha loops since the last call to `random()`.
     */
    var countFinish = 0

    fun init(canvas: Canvas, bitmap: Bitmap){
        this.canvas = canvas
        this.bitmap = bitmap
        // `random()` must come after `canvas` and `bitmap` are stored because it dereferences both
        // with `!!`. It must come before the animations because they read the `time` it sets.
        random()
        pointCenterBitmap = PointF(bitmap.width/2f, bitmap.height/2f)
        paint = Paint()
        paint.isAntiAlias = true
        matrix = Matrix()
        alphaValue = ObjectUtilAnim()
        alphaValue.init(0f, END_ALPHA, time, Ease.QUAD_IN_OUT, true,
            -1, 0f, onObjectUtilAnim
        )
        rotateValue = ObjectUtilAnim()
        rotateValue.init(0f, END_ROTATE, time, Ease.QUAD_IN_OUT, true,
            -1, 0f, null
        )
    }

    // re-randomizes after every second alpha loop
    var onObjectUtilAnim: ObjectUtilAnimListener = object : ObjectUtilAnimListener {
        override fun onFinished(objectUtilAnim: ObjectUtilAnim) {

        }

        override fun onFinishLoop(objectUtilAnim: ObjectUtilAnim) {
            countFinish++
            if(countFinish>=2){
                countFinish = 0
                random()
            }
        }
    }

    fun draw(){
        // Clamped to 0..255, the range `Paint.alpha` accepts.
        var alpha = alphaValue.getValue(GameThread.deltaTime.toFloat()).toInt()
        if(alpha<0)
            alpha = 0
        else if(alpha>END_ALPHA)
            alpha = END_ALPHA.toInt()
        paint.alpha = alpha
        var rotate = rotateValue.getValue(GameThread.deltaTime.toFloat()).toInt()
        if(rotate<0)
            rotate = 0
        else if(rotate>END_ROTATE)
            rotate = END_ROTATE.toInt()

        // Screen blending only lightens the pixels beneath the bitmap. A new xfermode object is
        // created on every frame.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SCREEN)
        val pointF = valueMovePath.getValue(GameThread.deltaTime.toFloat())
        matrix.setTranslate(pointF.x, pointF.y)
        // The pivot is the bitmap centre in canvas space: a 100x60 bitmap at path point (200, 300)
        // pivots at (250, 330).
        matrix.postScale(scale, scale, pointF.x + pointCenterBitmap.x, pointF.y + pointCenterBitmap.y)
        matrix.postRotate(rotate.toFloat(), pointF.x + pointCenterBitmap.x, pointF.y + pointCenterBitmap.y)
        canvas?.drawBitmap(bitmap!!, matrix, paint)
    }

    // straight path from just above the top edge to just below the bottom edge
    fun random(){
        // `nextInt` excludes its upper bound, so `time` falls between 500 and 1999.
        time = Random.nextInt(TIME_START, TIME_END).toFloat()
        // Scale is at least `ControllerParticles.minScale` and below that value plus 1.
        scale = Random.nextFloat() + ControllerParticles.minScale
        // The start x spans 0 to 1.5 canvas widths, and the end lies half a width further left. On
        // a 1000-wide canvas, x1 = 900 gives x2 = 400. A zero-width canvas makes `nextInt` throw.
        val x1 = Random.nextInt(0, (canvas!!.width*1.5f).toInt())
        // Starting one bitmap height above the top and ending one below the bottom keeps the
        // unscaled bitmap off-screen at both ends.
        val y1 = -bitmap!!.height

        val x2 = x1 - canvas!!.width/2
        val y2 = canvas!!.height + bitmap!!.height

        valueMovePath = ValueMovePath()
        valueMovePath.endPointF = PointF(x2.toFloat(), y2.toFloat())
        valueMovePath.path = Path()
        valueMovePath.path!!.moveTo(x1.toFloat(), y1.toFloat())
        valueMovePath.path!!.lineTo(x2.toFloat(), y2.toFloat())
        valueMovePath.loop = 0
        valueMovePath.reverse = false
        valueMovePath.ease = Ease.LINEAR
        valueMovePath.positionFollowBy = TypeFollowEase.SPEED
        // Bigger particles cross faster: scale 0.5 gives 4000 and scale 2 gives 1000.
        valueMovePath.timeMove = TIME_END/scale
        valueMovePath.valueMovePathListener = object : ValueMovePathListener{
            override fun OnFinished(valueMovePath: ValueMovePath) {
                // A fresh `ValueMovePath` replaces the finished one, so the particle keeps cycling
                // on new lines.
                random()
            }
            override fun OnFinishLoop(valueMovePath: ValueMovePath) {

            }
        }
        // Called last, once path, ease, loop and timing are all set.
        valueMovePath.initListPosition()
    }
}
