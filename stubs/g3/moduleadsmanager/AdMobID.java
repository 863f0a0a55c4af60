// Stand-in for the in-house ads module: the AdMob unit ids handed to AdsManager.init.
package g3.moduleadsmanager;

public class AdMobID {
    public String appID, idNative, idVideo, idBanner, idInterstitial, idAppOpen, admob_reward_interstitial;
}
