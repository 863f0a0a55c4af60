/*
 * Draws one bitmap particle that travels around a circle centred just beyond the top-left corner
 * of the canvas, while its alpha and rotation animate. `init` stores the canvas and bitmap and
 * lets `random()` choose a duration, scale and radius. It then builds the alpha and rotation
 * animations with that first duration. `draw` advances all three by `GameThread.deltaTime` and
 * paints through a translate-scale-rotate matrix in screen blend mode. A finished path, or every
 * second alpha loop, calls `random()` to pick a new circle.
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

class ItemOverlayFX3 {
    companion object{
        const val TAG = "ItemOverlayFX2"
        const val END_ROTATE = 360f
        const val END_ALPHA = 255f
        const val TIME_START = 500
        /**
         * The larger upper bound allows durations up to 9999 and lengthens the path time before
         * scaling.
         */
        const val TIME_END = 10000
    }

    var canvas: Canvas? = null
    var bitmap: Bitmap? = null
    /**
     * Read by the alpha and rotation animations only in `init`. Later calls to `random()` replace
     * the path without changing their period.
     */
    var time = 0f
    var scale = 1f
    var pointCenterBitmap: PointF = PointF(0f, 0f)
    var paint: Paint = Paint()
    var matrix: Matrix = Matrix()
    var alphaValue = ObjectUtilAnim()
    var rotateValue = ObjectUtilAnim()
    var valueMovePath: ValueMovePath = ValueMovePath()
    var countFinish = 0

    fun init(canvas: Canvas, bitmap: Bitmap){
        this.canvas = canvas
        this.bitmap = bitmap
        // Requires `canvas` and `bitmap` to be set first because `random()` uses `!!` on both, and
        // must run before the animations read `time`.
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
        // Kept within 0..255, the valid range for `Paint.alpha`.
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

        // Screen mode lightens the pixels under the particle. The xfermode is rebuilt on every
        // frame.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SCREEN)
        val pointF = valueMovePath.getValue(GameThread.deltaTime.toFloat())
        matrix.setTranslate(pointF.x, pointF.y)
        // Scale and rotation pivot on the bitmap centre: a 100x60 bitmap at (200, 300) turns about
        // (250, 330).
        matrix.postScale(scale, scale, pointF.x + pointCenterBitmap.x, pointF.y + pointCenterBitmap.y)
        matrix.postRotate(rotate.toFloat(), pointF.x + pointCenterBitmap.x, pointF.y + pointCenterBitmap.y)
        canvas?.drawBitmap(bitmap!!, matrix, paint)
    }

    // circular path around a point just outside the top-left corner
    fun random(){
        time = Random.nextInt(TIME_START, TIME_END).toFloat()
        scale = Random.nextFloat() + ControllerParticles.minScale
        // The larger canvas side caps the radius. On 1080x1920, the radius falls in 50..1919. If
        // that side is 50 or less, `nextInt` throws.
        val r = if(canvas!!.width<canvas!!.height)  canvas!!.height else canvas!!.width
        val radius = Random.nextInt(50, r).toFloat()
        valueMovePath = ValueMovePath()
        // The end point, the starting `moveTo` and the circle centre are all (-100, -100).
        valueMovePath.endPointF = PointF(-100f, -100f)
        valueMovePath.path = Path()
        valueMovePath.path!!.moveTo(-100f, -100f)
        // The canvas corner (0, 0) lies about 141 from the centre, so with a radius below that the
        // path point never reaches the visible area.
        valueMovePath.path!!.addCircle(-100f, -100f, radius, Path.Direction.CW)
        valueMovePath.loop = 0
        valueMovePath.reverse = false
        valueMovePath.ease = Ease.QUAD_IN_OUT
        valueMovePath.positionFollowBy = TypeFollowEase.SPEED
        // Larger particles circle faster: scale 0.5 gives 20000 and scale 2 gives 5000.
        valueMovePath.timeMove = TIME_END/scale
        valueMovePath.valueMovePathListener = object : ValueMovePathListener{
            override fun OnFinished(valueMovePath: ValueMovePath) {
                // Completing the circle immediately draws a new radius, scale and duration.
                random()
            }
            override fun OnFinishLoop(valueMovePath: ValueMovePath) {

            }
        }
        valueMovePath.initListPosition()
    }
}
