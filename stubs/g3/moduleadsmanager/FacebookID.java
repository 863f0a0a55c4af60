// Stand-in for the in-house ads module: the Facebook Audience Network ids (also the "facebook_id" block of the control JSON).
package g3.moduleadsmanager;

public class FacebookID {
    public String fbInterstitial, fbNative, fbBanner;
}
