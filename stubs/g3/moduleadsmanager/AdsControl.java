// Stand-in for the in-house ads module: the "control ads" JSON as Gson fills it (only the fields the app reads).
package g3.moduleadsmanager;

public class AdsControl {
    public boolean isAds;
    public boolean isOpenAppAdmob;
    public int timeWaitForLoadNative;
    public int timeWaitForShowAppOpen;
    public FacebookID facebook_id;
    public InAppControl inApp;

    public static class InAppControl {
        public int percent_native;
        public boolean isReplace_native_with_inapp;
    }
}
