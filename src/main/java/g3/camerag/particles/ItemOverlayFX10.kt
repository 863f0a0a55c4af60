/*
 * Animates one bitmap particle on a shared canvas. init stores the canvas and bitmap, then calls
 * random, which picks a scale and builds a straight ValueMovePath entering from one of four screen
 * edges. Each draw advances that path by GameThread.deltaTime and places the bitmap at the
 * returned point. The bitmap is scaled about its own center and painted in SCREEN blend mode. When
 * the path reports OnFinished, random swaps in a new path, so the particle keeps respawning.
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
import g3.camerag.myObject.ValueMovePath
import g3.camerag.myinterface.ValueMovePathListener
import kotlin.random.Random

class ItemOverlayFX10 {
    var canvas: Canvas? = null
    var bitmap: Bitmap? = null
    var paint = Paint()
    var matrix = Matrix()
    var scale = 1f
    var time = 0f
    var pointCenterBitmap = PointF()
    var valueMovePath = ValueMovePath()
    companion object{
        const val TIME_START = 500
        const val TIME_END = 1000
        const val END_ROTATE = 360f
        const val END_ALPHA = 255f
        const val TAG = "ItemOverlayFX2"
    }

    /**
     * canvas and bitmap must be assigned before random, because random reads both with !!.
     */
    fun init(canvas: Canvas, bitmap: Bitmap) {
        this.canvas = canvas
        this.bitmap = bitmap
        random()
        pointCenterBitmap = PointF(bitmap.width / 2f, bitmap.height/ 2f)
        paint = Paint()
        paint.isAntiAlias = true
        matrix = Matrix()
    }

    fun random() {
        time = (Random.nextInt(TIME_START, TIME_END)).toFloat()
        // Scale is minScale plus a value in [0, 1), and it also sets the path duration below, so
        // larger particles finish sooner.
        scale = ControllerParticles.minScale + Random.nextFloat()
        // vi tinh độ trong new value move path
        val x = Random.nextInt(0, canvas?.width!!)
        val y = Random.nextInt(0, canvas?.height!!)
        val typeMove = Random.nextInt(1, 5) // có 4 hướng
        // nextInt excludes its upper bound and throws unless that bound exceeds 20, so both canvas
        // width and height need to be at least 126 here.
        val moveSoMuch1 = Random.nextInt(20, canvas?.width!! / 6)
        val moveSoMuch2 = Random.nextInt(20, canvas?.height!! / 6)
        // dựa vào value nên tự set
        valueMovePath = ValueMovePath()
        valueMovePath.path = Path()
        // Path points are the bitmap's top-left corner, and each start lies one bitmap size
        // off-screen. For case 2 with canvas width 1080, bitmap width 100 and moveSoMuch1 60, the
        // path runs from x 1180 to x 920, leaving the right edge 60 px inside.
        when (typeMove) {
            1 -> {// từ trên ra dưới vào
                valueMovePath.path!!.moveTo(x.toFloat(), -bitmap?.height!!.toFloat())
                valueMovePath.path!!.lineTo(x.toFloat(), moveSoMuch2.toFloat())
                valueMovePath.endPointF = PointF(x.toFloat(), moveSoMuch2.toFloat())
            }
            2 -> {// từ phải qua trái vào
                valueMovePath.path!!.moveTo(canvas?.width?.plus(bitmap?.width!!)!!.toFloat(), y.toFloat())
                valueMovePath.path!!.lineTo(canvas?.width!! - moveSoMuch1 - bitmap?.width!!.toFloat(), y.toFloat())
                valueMovePath.endPointF = PointF(canvas?.width!! - moveSoMuch1 - bitmap?.width!!.toFloat(), y.toFloat())
            }
            3 -> {// từ dưới lên ra
                valueMovePath.path!!.moveTo(x.toFloat(), canvas?.height?.plus(bitmap?.height!!)!!.toFloat())
                valueMovePath.path!!.lineTo(x.toFloat(), canvas?.height!!.toFloat() - moveSoMuch2 - bitmap?.height!!.toFloat())
                valueMovePath.endPointF = PointF(x.toFloat(),
                    canvas?.height!! - moveSoMuch2 - bitmap?.height!!.toFloat())
            }
            4 -> {// từ trái qua phải ra
                valueMovePath.path!!.moveTo(-bitmap?.width!!.toFloat(), y.toFloat())
                valueMovePath.path!!.lineTo(moveSoMuch1.toFloat(), y.toFloat())
                valueMovePath.endPointF = PointF(moveSoMuch1.toFloat(), y.toFloat())
            }
        }
        valueMovePath.loop = -1
        valueMovePath.reverse = true
        valueMovePath.ease = Ease.QUAD_IN_OUT
        valueMovePath.positionFollowBy = TypeFollowEase.SPEED
        // For example, scale 1.25 gives 1000 / 1.25 = 800.
        valueMovePath.timeMove = TIME_END / scale
        // OnFinished rebuilds everything through random, replacing this ValueMovePath with a fresh
        // one and a new scale.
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
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SCREEN)
        val value = valueMovePath.getValue(GameThread.deltaTime.toFloat())
        matrix.setTranslate(value.x, value.y)
        // postScale pivots on the translated bitmap center, so the bitmap grows about its middle.
        // A 100x100 bitmap at (50, 200) with scale 1.5 covers x 25..175 and y 175..325.
        matrix.postScale(scale, scale, value.x + pointCenterBitmap.x, value.y + pointCenterBitmap.y)
        canvas?.drawBitmap(bitmap!!, matrix, paint)
    }

}
