/*
 * Drives the home menu's VIP popup and settings popup under Robolectric, asserting on what opens,
 * what the app sends out as intents, and which texts appear. Each test builds MenuActivity after
 * starting the server, setting the gallery folder from Hawk and granting permissions. Dialogs are
 * reached through open, which taps a view and waits for a new, laid-out dialog. Entries that leave
 * the app go through confirmedGoOut, which checks that nothing starts until the confirm button is
 * pressed.
 */
package g3.camerag

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.orhanobut.hawk.Hawk
import g3.camerag.activity.MenuActivity
import g3.camerag.popup.PopupConfirmGoOut
import g3.camerag.popup.PopupLanguage
import g3.camerag.popup.PopupSetting
import g3.camerag.popup.PopupVip
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** J11, J50-J57: the VIP popup and the settings popup of the home screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class SettingsVipTest {
    /**
     * Set in setUp; each test gets a fresh activity.
     */
    private lateinit var controller: org.robolectric.android.controller.ActivityController<MenuActivity>
    /**
     * Read through the controller on each access rather than kept as a field.
     */
    private val menu: MenuActivity get() = controller.get()

    @Before
    fun setUp() {
        TestSupport.startServer()
        // Hawk.get returns "G3Video" when nothing is stored under FOLDER_SAVE_FILE. The value is
        // assigned before the menu is built.
        ConfigCameraG.ROOT_FOLDER_GALLERY = Hawk.get(ConfigCameraG.FOLDER_SAVE_FILE, "G3Video")
        TestSupport.grantStorageAndCamera()
        // setup() takes the activity through create, start and resume, so the views exist and can
        // be tapped.
        controller = Robolectric.buildActivity(MenuActivity::class.java).setup()
    }

    /** Taps [id] of the menu and returns the dialog it opened, laid out. */
    private fun open(id: Int, onDialog: Dialog? = null): Dialog {
        // The previous latest dialog is kept, so the wait accepts only a different dialog and not
        // one that was already showing.
        val before = ShadowDialog.getLatestDialog()
        // Without onDialog the id is looked up in the menu; otherwise it is looked up inside that
        // dialog, as with settings entries.
        TestSupport.tap(if (onDialog == null) menu.findViewById(id) else onDialog.findViewById<View>(id))
        // A decor width above zero means the dialog has been laid out, so its buttons can take
        // taps.
        assertTrue(TestSupport.idleUntil { ShadowDialog.getLatestDialog().let { it !== before && it.isShowing && it.window!!.decorView.width > 0 } })
        return ShadowDialog.getLatestDialog()
    }

    /**
     * The cast throws if the settings button opens any dialog other than PopupSetting.
     */
    private fun settings(): PopupSetting = open(R.id.btnSettingHome) as PopupSetting

    /** A settings entry that leaves the app through the confirm popup: the intent it sends. */
    private fun confirmedGoOut(setting: Dialog, id: Int): Intent {
        val confirm = open(id, setting) as PopupConfirmGoOut
        assertNull(TestSupport.nextStartedActivity(menu))                              // nothing before the confirmation
        // Only this tap is expected to start the outside activity.
        TestSupport.tap(confirm.findViewById(R.id.btnApplyPopupConfirmGoOut))
        assertFalse(confirm.isShowing)
        return TestSupport.nextStartedActivity(menu)!!
    }

    @Test
    fun j11_j50_vipPopupShowsOfferButBuyingStaysUnpaid() {
        val vip = open(R.id.btnVipHome) as PopupVip
        assertTrue(vip.isShowing)
        val dayFree = vip.findViewById<TextView>(R.id.txtDayFree)
        val price = vip.findViewById<TextView>(R.id.txtPrice)
        // Both texts start empty and are filled later; the wait allows up to 3000.
        assertTrue(TestSupport.idleUntil(3000) { dayFree.text.isNotEmpty() && price.text.isNotEmpty() })
        // The expected text is the resource template formatted with empty arguments, so no day
        // count is filled in.
        assertEquals(String.format(menu.getString(R.string.free_try_7_days), ""), dayFree.text.toString())
        assertEquals(String.format(menu.getString(R.string.only_2_00_after_trial_for_year), "", ""), price.text.toString())
        TestSupport.tap(vip.findViewById(R.id.btnTrialFree7Day))                        // buy: the store answers unpaid
        TestSupport.tap(vip.findViewById(R.id.bannerVip))
        // idleUntil is used here only as a pause, with no condition, to let the purchase answer
        // arrive.
        TestSupport.idleUntil(300)
        assertFalse(InApp.isVip)
        TestSupport.tap(vip.findViewById(R.id.btnClosePopupVip))
        assertFalse(vip.isShowing)
        // Closing the popup without buying leaves the home VIP button visible.
        assertEquals(View.VISIBLE, menu.findViewById<View>(R.id.btnVipHome).visibility)
        val setting = settings()                                                         // VIP entry of the settings too
        assertEquals(View.VISIBLE, setting.findViewById<View>(R.id.layoutBtnVipSetting).visibility)
        TestSupport.tap(setting.findViewById(R.id.btnVipSettingMenu))
        // The settings entry reopens the same popup kept in menu.popupVip.
        assertTrue(menu.popupVip!!.isShowing)
    }

    @Test
    fun j51_restoreVipFindsNoPurchase() {
        val setting = settings()
        TestSupport.tap(setting.findViewById(R.id.btnRestoreVipSettingHome))
        TestSupport.idleUntil(300)
        assertFalse(InApp.isVip)
        // Only asserts that the latest toast is not the "already owned" message; any other toast,
        // or none, passes.
        assertFalse(menu.getString(R.string.message_you_already_owned) == ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun j52_languageVietnameseThenEnglishChangesMenuTexts() {
        // The activity is passed in rather than read from menu, so the title can be read from
        // whichever instance is given.
        fun toolsTitle(activity: MenuActivity) =
            activity.findViewById<View>(R.id.btnToolsBox).findViewById<TextView>(R.id.txtTitle).text.toString()
        assertEquals("Tools", toolsTitle(menu))
        for ((button, expected) in listOf(R.id.btnLanguageVietNam to "Công cụ", R.id.btnLanguageEnglish to "Tools")) {
            // Settings and the language popup are reopened on every round, because applying a
            // language recreates the menu.
            val language = open(R.id.btnLanguageSettingHome, settings()) as PopupLanguage
            TestSupport.tap(language.findViewById(button))
            TestSupport.tap(language.findViewById(R.id.btnApplyPopupLanguage))
            assertTrue(TestSupport.idleUntil { !language.isShowing && toolsTitle(menu) == expected })  // the menu was recreated
            if (button == R.id.btnLanguageVietNam) {                                     // the editor's back popup follows
                // After the switch to Vietnamese, an editor is opened and its back button tapped,
                // to check that the back popup uses the new language as well.
                TestSupport.tap(EditorCoreSteps.openEditor().findViewById(R.id.btnBack))
                val leave = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btnNoPopupBackMainEditor)
                assertEquals("Rời đi mà không lưu", leave.text.toString())
                // Closes the editor before the loop switches back to English.
                EditorCoreSteps.cleanUp()
            }
        }
    }

    @Test
    fun j53_j54_rateCheckUpdateAndPrivacyGoOutAfterConfirm() {
        val setting = settings()
        for (id in listOf(R.id.btnRateSettingHome, R.id.btnCheckUpdateSettingHome)) {
            val store = confirmedGoOut(setting, id)
            assertEquals(Intent.ACTION_VIEW, store.action)
            // Rate and check-update send the same store intent, built from this app's package
            // name.
            assertEquals("market://details?id=" + menu.packageName, store.dataString)
        }
        val privacy = confirmedGoOut(setting, R.id.btnPrivacyPolicySettingHome)
        // Privacy opens the URL held in the url_privacy_policy string resource.
        assertEquals(menu.getString(R.string.url_privacy_policy), privacy.dataString)
    }

    @Test
    fun j55_j56_j57_shareFeedbackAndClose() {
        val setting = settings()
        TestSupport.tap(setting.findViewById(R.id.btnShareAppSettingHome))
        // Sharing starts a chooser; the ACTION_SEND intent itself is wrapped in its EXTRA_INTENT
        // extra.
        val share = TestSupport.nextStartedActivity(menu)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(menu.packageName))
        TestSupport.tap(setting.findViewById(R.id.btnFeedbackSettingHome))
        val mail = TestSupport.nextStartedActivity(menu)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        // Only the first recipient is compared with the email string resource.
        assertEquals(menu.getString(R.string.email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        assertEquals(menu.packageName, mail.getStringExtra(Intent.EXTRA_SUBJECT))
        TestSupport.tap(setting.findViewById(R.id.btnCloseSettingMenu))
        assertFalse(setting.isShowing)
    }
}
