/*
 * Base class that holds an optional LoadingAndTryNow, which subclasses can read or replace.
 */
package g3.camerag.activity.support

open class ManagerUI {
    var loadingAndTryNow: LoadingAndTryNow? = null

    @JvmName("loadingAndTryNowValue")
    fun setLoadingAndTryNow(loadingAndTryNow: LoadingAndTryNow?) {
        this.loadingAndTryNow = loadingAndTryNow
    }
}
