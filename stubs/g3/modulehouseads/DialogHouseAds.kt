// Stand-in for the in-house house-ads module: the full-screen house-ad dialog. There is no house
// ad to show (isLoadAds is false); show() just calls onClose.
package g3.modulehouseads

import android.app.Activity

class DialogHouseAds(activity: Activity?, private val onClose: () -> Unit) {
    val isLoadAds = false

    fun show() {
        onClose()
    }
}
