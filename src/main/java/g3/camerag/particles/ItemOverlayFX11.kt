/*
 * Animates one bitmap particle that drops in from above the canvas top. random picks a scale and a
 * column, then builds a vertical ValueMovePath. draw advances that path by GameThread.deltaTime
 * and paints the bitmap, scaled about its center, in SCREEN mode. OnFinished calls random again,
 * so the particle respawns in a new column, and init must run before draw.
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

class ItemOverlayFX11 {
    var canvas: Canvas? = null
    var bitmap: Bitmap? = null
    var paint: Paint = Paint()
    var matrix: Matrix = Matrix()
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
     * Assigns canvas and bitmap first, because random dereferences both.
     */
    fun init(canvas: Canvas, bitmap: Bitmap) {
        this.canvas = canvas
        this.bitmap = bitmap
        random()
        pointCenterBitmap = PointF(bitmap.width / 2f, bitmap.height / 2f)
        paint = Paint()
        paint.isAntiAlias = true
        matrix = Matrix()
    }

    fun random() {
        time = (Random.nextInt(TIME_START, TIME_END)).toFloat()
        scale = ControllerParticles.minScale + Random.nextFloat()
        // vi tinh độ trong new value move path
        val x = Random.nextInt(0, canvas?.width!!)
        // The upper bound is exclusive and must exceed 20, so canvas height must be at least 84.
        // The stop line lands in the top quarter; for example, height 1920 gives 20..479.
        val moveSoMuch2 = Random.nextInt(20, canvas?.height!! / 4)
        // dựa vào value nên tự set
        valueMovePath = ValueMovePath()
        valueMovePath.path = Path()
        // Starts one bitmap height above the top edge, so the bitmap is hidden at first, then
        // moves straight down at column x.
        valueMovePath.path!!.moveTo(x.toFloat(), -bitmap?.height!!.toFloat())
        valueMovePath.path!!.lineTo(x.toFloat(), moveSoMuch2.toFloat())
        valueMovePath.endPointF = PointF(x.toFloat(), moveSoMuch2.toFloat())
        valueMovePath.loop = -1
        valueMovePath.reverse = true
        valueMovePath.ease = Ease.QUAD_IN_OUT
        valueMovePath.positionFollowBy = TypeFollowEase.SPEED
        // Duration shrinks as scale grows; for example, scale 2 gives 500.
        valueMovePath.timeMove = TIME_END / scale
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
        // The pivot is the bitmap center at its translated position, so scaling keeps the bitmap
        // centered on the path point plus half its size.
        matrix.postScale(scale, scale, value.x + pointCenterBitmap.x, value.y + pointCenterBitmap.y)
        canvas?.drawBitmap(bitmap!!, matrix, paint)
    }
}
