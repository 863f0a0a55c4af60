package g3.camerag.util

import android.app.Activity
import android.view.Window
import android.view.WindowManager

object UtilActivity {
    /**
     * Must run before setContentView; requesting a window feature after the content is set throws.
     */
    fun requestFullScreen(activity: Activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE)
        activity.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }
}
