// Replacement for the in-house lib.mylibutils module: log helper over android.util.Log.
package lib.mylibutils

import android.util.Log

object MyLog {
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
