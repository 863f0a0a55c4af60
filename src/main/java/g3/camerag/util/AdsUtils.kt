/*
 * Gates interstitial ads behind a flag, a random percentage and a minimum gap since the last shown
 * ad, and runs a repeating timer that posts work through a shared Handler. The last ad time
 * persists in Hawk under FolderAdsIntentActivity and is written only from showInterstitial's
 * callback.
 */
package g3.camerag.util

import android.app.Activity
import android.os.Handler
import android.util.Log
import android.view.View
import com.orhanobut.hawk.Hawk
import g3.camerag.GlobalApplication
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import java.util.Timer
import java.util.TimerTask
import mylibsutil.util.UtilLib

object AdsUtils {
    const val FolderAdsIntentActivity = "FolderAdsIntentActivity"

    private var mTt1: TimerTask? = null
    private var mTimer1: Timer? = null
    /**
     * Handler() binds to the Looper of the thread that first initializes AdsUtils, so the work
     * startTimer posts runs on that thread.
     */
    private val mTimerHandler = Handler()

    fun showInterstitialIntentActivity(onSuccess : () -> Unit){
        var random = UtilLib.getInstance().getRandomIndex(0,100)
        Log.d("LOC_VP_TIMES","0")
        if (
            GlobalApplication.is_interstitial_startActivity == true &&
            random < GlobalApplication.percent_interstitial_startActivity
        ) {
            // getTime defaults to 0L, so before any ad time is stored the elapsed time spans the
            // whole epoch and this check passes.
            if ((System.currentTimeMillis() - getTime()) > GlobalApplication.timeWaitForShowInterstitialStartActivity) {
                InstanceConnectLibWithAds.showInterstitial() {
                    setTime(System.currentTimeMillis())
                    onSuccess.invoke()
                }
            } else {
                onSuccess.invoke()
            }
        }else{
            onSuccess.invoke()
        }
    }
    fun setTime(value:Long){
        Hawk.put(FolderAdsIntentActivity, value)
    }
    fun getTime(): Long {
        return Hawk.get(FolderAdsIntentActivity, 0L)
    }

    fun startTimer(time: Int, layoutAds: View, onSuccess : () -> Unit) {
        try {
            val mTimer1 = Timer()
            val mTt1 = object : TimerTask() {
                override fun run() {
                    // The timer ends once the screen that holds the ad slot is destroyed.
                    if ((layoutAds.context as? Activity)?.isDestroyed == true) {
                        mTimer1.cancel()
                        return
                    }
                    mTimerHandler.post(Runnable {
                        UtilLib.getInstance().handlerDoWork {
                            onSuccess.invoke()
                        }
                    })
                }
            }
            // The first run comes after 1 ms, then every time ms; a time of zero or less makes
            // schedule throw, the catch swallows it, and no timer starts.
            mTimer1.schedule(mTt1, 1, time.toLong())

        } catch (e: Exception) {
        }
    }

}
