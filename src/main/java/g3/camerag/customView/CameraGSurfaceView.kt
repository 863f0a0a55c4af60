/*
 * Ties the life of a GameThread to the surface. A new thread starts each time the surface is
 * created. When the surface is destroyed, its destroy flag is set and the caller waits for the
 * thread to end. The thread reads customViewMain on every frame, so that field can be set or
 * replaced while it runs.
 */
package g3.camerag.customView

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView

/**
 * Surface that shows the editor's frames; it runs GameThread while the surface exists.
 */
class CameraGSurfaceView(context: Context, attrs: AttributeSet?) : SurfaceView(context, attrs),
    SurfaceHolder.Callback {
    var customViewMain: CustomViewMain? = null
    var cameraGThread: GameThread? = null

    init {
        holder.addCallback(this)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        cameraGThread = GameThread(holder, this)
        cameraGThread!!.start()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // join makes surfaceDestroyed block until the loop has exited, so the thread is finished
        // before the surface is released.
        cameraGThread?.destroy = true
        try {
            cameraGThread?.join()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }
}
