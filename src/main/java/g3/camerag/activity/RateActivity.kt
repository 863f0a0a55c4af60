/*
 * Rate screen built on RateOpenActivity. It loads a native ad, then registers a listener: rating
 * opens this package's detail page, and finishing shows an interstitial before moving on to
 * MenuActivity.
 */
package g3.camerag.activity

import android.content.Intent
import android.os.Bundle

import g3.camerag.R
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.movepic.module.openapp.activity.RateOpenActivity
import g3.movepic.module.openapp.appinterface.OnOpenRateListener

import mylibsutil.util.UtilLib

class RateActivity : RateOpenActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        InstanceConnectLibWithAds.loadAdsNative(
            findViewById(R.id.llAdsRate),
            InstanceConnectLibWithAds.nativeLager
        )

        initListener()
    }

    private fun initListener() {
        setOnRateListener(object : OnOpenRateListener {
            override fun onRate() {
                UtilLib.getInstance().showDetailApp(this@RateActivity, packageName)
            }

            // Feedback text is ignored here.
            override fun onFeedback(message: String) {

            }

            override fun onFinish() {
                InstanceConnectLibWithAds.showInterstitial {
                    nextMenuActivity(false)
                }
            }
        })
    }

    /**
     * The flag travels as an extra, and finish drops this screen from the back stack.
     */
    internal fun nextMenuActivity(isShowFullDialogMyAds: Boolean) {
        val intent = Intent(this@RateActivity, MenuActivity::class.java)
        intent.putExtra("IS_SHOW_FULL_DIALOG_MY_ADS", isShowFullDialogMyAds)
        startActivity(intent)
        finish()
    }
    /**
     * Back presses do nothing on this screen.
     */
    override fun onBackPressed() {
    }
}
