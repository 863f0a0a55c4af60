/*
 * Shows the full-screen settings menu opened from MenuActivity, hides the VIP entry for VIP users
 * and loads a native ad. After onCreate builds the layout, initSetting registers this dialog as
 * the touch listener for each row of the menu list and for the close and VIP buttons. Every press
 * reaches OnCustomClick, and handleClickSettingMenu routes it by view id. Actions that leave the
 * app go through a PopupConfirmGoOut first. The close button runs onClose before dismissing.
 */
package g3.camerag.popup

import android.app.Dialog
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import g3.camerag.InApp
import g3.camerag.R
import g3.camerag.activity.MenuActivity
import g3.camerag.util.AppUtil
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import mylibsutil.util.T
import mylibsutil.util.UtilDialog
import mylibsutil.util.UtilLib

class PopupSetting(private val activity: MenuActivity, private val onClose: () -> Unit) :
    Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen), OnCustomClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilDialog.setBackGroundTras(this)
        setCancelable(true)
        setContentView(R.layout.popup_setting_home)
        findViewById<RelativeLayout>(R.id.rootLayoutSettingHome).layoutParams.width = AppUtil.getWidthScreen(activity)
        findViewById<RelativeLayout>(R.id.rootLayoutSettingHome).layoutParams.height = AppUtil.getHeightScreen(activity)

        // Only the container is hidden; initSetting still attaches a listener to the VIP button.
        if (InApp.isVip) {
            findViewById<FrameLayout>(R.id.layoutBtnVipSetting).visibility = View.GONE
        }

        // Keep the VIP banner at a 1280x440 aspect ratio for its measured width
        AppUtil.getWidthHeightView(findViewById<ImageView>(R.id.iconVipSetting)) { width, _ ->

            val h = width * 440 / 1280
            // A measured width of 640 gives h = 640 * 440 / 1280 = 220; integer division drops any
            // remainder.
            val layoutParams = findViewById<ImageView>(R.id.iconVipSetting).layoutParams
            layoutParams.width = width
            layoutParams.height = h

            // Changing layoutParams fields does not start a new layout pass by itself, so
            // requestLayout is needed to apply the new size.
            findViewById<ImageView>(R.id.iconVipSetting).invalidate()
            findViewById<ImageView>(R.id.iconVipSetting).requestLayout()
        }


        InstanceConnectLibWithAds.loadAdsNative(
            findViewById(R.id.llAdsSetting),
            InstanceConnectLibWithAds.nativeLager
        )

        initSetting()
    }

    private fun initSetting() {
        val countItem = findViewById<LinearLayout>(R.id.layoutButtonSettingMenu).childCount
        if (countItem > 0) {
            for (i in 0 until countItem) {
                // The cast expects each child to be a LinearLayout and throws ClassCastException
                // for any other view type.
                val child = findViewById<LinearLayout>(R.id.layoutButtonSettingMenu).getChildAt(i) as LinearLayout
                UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(child, this)
            }
        }

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            findViewById<LinearLayout>(R.id.btnCloseSettingMenu),
            this
        )

        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(
            findViewById<TextView>(R.id.btnVipSettingMenu),
            this
        )
    }

    private fun handleClickSettingMenu(v: View?) {
        when (v!!.id) {
            g3.onetouch.magicvideo.R.id.btnVipSettingMenu -> {
                // If MenuActivity has not created popupVip, the safe call shows nothing.
                activity.popupVip?.show()
            }

            g3.onetouch.magicvideo.R.id.btnCloseSettingMenu -> {
                onClose()
                dismiss()
            }

            // Check update and rate both call showDetailApp with this package name, each behind
            // the leave-app confirmation.
            R.id.btnCheckUpdateSettingHome -> {
                PopupConfirmGoOut(activity) {
                    UtilLib.getInstance().showDetailApp(activity, activity.packageName)
                }.show()
            }

            R.id.btnPrivacyPolicySettingHome -> {
                PopupConfirmGoOut(activity) {
                    UtilLib.getInstance().actionView(
                        activity,
                        activity.resources.getString(R.string.url_privacy_policy)
                    )
                }.show()
            }

            R.id.btnShareAppSettingHome -> {
                AppUtil.shareMore(activity)
            }

            // The language dialog gets an empty callback, so nothing here reacts to it.
            R.id.btnLanguageSettingHome -> {
                PopupLanguage(activity) {

                }.show()

            }

            R.id.btnRateSettingHome -> {
                PopupConfirmGoOut(activity) {
                    UtilLib.getInstance().showDetailApp(activity, activity.packageName)
                }.show()
            }

            R.id.btnRestoreVipSettingHome -> {
                // Restore is skipped for users already marked VIP and only shows the owned
                // message.
                if (InApp.isVip) {
                    T.show(R.string.message_you_already_owned)
                } else {
                    // Of the three callbacks, the second reports a failed restore, and the third
                    // sets the VIP flag and shows the owned message.
                    InApp().init(activity, { }, {
                        T.show(R.string.message_restore_vip_fail)
                    }, {
                        InApp.isVip = true
                        T.show(R.string.message_you_already_owned)
                    })
                }
            }

            // Passes the support address from string resources, the package name and an empty
            // final argument.
            R.id.btnFeedbackSettingHome -> {
                AppUtil.feedBack(
                    activity,
                    activity.resources.getString(R.string.email),
                    activity.packageName,
                    ""
                )
            }

            else -> {
            }
        }
    }

    /**
     * Every registered view ends up here; the touch event is ignored and only the view id matters.
     */
    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        handleClickSettingMenu(v)
    }
}
