/*
 * Slides three full-size copies of ManagerBitmap.bitmapOriginForAdjust horizontally along one
 * line, shown in bursts separated by pauses. init must run first: it configures the four delay
 * timers and three identical paths from x = -width to x = width at y = 0. draw works as a
 * two-state machine on swap. The pause phase returns early. The show phase clears the canvas and
 * draws copy 1 at once, then copies 2 and 3 only after their own delays of 200 and 400 report
 * false.
 */
package g3.camerag.photoFX

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff

import g3.camerag.customView.GameThread
import g3.camerag.ease.Ease
import g3.camerag.enum_.TypeFollowEase
import g3.camerag.myObject.ManagerBitmap
import g3.camerag.myObject.ObjectFX
import g3.camerag.myObject.TimeDelayUtilAnim
import g3.camerag.myObject.ValueMovePath

import kotlin.random.Random

class PhotoFX16 : ObjectFX() {
    var matrixBitmapFX = Matrix()
    var paint = Paint()
    var valueMovePath1 = ValueMovePath()
    var valueMovePath2 = ValueMovePath()
    var valueMovePath3 = ValueMovePath()
    var timeDelayUtilAnim1 = TimeDelayUtilAnim()
    var timeDelayUtilAnim2 = TimeDelayUtilAnim()
    var timeDelayUtilAnimStop = TimeDelayUtilAnim()
    var timeDelayUtilAnimShow = TimeDelayUtilAnim()
    /**
     * True means the pause phase and false means the show phase. It starts true, so the first
     * frames wait on timeDelayUtilAnimStop's initial span of 20.
     */
    var swap = true

    override fun init(context: Context?, canvas: Canvas?) {
        this.context = context
        this.canvas = canvas

        widthCanvas = canvas!!.width
        heightCanvas = canvas.height

        paint.isAntiAlias = true

        val width = ManagerBitmap.bitmapOriginForAdjust!!.width.toFloat()
        val height = ManagerBitmap.bitmapOriginForAdjust!!.height.toFloat()

        val ease = Ease.LINEAR

        // These spans are consumed in GameThread.deltaTime units. Only the first stop is 20; draw
        // later re-inits the stop timer with a random value.
        timeDelayUtilAnim1.init(200f)
        timeDelayUtilAnim2.init(400f)
        timeDelayUtilAnimStop.init(20f)
        timeDelayUtilAnimShow.init(1500f)

        valueMovePath1 = ValueMovePath()
        // The path covers twice the bitmap width. For a 1080-wide bitmap, x runs from -1080, fully
        // left of the origin, to 1080.
        valueMovePath1.endPointF = PointF(width, 0f)
        valueMovePath1.path = Path()
        valueMovePath1.path!!.moveTo(-width, 0f)
        valueMovePath1.path!!.lineTo(width, 0f)
        valueMovePath1.timeMove = 600f
        valueMovePath1.reverse = true
        valueMovePath1.loop = -1
        valueMovePath1.ease = ease
        valueMovePath1.positionFollowBy = TypeFollowEase.SPEED
        valueMovePath1.initListPosition()

        // This path is identical to path 1. Its copy trails only because it starts advancing after
        // timeDelayUtilAnim1.
        valueMovePath2 = ValueMovePath()
        valueMovePath2.endPointF = PointF(width, 0f)
        valueMovePath2.path = Path()
        valueMovePath2.path!!.moveTo(-width, 0f)
        valueMovePath2.path!!.lineTo(width, 0f)
        valueMovePath2.timeMove = 600f
        valueMovePath2.reverse = true
        valueMovePath2.loop = -1
        valueMovePath2.ease = ease
        valueMovePath2.positionFollowBy = TypeFollowEase.SPEED
        valueMovePath2.initListPosition()

        valueMovePath3 = ValueMovePath()
        valueMovePath3.endPointF = PointF(width, 0f)
        valueMovePath3.path = Path()
        valueMovePath3.path!!.moveTo(-width, 0f)
        valueMovePath3.path!!.lineTo(width, 0f)
        valueMovePath3.timeMove = 600f
        valueMovePath3.reverse = true
        valueMovePath3.loop = -1
        valueMovePath3.ease = ease
        valueMovePath3.positionFollowBy = TypeFollowEase.SPEED
        valueMovePath3.initListPosition()
    }

    override fun draw() {
        // Alternates between a random-length pause (swap = true, nothing drawn) and a fixed show phase
        if (swap) {
            // The pause ends on the first frame where waitDelay returns false. Restarting the show
            // timer there gives every show phase a fresh span of 1500.
            if (!timeDelayUtilAnimStop.waitDelay(GameThread.deltaTime.toFloat())) {
                swap = false
                timeDelayUtilAnimShow.reStart()
            }
        } else {
            if (!timeDelayUtilAnimShow.waitDelay(GameThread.deltaTime.toFloat())) {
                swap = true
                // nextInt excludes its upper bound, so the next pause lasts between 500 and 1499.
                timeDelayUtilAnimStop.init(Random.nextInt(500,1500).toFloat())
            }
        }

        // During a pause, no path or offset timer receives deltaTime, so none of them advances
        // until the show phase returns.
        if (swap)
            return

        canvas?.drawColor(Color.BLACK, PorterDuff.Mode.SRC)

        var point = valueMovePath1.getValue(GameThread.deltaTime.toFloat())
        matrixBitmapFX.setTranslate(point.x, point.y)
        // The source bitmap is drawn directly at full size, not a scaled copy.
        canvas?.drawBitmap(ManagerBitmap.bitmapOriginForAdjust!!, matrixBitmapFX, paint)

        // draw never restarts timeDelayUtilAnim1, so once it reports false, copy 2 is drawn in
        // every later show phase, 200 behind copy 1 in accumulated time.
        if (!timeDelayUtilAnim1.waitDelay(GameThread.deltaTime.toFloat())) {
            point = valueMovePath2.getValue(GameThread.deltaTime.toFloat())
            matrixBitmapFX.setTranslate(point.x, point.y)
            canvas?.drawBitmap(ManagerBitmap.bitmapOriginForAdjust!!, matrixBitmapFX, paint)
        }

        // This works like copy 2 but with a 400 delay, so copy 3 trails copy 2 by a further 200.
        if (!timeDelayUtilAnim2.waitDelay(GameThread.deltaTime.toFloat())) {
            point = valueMovePath3.getValue(GameThread.deltaTime.toFloat())
            matrixBitmapFX.setTranslate(point.x, point.y)
            canvas?.drawBitmap(ManagerBitmap.bitmapOriginForAdjust!!, matrixBitmapFX, paint)
        }
    }

    override fun clear() {
    }
}
