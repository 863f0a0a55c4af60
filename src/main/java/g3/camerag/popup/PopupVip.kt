/*
 * Shows a full-screen subscription offer whose trial and price texts come from billing data.
 * onCreate sizes the layout to the screen, sends touches on the close button, banner and trial
 * button to OnCustomClick, and opens an InApp connection. Once connected, it queries the
 * "subscription" product and turns its ISO 8601 periods into localized words. If the connection
 * fails, a message is shown and the dialog closes.
 */
package g3.camerag.popup

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.View

import g3.camerag.InApp
import g3.camerag.R
import g3.camerag.util.AppUtil

import kotlinx.android.synthetic.main.popup_vip.*

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import mylibsutil.util.T
import mylibsutil.util.UtilDialog
import mylibsutil.util.UtilLib

class PopupVip(context: Context,val activity: Activity): Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen) ,OnCustomClickListener{
    /**
     * Set in onCreate before init is called, so the connection callback and OnCustomClick can both
     * reach it through safe calls.
     */
    var inApp: InApp?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilDialog.setBackGroundTras(this)
        setCancelable(true)
        setContentView(R.layout.popup_vip)
        rootPopupVip.layoutParams.width= AppUtil.getWidthScreen(activity)
        rootPopupVip.layoutParams.height= AppUtil.getHeightScreen(activity)
        AppUtil.getWidthHeightView(bannerVip) { width, height ->
            // keep the banner at a 1280x800 aspect ratio
            val convertHeight = (width*800)/1280
            // For example, a banner 1080 px wide gets 1080*800/1280 = 675 px, and integer division
            // drops any fraction.
            bannerVip.layoutParams.height = convertHeight
        }
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnClosePopupVip, this)
        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(bannerVip, this)
        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(btnTrialFree7Day, this)
        txtPrivacy.setOnClickListener {
            // The privacy URL is opened only after the user confirms in PopupConfirmGoOut.
            PopupConfirmGoOut(activity, {
                UtilLib.getInstance().actionView(activity, activity.resources.getString(R.string.url_privacy_policy))
            }).show()
        }

        val newInApp = InApp()
        inApp = newInApp
        newInApp.init(activity, {
            inApp?.querySkuDetailsAsync("subscription"){
                val freeTrialPeriod=convertTextFreeTrialPeriod(it.freeTrialPeriod)
                val subscriptionPeriod=convertTextSubscriptionPeriod(it.subscriptionPeriod)
                txtDayFree.text=String.format(activity.getString(R.string.free_try_7_days),freeTrialPeriod)
                txtPrice.text=String.format(activity.getString(R.string.only_2_00_after_trial_for_year),it.price, subscriptionPeriod)
            }
        }) {
            // This is the failure callback: with no connection no price can be shown, so the user
            // is told and the popup is dismissed.
            T.show(R.string.message_connect_inapp_fail)
            dismiss()
        }
    }

    /**
     * Maps a billing period such as "P1M" to its localized label; any other value, for example
     * "P2M", yields an empty string.
     */
    private fun convertTextSubscriptionPeriod(subscriptionPeriod: String): String {
        return when (subscriptionPeriod) {
            "P1W" -> {
                activity.getString(R.string.week1)
            }
            "P1M" -> {
                activity.getString(R.string.month1)
            }
            "P3M" -> {
                activity.getString(R.string.month3)
            }
            "P6M" -> {
                activity.getString(R.string.month6)
            }
            "P1Y" -> {
                activity.getString(R.string.year1)
            }
            else -> {
                ""
            }
        }
    }

    private fun convertTextFreeTrialPeriod(freeTrialPeriod: String): String {
        // Only three- and seven-day trials have a label; any other trial period gives an empty
        // string, which is then formatted into the free-try text as is.
        return if(freeTrialPeriod== "P3D") activity.getString(R.string.day3) else if(freeTrialPeriod== "P7D") activity.getString(R.string.day7) else ""
    }

    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        when (v!!.id) {
            g3.onetouch.magicvideo.R.id.btnClosePopupVip -> {
                dismiss()
            }
            // The trial button and the banner both start the same subscription purchase with the
            // "subs" type.
            g3.onetouch.magicvideo.R.id.btnTrialFree7Day -> {
                inApp?.launchBilling("subscription", "subs")
            }
            g3.onetouch.magicvideo.R.id.bannerVip -> {
                inApp?.launchBilling("subscription", "subs")
            }
        }
    }
}
