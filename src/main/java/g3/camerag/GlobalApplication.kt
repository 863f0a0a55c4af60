/*
 * Sets up process-wide services when the app starts, then links the ad module to whichever
 * activity is currently on screen. onCreate initialises storage, cloud and preference helpers and
 * clears the library caches. It then registers itself for activity lifecycle callbacks and
 * requests ad settings from a remote link. setupForAds builds lambdas for native, interstitial and
 * video ads and hands them to InstanceConnectLibWithAds and AdsManager; each lambda reads the
 * shared activity field when it runs. The lifecycle callbacks keep that field and a live-activity
 * count current, and clear the caches again when the count reaches zero outside a configuration
 * change.
 */
package g3.camerag

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.multidex.MultiDex
import com.amplifyframework.AmplifyException
import com.amplifyframework.auth.cognito.AWSCognitoAuthPlugin
import com.amplifyframework.core.Amplify
import com.amplifyframework.storage.s3.AWSS3StoragePlugin
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.orhanobut.hawk.Hawk
import com.zeugmasolutions.localehelper.LocaleHelper
import com.zeugmasolutions.localehelper.LocaleHelperApplicationDelegate
import g3.camerag.activity.LibraryExposureActivity
import g3.camerag.activity.LibraryFrameActivity
import g3.camerag.activity.LibraryMusicActivity
import g3.camerag.activity.LibraryOverlayActivity
import g3.camerag.activity.LibraryPresetActivity
import g3.camerag.activity.LibraryStickerActivity
import g3.camerag.util.AdsUtils
import g3.moduleadsmanager.AdsControl
import g3.moduleadsmanager.AdsManager
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.modulehouseads.DialogHouseAds
import lib.admob.OnContinueListener
import lib.managerstorage.ManagerStorage
import lib.managerstorage.OnGetStringFromUrlListener
import lib.mylibutils.MyLog
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin
import lib.mylibutils.UtilLibSharePrefKotlin
import mylibsutil.util.SharePrefUtils
import mylibsutil.util.T
import mylibsutil.util.UtilLib

class GlobalApplication : Application(), Application.ActivityLifecycleCallbacks {
    var tag: String = TAG
    private var adsControl: AdsControl? = null
    var activity: Activity? = null
    /**
     * Counts activities created but not yet destroyed; it rises in onActivityCreated, falls in
     * onActivityDestroyed, and reaching zero or below can trigger clearCache.
     */
    var countTotalActivityLive = 0
    /**
     * Wait value handed to AdsUtils.startTimer before a native ad is shown; it starts at 60000 and
     * is overwritten by the value from AdsControl once one has been parsed.
     */
    var timeWaitForLoadNative = 60000
    var dialogHouseAds: DialogHouseAds? = null
    /**
     * The same delegate serves attachBaseContext and onConfigurationChanged, so the chosen
     * language is applied at context creation and again after configuration changes.
     */
    private val localeAppDelegate = LocaleHelperApplicationDelegate()
    override fun onCreate() {
        super.onCreate()
        // AppConst is initialised here, before requestControlAds reads AppConst.linkApiControlAds
        // at the end of onCreate.
        AppConst.init(this)
        // Both plugins are added before Amplify.configure; a configuration error is only logged,
        // and startup continues with the remaining steps.
        try {
            Amplify.addPlugin(AWSCognitoAuthPlugin())
            Amplify.addPlugin(AWSS3StoragePlugin())
            Amplify.configure(applicationContext)
            Log.i("MyAmplifyApp", "Initialized Amplify")
        } catch (error: AmplifyException) {
            Log.e("MyAmplifyApp", "Could not initialize Amplify", error)
        }
        // Hawk is built before requestControlAds, whose reply handler writes the app-open wait
        // under AppOpenManager.key.
        Hawk.init(this).build()
        // Runs the same reset used when the last activity is destroyed, including setting
        // AdsManager.Instance to null.
        clearCache()
        T.init(this)
        ManagerStorage.init()
        SharePrefUtils.init(applicationContext)
        UtilLibSharePrefKotlin.init(applicationContext)
        AppOpenManager(this) //init ads open app
        // Registered before any activity exists, so the activity field and counter track every
        // activity from the first onActivityCreated on.
        registerActivityLifecycleCallbacks(this)
        requestControlAds()
    }

    override fun attachBaseContext(base: Context?) {
        MultiDex.install(this)
        // MultiDex.install comes first; the base context is then wrapped by the locale delegate
        // before being attached, so resources resolve in the saved language.
        super.attachBaseContext(localeAppDelegate.attachBaseContext(base!!))
    }

    override fun getApplicationContext(): Context {
        // Every caller of applicationContext, including the init calls in onCreate, receives a
        // context re-wrapped with the current locale.
        return LocaleHelper.onAttach(super.getApplicationContext())
    }

    private fun requestControlAds() {
        Log.d("LOC_VP_ADS", "timeWaitForLoadNative=" + AppConst.linkApiControlAds)
        ManagerStorage.getStringFromUrl(
            this,
            AppConst.linkApiControlAds,
            object : OnGetStringFromUrlListener {
                override fun OnSuccessListener(str: String) {
                    // An empty reply and malformed JSON both yield null, and in that case nothing
                    // below changes, so values loaded earlier stay in place.
                    val parsed: AdsControl? = if (str.isNotEmpty()) {
                        try {
                            Gson().fromJson(str, AdsControl::class.java)
                        } catch (e: JsonSyntaxException) {
                            Log.e(TAG, "AdsControl reply is not valid JSON", e)
                            null
                        }
                    } else {
                        null
                    }
                    if (parsed != null) {
                        // The raw reply text, not the parsed object, goes to AdsManager, and only
                        // after Gson has accepted it as an AdsControl.
                        AdsManager.getInstance().setAdsControl(str)
                        adsControl = parsed
                        timeWaitForLoadNative = adsControl!!.timeWaitForLoadNative
                        // Stored through Hawk under AppOpenManager.key so the app-open wait is
                        // kept on the device.
                        Hawk.put(AppOpenManager.key, adsControl!!.timeWaitForShowAppOpen)
                    }
                }

                override fun OnFailListener() {}
            })
        // setupForAds is called right after getStringFromUrl returns, not from the listener; if no
        // reply has arrived by then, adsControl can only come from the cached copy read in
        // setupForAds.
        setupForAds()
    }

    private fun setupForAds() {
        val adsControlString: String? =
            SharePrefUtils.getString(AdsManager.getInstance().KEY_SAVE_DATA_CONTROL_ADS_VIA_API, "")
        // A null or empty cached string skips this block, leaving AdsManager without cached
        // settings.
        if (adsControlString != null && adsControlString.isNotEmpty()) {
            AdsManager.getInstance().setAdsControl(adsControlString)
            // A reply that has already been parsed takes priority; the cached copy fills
            // adsControl only while it is still null.
            if (adsControl == null) {
                adsControl = Gson().fromJson(adsControlString, AdsControl::class.java)
            }
            MyLog.d(TAG, "Load data AdsControl from cache = $adsControlString")
        }

        // These three waits are read once here and captured by value in the init call and the
        // house-ads lambda, so a later reply does not change what those receive.
        val timeWaitForShowInterstitialStartActivity =
            AdsManager.getInstance().timeWaitForShowInterstitial30S
        val timeWaitForShowInterstitialStartSelectionPhotoActivity =
            AdsManager.getInstance().timeWaitForShowInterstitial60S
        val timeWaitForShowInterstitialEditPhotoActivity =
            AdsManager.getInstance().timeWaitForShowInterstitial90S
        // Fills the companion messageLoadVideo, which showVideo passes on each time it runs.
        messageLoadVideo = resources.getString(R.string.message_video_load_fail)

        // Each branch copies timeWaitForLoadNative from adsControl at call time, so a reply that
        // arrives after setup still applies. It then starts a timer on layoutAds and shows the
        // matching size, and its fallback callback passes the layout and the same type to
        // ControlMoreApp.loadNative. For example, nativeType 3 matches native50 and calls
        // showNativeAds50dp, while nativeFull (4), null or any unlisted value matches no branch
        // and shows nothing. With no current activity, nothing happens at all.
        val loadNative: (layoutAds: LinearLayout, nativeType: Int?) -> Unit =
            { layoutAds, nativeType ->
                if (activity != null) {
                    // sẽ show quảng cáo native là banner nhỏ
                    if (nativeType == nativeSmall) {
                        if (adsControl != null) {
                            timeWaitForLoadNative = adsControl!!.timeWaitForLoadNative
                        }
                        AdsUtils.startTimer(timeWaitForLoadNative, layoutAds) {
                            AdsManager.getInstance().showNativeAdsSmall(activity, layoutAds) { layout ->
                                ControlMoreApp.loadNative(activity, layout, nativeType)
                            }
                        }

                    } else if (nativeType == nativeLager) {
                        if (adsControl != null) {
                            timeWaitForLoadNative = adsControl!!.timeWaitForLoadNative
                        }
                        AdsUtils.startTimer(timeWaitForLoadNative, layoutAds) {
                            AdsManager.getInstance().showNativeAdsLager(activity, layoutAds) { layout ->
                                ControlMoreApp.loadNative(activity, layout, nativeType)
                            }
                        }

                    } else if (nativeType == nativeLagerItem) {
                        if (adsControl != null) {
                            timeWaitForLoadNative = adsControl!!.timeWaitForLoadNative
                        }
                        AdsUtils.startTimer(timeWaitForLoadNative, layoutAds) {
                            AdsManager.getInstance().showNativeAdsLagerItem(
                                activity, layoutAds
                            ) { layout ->
                                ControlMoreApp.loadNative(activity, layout, nativeType)
                            }
                        }

                        // sẽ show quảng cáo native là 180dp
                    } else if (nativeType == native180) {
                        if (adsControl != null) {
                            timeWaitForLoadNative = adsControl!!.timeWaitForLoadNative
                        }
                        AdsUtils.startTimer(timeWaitForLoadNative, layoutAds) {
                            AdsManager.getInstance().showNativeAds180(
                                activity, layoutAds
                            ) { layout -> ControlMoreApp.loadNative(activity, layout, nativeType) }
                        }

                        // banner 50 dp
                    } else if (nativeType == native50) {
                        if (adsControl != null) {
                            timeWaitForLoadNative = adsControl!!.timeWaitForLoadNative
                        }
                        AdsUtils.startTimer(timeWaitForLoadNative, layoutAds) {
                            AdsManager.getInstance().showNativeAds50dp(
                                activity, layoutAds
                            ) { layout -> ControlMoreApp.loadNative(activity, layout, nativeType) }
                        }
                    }
                }
            }

        // A time of 0 selects plain showInterstitial, and any other value goes to
        // showInterstitialWithTime. onContinue is reached only through the listener, so with no
        // current activity it is not called.
        val showInterstitial: (onContinue: () -> Unit, time: Int) -> Unit = { onContinue, time ->
            if (activity != null) {
                if (time != 0) {
                    AdsManager.getInstance().showInterstitialWithTime(
                        activity, OnContinueListener { onContinue() }, time
                    )
                } else {
                    AdsManager.getInstance().showInterstitial(
                        activity, OnContinueListener { onContinue() }
                    )
                }
            }
        }

        // The ad id comes from adMobID.idVideo and the failure text from messageLoadVideo. The two
        // callbacks map in order to the plain close and the close-with-reward cases.
        val showVideo: (videoClose: () -> Unit, videoCloseAndReward: () -> Unit, layoutAds: FrameLayout) -> Unit =
            { videoClose, videoCloseAndReward, layoutAds ->
                if (activity != null) {
                    AdsManager.getInstance().loadAndShowVideo(
                        activity,
                        layoutAds,
                        AdsManager.getInstance().adMobID.idVideo,
                        messageLoadVideo,
                        {
                            videoClose()
                        }, {
                            videoCloseAndReward()
                        })
                }
            }

        // Reports false whenever no activity is current, without asking AdsManager.
        val isShowLoadingVideo: () -> Boolean = {
            if (activity != null) {
                AdsManager.getInstance().isShowLoadingVideo
            } else {
                false
            }
        }

        // The lambdas capture this application, so every later call reads the activity and
        // adsControl fields as they are at that moment.
        InstanceConnectLibWithAds.init(
            loadNative,
            showInterstitial,
            showVideo,
            isShowLoadingVideo,
            timeWaitForShowInterstitialStartActivity,
            timeWaitForShowInterstitialStartSelectionPhotoActivity,
            timeWaitForShowInterstitialEditPhotoActivity
        )
        //end setup library connect for ads

        //start call ads house
        val callLoadInterstitialWithHouseAds: (onContinueListener: OnContinueListener?) -> Unit =
            { onContinueListener ->
                Log.d("dialogHouseAds", "time30s")
                val time30s: Boolean = AdsManager.getInstance().checkTime(
                    timeWaitForShowInterstitialStartActivity
                )
                if (!time30s) {
                    // When checkTime on the start-activity wait returns false, the caller
                    // continues at once and no dialog is built.
                    onContinueListener?.onContinue()
                    Log.d("dialogHouseAds", "return time30s")
                } else {
                    Log.d("dialogHouseAds", "DialogHouseAds 1")
                    // The dialog is built with the current activity, and its close callback
                    // resumes the caller's flow.
                    dialogHouseAds = DialogHouseAds(activity
                    ) {
                        onContinueListener?.onContinue()
                    }
                    // If the house ad did not load, the caller continues immediately; otherwise
                    // AdsManager's timer is restarted before the dialog is shown.
                    if (dialogHouseAds!!.isLoadAds) {
                        AdsManager.getInstance().startTimer()
                        dialogHouseAds!!.show()
                    } else {
                        onContinueListener?.onContinue()
                    }
                }
            }
        AdsManager.getInstance().setCallLoadInterstitialWithHouseAds(
            callLoadInterstitialWithHouseAds
        )
        //end call ads house
    }

    private fun addViewInApp(layoutAds: LinearLayout, layoutInApp: Int) {
        val viewInApp = View.inflate(activity, layoutInApp, null)
        // Existing children are removed first, so the inflated view becomes the only child of
        // layoutAds.
        layoutAds.removeAllViews()
        layoutAds.addView(viewInApp)
        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(viewInApp, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, ev: MotionEvent?) {

            }
        })

    }

    private val isShowInApp: Boolean
        get() {
            // Returns true only when adsControl and its inApp exist, percent_native is at least
            // the random value, replacement is enabled and the user is not premium. For example,
            // percent_native 30 with random 25 passes the percentage check, while random 40 gives
            // false.
            val random = UtilLib.getInstance().getRandomIndex(0, 100)
            if (adsControl != null) {
                if (adsControl!!.inApp != null) {
                    if (adsControl!!.inApp.percent_native >= random) {
                        if (adsControl!!.inApp.isReplace_native_with_inapp) {
                            return !AdsManager.getInstance().isPremium()
                        }
                    }
                }
            }
            return false
        }


    /**
     * Resets the static caches of the six library activities and the AdsManager instance; it is
     * called from onCreate and when the last activity is destroyed.
     */
    private fun clearCache() {
        LibraryExposureActivity.clearCache()
        LibraryOverlayActivity.clearCache()
        LibraryStickerActivity.clearCache()
        LibraryMusicActivity.clearCache()
        LibraryFrameActivity.clearCache()
        LibraryPresetActivity.clearCache()

        AdsManager.Instance = null
    }

    /**
     * The activity field is set on create, start and resume but not cleared on pause or stop, so a
     * backgrounded activity stays current until another one starts or it is destroyed.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        this.activity = activity
        countTotalActivityLive++
        Log.d(tag, "onActivityCreated countTotalActivityLive = $countTotalActivityLive")
    }

    override fun onActivityStarted(activity: Activity) {
        this.activity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        this.activity = activity
    }

    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {
        countTotalActivityLive--
        Log.d(tag, "onActivityDestroyed countTotalActivityLive = $countTotalActivityLive")
        // The identity check stops the destruction of an older activity from clearing a reference
        // that already points to a newer one.
        if (this.activity === activity) {
            this.activity = null
        }
        // During rotation of the only activity, the old one is destroyed before the new one is
        // created, so the count briefly hits zero; isChangingConfigurations keeps that moment from
        // clearing the caches.
        if (countTotalActivityLive <= 0 && !activity.isChangingConfigurations) {
            clearCache()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The locale is reapplied after the system configuration changes.
        localeAppDelegate.onConfigurationChanged(this)
    }

    companion object {
        const val TAG = "GlobalApplication"
        const val isRelease = true
        var is_interstitial_startActivity = true
        var percent_interstitial_startActivity = 50
        var timeWaitForShowInterstitialStartActivity = 15000
        var messageLoadVideo: String = ""

        /**
         * Type codes compared in loadNative; nativeFull has no branch there, so passing it shows
         * no native ad.
         */
        const val nativeSmall = 0
        const val nativeLager = 2
        const val nativeFull = 4
        const val nativeLagerItem = 6
        const val native50 = 3
        const val native180 = 1
    }

}
