/*
 * Draws a strobe over the shared source image. Each frame advances one of two timers, and only in
 * the show phase does it paint the canvas black, draw the image, and screen a random color over
 * it. init must run before draw, because draw uses the canvas and the timers that init sets up.
 */
package g3.camerag.photoFX

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff

import g3.camerag.customView.GameThread
import g3.camerag.myObject.ManagerBitmap
import g3.camerag.myObject.ObjectFX
import g3.camerag.myObject.TimeDelayUtilAnim

import kotlin.random.Random

class PhotoFX17 : ObjectFX() {

    var matrixBitmapFX: Matrix = Matrix()
    var paint: Paint = Paint()
    var timeDelayUtilAnimStop: TimeDelayUtilAnim = TimeDelayUtilAnim()
    var timeDelayUtilAnimShow: TimeDelayUtilAnim = TimeDelayUtilAnim()
    /**
     * True while pausing, when nothing is drawn, and false while flashing. It starts true, so the
     * first 20-unit pause runs before any flash.
     */
    var swap = true

    override fun init(context: Context?, canvas: Canvas?) {
        this.context = context
        this.canvas = canvas
        widthCanvas = canvas!!.width
        heightCanvas = canvas.height

        paint.isAntiAlias = true

        timeDelayUtilAnimStop.init(20f)
        timeDelayUtilAnimShow.init(1500f)

    }

    override fun draw() {

        // Alternate between a pause of random length and a fixed-length flash phase
        if (swap) {
            if (!timeDelayUtilAnimStop.waitDelay(GameThread.deltaTime.toFloat())) {
                swap = false
                timeDelayUtilAnimShow.reStart()

            }
        } else {
            if (!timeDelayUtilAnimShow.waitDelay(GameThread.deltaTime.toFloat())) {
                swap = true
                // Each new pause gets a fresh length from 300 to 499, because the upper bound of
                // nextInt is exclusive.
                timeDelayUtilAnimStop.init(Random.nextInt(300, 500).toFloat())

            }
        }

        if (swap)
            return

        canvas?.drawColor(Color.BLACK, PorterDuff.Mode.SRC)

        canvas?.drawBitmap(ManagerBitmap.bitmapOriginForAdjust!!, matrixBitmapFX, paint)

        // Each channel is 0 to 254. SCREEN only lightens, so a higher value washes the image
        // further toward that color.
        val a = Random.nextInt(0, 255)
        val r = Random.nextInt(0, 255)
        val g = Random.nextInt(0, 255)
        val b = Random.nextInt(0, 255)
        canvas?.drawColor(Color.argb(a, r, g, b), PorterDuff.Mode.SCREEN)

    }

    override fun clear() {

    }

}
