/*
 * Animates one bitmap particle that starts at a random point on a circle around the canvas centre
 * and travels inward to the centre, fading in, spinning and shrinking to nothing. init has to set
 * the canvas before random() runs, since random() dereferences it with non-null assertions.
 * random() creates new alpha, rotation and scale animators and a straight ValueMovePath whose
 * finish callback calls random() again, so each arrival starts a fresh run. draw() is called each
 * frame, samples all animators with GameThread.deltaTime and draws the bitmap onto the shared
 * canvas.
 */
package g3.camerag.particles

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode

import g3.camerag.customView.GameThread
import g3.camerag.ease.Ease
import g3.camerag.enum_.TypeFollowEase
import g3.camerag.myObject.ObjectUtilAnim
import g3.camerag.myObject.ValueMovePath
import g3.camerag.myinterface.ValueMovePathListener

import kotlin.math.pow
import kotlin.math.sqrt
import kotlin.random.Random

class ItemOverlayFX5 {
    var bitmap: Bitmap? = null
    var canvas: Canvas? = null
    /**
     * Run length for rotation, scale and movement; the alpha animator gets a fifth of it.
     */
    var time: Float = 0f

    var paint: Paint = Paint()
    var matrix: Matrix = Matrix()

    var alphaValue: ObjectUtilAnim = ObjectUtilAnim()
    var rotateValue: ObjectUtilAnim = ObjectUtilAnim()
    var scaleValue: ObjectUtilAnim = ObjectUtilAnim()

    var scale: Float = 1f

    /**
     * Offset from the bitmap's top-left to its centre, used as the pivot in draw().
     */
    var pointCenterBitmap: PointF = PointF()
    var valueMovePath: ValueMovePath = ValueMovePath()

    fun init(canvas: Canvas, bitmap: Bitmap) {
        this.canvas = canvas
        this.bitmap = bitmap
        pointCenterBitmap = PointF(bitmap.width / 2f, bitmap.height / 2f)
        random()
        paint = Paint()
        paint.isAntiAlias = true

        matrix = Matrix()
    }

    fun random() {
        // Scale falls in [minScale, minScale + 1), and the run shortens as it grows: scale 1.6
        // gives time = 4000 / 1.6 = 2500.
        scale = Random.nextFloat() + ControllerParticles.minScale
        time = TIME_END / scale

        alphaValue = ObjectUtilAnim()
        alphaValue.init(0f, END_ALPHA, time / 5f, Ease.QUAD_IN_OUT, true, 0, 0f, null)

        rotateValue = ObjectUtilAnim()
        rotateValue.init(0f, END_ROTATE, time, Ease.QUAD_IN_OUT, false, 0, 0f, null)

        scaleValue = ObjectUtilAnim()
        // Starts at the random size and shrinks to zero, so the particle vanishes as it reaches
        // the centre.
        scaleValue.init(scale, 0f, time, Ease.QUAD_IN_OUT, true, 0, 0f, null)

        val cx = canvas!!.width / 2f
        val cy = canvas!!.height / 2f

        // Radius is half the diagonal, reaching the canvas corners, so the start point lies on or
        // outside the visible area.
        val radius = sqrt((canvas!!.width.toDouble().pow(2.0) + canvas!!.height.toDouble().pow(2.0))) / 2

        val pathArc = Path()
        pathArc.moveTo(cx, cy)
        pathArc.addCircle(cx, cy, radius.toFloat(), Path.Direction.CW)

        val random = Random.nextInt(0, 360)
        val pathMeasure = PathMeasure(pathArc, false)
        // Length of one degree of arc; times a random 0 to 359 it selects one of 360 even steps
        // around the circle.
        val distance: Float = pathMeasure.length / 360
        val pt = FloatArray(2)
        pathMeasure.getPosTan(distance * random, pt, null)
        val x = pt[0]
        val y = pt[1]

        // set Move Value
        valueMovePath = ValueMovePath()
        valueMovePath.endPointF = PointF(cx, cy)
        valueMovePath.path = Path()
        // The path runs from the circle point inward to the centre.
        valueMovePath.path!!.moveTo(x, y)
        valueMovePath.path!!.lineTo(cx, cy)
        valueMovePath.loop = 0
        valueMovePath.reverse = false
        valueMovePath.ease = Ease.QUAD_OUT
        valueMovePath.positionFollowBy = TypeFollowEase.SPEED
        valueMovePath.timeMove = time
        valueMovePath.valueMovePathListener = object : ValueMovePathListener {
            override fun OnFinishLoop(valueMovePath: ValueMovePath) {

            }

            override fun OnFinished(valueMovePath: ValueMovePath) {
                // Rebuilds all animators and a new start point for the next run.
                random()
            }
        }
        valueMovePath.initListPosition()
    }

    fun draw() {
        var aAlpha: Int = alphaValue.getValue(GameThread.deltaTime.toFloat()).toInt()
        // Kept within the 0 to 255 range Paint accepts.
        if (aAlpha < 0) aAlpha = 0 else if (aAlpha > END_ALPHA) aAlpha = END_ALPHA.toInt()
        paint.alpha = aAlpha

        var rotate: Int = rotateValue.getValue(GameThread.deltaTime.toFloat()).toInt()
        if (rotate < 0) rotate = 0 else if (rotate > END_ROTATE) rotate =
            END_ROTATE.toInt()

        val scale = scaleValue.getValue(GameThread.deltaTime.toFloat())

        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SCREEN)

        val pointF = valueMovePath.getValue(GameThread.deltaTime.toFloat())
        // The bitmap's corner sits on the path point, while scale and rotation pivot on its centre
        // so it turns and shrinks where it is.
        matrix.setTranslate(pointF.x, pointF.y)
        matrix.postScale(scale, scale, pointF.x + pointCenterBitmap.x, pointF.y + pointCenterBitmap.y)
        matrix.postRotate(
            rotate.toFloat(),
            pointF.x + pointCenterBitmap.x,
            pointF.y + pointCenterBitmap.y
        )

        // draw
        canvas?.drawBitmap(bitmap!!, matrix, paint)
    }

    companion object {
        const val TAG = "ItemOverlayFX5"

        // value
        const val TIME_START = 500
        const val TIME_END = 4000
        const val END_ALPHA = 255f
        const val END_ROTATE = 360f
    }
}
