/*
 * Moves one bitmap down the canvas along a random zigzag path, with animated alpha and rotation,
 * drawn in SCREEN blend mode. init stores the canvas and bitmap and must run first, because
 * random() reads the canvas size. random() picks a scale, derives the animation durations from it
 * and builds the path. On each frame, draw() advances the animators and the path by
 * GameThread.deltaTime and draws the bitmap at the resulting position. When the path reports it
 * has finished, random() rebuilds every value, so the sprite starts again.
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

class ItemOverlayFX6 {
    var bitmap: Bitmap? = null
    var canvas: Canvas? = null
    var paint: Paint = Paint()
    var matrix: Matrix = Matrix()
    var scale: Float = 1f
    var time = 0f

    var alphaValue: ObjectUtilAnim = ObjectUtilAnim()
    var rotateValue: ObjectUtilAnim = ObjectUtilAnim()
    var scaleValue: ObjectUtilAnim = ObjectUtilAnim()

    var pointCenterBitmap: PointF = PointF(0f, 0f)
    var valueMovePath: ValueMovePath = ValueMovePath()

    /**
     * Call this before draw(). random() dereferences canvas with !!, so canvas must be assigned
     * before random() runs.
     */
    fun init(canvas: Canvas, bitmap: Bitmap) {
        this.canvas = canvas
        this.bitmap = bitmap
        pointCenterBitmap =
            PointF(bitmap.width.toFloat() / 2, bitmap.height.toFloat() / 2)

        random()

        paint = Paint()
        paint.isAntiAlias = true
        matrix = Matrix()

    }


    fun random() {

        // scale lies in [minScale, minScale + 1), and larger sprites get shorter durations. For
        // example, scale 1.25 gives time = 10000 / 1.25 = 8000 for the path, and the rotation and
        // scale animators each take 8000 / 6 ≈ 1333.
        scale = Random.nextFloat() + ControllerParticles.minScale

        time = TIME_END.toFloat() / scale

        alphaValue = ObjectUtilAnim()
        // The alpha duration is drawn separately from 200..599, because nextInt excludes 600, and
        // does not depend on scale.
        alphaValue.init(
            0f,
            END_ALPHA,
            Random.nextInt(200, 600).toFloat(),
            Ease.QUAD_IN_OUT, true, -1, 0f, null
        )

        rotateValue = ObjectUtilAnim()
        rotateValue.init(0f, END_ROTATE, time / 6f, Ease.QUAD_IN_OUT, true, -1, 0f, null)

        scaleValue = ObjectUtilAnim()
        scaleValue.init(0f, scale, time / 6f, Ease.QUAD_IN_OUT, true, -1, 0f, null)

        valueMovePath = ValueMovePath()
        valueMovePath.path = Path()

        var start = PointF(-1f, -1f)

        // This is the height range for each step. The random range below is empty unless this is
        // at least 1, so the canvas must be at least 6 px tall.
        var offset = canvas!!.height / 6f

        // zigzag path from the top of the canvas down past its bottom
        var y = 0f
        var x = 0f
        while (y < canvas!!.height) {

            x = Random.nextInt(0, canvas!!.width).toFloat()
            // Adds a value from [y, y + offset), so y roughly doubles at each step and the last
            // point lands below the bottom, which ends the loop. For example, with height 1200
            // (offset 200), y can go 150, 450, 950, 1950. A first roll of 0 leaves y at 0 and
            // repeats the step.
            y += Random.nextInt(y.toInt(), (y + offset).toInt()).toFloat()

            // (-1, -1) means no point exists yet, since x is never negative. The first point opens
            // the path and each later point adds a segment.
            if (start.x == -1f) {
                start.x = x
                start.y = y
                valueMovePath.path!!.moveTo(start.x, start.y)
            } else
                valueMovePath.path!!.lineTo(x, y)
        }

        // The end point is the last vertex, which lies below the canvas.
        valueMovePath.endPointF = PointF(x, y)
        valueMovePath.loop = 0
        valueMovePath.reverse = false
        valueMovePath.ease = Ease.EASE_IN_OUT_EXPO
        valueMovePath.positionFollowBy = TypeFollowEase.SPEED
        valueMovePath.timeMove = time


        // When the path finishes, this re-rolls all values and builds a new path, so the sprite
        // restarts from the top.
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
        // alpha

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


        // scale

        scaleValue.getValue(GameThread.deltaTime.toFloat())

        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SCREEN)

        val positionFollow = valueMovePath.getValue(GameThread.deltaTime.toFloat())

        // setTranslate resets the matrix on every frame. Scale and rotation then pivot on the
        // bitmap centre at its translated position, so the sprite grows and turns in place.
        matrix.setTranslate(positionFollow.x, positionFollow.y)
        matrix.postScale(
            scale,
            scale,
            positionFollow.x + pointCenterBitmap.x,
            positionFollow.y + pointCenterBitmap.y
        )

        matrix.postRotate(
            rotate.toFloat(), positionFollow.x + pointCenterBitmap.x,
            positionFollow.y + pointCenterBitmap.y
        )


        // Draws nothing until init has set the canvas.
        canvas?.apply {


            drawBitmap(bitmap!!, this@ItemOverlayFX6.matrix, paint)

        }

    }

    companion object{

        const val TAG = "ItemOverlayFX5"
        const val END_ALPHA = 255f
        const val END_ROTATE = 360f
        const val TIME_START = 500
        const val TIME_END = 10000
    }
}
