/*
 * A full-screen loading dialog that shows popup_loading sized to the screen. It wires no buttons
 * and does not call setCancelable, so Dialog's default cancel behaviour applies.
 */
package g3.camerag.popup

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.FrameLayout
import g3.camerag.R
import g3.camerag.util.AppUtil
import mylibsutil.util.UtilDialog

class PopupLoading(
    private val activity: Activity,
    private val onClose: () -> Unit
) : Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {

    /**
     * The root is sized from AppUtil's screen width and height after the content view is set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilDialog.setBackGroundTras(this)
        setContentView(R.layout.popup_loading)

        findViewById<FrameLayout>(R.id.rootPopup).layoutParams.width =
            AppUtil.getWidthScreen(activity)
        findViewById<FrameLayout>(R.id.rootPopup).layoutParams.height =
            AppUtil.getHeightScreen(activity)
    }
}
