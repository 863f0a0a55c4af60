package g3.camerag.customView

import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.SurfaceHolder
import g3.camerag.ConfigCameraG

/**
 * Render loop of CameraGSurfaceView: about ConfigCameraG.FPS times a second, unless paused, it
 * asks CustomViewMain for the next frame and draws it scaled into the surface. Setting destroy
 * ends the loop.
 */
class GameThread(private val surfaceHolder: SurfaceHolder, private val cameraGSurfaceView: CameraGSurfaceView) :
    Thread() {
    @Volatile
    var isPause = false

    @Volatile
    var destroy = false

    private val paint = Paint()

    override fun run() {
        val timeFrame = 1000L / ConfigCameraG.FPS
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        var timePrevious = System.currentTimeMillis()
        while (!destroy) {
            val timeStart = System.currentTimeMillis()
            val customViewMain = cameraGSurfaceView.customViewMain
            if (isPause || customViewMain == null) {
                // a paused stretch is not counted into the next frame's deltaTime, and frames
                // rendered meanwhile by others (the save) advance one nominal frame each
                timePrevious = timeStart
                deltaTime = timeFrame
            } else {
                deltaTime = timeStart - timePrevious
                timePrevious = timeStart
                val bitmap = customViewMain.update()
                val canvas = surfaceHolder.lockCanvas()
                if (canvas != null) {
                    canvas.drawColor(Color.BLACK)
                    canvas.drawBitmap(bitmap, null, Rect(0, 0, canvas.width, canvas.height), paint)
                    surfaceHolder.unlockCanvasAndPost(canvas)
                }
            }
            val timeSleep = timeFrame - (System.currentTimeMillis() - timeStart)
            if (timeSleep > 0) {
                try {
                    sleep(timeSleep)
                } catch (e: InterruptedException) {
                    return
                }
            }
        }
    }

    companion object {
        /**
         * Milliseconds between the two latest frames; every effect advances its animation by it.
         */
        @Volatile
        var deltaTime: Long = 1000L / ConfigCameraG.FPS
    }
}
