// Stand-in for the in-house ads module (g3.moduleadsmanager): no ad is ever loaded or shown.
// Native slots fall back to the house-ads callback, full-screen ads continue at once, and the
// control JSON is kept (and cached in SharePrefUtils, where GlobalApplication reads it back).
package g3.moduleadsmanager;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.gson.Gson;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import lib.admob.OnContinueListener;
import mylibsutil.util.SharePrefUtils;

public class AdsManager {
    public static AdsManager Instance;

    public String KEY_SAVE_DATA_CONTROL_ADS_VIA_API = "KEY_SAVE_DATA_CONTROL_ADS_VIA_API";
    public int timeWaitForShowInterstitial30S = 30000;
    public int timeWaitForShowInterstitial60S = 60000;
    public int timeWaitForShowInterstitial90S = 90000;

    private boolean premium;
    private AdsControl adsControl = new AdsControl();
    private AdMobID adMobID = new AdMobID();
    private long timeStart;
    private Function1<? super OnContinueListener, Unit> callLoadInterstitialWithHouseAds;

    public static AdsManager getInstance() {
        if (Instance == null) Instance = new AdsManager();
        return Instance;
    }

    public boolean isPremium() { return premium; }

    public void setPremium(boolean premium) { this.premium = premium; }

    public void init(Activity activity, AdMobID adMobID, FacebookID facebookID, boolean isTest) {
        this.adMobID = adMobID;
    }

    public void initInterstitial(Activity activity) {}

    /** Restarts the shared "last full-screen ad" clock read by checkTime. */
    public void startTimer() { timeStart = System.currentTimeMillis(); }

    /** True once ms have passed since startTimer. */
    public boolean checkTime(int ms) { return System.currentTimeMillis() - timeStart >= ms; }

    public AdsControl getAdsControl() { return adsControl; }

    public void setAdsControl(String json) {
        adsControl = new Gson().fromJson(json, AdsControl.class);
        SharePrefUtils.putString(KEY_SAVE_DATA_CONTROL_ADS_VIA_API, json);
    }

    public AdMobID getAdMobID() { return adMobID; }

    public boolean isInterstitialLoaded() { return false; }

    public boolean isAdsFullScreenShowing() { return false; }

    public boolean isShowLoadingVideo() { return false; }

    // No native ad: the slot goes straight to the house-ads fallback.
    public void showNativeAdsSmall(Activity activity, LinearLayout layout, Function1<? super LinearLayout, Unit> onHouseAds) { onHouseAds.invoke(layout); }

    public void showNativeAdsLager(Activity activity, LinearLayout layout, Function1<? super LinearLayout, Unit> onHouseAds) { onHouseAds.invoke(layout); }

    public void showNativeAdsLagerItem(Activity activity, LinearLayout layout, Function1<? super LinearLayout, Unit> onHouseAds) { onHouseAds.invoke(layout); }

    public void showNativeAds180(Activity activity, LinearLayout layout, Function1<? super LinearLayout, Unit> onHouseAds) { onHouseAds.invoke(layout); }

    public void showNativeAds50dp(Activity activity, LinearLayout layout, Function1<? super LinearLayout, Unit> onHouseAds) { onHouseAds.invoke(layout); }

    // No interstitial: the caller continues at once.
    public void showInterstitialWithTime(Activity activity, OnContinueListener onContinueListener, int timeMs) { onContinueListener.onContinue(); }

    public void showInterstitial(Activity activity, OnContinueListener onContinueListener) { onContinueListener.onContinue(); }

    // No rewarded video: it closes without a reward.
    public void loadAndShowVideo(Activity activity, FrameLayout layoutAds, String adUnitId, String failMessage,
                                 Function0<Unit> onClose, Function0<Unit> onCloseAndReward) { onClose.invoke(); }

    public void setCallLoadInterstitialWithHouseAds(Function1<? super OnContinueListener, Unit> callLoadInterstitialWithHouseAds) {
        this.callLoadInterstitialWithHouseAds = callLoadInterstitialWithHouseAds;
    }
}
