// Stand-in for the in-house house-ads module: there is no house ad, so a native slot stays as it is.
package g3.modulehouseads

import android.app.Activity
import android.widget.LinearLayout

object InstanceHouseAds {
    fun loadNative(activity: Activity, layout: LinearLayout?, type: Int) {}
}
