/*
 * Drifts one bitmap along a short random diagonal that starts at a random point on the canvas,
 * with animated alpha and SCREEN blending, and picks a new move when the current one ends. init
 * must run first, because random() reads the canvas size. On each frame, draw() advances the alpha
 * animator and the path by GameThread.deltaTime and places the bitmap scaled about its centre. The
 * path's finish callback calls random(), which replaces the animator and the path with new ones.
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
import kotlin.random.Random

class ItemOverlayFX7 {
    var bitmap:Bitmap? = null
    var canvas: Canvas? = null
    var paint: Paint = Paint()
    var matrix: Matrix = Matrix()
    var scale: Float = 1f
    var time = 0f

    var alphaValue:ObjectUtilAnim = ObjectUtilAnim()

    var pointCenterBitmap:PointF = PointF(0f, 0f)
    var valueMovePath: ValueMovePath = ValueMovePath()

    /**
     * canvas must be assigned before random() runs, because random() dereferences it with !!.
     */
    fun init(canvas: Canvas, bitmap: Bitmap) {
        this.canvas = canvas
        this.bitmap = bitmap
        pointCenterBitmap = PointF(bitmap.width.toFloat() / 2, bitmap.height.toFloat() / 2)

        random()

        paint = Paint()
        paint.isAntiAlias = true
        matrix = Matrix()

    }


    fun random() {

        // scale lies in [minScale, minScale + 1). For example, scale 1.5 gives time = 6000 / 1.5 =
        // 4000 for the move, and the alpha takes half of that.
        scale = Random.nextFloat() + ControllerParticles.minScale

        time = TIME_END.toFloat() / scale

        alphaValue = ObjectUtilAnim()
        alphaValue.init(0f, END_ALPHA,time / 2f, Ease.QUAD_IN_OUT, true, -1, 0f, null)

        valueMovePath = ValueMovePath()
        valueMovePath.path = Path()


        // The step length depends on the canvas width and is applied on both axes.
        var offset = canvas!!.width / 6f

        var x = Random.nextInt(0, canvas!!.width).toFloat()
        var y = Random.nextInt(0, canvas!!.height).toFloat()

        valueMovePath.path!!.moveTo(x, y)

        // The sign on each axis is picked independently, which gives one of four diagonals. For
        // example, width 1080 gives offset 180, and a start of (500, 800) with signs (-, +) ends
        // at (320, 980). The end point may fall outside the canvas.
        val offsetX = if(Random.nextInt(0, 2) == 0) + offset else -offset
        val offsetY = if(Random.nextInt(0, 2) == 0) + offset else -offset

        valueMovePath.path!!.lineTo(x + offsetX, y + offsetY)

        valueMovePath.endPointF = PointF(-1000f, -1000f )
        valueMovePath.loop = 0
        valueMovePath.reverse = false
        valueMovePath.ease = Ease.QUAD_IN
        valueMovePath.positionFollowBy = TypeFollowEase.SPEED
        valueMovePath.timeMove = time


        // When the move ends, random() starts a new segment at a new random point.
        valueMovePath.valueMovePathListener = object : ValueMovePathListener {
            override fun OnFinished(valueMovePath: ValueMovePath) {
                random()
            }

            override fun OnFinishLoop(valueMovePath: ValueMovePath) {

            }
        }

        valueMovePath.initListPosition()
    }

    fun draw(){
        // alpha

        var alpha = alphaValue.getValue(GameThread.deltaTime.toFloat()).toInt()

        // Clamped to 0..255, the range that paint.alpha accepts.
        if (alpha < 0) alpha = 0
        if (alpha > END_ALPHA) alpha = END_ALPHA.toInt()

        paint.alpha = alpha


        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SCREEN)

        val positionFollow = valueMovePath.getValue(GameThread.deltaTime.toFloat())

        // setTranslate resets the matrix, and scaling pivots on the bitmap centre after
        // translation. This class applies no rotation.
        matrix.setTranslate(positionFollow.x, positionFollow.y)
        matrix.postScale(scale, scale, positionFollow.x + pointCenterBitmap.x, positionFollow.y + pointCenterBitmap.y)


        // Draws nothing until init has set the canvas.
        canvas?.apply {


            drawBitmap(bitmap!!, this@ItemOverlayFX7.matrix, paint)

        }

    }

    companion object{

        const val TAG = "ItemOverlayFX7"
        const val END_ALPHA = 255f
        const val TIME_END = 6000
    }
}
