// Stand-in for the in-house ads module: the full-screen native-ad dialog. No ad is ever loaded, so
// show() never opens a window; it closes at once and calls onClose, and the flow carries on.
package g3.moduleadsmanager

import android.app.Activity
import android.app.Dialog
import android.widget.LinearLayout

class DialogNativeAdsFullScreen(activity: Activity, private val onClose: () -> Unit) : Dialog(activity) {
    private var callBackLoadHouseAds: ((LinearLayout?) -> Unit)? = null

    fun setCallBackLoadHouseAds(callBack: (LinearLayout?) -> Unit) {
        callBackLoadHouseAds = callBack
    }

    override fun show() {
        onClose()
    }
}
