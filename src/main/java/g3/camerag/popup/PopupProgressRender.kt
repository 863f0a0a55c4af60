/*
 * Shows a full-screen progress dialog while a video renders, with a native ad slot and a cancel
 * button. onCreate inflates the layout, sizes the root to the screen and keeps the progress bar
 * and percent label in fields. The update methods post each change to the view's message queue, so
 * a render running off the main thread can call them. Pressing cancel closes the dialog and then
 * runs the onCancel callback given by the owner.
 */
package g3.camerag.popup

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import g3.camerag.R
import g3.camerag.util.AppUtil
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import mylibsutil.util.UtilDialog

class PopupProgressRender(private val activity: Activity, private val onCancel: () -> Unit) :
    Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen), OnCustomClickListener {
    /**
     * Null until onCreate runs; the safe calls in the update methods skip any update that arrives
     * before then.
     */
    private var progressBarPercentRender: ProgressBar? = null
    private var txtPercentRender: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilDialog.setBackGroundTras(this)
        setContentView(R.layout.popup_progress_render)
        findViewById<LinearLayout>(R.id.rootPopupProgressRender).layoutParams.width = AppUtil.getWidthScreen(activity)
        findViewById<LinearLayout>(R.id.rootPopupProgressRender).layoutParams.height = AppUtil.getHeightScreen(activity)

        progressBarPercentRender = findViewById(R.id.progressBarPercentRender)
        txtPercentRender = findViewById(R.id.txtPercentRender)

        InstanceConnectLibWithAds.loadAdsNative(
            findViewById(R.id.llAdsExport),
            InstanceConnectLibWithAds.nativeLager
        )

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            findViewById<TextView>(R.id.btnCancelRenderVideo),
            this
        )
    }

    fun updateMessage(message: String) {
        txtPercentRender?.post {
            txtPercentRender?.text = message
        }
    }

    fun updateProgress(progress: Int) {
        progressBarPercentRender?.post {
            progressBarPercentRender?.progress = progress
            // Reads back the value the bar stored, which ProgressBar clamps to its range. A
            // progress of 49 keeps the first color, and 50 or more switches the label to white.
            if (progressBarPercentRender!!.progress < 50) {
                txtPercentRender!!.setTextColor(Color.parseColor("#1D0C3C"))
            } else {
                txtPercentRender!!.setTextColor(Color.parseColor("#FFFFFF"))
            }
        }
    }

    fun updateTextColor(color: Int) {
        txtPercentRender?.post {
            txtPercentRender?.setTextColor(color)
        }
    }

    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        when (v!!.id) {
            g3.onetouch.magicvideo.R.id.btnCancelRenderVideo -> {
                // Dismiss runs before the callback, so the callback sees the dialog already
                // closed.
                dismiss()
                onCancel()
            }

            else -> {}
        }
    }
}
