/*
 * Asks for confirmation before leaving, with a close and an apply button on a card drawn over a
 * full-screen frame. Unlike the sibling popups, the root frame gets no click listener here, so a
 * tap outside the card does nothing. Only the close button, apply, or the back key allowed by
 * setCancelable(true) close the dialog.
 */
package g3.camerag.popup

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.cardview.widget.CardView

import g3.camerag.R
import g3.camerag.util.AppUtil

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import mylibsutil.util.UtilDialog

class PopupConfirmGoOut(
    private val activity: Activity,
    private val onApply: () -> Unit
) : Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen), OnCustomClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilDialog.setBackGroundTras(this)
        setCancelable(true)
        setContentView(R.layout.popup_confirm_go_out)
        findViewById<FrameLayout>(R.id.rootPopupConfirmGoOut).layoutParams.width = AppUtil.getWidthScreen(activity)
        findViewById<FrameLayout>(R.id.rootPopupConfirmGoOut).layoutParams.height = AppUtil.getHeightScreen(activity)
        // swallow taps on the card itself
        findViewById<CardView>(R.id.layoutRootPopupConfirmGoOut).setOnClickListener { }

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(findViewById<ImageView>(R.id.btnClosePopupConfirmGoOut), this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(findViewById<ImageView>(R.id.btnApplyPopupConfirmGoOut), this)
    }

    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        when (v!!.id) {
            R.id.btnClosePopupConfirmGoOut -> dismiss()
            R.id.btnApplyPopupConfirmGoOut -> {
                // onApply runs while the dialog is still showing, and dismiss follows it. Anything
                // the callback does happens before the dialog closes, and if onApply throws,
                // dismiss is skipped.
                onApply.invoke()
                dismiss()
            }
        }
    }
}
