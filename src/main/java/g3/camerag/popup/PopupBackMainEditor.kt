/*
 * Shows a full-screen confirmation dialog over the given activity, with cancel, no and save
 * buttons. onCreate inflates the layout and routes every button touch to OnCustomClick, where the
 * view id picks one of three outcomes. Tapping the backdrop dismisses the dialog, the same as
 * cancel. The save path dismisses first and then runs the caller's saveVideoListener. The no path
 * finishes the activity without saving.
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

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import mylibsutil.util.UtilDialog

class PopupBackMainEditor(
    private val activity: Activity,
    private val saveVideoListener: () -> Unit
) : Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen), OnCustomClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilDialog.setBackGroundTras(this)
        setCancelable(true)
        setContentView(R.layout.popup_back_main_editor)
        // The root layout is stretched to the full screen width and height. Its click area then
        // covers the whole window, and its listener acts as the dismiss backdrop.
        findViewById<LinearLayout>(R.id.rootPopupBackMainEditor).layoutParams.width = AppUtil.getWidthScreen(activity)
        findViewById<LinearLayout>(R.id.rootPopupBackMainEditor).layoutParams.height = AppUtil.getHeightScreen(activity)
        findViewById<LinearLayout>(R.id.rootPopupBackMainEditor).setOnClickListener { dismiss() }


        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(findViewById<TextView>(R.id.btnCancelPopupBackMainEditor), this)
        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(findViewById<TextView>(R.id.btnNoPopupBackMainEditor), this)
        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(findViewById<TextView>(R.id.btnSavePopupBackMainEditor), this)
    }

    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        when (v!!.id) {
            R.id.btnCancelPopupBackMainEditor -> dismiss()
            R.id.btnNoPopupBackMainEditor -> {
                dismiss()
                // Finishing the owning activity leaves the editor without ever calling
                // saveVideoListener.
                activity.finish()
            }
            R.id.btnSavePopupBackMainEditor -> {
                dismiss()
                saveVideoListener.invoke()
            }
        }
    }
}
