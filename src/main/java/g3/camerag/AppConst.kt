/*
 * Shared constants for the more-app list, saved-data keys and the ad-control API path.
 */
package g3.camerag

import android.app.Application

object AppConst {
    const val linkApiMoreApp = "API/AllApp/list_more_app_v2.json"
    var linkApiControlAds = ""
    const val COUNT_DATA_MORE_APP = 5
    const val KEY_SAVE_DATA_MORE_APP = "KEY_SAVE_DATA_MORE_APP"
    const val KEY_SAVE_DATA_REMOTE_CONFIG = "KEY_SAVE_DATA_REMOTE_CONFIG"
    const val KEY_SAVE_COUNT_REQUEST_UPDATE_LIST_MORE_APP = "KEY_SAVE_COUNT_REQUEST_UPDATE_LIST_MORE_APP"


    fun init(context: Application) {
        // The path depends on the package, so package a.b gives /API/a.b/v2/control_ads_v3.json;
        // it stays empty until init runs.
        linkApiControlAds = "/API/" + context.packageName + "/v2/control_ads_v3.json"
    }

}
