// Replacement for the in-house lib.mylibutils module: holds the app's SharedPreferences (only init is called).
package lib.mylibutils

import android.content.Context
import android.content.SharedPreferences

object UtilLibSharePrefKotlin {
    var sharedPreferences: SharedPreferences? = null

    fun init(context: Context) {
        sharedPreferences = context.getSharedPreferences(context.packageName + "_mylibutils", Context.MODE_PRIVATE)
    }
}
