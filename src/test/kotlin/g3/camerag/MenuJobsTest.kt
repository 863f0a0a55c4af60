/*
 * Tests the home menu under Robolectric: the tool tiles, the Create button with its storage and
 * camera permission flow, the photo picker, the gallery tab and leaving the app. Tests do not run
 * the real picker or editor as separate apps. They read the intent the menu started, answer it
 * with receiveResult, and check the next intent's target class and extras. Lifecycle moves are
 * driven through the ActivityController, so the menu can react to a file added while it was
 * stopped. Exiting is checked with a SecurityManager that turns System.exit into a recorded
 * status.
 */
package g3.camerag

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.widget.GridView
import androidx.recyclerview.widget.RecyclerView
import com.orhanobut.hawk.Hawk
import g3.camerag.activity.MainEditorActivity
import g3.camerag.activity.MainPickImageActivity
import g3.camerag.activity.MenuActivity
import g3.camerag.activity.SaveDoneActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** J06-J10: home tiles and Create through the photo picker to the editor, gallery tab, exit. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class MenuJobsTest {
    @Before
    fun setUp() {
        TestSupport.startServer()
        // Reads the stored save-folder setting, falling back to a fixed default, so the gallery
        // paths match the ones the app uses.
        ConfigCameraG.ROOT_FOLDER_GALLERY = Hawk.get(ConfigCameraG.FOLDER_SAVE_FILE, "G3Video")
    }

    private fun menuController(): ActivityController<MenuActivity> {
        val controller = Robolectric.buildActivity(MenuActivity::class.java).setup()
        val list = controller.get().findViewById<RecyclerView>(R.id.recyclerViewListFunctionHome)
        // Tiles are filled in asynchronously, so the test waits until at least one row exists.
        assertTrue("tiles shown", TestSupport.idleUntil { list.childCount > 0 })
        return controller
    }

    /** The home tiles the user sees, by their tool. */
    private fun tiles(menu: MenuActivity): Map<MenuActivity.TypeFunctionHome, View> {
        val list = menu.findViewById<RecyclerView>(R.id.recyclerViewListFunctionHome)
        // Each row's rootView is keyed by its tag, which holds the row's tool. If two rows carried
        // the same tag, only the last would remain in the map.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<View>(R.id.rootView) }
            .associateBy { it.tag as MenuActivity.TypeFunctionHome }
    }

    private fun pickerIntent(menu: MenuActivity): Intent {
        val intent = TestSupport.nextStartedActivity(menu)
        assertNotNull("picker not opened", intent)
        assertEquals(MainPickImageActivity::class.java.name, intent!!.component!!.className)
        // The picker is opened in single-photo mode, marked by this extra.
        assertEquals("PICK_A_PHOTO", intent.getStringExtra("KEY_PICK_IMAGE"))
        return intent
    }

    private fun assertEditorOpened(menu: MenuActivity, path: String, type: MenuActivity.TypeFunctionHome) {
        // Waits for the start instead of reading it once, because the editor is opened after the
        // picker's result is handled.
        val editor = TestSupport.awaitStartedActivity(menu)
        assertEquals(MainEditorActivity::class.java.name, editor.component!!.className)
        assertEquals(path, editor.getStringExtra(MainEditorActivity.KEY_PATH_FILE))
        assertEquals(type.toString(), editor.getStringExtra(MainEditorActivity.KEY_TYPE_FUNCTION))
    }

    @Test
    fun j06_eachHomeToolTileOpensPickerThenEditorWithThatTool() {
        TestSupport.grantStorageAndCamera()
        val photo = TestSupport.makePhoto()
        val menu = menuController().get()
        val tiles = tiles(menu)
        // Exactly one tile exists for every tool except NONE.
        assertEquals(MenuActivity.TypeFunctionHome.values().toSet() - MenuActivity.TypeFunctionHome.NONE, tiles.keys)
        for ((type, tile) in tiles) {
            TestSupport.tap(tile)
            val picker = pickerIntent(menu)
            // Answers the picker as if one photo had been chosen; the result carries a list
            // holding a single path.
            shadowOf(menu).receiveResult(picker, Activity.RESULT_OK,
                Intent().putStringArrayListExtra("KEY_GET_IMAGE", arrayListOf(photo)))
            assertEditorOpened(menu, photo, type)
        }
    }

    @Test
    fun j07_createAsksPermissionThenPicksPhotoInPickerAndOpensEditorWithShaking() {
        val photo = TestSupport.makePhoto()
        val menu = menuController().get()
        // The menu asks for permissions as soon as it is set up; Robolectric records that request
        // as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", TestSupport.nextStartedActivity(menu)!!.action)
        TestSupport.tap(menu.findViewById(R.id.btnCreate))
        assertNull(TestSupport.nextStartedActivity(menu))                              // waits for the permission
        val request = shadowOf(menu).lastRequestedPermission
        TestSupport.grantStorageAndCamera()                                              // the user allows
        menu.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        val pickerIntent = pickerIntent(menu)
        val picker = Robolectric.buildActivity(MainPickImageActivity::class.java, pickerIntent).setup().get()
        val grid = picker.findViewById<GridView>(R.id.gridPickImage)
        assertTrue(TestSupport.idleUntil { grid.childCount > 0 })
        TestSupport.tap(grid)                                                            // the first photo
        assertTrue(TestSupport.idleUntil { picker.isFinishing })
        // The picker's real result code and intent are forwarded to the menu, as the system would
        // do.
        shadowOf(menu).receiveResult(pickerIntent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertEditorOpened(menu, photo, MenuActivity.TypeFunctionHome.SHAKING)
    }

    @Test
    fun j07_createAfterDecliningThePermissionPointsToTheSettings() {
        val menu = menuController().get()
        TestSupport.nextStartedActivity(menu)                                            // the system asks
        val request = shadowOf(menu).lastRequestedPermission
        menu.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })   // the user declines
        TestSupport.tap(menu.findViewById(R.id.btnCreate))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog != null && dialog.isShowing)
        // The dialog's positive button sends the user to this app's details page in the system
        // settings.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, TestSupport.awaitStartedActivity(menu).action)
    }

    @Test
    fun j07_cancelledPickerLeavesMenuAsItWas() {
        TestSupport.grantStorageAndCamera()
        val controller = menuController()
        val menu = controller.get()
        TestSupport.tap(menu.findViewById(R.id.btnCreate))
        val pickerIntent = pickerIntent(menu)
        // The menu is stopped while the picker is in front, like a real activity switch.
        controller.pause().stop()
        val picker = Robolectric.buildActivity(MainPickImageActivity::class.java, pickerIntent).setup().get()
        // Leaving with back sets no OK result, and that result is still handed to the menu.
        picker.onBackPressed()                                                           // the user leaves the picker
        assertTrue(picker.isFinishing)
        shadowOf(menu).receiveResult(pickerIntent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        controller.restart().start().resume()
        TestSupport.idleUntil(300)
        assertNull(TestSupport.nextStartedActivity(menu))
        assertFalse(menu.isFinishing)
        assertEquals(View.GONE, menu.findViewById<View>(R.id.tabGalleryHome).visibility)
        // After the round trip the menu must look unchanged: nothing started, still running,
        // gallery tab hidden, 11 tiles shown.
        assertEquals(11, tiles(menu).size)
    }

    @Test
    fun j08_emptyGalleryOffersCreateNow() {
        TestSupport.grantStorageAndCamera()
        val menu = menuController().get()
        // An existing but empty folder, so the gallery shows its Create now prompt.
        File(ConfigCameraG.fullPathFolderGalleryApp).mkdirs()
        TestSupport.tap(menu.findViewById(R.id.btnGallery))
        assertEquals(View.VISIBLE, menu.findViewById<View>(R.id.tabGalleryHome).visibility)
        assertEquals(View.VISIBLE, menu.findViewById<View>(R.id.layoutCreateNowGallery).visibility)
        TestSupport.tap(menu.findViewById(R.id.btnCreateNowGallery))
        pickerIntent(menu)
    }

    @Test
    fun j08_j09_galleryListsSavedVideosOpensOneAndDeletesThem() {
        TestSupport.grantStorageAndCamera()
        val controller = menuController()
        val menu = controller.get()
        val folder = File(ConfigCameraG.fullPathFolderGalleryApp)
        // The gallery folder must lie on external storage.
        assertTrue(folder.path.startsWith(Environment.getExternalStorageDirectory().path))
        folder.mkdirs()
        // Modification times of 1,000,000 and 2,000,000 ms give a fixed order. The test expects
        // the newer file in the first row.
        val older = File(folder, "video_1.mp4").apply { writeBytes(ByteArray(64)); setLastModified(1_000_000) }
        val newer = File(folder, "video_2.mp4").apply { writeBytes(ByteArray(64)); setLastModified(2_000_000) }
        TestSupport.tap(menu.findViewById(R.id.btnGallery))
        val list = menu.findViewById<RecyclerView>(R.id.recyclerViewListGallery)
        assertTrue(TestSupport.idleUntil { list.childCount == 2 })
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(View.GONE, menu.findViewById<View>(R.id.layoutCreateNowGallery).visibility)
        TestSupport.tap(list.getChildAt(0).findViewById(R.id.rootItemGallery))           // J09: open the newest
        val saveDone = TestSupport.nextStartedActivity(menu)!!
        assertEquals(SaveDoneActivity::class.java.name, saveDone.component!!.className)
        assertEquals(newer.absolutePath, saveDone.getStringExtra(SaveDoneActivity.KEY_PATH_VIDEO))
        // Cancel in the delete popup must leave the file on disk.
        TestSupport.tap(list.getChildAt(0).findViewById(R.id.btnDeleteItemGallery))        // cancel keeps the video
        val kept = ShadowDialog.getLatestDialog()
        TestSupport.tap(kept.findViewById(R.id.btnCancelPopupDelete))
        assertTrue(TestSupport.idleUntil { !kept.isShowing })
        assertTrue(newer.exists())
        // Deletes the newer file first, then the older one, each time from the first row. When the
        // count reaches 0 the row count is not checked, because the list is then hidden.
        for ((file, left) in listOf(newer to 1, older to 0)) {
            TestSupport.tap(list.getChildAt(0).findViewById(R.id.btnDeleteItemGallery))
            val popup = ShadowDialog.getLatestDialog()
            assertTrue(popup.isShowing)
            TestSupport.tap(popup.findViewById(R.id.btnDeletePopupDelete))
            assertTrue(TestSupport.idleUntil { !file.exists() && !popup.isShowing && (left == 0 || list.childCount == left) })
        }
        assertEquals(View.GONE, list.visibility)
        assertEquals(View.VISIBLE, menu.findViewById<View>(R.id.layoutCreateNowGallery).visibility)
        controller.pause().stop()                                                        // a new video is made and saved
        // Written while the menu is stopped, so the gallery must re-read the folder when it opens
        // again.
        val made = File(folder, "video_3.mp4").apply { writeBytes(ByteArray(64)) }
        controller.restart().start().resume()
        TestSupport.tap(menu.findViewById(R.id.btnGallery))
        assertTrue(TestSupport.idleUntil { list.childCount == 1 })
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(View.GONE, menu.findViewById<View>(R.id.layoutCreateNowGallery).visibility)
        TestSupport.tap(list.getChildAt(0).findViewById(R.id.rootItemGallery))
        assertEquals(made.absolutePath, TestSupport.nextStartedActivity(menu)!!.getStringExtra(SaveDoneActivity.KEY_PATH_VIDEO))
    }

    /** Turns System.exit into an exception, so "yes" can be pressed without ending the test JVM. */
    private class NoExit : SecurityManager() {
        var status: Int? = null
        /**
         * Every other permission check is allowed, so only exit is blocked.
         */
        override fun checkPermission(perm: java.security.Permission?) {}
        override fun checkPermission(perm: java.security.Permission?, context: Any?) {}
        /**
         * Records the exit status, then throws, so System.exit never ends the JVM.
         */
        override fun checkExit(status: Int) { this.status = status; throw SecurityException("exit") }
    }

    @Test
    fun j10_backClosesGalleryThenAsksToExit() {
        val menu = menuController().get()
        TestSupport.tap(menu.findViewById(R.id.btnGallery))
        // While the gallery tab is open, back only closes it and shows no dialog.
        menu.onBackPressed()                                                             // first back closes the gallery tab
        assertEquals(View.GONE, menu.findViewById<View>(R.id.tabGalleryHome).visibility)
        assertNull(ShadowDialog.getLatestDialog())
        menu.onBackPressed()
        val first = ShadowDialog.getLatestDialog()
        // No closes the exit popup and keeps the menu open.
        TestSupport.tap(first.findViewById(R.id.btnNoPopupBackMenu))
        assertFalse(first.isShowing)
        assertFalse(menu.isFinishing)
        menu.onBackPressed()
        val second = ShadowDialog.getLatestDialog()
        val noExit = NoExit()
        // Installed only around the Yes tap and removed in finally, even when the tap throws.
        System.setSecurityManager(noExit)
        try {
            TestSupport.tap(second.findViewById(R.id.btnYesPopupBackMenu))
        } catch (e: SecurityException) {
        } finally {
            System.setSecurityManager(null)
        }
        // Yes must call System.exit with status 0 and mark the menu as finishing.
        assertEquals(0, noExit.status)
        assertTrue(menu.isFinishing)
    }
}
