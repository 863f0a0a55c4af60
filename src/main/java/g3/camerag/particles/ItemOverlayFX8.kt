/*
 * Circles one bitmap around the canvas centre at a random radius, with animated alpha and
 * rotation, drawn in SCREEN blend mode. init stores the canvas and bitmap, then calls random()
 * before computing the bitmap centre, which random() does not read. random() picks a duration, a
 * scale and a radius and builds a clockwise circle path. On each frame, draw() advances both
 * animators and the path by GameThread.deltaTime and draws the bitmap at the resulting position.
 * The path's finish callback calls random() to pick all of these values again.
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
import g3.camerag.myinterface.ValueMovePathListener
import kotlin.math.pow
import kotlin.random.Random

class ItemOverlayFX8 {

    var bitmap:Bitmap? = null
    var canvas: Canvas? = null
    var paint: Paint = Paint()
    var matrix: Matrix = Matrix()
    var scale:Float = 1f
    var time = 0f
    var alphaValue:ObjectUtilAnim = ObjectUtilAnim()
    var rotateValue:ObjectUtilAnim = ObjectUtilAnim()




    var pointCenterBitmap:PointF = PointF(0f, 0f)
    var valueMovePath:ValueMovePath = ValueMovePath()

    /**
     * canvas must be assigned before random() runs, because random() dereferences it with !!.
     */
    fun init(canvas: Canvas, bitmap: Bitmap) {
        this.canvas = canvas
        this.bitmap = bitmap

        random()

        pointCenterBitmap = PointF(bitmap.width.toFloat() / 2, bitmap.height.toFloat() / 2)

        paint = Paint()
        paint.isAntiAlias = true
        matrix = Matrix()

    }

    fun random() {

        // time is drawn from 500..9999 and sets only the alpha and rotation durations, a third of
        // it each. The orbit speed comes from scale instead.
        time = Random.nextInt(TIME_START, TIME_END).toFloat()

        scale = Random.nextFloat() + ControllerParticles.minScale

        alphaValue = ObjectUtilAnim()
        alphaValue.init(0f,END_ALPHA, time / 3f, Ease.QUAD_IN_OUT, true, -1, 0f, null)

        rotateValue = ObjectUtilAnim()
        rotateValue.init(0f,END_ROTATE, time / 3f, Ease.QUAD_IN_OUT, true, -1, 0f, null)

        // radius up to half the canvas diagonal
        val radius = Random.nextInt(50, (Math.sqrt((canvas!!.width.toDouble().pow(2) + canvas!!.height.toDouble()
            .pow(2))) / 2).toInt())
        valueMovePath = ValueMovePath()
        valueMovePath.endPointF = PointF( -100f, -100f)
        valueMovePath.path = Path()
        // The radius is drawn from [50, half the diagonal). For example, a 1080 x 1920 canvas has
        // a diagonal of about 2203, so the radius falls in 50..1100. The circle is centred on the
        // canvas, so radii above half the shorter side run partly off-screen. A diagonal of 100 or
        // less leaves the range empty, and nextInt throws.
        valueMovePath.path!!.addCircle(canvas!!.width / 2f, canvas!!.height / 2f, radius.toFloat(), Path.Direction.CW)
        valueMovePath.loop = -1
        valueMovePath.reverse = false
        valueMovePath.ease = Ease.LINEAR
        valueMovePath.positionFollowBy = TypeFollowEase.SPEED
        // The traversal time uses TIME_END rather than time. For example, scale 1.25 gives 10000 /
        // 1.25 = 8000 to go round the circle, so larger sprites move faster.
        valueMovePath.timeMove = TIME_END/ scale

        valueMovePath.valueMovePathListener = object : ValueMovePathListener {
            override fun OnFinished(valueMovePath: ValueMovePath) {
                random()
            }

            override fun OnFinishLoop(valueMovePath: ValueMovePath) {

            }
        }

        valueMovePath.initListPosition()
    }

    fun draw() {
        //  alpha

        var alpha = alphaValue.getValue(GameThread.deltaTime.toFloat()).toInt()

        // Clamped to 0..255, the range that paint.alpha accepts.
        if (alpha < 0) alpha = 0
        if (alpha > END_ALPHA) alpha = END_ALPHA.toInt()

        paint.alpha = alpha


        // rotate

        var rotate = rotateValue.getValue(GameThread.deltaTime.toFloat()).toInt()

        // Rotation is truncated to whole degrees and held within 0..360.
        if (rotate < 0) rotate = 0
        if (rotate > END_ROTATE) rotate = END_ROTATE.toInt()





        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SCREEN)

        val positionFollow = valueMovePath.getValue(GameThread.deltaTime.toFloat())

        // setTranslate resets the matrix on every frame. Scale and rotation then pivot on the
        // bitmap centre at its translated position, so the sprite spins in place as it orbits.
        matrix.setTranslate(positionFollow.x, positionFollow.y)
        matrix.postScale(scale, scale, positionFollow.x + pointCenterBitmap.x, positionFollow.y + pointCenterBitmap.y)
        matrix.postRotate(rotate.toFloat(), positionFollow.x + pointCenterBitmap.x, positionFollow.y + pointCenterBitmap.y)

        // Draws nothing until init has set the canvas.
        canvas?.apply {


            drawBitmap(bitmap!!, this@ItemOverlayFX8.matrix, paint)

        }
    }

    companion object {

        const val TAG = "ItemOverlayFX2"
        const val END_ALPHA = 255f
        const val END_ROTATE = 360f
        const val TIME_START = 500
        const val TIME_END = 10000
    }
}
