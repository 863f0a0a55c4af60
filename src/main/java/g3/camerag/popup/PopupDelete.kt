/*
 * Confirms a delete in a full-screen dialog whose delete and cancel buttons are LinearLayout rows
 * feeding OnCustomClick. A tap on the backdrop dismisses the dialog. The dialog is built on the
 * given context, and the separate activity argument is used only to measure screen width and
 * height through AppUtil.
 */
package g3.camerag.popup

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import g3.camerag.R
import g3.camerag.util.AppUtil

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import mylibsutil.util.UtilDialog

class PopupDelete(
    context: Context,
    private val activity: Activity,
    private val onDelete: () -> Unit
) : Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen), OnCustomClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilDialog.setBackGroundTras(this)
        setCancelable(true)
        setContentView(R.layout.popup_delete)
        findViewById<FrameLayout>(R.id.rootPopupDelete).layoutParams.width = AppUtil.getWidthScreen(activity)
        findViewById<FrameLayout>(R.id.rootPopupDelete).layoutParams.height = AppUtil.getHeightScreen(activity)
        findViewById<FrameLayout>(R.id.rootPopupDelete).setOnClickListener { dismiss() }

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(findViewById<LinearLayout>(R.id.btnDeletePopupDelete), this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(findViewById<LinearLayout>(R.id.btnCancelPopupDelete), this)
    }

    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        when (v!!.id) {
            R.id.btnCancelPopupDelete -> dismiss()
            R.id.btnDeletePopupDelete -> {
                // The caller's onDelete runs before dismiss, so the deletion happens while the
                // dialog is still up. Cancel and backdrop taps never reach it.
                onDelete.invoke()
                dismiss()
            }
        }
    }
}
