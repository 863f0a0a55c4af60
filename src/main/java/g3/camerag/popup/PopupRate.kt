/*
 * Shows a full-screen rate prompt with rate and cancel buttons, and decides how often it should
 * appear. isShowPopupRate keeps a call counter and a done flag in Hawk storage. Rating sets the
 * flag, which stops the prompt for good; cancel only closes the dialog.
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

import com.orhanobut.hawk.Hawk

import g3.camerag.R
import g3.camerag.util.AppUtil

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import mylibsutil.util.UtilDialog

class PopupRate(private val activity: Activity, private val onApply: () -> Unit) :
    Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen), OnCustomClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilDialog.setBackGroundTras(this)
        setCancelable(true)
        setContentView(R.layout.popup_rate)
        findViewById<FrameLayout>(R.id.rootPopupRate).layoutParams.width = AppUtil.getWidthScreen(activity)
        findViewById<FrameLayout>(R.id.rootPopupRate).layoutParams.height = AppUtil.getHeightScreen(activity)
        // The empty listener consumes taps on the card itself.
        findViewById<CardView>(R.id.layoutRootPopupRate).setOnClickListener { }
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            findViewById<TextView>(R.id.btnRatePopupRate),
            this
        )
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            findViewById<TextView>(R.id.btnCancelPopupRate),
            this
        )
    }


    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        when (v!!.id) {
            g3.onetouch.magicvideo.R.id.btnCancelPopupRate -> {
                dismiss()
            }

            g3.onetouch.magicvideo.R.id.btnRatePopupRate -> {
                // The flag is stored before onApply runs, so the prompt stays suppressed even if
                // the callback throws.
                Hawk.put(KEY_SHOW_POPUP_RATE, true)
                onApply()
                dismiss()
            }

            else -> {}
        }
    }

    companion object {
        private const val KEY_SHOW_POPUP_RATE = "KEY_SHOW_POPUP_RATE"
        private const val KEY_COUNT_TO_OPEN_POPUP_RATE = "KEY_COUNT_TO_OPEN_POPUP_RATE"
        fun isShowPopupRate(): Boolean {
            // The counter cycles 1, 2, 3, 0: after a stored 3, count becomes 4 and is written back
            // as 0. Only the first, fifth, ninth and later such calls see 1, so the prompt shows
            // on every fourth call. The counter advances even once the flag is set.
            val count = Hawk.get(KEY_COUNT_TO_OPEN_POPUP_RATE, 0) + 1
            Hawk.put(KEY_COUNT_TO_OPEN_POPUP_RATE, if (count > 3) 0 else count)
            if (Hawk.contains(KEY_SHOW_POPUP_RATE)) return false
            return Hawk.get(KEY_COUNT_TO_OPEN_POPUP_RATE, 0) == 1

        }
    }
}
