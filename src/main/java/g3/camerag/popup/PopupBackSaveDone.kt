/*
 * Offers three exits from SaveDoneActivity in a full-screen dialog: stay, leave, or go home. The
 * constructor takes that concrete activity type rather than a plain Activity because the home
 * button calls its gotoHome method. onCreate wires the home image and the no and yes texts to
 * OnCustomClick. A tap on the root layout dismisses the dialog.
 */
package g3.camerag.popup

import android.app.Dialog
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import g3.camerag.R
import g3.camerag.activity.SaveDoneActivity
import g3.camerag.util.AppUtil

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import mylibsutil.util.UtilDialog

class PopupBackSaveDone(
    private val activity: SaveDoneActivity
) : Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen), OnCustomClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilDialog.setBackGroundTras(this)
        setCancelable(true)
        setContentView(R.layout.popup_back_save_done)
        // Sizing the root to the screen lets its click listener act as a backdrop that dismisses
        // on any tap outside the buttons.
        findViewById<LinearLayout>(R.id.rootPopupBackSaveDone).layoutParams.width = AppUtil.getWidthScreen(activity)
        findViewById<LinearLayout>(R.id.rootPopupBackSaveDone).layoutParams.height = AppUtil.getHeightScreen(activity)
        findViewById<LinearLayout>(R.id.rootPopupBackSaveDone).setOnClickListener { dismiss() }
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(findViewById<ImageView>(R.id.btnHomePopupBackSaveDone), this)
        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(findViewById<TextView>(R.id.btnNoPopupBackSaveDone), this)
        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(findViewById<TextView>(R.id.btnYesPopupBackSaveDone), this)
    }

    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        // Every branch dismisses before acting. Yes only finishes SaveDoneActivity, while home
        // leaves all navigation to gotoHome.
        when (v!!.id) {
            R.id.btnNoPopupBackSaveDone -> dismiss()
            R.id.btnYesPopupBackSaveDone -> {
                dismiss()
                activity.finish()
            }
            R.id.btnHomePopupBackSaveDone -> {
                dismiss()
                activity.gotoHome()
            }
        }
    }
}
