/*
 * Tests SaveDoneActivity, the screen shown after a save, against a real one-second video that
 * setUp renders with ffmpeg from a test photo into the app's gallery folder. open starts the
 * screen the way the editor or the menu does, through a plain caller activity, and builds
 * SaveDoneActivity from the intent that call started. The tests cover looping playback and its
 * play/pause control, every share button's chooser, the home and back paths with their popup, and
 * the rate prompt's schedule across many visits. Popups are found through ShadowDialog.
 */
package g3.camerag

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.VideoView
import g3.camerag.activity.MenuActivity
import g3.camerag.activity.SaveDoneActivity
import g3.camerag.popup.PopupBackSaveDone
import g3.camerag.popup.PopupConfirmGoOut
import g3.camerag.popup.PopupRate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** J46-J49: the result screen of a save: watch, share, leave, rate prompt. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class SaveDoneTest {
    private val steps = EditorCoreSteps
    /**
     * The absolute path of the video made in setUp, passed to every screen this class opens.
     */
    private lateinit var video: String

    /** A video saved earlier from a user's photo, in the app's gallery folder. */
    @Before
    fun setUp() {
        TestSupport.grantStorageAndCamera()
        // The gallery folder path is only read after initFolder has set it.
        ConfigCameraG.initFolder(RuntimeEnvironment.getApplication())
        val folder = File(ConfigCameraG.fullPathFolderGalleryApp).apply { mkdirs() }
        video = File(folder, "Video_1.mp4").absolutePath
        // Loops the still photo for 1 s at 10 fps, scaled to 720×480 in yuv420p; -y overwrites any
        // earlier file and -v error keeps the output short.
        val process = ProcessBuilder("ffmpeg", "-v", "error", "-y", "-loop", "1", "-i", TestSupport.makePhoto(true), "-t", "1", "-r", "10",
            "-vf", "scale=720:480", "-pix_fmt", "yuv420p", video).start()
        // The output is drained before waiting so the process cannot stall on a full pipe.
        process.inputStream.readBytes()
        // A non-zero exit code means no usable video, so setUp fails here.
        assertEquals(0, process.waitFor())
    }

    private fun open(fromEditor: Boolean): SaveDoneActivity {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        if (fromEditor) SaveDoneActivity.startActivitySaveDoneFromMainEditor(caller, video)
        else SaveDoneActivity.startActivitySaveDoneFromMenu(caller, video)
        // The caller's started intent carries whatever extras the start method adds, so the screen
        // sees exactly what a real launch would pass.
        val intent = TestSupport.nextStartedActivity(caller)!!
        return Robolectric.buildActivity(SaveDoneActivity::class.java, intent).setup().get()
    }

    @Test
    fun videoLoopsInItsViewWithAPlayPauseControl() {                               // J46
        val screen = open(true)
        val view = screen.findViewById<VideoView>(R.id.videoViewSaveDone)
        val shadow = shadowOf(view)
        assertEquals(video, shadow.videoURIString)
        // Robolectric's VideoView does not prepare media itself, so the prepared callback is fired
        // by hand to start playback.
        shadow.onPreparedListener.onPrepared(null)
        assertTrue(view.isPlaying)
        val control = screen.findViewById<View>(R.id.btnPlaySaveDone)
        // The control should hide on its own; the wait allows 4 s.
        assertTrue(TestSupport.idleUntil(4000) { control.visibility == View.GONE })          // fades out after 2 s

        val tapArea = screen.findViewById<View>(R.id.viewBtnPlaySaveDone)
        val icon = screen.findViewById<ImageView>(R.id.imgIconPlayPauseSaveDone)
        // The first tap only brings the control back and leaves the video playing.
        TestSupport.tap(tapArea)
        assertEquals(View.VISIBLE, control.visibility)
        assertTrue(view.isPlaying)
        // The next tap pauses and shows the pause icon; the one after resumes with the play icon.
        TestSupport.tap(tapArea)
        assertFalse(view.isPlaying)
        assertEquals(R.drawable.ic_btn_pause, shadowOf(icon.drawable).createdFromResId)
        TestSupport.tap(tapArea)
        assertTrue(view.isPlaying)
        assertEquals(R.drawable.ic_btn_play, shadowOf(icon.drawable).createdFromResId)

        view.pause()
        // The video is paused first, so playing again after the completion callback shows that the
        // end restarts it.
        shadow.onCompletionListener.onCompletion(null)                                 // the end starts it again
        assertTrue(view.isPlaying)
    }

    @Test
    fun eachShareButtonSendsTheVideo() {                                            // J47
        // the phone knows mp4 and has an app that takes a shared video
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4")
        val target = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.chat"; name = "Share" } }
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("video/mp4"), target)
        val screen = open(true)
        // All six buttons must open a chooser wrapping ACTION_SEND of video/mp4 whose stream is
        // the saved file's Uri.
        for (id in listOf(R.id.btnShareMessage, R.id.btnShareMore, R.id.btnShareInstagram, R.id.btnShareFacebook,
                R.id.btnShareTwitter, R.id.btnSharePinterest)) {
            TestSupport.tap(screen.findViewById(id))
            val chooser = TestSupport.nextStartedActivity(screen)!!
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, share.action)
            assertEquals("video/mp4", share.type)
            assertEquals(Uri.fromFile(File(video)), share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        }
    }

    @Test
    fun homeClearsTheTaskAndBackAsksOnlyWhenComingFromTheEditor() {                // J48
        var screen = open(true)
        // Home starts MenuActivity on a cleared task and finishes this screen, checked by
        // assertHome.
        TestSupport.tap(screen.findViewById(R.id.btnHomeSaveDone))
        assertHome(screen)

        screen = open(true)
        // From the editor, back asks first: No closes the popup and keeps the screen.
        TestSupport.tap(screen.findViewById(R.id.btnBackSaveDone))
        var popup = ShadowDialog.getLatestDialog()
        assertTrue(popup is PopupBackSaveDone && popup.isShowing)
        TestSupport.tap(popup.findViewById(R.id.btnNoPopupBackSaveDone))
        assertFalse(popup.isShowing)
        assertFalse(screen.isFinishing)
        // The back key shows the popup again, and Yes finishes the screen without starting
        // another.
        screen.onBackPressed()                                                         // the phone's back key
        popup = ShadowDialog.getLatestDialog()
        TestSupport.tap(popup.findViewById(R.id.btnYesPopupBackSaveDone))
        assertTrue(screen.isFinishing)
        assertNull(TestSupport.nextStartedActivity(screen))

        screen = open(true)
        screen.onBackPressed()
        // The popup's own home button behaves like the screen's home button.
        TestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnHomePopupBackSaveDone))
        assertHome(screen)

        // from the menu's gallery: no home button, back just closes
        screen = open(false)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.btnHomeSaveDone).visibility)
        // The dialog count is taken first so the check can prove that back from the menu shows no
        // popup.
        val dialogs = ShadowDialog.getShownDialogs().size
        TestSupport.tap(screen.findViewById(R.id.btnBackSaveDone))
        assertTrue(screen.isFinishing)
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
    }

    private fun assertHome(screen: Activity) {
        val home = TestSupport.nextStartedActivity(screen)!!
        assertEquals(MenuActivity::class.java.name, home.component!!.className)
        // The flags must equal exactly NEW_TASK | CLEAR_TASK, with no other flag set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, home.flags)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun ratePromptOnEveryFourthVisitUntilRatedThenStorePage() {                   // J49
        val screens = ArrayList<SaveDoneActivity>()
        // Opens one more screen and returns the rate popup it showed, judged by the dialogs shown
        // after the count taken before it.
        fun visit(): PopupRate? {
            val before = ShadowDialog.getShownDialogs().size
            screens.add(open(true))
            return ShadowDialog.getShownDialogs().drop(before).filterIsInstance<PopupRate>().firstOrNull()
        }
        val shown = (1..9).map { visit() }
        // Visits are counted from 1, and the prompt appears on visits 1, 5 and 9, every fourth
        // after the first.
        assertEquals(listOf(1, 5, 9), shown.indices.filter { shown[it] != null }.map { it + 1 })

        // 5th visit: cancel leaves the prompt for later; 9th: rate -> confirm -> the store page
        TestSupport.tap(shown[4]!!.findViewById(R.id.btnCancelPopupRate))
        assertFalse(shown[4]!!.isShowing)
        TestSupport.tap(shown[8]!!.findViewById(R.id.btnRatePopupRate))
        val confirm = ShadowDialog.getLatestDialog()
        assertTrue(confirm is PopupConfirmGoOut && confirm.isShowing)
        // Confirming leaves the app for the store page of this package.
        TestSupport.tap(confirm.findViewById(R.id.btnApplyPopupConfirmGoOut))
        val store = TestSupport.nextStartedActivity(screens[8])!!
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=" + RuntimeEnvironment.getApplication().packageName, store.dataString)

        // Once rated, no prompt appears on visits 10 to 13, including 13, which would otherwise be
        // due.
        assertTrue((10..13).all { visit() == null })
    }
}
