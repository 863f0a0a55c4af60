/*
 * No-argument callback for a failed crop that only forwards to the listener's onFail.
 */
package g3.camerag.customView

import g3.camerag.myinterface.SaveVideoListener

internal class CustomViewMainCropVideoFail(private val saveVideoListener: SaveVideoListener):()->Unit {
    override fun invoke() {
        invokeFail()
    }
    fun invokeFail(){
        saveVideoListener.onFail()
    }
}
