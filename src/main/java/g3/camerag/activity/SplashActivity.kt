/*
 * Starts the app: it sets up in-app purchases and ad IDs, then sends the user on from the open-app
 * screen. onCreate fills the AdMob and Facebook ID holders from string resources and passes them
 * to the ad manager. It then sends a remote ad-control request. A successful reply patches the
 * Facebook IDs, caches the app-open wait time in Hawk and loads a native ad into the splash
 * layout. The user leaves this screen either at once, based on the policy folder flags, or after a
 * save click, which may first show an interstitial or a full-screen native ad dialog.
 */
package g3.camerag.activity

import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.widget.Toast

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.orhanobut.hawk.Hawk

import g3.camerag.AppConst
import g3.camerag.AppOpenManager
import g3.camerag.ConfigCameraG
import g3.camerag.ControlMoreApp
import g3.camerag.InApp
import g3.camerag.R
import g3.camerag.util.UtilViewOpenApp
import g3.moduleadsmanager.AdMobID
import g3.moduleadsmanager.AdsControl
import g3.moduleadsmanager.AdsManager
import g3.moduleadsmanager.DialogNativeAdsFullScreen
import g3.moduleadsmanager.FacebookID
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.modulehouseads.InstanceHouseAds
import g3.movepic.module.openapp.activity.MainOpenAppActivity
import g3.movepic.module.openapp.appinterface.OnOpenAppListener

import lib.managerstorage.ManagerStorage
import lib.managerstorage.OnGetStringFromUrlListener

import mylibsutil.util.ExtraUtils
import mylibsutil.util.UtilLib

class SplashActivity : MainOpenAppActivity() {
    /**
     * Assigned in onCreate before the request starts, so it is initialised by the time the success
     * callback writes to it.
     */
    private lateinit var facebookID: FacebookID
    private var emailDeveloper = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only the third callback acts: it marks the ad manager as premium. The other two do
        // nothing.
        InApp().init(this, {}, {}, {
            AdsManager.getInstance().setPremium(true)
        })
        val nameDeveloper = resources.getString(R.string.name_developer)
        val folderGallery = ConfigCameraG.ROOT_FOLDER_GALLERY
        initViewPage(nameDeveloper, folderGallery)

        val email = resources.getString(R.string.email_developer)
        setEmail(email)
        // Holds the same resource that was passed to setEmail, kept here for the support feedback
        // action.
        emailDeveloper = resources.getString(R.string.email_developer)

        val mAdmobID = AdMobID()
        mAdmobID.appID = resources.getString(R.string.admob_app_id)
        mAdmobID.idNative = resources.getString(R.string.admob_id_native)
        mAdmobID.idVideo = resources.getString(R.string.admob_id_video)
        mAdmobID.idBanner = resources.getString(R.string.admob_id_banner)
        mAdmobID.idInterstitial = resources.getString(R.string.admob_id_interstitial)
        mAdmobID.idAppOpen = resources.getString(R.string.admob_id_open_ads)
        mAdmobID.admob_reward_interstitial = resources.getString(R.string.admob_id_reward_interstitial)

        facebookID = FacebookID()
        facebookID.fbInterstitial = resources.getString(R.string.facebook_interstitial)
        facebookID.fbNative = resources.getString(R.string.facebook_native)

        // initInterstitial and startTimer are called only after the manager has been given both ID
        // holders.
        AdsManager.getInstance().init(this, mAdmobID, facebookID, true)
        AdsManager.getInstance().initInterstitial(this)
        AdsManager.getInstance().startTimer()

        initListener()

        ControlMoreApp.requestUpdateListMoreApp(this)
        // This runs only after a non-empty, parseable ad-control reply. Screens taller than 1920
        // pixels get nativeLager and the rest get native180, so a 2340-pixel-tall display takes
        // the first branch.
        this.requestControlAds(requestControlListener = {
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            if (displayMetrics.heightPixels > 1920) {
                InstanceConnectLibWithAds.loadAdsNative(findViewById(R.id.mpOpenAppLayoutAds), InstanceConnectLibWithAds.nativeLager)
            } else {
                InstanceConnectLibWithAds.loadAdsNative(findViewById(R.id.mpOpenAppLayoutAds), InstanceConnectLibWithAds.native180)
            }
        })
        // When folder flag 1 is unset, nothing navigates here and the screen waits for
        // onSaveClick. When it is set, the rate screen opens if flag 2 is unset and the menu opens
        // otherwise.
        if(UtilViewOpenApp.isPolicyFolder1()){
            if(UtilViewOpenApp.isPolicyFolder1() && !UtilViewOpenApp.isPolicyFolder2()) {
                startActivityAdsSetting()
            } else{
                nextMenuActivity()
            }
        }
    }

    private fun startActivityAdsSetting() {
        // Finishing removes the splash from the back stack.
        startActivity(Intent(this, RateActivity::class.java))
        finish()
    }

    /**
     * Used as the final step of every path in onSaveClick.
     */
    fun nextMenuActivity() {
        startActivity(Intent(this, MenuActivity::class.java))
        finish()
    }

    override fun setTextForViewOpenApp() {

    }

    private fun initListener() {
        setOnOpenAppListener(object : OnOpenAppListener {
            override fun onPolicy() {
                ExtraUtils.openBrowser(this@SplashActivity, resources.getString(R.string.url_privacy_policy))
            }

            override fun onSupport() {
                ExtraUtils.feedBack(this@SplashActivity, emailDeveloper, packageName)
            }

            override fun onSaveClick(folder: String, type: String) {
                // Defaults to false when nothing is stored, so such users count as non-VIP.
                val isVip = Hawk.get("KEY_SAVE_VIP", false)
                // An empty folder keeps the previously configured save folder.
                if (folder.isNotEmpty()) {
                    ConfigCameraG.folderSave = folder
                }
                // Without a network connection, all ads are skipped: a toast is shown and the menu
                // opens at once.
                if (!UtilLib.getInstance().haveNetworkConnection(this@SplashActivity)) {
                    Toast.makeText(this@SplashActivity, R.string.message_network_not_available, Toast.LENGTH_LONG).show()
                    nextMenuActivity()
                    return
                }

                // Ads appear only when remote control enables them and the user is not VIP. A
                // loaded interstitial takes priority, and the menu opens from its callback.
                if (AdsManager.getInstance().adsControl.isAds && !isVip) {
                    if (AdsManager.getInstance().isInterstitialLoaded) {
                        InstanceConnectLibWithAds.showInterstitial {
                            nextMenuActivity()
                        }
                    } else {
                        // When no interstitial is loaded, a full-screen native dialog is shown
                        // instead. Its callback opens the menu, and house ads fill its layout.
                        val dialogNativeAdsFullScreen = DialogNativeAdsFullScreen(this@SplashActivity) {
                            nextMenuActivity()
                        }
                        dialogNativeAdsFullScreen.setCallBackLoadHouseAds { linearLayout ->
                            InstanceHouseAds.loadNative(this@SplashActivity, linearLayout, 4)
                        }
                        dialogNativeAdsFullScreen.show()
                    }
                } else {
                    nextMenuActivity()
                }

            }
        })
    }

    private fun requestControlAds(requestControlListener: () -> Unit) {
        // The reply arrives asynchronously, after onCreate has already returned.
        ManagerStorage.getStringFromUrl(this, AppConst.linkApiControlAds, object : OnGetStringFromUrlListener {
            override fun OnSuccessListener(str: String) {
                // An empty response, or one that is not valid JSON, changes nothing and never
                // invokes the listener, so no splash native ad loads. The failure path below does
                // the same.
                if (str.isNotEmpty()) {
                    val adsControl = try {
                        Gson().fromJson(str, AdsControl::class.java)
                    } catch (e: JsonSyntaxException) {
                        null
                    } ?: return
                    // The raw string, not the parsed object, is what the manager stores.
                    AdsManager.getInstance().setAdsControl(str)

                    // Each Facebook ID is replaced only by a non-empty value, so resource defaults
                    // survive missing fields. fbBanner is set only here.
                    if (!adsControl.facebook_id.fbInterstitial.isNullOrEmpty()) {
                        facebookID.fbInterstitial = adsControl.facebook_id.fbInterstitial
                    }

                    if (!adsControl.facebook_id.fbNative.isNullOrEmpty()) {
                        facebookID.fbNative = adsControl.facebook_id.fbNative
                    }

                    if (!adsControl.facebook_id.fbBanner.isNullOrEmpty()) {
                        facebookID.fbBanner = adsControl.facebook_id.fbBanner
                    }

                    // Make sure Hawk is ready before caching the open-app wait time
                    if (!Hawk.isBuilt())
                        Hawk.init(this@SplashActivity).build()
                    Hawk.put(AppOpenManager.key, adsControl.timeWaitForShowAppOpen)

                    // Runs last, after the IDs and the cached wait time are updated.
                    requestControlListener.invoke()

                }
            }

            override fun OnFailListener() {
            }
        })
    }

}
