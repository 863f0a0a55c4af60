/*
 * Asks the user to confirm leaving the app, in a screen-sized dialog with no and yes buttons.
 * onCreate builds the view and sends both button touches to OnCustomClick. A backdrop tap or no
 * only dismisses the dialog.
 */
package g3.camerag.popup

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import g3.camerag.R
import g3.camerag.util.AppUtil

import kotlin.system.exitProcess

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import mylibsutil.util.UtilDialog

class PopupBackMenu(
    private val activity: Activity
) : Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen), OnCustomClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilDialog.setBackGroundTras(this)
        setCancelable(true)
        setContentView(R.layout.popup_back_menu)
        // Width and height come from AppUtil, so the root fills the screen and its click listener
        // below catches taps outside the buttons.
        findViewById<LinearLayout>(R.id.rootPopupBackMenu).layoutParams.width = AppUtil.getWidthScreen(activity)
        findViewById<LinearLayout>(R.id.rootPopupBackMenu).layoutParams.height = AppUtil.getHeightScreen(activity)
        findViewById<LinearLayout>(R.id.rootPopupBackMenu).setOnClickListener { dismiss() }


        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(findViewById<TextView>(R.id.btnNoPopupBackMenu), this)
        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(findViewById<TextView>(R.id.btnYesPopupBackMenu), this)
    }

    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        when (v!!.id) {
            R.id.btnNoPopupBackMenu -> dismiss()
            R.id.btnYesPopupBackMenu -> {
                dismiss()
                activity.finish()
                // After the activity is finished, the whole process ends with exit status 0.
                // Nothing after this call runs, and every other activity in the same process ends
                // with it.
                exitProcess(0)
            }
        }
    }
}
