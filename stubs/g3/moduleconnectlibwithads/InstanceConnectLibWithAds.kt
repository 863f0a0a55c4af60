// Stand-in for the in-house module that links the app's screens to the ads code: a plain relay
// to the lambdas GlobalApplication registers with init. Before init, natives load nothing and
// interstitials continue at once. The native codes equal GlobalApplication's.
package g3.moduleconnectlibwithads

import android.widget.FrameLayout
import android.widget.LinearLayout

object InstanceConnectLibWithAds {
    const val nativeSmall = 0
    const val native180 = 1
    const val nativeLager = 2
    const val native50 = 3
    const val nativeFull = 4
    const val nativeLagerItem = 6

    var time30s = 0
    var time60s = 0
    var time90s = 0

    private var onLoadNative: (LinearLayout, Int?) -> Unit = { _, _ -> }
    private var onShowInterstitial: (() -> Unit, Int) -> Unit = { onContinue, _ -> onContinue() }

    fun init(
        loadNative: (LinearLayout, Int?) -> Unit,
        showInterstitial: (() -> Unit, Int) -> Unit,
        showVideo: (() -> Unit, () -> Unit, FrameLayout) -> Unit,
        isShowLoadingVideo: () -> Boolean,
        time30s: Int,
        time60s: Int,
        time90s: Int
    ) {
        onLoadNative = loadNative
        onShowInterstitial = showInterstitial
        this.time30s = time30s
        this.time60s = time60s
        this.time90s = time90s
    }

    fun loadAdsNative(layout: LinearLayout?, nativeType: Int) {
        if (layout != null) onLoadNative(layout, nativeType)
    }

    /** Time 0: the interstitial is not gated by time. */
    fun showInterstitial(onContinue: () -> Unit) = onShowInterstitial(onContinue, 0)

    fun showInterstitialWithTime(onContinue: () -> Unit, time: Int) = onShowInterstitial(onContinue, time)

    fun showInterstitialWithTime(time: Int) = onShowInterstitial({}, time)
}
