/*
 * Runs the same two-phase strobe over the shared source image, but each flash is a white SCREEN
 * layer of random strength. Frames therefore only brighten toward white and never take on a tint.
 * init must run first so that the canvas and both timers exist.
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

class PhotoFX18 : ObjectFX() {

    var matrixBitmapFX: Matrix = Matrix()
    var paint: Paint = Paint()
    var timeDelayUtilAnimStop: TimeDelayUtilAnim = TimeDelayUtilAnim()
    var timeDelayUtilAnimShow: TimeDelayUtilAnim = TimeDelayUtilAnim()
    /**
     * True during the pause, when draw returns early and paints nothing. False during the flash.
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
                timeDelayUtilAnimStop.init(Random.nextInt(300, 500).toFloat())
            }
        }

        if (swap)
            return

        // Painting opaque black with SRC replaces every pixel, so no earlier frame shows around or
        // through the image.
        canvas?.drawColor(Color.BLACK, PorterDuff.Mode.SRC)

        // matrixBitmapFX is never changed here, so it stays the identity matrix and the image
        // lands unscaled at the top-left corner.
        canvas?.drawBitmap(ManagerBitmap.bitmapOriginForAdjust!!, matrixBitmapFX, paint)

        val a = Random.nextInt(0, 255)
        // With alpha a and pure white, SCREEN gives each channel D + a/255 × (255 − D). At a = 0
        // the image is unchanged, and at a = 254 it is close to white.
        canvas?.drawColor(Color.argb(a, 255, 255, 255), PorterDuff.Mode.SCREEN)

    }

    override fun clear() {

    }

}
