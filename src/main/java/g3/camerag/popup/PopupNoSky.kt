/*
 * A full-screen dialog for the case where no sky is found, offering a single manual-cutting
 * button. Tapping it calls onApply and then dismisses. The dialog can be cancelled, and its root
 * is sized to the screen like the other popups.
 */
package g3.camerag.popup

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import g3.camerag.R
import g3.camerag.util.AppUtil
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin
import mylibsutil.util.UtilDialog

class PopupNoSky(
    private val activity: Activity,
    private val onApply: () -> Unit
) : Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen), OnCustomClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilDialog.setBackGroundTras(this)
        setCancelable(true)
        setContentView(R.layout.popup_no_sky)

        findViewById<FrameLayout>(R.id.rootPopupNoSky).layoutParams.width = AppUtil.getWidthScreen(activity)
        findViewById<FrameLayout>(R.id.rootPopupNoSky).layoutParams.height = AppUtil.getHeightScreen(activity)
        // The empty listener makes the card consume its own taps.
        findViewById<CardView>(R.id.layoutRootPopupNoSky).setOnClickListener {  }
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(findViewById<TextView>(R.id.btnManualCuttingSky), this)
    }

    /**
     * Only btnManualCuttingSky is routed here, so any other id is ignored. The callback runs
     * before dismiss.
     */
    override fun OnCustomClick(v: View?, motionEvent: MotionEvent?) {
        when(v!!.id) {
            R.id.btnManualCuttingSky -> {
                onApply()
                dismiss()
            }
        }
    }
}
