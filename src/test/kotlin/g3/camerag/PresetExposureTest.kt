/*
 * Checks the Preset and Exposure tools and their library screens by reading single pixels of
 * CustomViewMain's final frame at a sky point and a person point. setUp starts TestSupport's
 * server, grants storage and camera, and clears both libraries' caches so each test loads the
 * catalogue afresh. The editor tests tap list items, mode buttons, alpha bars and reset and None
 * buttons, then compare pixels with the untouched photo. The library tests build the library from
 * the editor's own request, pick an item, hand the result back with receiveResult, and check the
 * applied mode, alpha and list length.
 */
package g3.camerag

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.widget.RadioButton
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import g3.camerag.EditorCoreSteps.openEditor
import g3.camerag.activity.LibraryExposureActivity
import g3.camerag.activity.LibraryPresetActivity
import g3.camerag.activity.MenuActivity
import g3.camerag.customView.CustomViewMain
import g3.camerag.customView.ItemPresetCustomView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Preset (J29) and its library (J39), Exposure (J30) and its library (J41): each opened in the editor as the
 * menu opens it, with the catalogue from the stand-in server; the effects are read from the editor's frames.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class PresetExposureTest {
    @Before
    fun setUp() {
        // The catalogue lists come from this server, so it must be running before any editor is
        // opened.
        TestSupport.startServer()
        TestSupport.grantStorageAndCamera()
        // Cached catalogues are dropped so that one test's downloads do not affect the next.
        LibraryPresetActivity.clearCache()
        LibraryExposureActivity.clearCache()
    }

    @Test
    fun presetBlendsItsImageOverThePhotoAndItsControlsChangeIt() {
        val editor = openEditor(function = MenuActivity.TypeFunctionHome.PRESET)
        val main = editor.findViewById<CustomViewMain>(R.id.customViewMain)
        // The photo's sky pixel is read before any preset exists, as the baseline for "changes"
        // and "None".
        val photo = skyPixel(main)
        waitForList(editor, R.id.recyclerViewListPreset)

        // The first tap on an item selects it; the default blend mode is checked to be SCREEN.
        tapItem(editor, R.id.recyclerViewListPreset, 0)
        assertTrue(TestSupport.idleUntil { main.getBitmapPreset() != null })
        val first = skyPixel(main)
        assertNotEquals("preset 1 changes the frame", photo, first)
        assertEquals(PorterDuff.Mode.SCREEN, main.modePreset)
        // The pixel may not change at once, so the check waits until item 2's image replaces item
        // 1's.
        tapItem(editor, R.id.recyclerViewListPreset, 1)
        assertTrue(TestSupport.idleUntil { skyPixel(main) != first })

        // Taken at item 2's defaults, which the default button must later reproduce exactly.
        val withScreen = skyPixel(main)
        // A second tap on the chosen item opens its adjust panel, and the wait makes sure the
        // alpha bar is on screen before it is moved.
        tapItem(editor, R.id.recyclerViewListPreset, 1)
        val alpha = editor.findViewById<SeekBar>(R.id.seekBarPresetAlpha)
        assertTrue(TestSupport.idleUntil { alpha.isShown })
        // At alpha 0 the pixel must equal the plain photo exactly, not merely come close.
        alpha.progress = 0
        assertEquals("alpha 0 leaves the photo", photo, skyPixel(main))
        // At 255 the pixel differs from the default-alpha reading, so alpha changes the blend.
        alpha.progress = 255
        assertNotEquals(withScreen, skyPixel(main))
        // tapButton waits for layout, so the mode switch is a real tap.
        tapButton(editor, R.id.btnPresetModeMultiply)
        assertEquals(PorterDuff.Mode.MULTIPLY, main.modePreset)
        assertNotEquals(withScreen, skyPixel(main))

        // The defaults are SCREEN and alpha 120, and the pixel must return exactly to the earlier
        // reading.
        tapButton(editor, R.id.btnSetDefaultValueOfItemPreset)
        assertEquals(PorterDuff.Mode.SCREEN, main.modePreset)
        assertEquals(120, editor.findViewById<SeekBar>(R.id.seekBarPresetAlpha).progress)
        assertEquals(withScreen, skyPixel(main))

        // The adjust panel is closed before None is tapped.
        TestSupport.tap(editor.findViewById(R.id.btnCloseAdjustPreset))
        tapButton(editor, R.id.btnNonePreset)
        assertEquals("None shows the photo again", photo, skyPixel(main))
    }

    @Test
    fun presetLibraryShowsItemsOverThePhotoAndThePickIsAppliedWithItsModeAndAlpha() {
        val editor = openEditor(function = MenuActivity.TypeFunctionHome.SHAKING)
        val main = editor.findViewById<CustomViewMain>(R.id.customViewMain)
        // The SHAKING tile opens no tool by itself; the bottom Preset button opens the preset
        // panel.
        tapButton(editor, R.id.btnPreset) // the editor's bottom button
        waitForList(editor, R.id.recyclerViewListPreset)
        val photo = skyPixel(main)

        tapButton(editor, R.id.btnLibraryPreset)
        // The started-for-result request is kept so that its intent can build the library and then
        // receive the result.
        val request = shadowOf(editor).nextStartedActivityForResult
        assertNotNull(request)
        // A photo that cannot be decoded: the library says so and closes.
        val notAPhoto = File(editor.cacheDir, "not_a_photo.jpg").apply { writeText("text") }
        val closed = Robolectric.buildActivity(LibraryPresetActivity::class.java,
            Intent(request.intent).putExtra("KEY_PATH_FILE", notAPhoto.path)).setup().get()
        // Idles for up to 1000 ms to let the library react before it is checked.
        TestSupport.idleUntil(1000)
        assertTrue(closed.isFinishing)
        assertEquals(closed.getString(R.string.download_fail), ShadowToast.getTextOfLatestToast())
        // The working library is built from the untouched request intent, not from the copy
        // carrying the bad path.
        val library = TestSupport.rotated(Robolectric.buildActivity(LibraryPresetActivity::class.java, request.intent).setup())
        val page = library.findViewById<ViewPager2>(R.id.viewPagerLibraryPreset)
        // The preset library's page grid also uses the recyclerViewPageExposure id; the wait ends
        // once two tiles are laid out.
        assertTrue(TestSupport.idleUntil { (page.getChildAt(0) as? RecyclerView)?.findViewById<RecyclerView>(R.id.recyclerViewPageExposure)?.childCount ?: 0 >= 2 })
        val grid = (page.getChildAt(0) as RecyclerView).findViewById<RecyclerView>(R.id.recyclerViewPageExposure)
        val preview = grid.getChildAt(1).findViewById<ItemPresetCustomView>(R.id.itemPresetCustomView)
        // The tile is only composed once its mask has loaded.
        assertTrue(TestSupport.idleUntil { preview.bitmapMask != null })
        val userPhoto = preview.bitmap!!
        // The pixel at half the width and a tenth of the height lies in the test photo's sky, so a
        // strong blue with little red shows that the user's photo is the base.
        val top = userPhoto.getPixel(userPhoto.width / 2, userPhoto.height / 10)
        assertTrue("the tile's base is the user's photo (its blue sky)", Color.blue(top) > 200 && Color.red(top) < 100)
        // The tile is drawn into a bitmap of its own size, and its centre is compared with the
        // centre of the photo.
        val tile = Bitmap.createBitmap(preview.width, preview.height, Bitmap.Config.ARGB_8888)
        preview.draw(Canvas(tile))
        // both are drawn centred in the tile
        assertNotEquals("the item is blended over it",
            userPhoto.getPixel(userPhoto.width / 2, userPhoto.height / 2), tile.getPixel(tile.width / 2, tile.height / 2))

        TestSupport.tap(grid.getChildAt(1).findViewById(R.id.rootViewItem))
        assertTrue(TestSupport.idleUntil { library.isFinishing })
        // The result is fed back to the editor with the original request intent.
        shadowOf(editor).receiveResult(request.intent, shadowOf(library).resultCode, shadowOf(library).resultIntent)
        // The pick from the library applies OVERLAY mode rather than the list's default SCREEN.
        assertTrue(TestSupport.idleUntil { main.isPreset && main.modePreset == PorterDuff.Mode.OVERLAY })
        // The expected alpha is 60 × 2.55 = 153 on the 0–255 scale of the alpha bar.
        assertEquals((60 * 2.55f).toInt(), main.alphaPreset)
        // The two catalogue items plus the picked one make three.
        assertEquals(3, editor.findViewById<RecyclerView>(R.id.recyclerViewListPreset).adapter!!.itemCount)
        assertNotEquals(photo, skyPixel(main))
    }

    @Test
    fun exposureBlendsASecondImageWithModesAlphaResetPersonAndNone() {
        val editor = openEditor(function = MenuActivity.TypeFunctionHome.EXPOSURE)
        val main = editor.findViewById<CustomViewMain>(R.id.customViewMain)
        // The exposure checks read the person point, at half the width and three quarters of the
        // height.
        val photo = personPixel(main)
        val photoSky = skyPixel(main)
        waitForList(editor, R.id.recyclerViewListExposure)

        tapItem(editor, R.id.recyclerViewListExposure, 0)
        assertTrue(TestSupport.idleUntil { main.getBitmapExposure() != null })
        val first = personPixel(main)
        assertNotEquals("exposure 1 changes the frame", photo, first)
        tapItem(editor, R.id.recyclerViewListExposure, 1)
        // The wait ends once item 2's exposure has replaced item 1's at the person point.
        assertTrue(TestSupport.idleUntil { personPixel(main) != first })
        val overlay = personPixel(main)

        // A second tap on the chosen item opens the exposure adjust panel.
        tapItem(editor, R.id.recyclerViewListExposure, 1)
        tapButton(editor, R.id.btnExposureModeDarken)
        assertEquals(PorterDuff.Mode.DARKEN, main.modeExposure)
        assertNotEquals(overlay, personPixel(main))
        // At alpha 0 the person pixel must equal the plain photo again, whatever the mode.
        editor.findViewById<SeekBar>(R.id.seekBarExposureAlpha).progress = 0
        assertEquals(photo, personPixel(main))

        // Reset restores OVERLAY and alpha 127, and the person pixel must match the reading taken
        // at those defaults.
        tapButton(editor, R.id.btnResetExposure)
        assertEquals(PorterDuff.Mode.OVERLAY, main.modeExposure)
        assertEquals(127, editor.findViewById<SeekBar>(R.id.seekBarExposureAlpha).progress)
        assertEquals(overlay, personPixel(main))

        // "before": the person (CutBodySDK) is drawn over the exposure, so the person keeps the photo's colour
        editor.findViewById<RadioButton>(R.id.beforeExposure).performClick()
        assertTrue(TestSupport.idleUntil { main.bitmapPeople != null })
        assertEquals(photo, personPixel(main))
        assertNotEquals(photoSky, skyPixel(main))
        // Choosing "after" puts the exposure back over the person.
        editor.findViewById<RadioButton>(R.id.afterExposure).performClick()
        assertEquals(overlay, personPixel(main))

        TestSupport.tap(editor.findViewById(R.id.btnCloseAdjustExposure))
        // None restores the plain photo at the person point.
        tapButton(editor, R.id.btnNoneExposure)
        assertEquals(photo, personPixel(main))
    }

    @Test
    fun exposureLibraryPickComesBackAndIsApplied_aMissingFileShowsDownloadFail() {
        val editor = openEditor(function = MenuActivity.TypeFunctionHome.SHAKING)
        val main = editor.findViewById<CustomViewMain>(R.id.customViewMain)
        // The SHAKING tile opens no tool by itself, so the bottom Exposure button opens the panel.
        tapButton(editor, R.id.btnExposure) // the editor's bottom button
        waitForList(editor, R.id.recyclerViewListExposure)
        val photo = personPixel(main)

        tapButton(editor, R.id.btnLibraryExposure)
        val request = shadowOf(editor).nextStartedActivityForResult
        // The controller is kept so that TestSupport.rotated can take it after the missing-file
        // check.
        val shown = Robolectric.buildActivity(LibraryExposureActivity::class.java, request.intent).setup()
        // Returns the first page's grid, or null while the pager has not laid it out.
        fun grid(library: LibraryExposureActivity): RecyclerView? = (library.findViewById<ViewPager2>(R.id.viewPagerExposure)
            .getChildAt(0) as? RecyclerView)?.findViewById(R.id.recyclerViewPageExposure)
        assertTrue(TestSupport.idleUntil { grid(shown.get())?.childCount ?: 0 >= 2 })

        // a catalogue entry whose file is missing on the server: the screen says so and stays open
        val model = shown.get().exposureModel!!
        // The model's folder is saved so it can be put back; any folder absent from the server
        // makes the download fail.
        val folder = model.rootFolder
        model.rootFolder = "Missing/"
        TestSupport.tap(grid(shown.get())!!.getChildAt(0).findViewById(R.id.rootViewItem))
        // The failure must show download_fail and leave the library open for another pick.
        assertTrue(TestSupport.idleUntil { ShadowToast.getTextOfLatestToast() == shown.get().getString(R.string.download_fail) })
        assertFalse(shown.get().isFinishing)
        model.rootFolder = folder

        // After TestSupport.rotated the grid is awaited again before tapping.
        val library = TestSupport.rotated(shown)
        assertTrue(TestSupport.idleUntil { grid(library)?.childCount ?: 0 >= 2 })
        TestSupport.tap(grid(library)!!.getChildAt(1).findViewById(R.id.rootViewItem))
        assertTrue(TestSupport.idleUntil { library.isFinishing })
        val result = shadowOf(library).resultIntent
        // The second item is picked, so the returned data must name that item's file.
        assertTrue(result.dataString!!.endsWith("Light/2.jpg"))
        shadowOf(editor).receiveResult(request.intent, shadowOf(library).resultCode, result)
        assertTrue(TestSupport.idleUntil { main.isExposure && main.getBitmapExposure() != null })
        // As with presets, the picked item is added to the two catalogue items.
        assertEquals(3, editor.findViewById<RecyclerView>(R.id.recyclerViewListExposure).adapter!!.itemCount)
        assertNotEquals(photo, personPixel(main))
    }

    // --- steps ---

    /** Waits until the catalogue has filled the list with its two items. */
    private fun waitForList(editor: Activity, listId: Int) {
        val list = editor.findViewById<RecyclerView>(listId)
        // Up to 20 s is allowed for the catalogue download, and the adapter must hold exactly two
        // items.
        assertTrue(TestSupport.idleUntil(20000) { list.childCount >= 2 })
        assertEquals(2, list.adapter!!.itemCount)
    }

    /** Taps item [position] of a list (a second tap on the chosen item opens its adjust panel). */
    private fun tapItem(editor: Activity, listId: Int, position: Int) {
        // The tap goes to the item's rootView child, which carries the click handling, not to the
        // holder's outer view.
        TestSupport.tap(TestSupport.itemAt(editor.findViewById(listId), position).itemView.findViewById(R.id.rootView))
    }

    /** Taps a button of a panel once it is laid out. */
    private fun tapButton(editor: Activity, id: Int) {
        val button = editor.findViewById<View>(id)
        // A tap on a view that is hidden or not yet measured would be lost, so the step waits for
        // both.
        assertTrue(TestSupport.idleUntil { button.isShown && button.width > 0 })
        TestSupport.tap(button)
    }

    /** A few render passes (the final frame trails the drawing by two), then one pixel of the frame. */
    private fun pixel(main: CustomViewMain, x: Float, y: Float): Int {
        // Three update passes let the final frame catch up with the current state, since it trails
        // the drawing by two.
        repeat(3) { main.update() }
        val frame = main.bitmapFinal!!
        // x and y are fractions of the frame size; for example, x = 0.1 on a 1000-pixel-wide frame
        // reads column 100.
        return frame.getPixel((frame.width * x).toInt(), (frame.height * y).toInt())
    }

    private fun skyPixel(main: CustomViewMain) = pixel(main, 0.1f, 0.1f)
    private fun personPixel(main: CustomViewMain) = pixel(main, 0.5f, 0.75f)
}
