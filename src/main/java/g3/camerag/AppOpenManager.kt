/*
 * Loads an app-open full-screen ad and shows it when the app process comes back to the foreground.
 * The constructor stores itself in the companion object, reads the ad unit id from resources, and
 * subscribes to activity callbacks and the process lifecycle, so it should be built once with the
 * application. The activity callbacks keep currentActivity on the latest screen, which is where
 * the ad is shown. fetchAd fills appOpenAd and loadTime, showAdIfAvailable uses the ad and reloads
 * after it is dismissed or fails, and isShowingAppOpenAds is shared statically.
 */
package g3.camerag

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.appopen.AppOpenAd.AppOpenAdLoadCallback
import com.orhanobut.hawk.Hawk
import g3.camerag.activity.MenuActivity
import g3.moduleadsmanager.AdsManager
import java.util.Date
import lib.admob.OnContinueListener
import lib.myfirebase.MyFirebase

class AppOpenManager(private val myApplication: GlobalApplication) : LifecycleObserver,
    Application.ActivityLifecycleCallbacks {

    private var appOpenAd: AppOpenAd? = null
    private var currentActivity: Activity? = null

    private var idAppOpenAds = "ca-app-pub-3940256099942544/1033173712"
    /**
     * Fallback interval passed to AdsManager.checkTime when Hawk holds nothing under key.
     */
    private val timeDefault = 90000
    /**
     * Epoch milliseconds of the last successful load; 0 means nothing has loaded yet.
     */
    private var loadTime: Long = 0

    private val tag = "AppOpenManager"
    /**
     * Makes the first foreground start trigger exactly one load.
     */
    var isFirstFetchAds = false


    init {
        Log.d(tag, "init")

        // Overwrites any earlier instance, so getInstance returns the most recently built manager.
        Instance = this
        idAppOpenAds = myApplication.getResources().getString(R.string.admob_id_open_ads)

        myApplication.registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this)

    }

    private fun getAdRequest(): AdRequest {
        return AdRequest.Builder().build()
    }

    /**
     * With numHours 4 the limit is 4 × 3,600,000 = 14,400,000 ms, so an ad loaded five hours ago
     * gives false.
     */
    private fun wasLoadTimeLessThanNHoursAgo(numHours: Long): Boolean {
        val dateDifference = Date().time - loadTime
        val numMilliSecondsPerHour: Long = 3600000
        return dateDifference < numMilliSecondsPerHour * numHours
    }

    /**
     * An ad that is held but stale counts as unavailable, which lets fetchAd replace it.
     */
    fun isAdAvailable(): Boolean {
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        Log.d(tag, "onStart")
        // Loading finishes later through the callback, so the show attempt below may have nothing
        // to show on this first start.
        if (isFirstFetchAds == false) {
            isFirstFetchAds = true
            fetchAd()
        }
        if (currentActivity != null && currentActivity?.getLocalClassName().equals(MenuActivity::class.java.name)) {
            return
        }
        // The interval is read from Hawk under key. A show is tried only when no other full-screen
        // ad is up and AdsManager.checkTime accepts that interval.
        val time = Hawk.get(key, timeDefault);
        if (!AdsManager.getInstance().isAdsFullScreenShowing() && AdsManager.getInstance()
                .checkTime(time)
        ) {
            showAdIfAvailable(null)
        }
    }

    /**
     * Calls onContinueListener on every path: at once when the user is premium, ads are off or no
     * ad is ready, and otherwise after the ad is dismissed or fails to show. A null listener, as
     * passed by onStart, only shows the ad.
     */
    fun showAdIfAvailable(onContinueListener: OnContinueListener?) {
        if (AdsManager.getInstance().isPremium
            || (!AdsManager.getInstance()
                .getAdsControl().isAds || !AdsManager.getInstance()
                .getAdsControl().isOpenAppAdmob)
        ) {
            onContinueListener?.onContinue()
            return
        }
        // isShowingAppOpenAds blocks a second show while an ad is still on screen.
        if (!isShowingAppOpenAds && isAdAvailable()) {
            Log.d(tag, "Will show ad.")
            val fullScreenContentCallback: FullScreenContentCallback =
                object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        // Clearing appOpenAd makes isAdAvailable false, so the fetchAd call below
                        // starts a real load instead of returning early.
                        appOpenAd = null
                        isShowingAppOpenAds = false
                        fetchAd()
                        if (onContinueListener != null) {
                            onContinueListener.onContinue()
                        }
                        if (currentActivity != null) {
                            MyFirebase.sendEvent(currentActivity!!, "")
                        }
                        // The AdsManager timer restarts only after a dismissed ad, not after a
                        // failed show.
                        AdsManager.getInstance().startTimer();
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        appOpenAd = null
                        isShowingAppOpenAds = false
                        fetchAd()
                        onContinueListener?.onContinue()
                    }
                    override fun onAdShowedFullScreenContent() {
                        isShowingAppOpenAds = true
                    }
                }
            // The callback is attached before show so that it receives the show events.
            appOpenAd!!.setFullScreenContentCallback(fullScreenContentCallback)
            appOpenAd!!.show(currentActivity)
        } else {
            Log.d(tag, "Can not show ad.")
            // A miss starts a load; if a fresh ad is already held, fetchAd returns at once.
            fetchAd()
            onContinueListener?.onContinue()
        }
    }

    fun fetchAd() {
        if (isAdAvailable()) {
            return
        }
        val loadCallback: AppOpenAdLoadCallback = object : AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                appOpenAd = ad
                // The four-hour age check measures from this moment.
                loadTime = Date().time
                Log.d(tag, "fetchAd onAppOpenAdLoaded.")
            }

            // A failure leaves appOpenAd null, and another load is tried only on the next fetchAd
            // call.
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                Log.d(tag, "fetchAd onAdFailedToLoad.")
            }
        }
        val request = getAdRequest()
        AppOpenAd.load(
            myApplication,
            idAppOpenAds,
            request,
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
            loadCallback
        )
    }

    /**
     * Created, started and resumed all record the activity, so currentActivity is the latest one
     * to reach any of these states.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        currentActivity = activity
    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityStopped(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        var isShowingAppOpenAds = false
        var Instance: AppOpenManager? = null

        /**
         * JvmName keeps this function from clashing on the JVM with the getter generated for the
         * Instance property.
         */
        @JvmName("getInstanceOrNull")
        fun getInstance(): AppOpenManager? = Instance

        /**
         * Hawk key for the show interval that onStart reads.
         */
        const val key = "CACHE_TIME_SHOW_OPEN_APP"

    }
}
