/*
 * Reuses the module's pick-image screen and adds a large native ad to mgLayoutAds once the
 * parent's onCreate has built the layout.
 */
package g3.camerag.activity

import android.os.Bundle

import g3.module.pickimage.activity.PickImageActivity
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds

class MainPickImageActivity : PickImageActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        InstanceConnectLibWithAds.loadAdsNative(
            findViewById(g3.camerag.R.id.mgLayoutAds),
            InstanceConnectLibWithAds.nativeLager
        )
    }
}
