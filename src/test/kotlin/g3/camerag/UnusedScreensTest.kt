/*
 * Builds two screens through Robolectric and checks that each shows a view from its own layout.
 * The cut-background screen is checked by the previewPane id of its module's R class. The ads
 * loading dialog is shown on a set-up menu screen and checked by layoutRoot from the ads library's
 * R class.
 */
package g3.camerag

import android.widget.ImageView
import android.widget.LinearLayout
import g3.camerag.activity.MenuActivity
import lib.admob.DialogLoadingForShowInterstitialAndVideo
import nv.module.changebackgroundsdk.activity.base.CutBackgroundSdkActivity
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The two screens that no job opens (the cut-background screen, the ads loading dialog) still inflate. */
@RunWith(RobolectricTestRunner::class)
class UnusedScreensTest {
    @Test
    fun cutBackgroundScreenAndAdsLoadingDialogInflate() {
        val cut = Robolectric.buildActivity(CutBackgroundSdkActivity::class.java).setup().get()
        assertNotNull(cut.findViewById<ImageView>(nv.module.changebackgroundsdk.R.id.previewPane))
        val menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        // The dialog is built on a menu screen that setup() has taken through create, start and
        // resume.
        val dialog = DialogLoadingForShowInterstitialAndVideo(menu)
        dialog.show()
        assertTrue(dialog.isShowing)
        assertNotNull(dialog.findViewById<LinearLayout>(lib.admob.R.id.layoutRoot))
    }
}
