/*
 * Animates one overlay sprite that travels a randomized rectangular loop over the canvas while
 * fading and spinning. init must store the canvas and bitmap before it calls random(), because
 * random() reads both to build the path. draw() then advances the alpha, rotation and path
 * animations by GameThread.deltaTime on each call. When the path finishes, its listener calls
 * random() again, so the sprite restarts with fresh timing, scale and insets.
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

class ItemOverlayFX9 {
    companion object{
        const val TAG="ItemOverlayFX2"
        const val TIME_START=500
        const val TIME_END=10000
        const val END_ROTATE=360f
        const val END_ALPHA=255f
    }
    /**
     * Both are assigned by init; random() and draw() dereference them with !!, so init must run
     * before either.
     */
    var bitmap: Bitmap?=null
    var canvas: Canvas?=null

    var time=0f
    var paint=Paint()
    var matrix=Matrix()
    var alphaValue= ObjectUtilAnim()
    var rotateValue= ObjectUtilAnim()
    var scale=1f

    /**
     * Offset from the bitmap's top-left corner to its centre, used as the pivot for scaling and
     * rotation.
     */
    var pointCenterBitmap=PointF(0f,0f)

    var valueMovePath= ValueMovePath()

    fun init(canvas: Canvas, bitmap: Bitmap) {
        this.canvas=canvas
        this.bitmap=bitmap

        random()

        pointCenterBitmap=PointF(bitmap.width/2f,bitmap.height/2f)
        paint= Paint()
        paint.isAntiAlias=true

        matrix= Matrix()
    }
    fun random(){
        // Random.nextInt excludes its upper bound, so time lies in 500..9999; the alpha and
        // rotation animations each run over a third of it.
        time=Random.nextInt(TIME_START, TIME_END).toFloat()
        // Scale also sets speed through timeMove = TIME_END/scale, e.g. scale 0.5 gives 20000.
        scale=Random.nextFloat()+ ControllerParticles.minScale

        alphaValue= ObjectUtilAnim().apply {
            init(
                0f, END_ALPHA, time/3f,
                Ease.QUAD_IN_OUT, true,
                -1, 0f, null
            )
        }
        rotateValue= ObjectUtilAnim().apply {
            init(
                0f, END_ROTATE, time/3f,
                Ease.QUAD_IN_OUT, true,
                -1, 0f, null
            )
        }

        // Insets fall in [0, size/10); a canvas under 10 px wide or high gives a bound of 0, which
        // nextInt rejects.
        val insetX=Random.nextInt(0,canvas!!.width/10)
        val insetY=Random.nextInt(0,canvas!!.height/10)

        valueMovePath= ValueMovePath().apply {
            endPointF= PointF(-100f, -100f)

            // The closed rectangle subtracts the bitmap size on its right and bottom edges because
            // the path point is the bitmap's top-left corner; e.g. canvas 1000x800, bitmap
            // 100x100, insets 40 and 30 give corners (40,30), (860,30), (860,670), (40,670).
            path= Path().apply {
                moveTo(insetX.toFloat(), insetY.toFloat())
                lineTo((
                        canvas!!.width-insetX-bitmap!!.width).toFloat(),
                    insetY.toFloat()
                )
                lineTo(
                    (canvas!!.width-insetX-bitmap!!.width).toFloat(),
                    (canvas!!.height-insetY-bitmap!!.height).toFloat()
                )
                lineTo(
                    insetX.toFloat(),
                    (canvas!!.height-insetY-bitmap!!.height).toFloat()
                )
                close()
            }

            loop=0
            reverse=false
            ease=Ease.LINEAR
            positionFollowBy=TypeFollowEase.SPEED
            timeMove=TIME_END/scale
            valueMovePathListener=object : ValueMovePathListener{
                override fun OnFinished(valueMovePath: ValueMovePath) {
                    // Restarting through random() replaces the path and both animations, so every
                    // lap gets new values.
                    random()
                }
                override fun OnFinishLoop(valueMovePath: ValueMovePath) {

                }

            }

        }
        valueMovePath.initListPosition()
    }

    fun draw() {
        // Each getValue call advances its animation by deltaTime, so draw() should run once per
        // frame; the result is clamped to Paint's 0..255 alpha range.
        var alpha=alphaValue.getValue(GameThread.deltaTime.toFloat()).toInt()
        if(alpha<0)alpha=0
        else if(alpha>END_ALPHA)alpha=END_ALPHA.toInt()
        paint.alpha=alpha

        // Rotation is clamped to 0..360 and cut to whole degrees.
        var rotate=rotateValue.getValue(GameThread.deltaTime.toFloat()).toInt()
        if(rotate<0)rotate=0
        else if(rotate> END_ROTATE)rotate= END_ROTATE.toInt()

        paint.xfermode= PorterDuffXfermode(PorterDuff.Mode.SCREEN)

        val pointPath=valueMovePath.getValue(GameThread.deltaTime.toFloat())
        // Translate first, then scale and rotate about the bitmap centre as placed on the canvas,
        // so the sprite turns in place; e.g. path point (200,100) with a 100x100 bitmap gives
        // pivot (250,150).
        matrix.setTranslate(
            pointPath.x,
            pointPath.y
        )
        matrix.postScale(scale, scale,
            pointPath.x+pointCenterBitmap.x,
            pointPath.y+pointCenterBitmap.y
        )
        matrix.postRotate(
            rotate.toFloat(),
            pointPath.x+pointCenterBitmap.x,
            pointPath.y+pointCenterBitmap.y
        )

        // Drawing is skipped while canvas is null, but bitmap must be set.
        canvas?.drawBitmap(bitmap!!, matrix, paint)
    }
}
