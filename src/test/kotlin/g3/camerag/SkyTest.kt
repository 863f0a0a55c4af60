/*
 * Exercises the editor's Sky tool end to end: downloading sky videos, cutting them into frames,
 * drawing them into the photo, the speed, blur, feather and alpha controls, the brush that edits
 * the sky mask, and the prompt shown when a photo has no sky. Each test opens the editor through
 * openEditor, which waits until the sky mask and the two-item sky list exist. applySky then taps
 * an item twice: once to download and extract it, once to show it. The results are read as pixels
 * of the rendered frame (pixel), of the brush mask (isPainted), or of the whole drawn window
 * (onScreen). Touch input is replayed as down, move and up events (drag, stroke), because the code
 * under test reacts to gestures.
 */
package g3.camerag

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import g3.camerag.activity.MainEditorActivity
import g3.camerag.activity.MenuActivity
import g3.camerag.customView.CustomViewCutOut
import g3.camerag.customView.CustomViewMain
import g3.camerag.popup.PopupNoSky
import g3.camerag.sky.ControllerSky
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream

/**
 * Sky replacement (J31), its cut-out brush (J36) and the no-sky prompt (J37), run in the editor opened as the
 * menu opens it; sky videos come from the stand-in server and are cut into frames by ffmpeg.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class SkyTest {
    /**
     * Runs before each test. The server supplies the sky downloads, and the permissions let the
     * editor read and write files.
     */
    @Before
    fun setUp() {
        TestSupport.startServer()
        TestSupport.grantStorageAndCamera()
    }

    @Test
    fun skyIsReplacedByTheDownloadedMovingFramesAndItsControlsChangeIt() {
        val editor = openEditor(TestSupport.makePhoto())
        val main = editor.findViewById<CustomViewMain>(R.id.customViewMain)
        val sky = main.controllerSky
        // Taken before any sky is applied; the last assertion of this test compares against it.
        val photo = pixel(main, 0.1f, 0.1f)
        applySky(editor, 1)

        assertFalse("a photo with sky gets no no-sky prompt", ShadowDialog.getLatestDialog() is PopupNoSky)
        val replaced = pixel(main, 0.1f, 0.1f)
        // The red channel must rise by more than 20 over the photo's own sky at the same spot.
        assertTrue("the sky takes the video's colour", Color.red(replaced) > Color.red(photo) + 20)
        // Ten frames, matching the 10.jpg that applySky waits for.
        assertEquals(10, sky.listPhoto.size)
        // Six render passes are collected into a set; more than one distinct indexFrame means the
        // sky animates.
        val shown = (1..6).map { main.update(); sky.indexFrame }.toSet()
        assertTrue("the frames move", shown.size > 1)

        tapItem(editor, 1) // the chosen item again opens its settings
        drag(editor.findViewById(R.id.seekBarSpeedSky), 0.5f)
        // The speed follows the bar's progress; at half the bar it must be above 1.
        assertEquals(editor.findViewById<SeekBar>(R.id.seekBarSpeedSky).progress, sky.speed)
        assertTrue(sky.speed > 1)

        // y = 0.24 is near the sky's lower edge, where blur and feather change pixels first; the
        // point at 0.1 is deeper in the sky.
        val nearHorizon = pixel(main, 0.1f, 0.24f)
        drag(editor.findViewById(R.id.seekBarBlurSky), 1f)
        assertTrue("blur softens the sky's edge", TestSupport.idleUntil { pixel(main, 0.1f, 0.24f) != nearHorizon })
        val blurred = pixel(main, 0.1f, 0.24f)
        drag(editor.findViewById(R.id.seekBarFeatherSky), 1f)
        // Compared with the blurred value rather than the original, so feather must change the
        // pixel again on top of blur.
        assertTrue("feather softens it its own way", TestSupport.idleUntil { pixel(main, 0.1f, 0.24f) != blurred })

        drag(editor.findViewById(R.id.seekBarAlphaSky), 1f)
        val opaqueOld = pixel(main, 0.1f, 0.1f)
        // Red falls back below the replaced value, toward the photo's own sky.
        assertTrue("alpha 100 brings back the old sky", Color.red(opaqueOld) < Color.red(replaced))

        tapButton(editor, R.id.btnSetDefaultValueOfItemSky)
        // Reset returns the alpha bar to ALPHA_SKY_DEFAULT and the speed to 1.
        assertEquals(ControllerSky.ALPHA_SKY_DEFAULT, editor.findViewById<SeekBar>(R.id.seekBarAlphaSky).progress)
        assertEquals(1, sky.speed)
        // With blur and feather reset, the near-horizon pixel must match its value before any
        // change exactly.
        assertTrue(TestSupport.idleUntil { pixel(main, 0.1f, 0.24f) == nearHorizon })
        assertTrue(Color.red(pixel(main, 0.1f, 0.1f)) > Color.red(opaqueOld))

        TestSupport.tap(editor.findViewById(R.id.btnCloseAdjustSky))
        tapButton(editor, R.id.btnNoneSky)
        // The colour after choosing None must equal the value taken before any sky was applied.
        assertEquals("None gives the photo's sky back", photo, pixel(main, 0.1f, 0.1f))
    }

    @Test
    fun cutOutBrushEditsTheSkyMaskAndApplyChangesTheSky() {
        val editor = openEditor(TestSupport.makePhoto())
        val main = editor.findViewById<CustomViewMain>(R.id.customViewMain)
        applySky(editor, 0)
        // A ground point, outside the detected sky; later the brush is used to add it to the sky.
        val groundBefore = pixel(main, 0.15f, 0.7f)

        tapButton(editor, R.id.btnBrushCutout)
        val cutOut = editor.findViewById<CustomViewCutOut>(R.id.customViewCutOut)
        assertTrue(TestSupport.idleUntil { cutOut.isShown && cutOut.width > 0 })
        assertTrue("the sky is painted", isPainted(cutOut, 0.5f, 0.1f))
        assertFalse(isPainted(cutOut, 0.15f, 0.7f))
        // Read from the drawn window rather than the mask, to check what is actually displayed
        // over the photo.
        val seen = onScreen(editor, cutOut, 0.5f, 0.1f)
        assertTrue("the user sees the sky painted red over the photo", Color.red(seen) > 120 && Color.blue(seen) > 60)
        val ground = onScreen(editor, cutOut, 0.15f, 0.7f)
        assertTrue("and the photo's ground unpainted", Color.red(ground) < 100 && Color.green(ground) > 100)

        drag(editor.findViewById(R.id.seekBarAdjustSizeCutout), 0.6f)
        assertEquals(editor.findViewById<SeekBar>(R.id.seekBarAdjustSizeCutout).progress, cutOut.sizeBrush)
        // A stroke at y = 0.7 from x = 0.1 to 0.2 passes over the 0.15 ground point.
        stroke(cutOut, 0.1f, 0.2f, 0.7f)
        assertTrue("the brush adds to the sky", isPainted(cutOut, 0.15f, 0.7f))
        tapButton(editor, R.id.btnUndoCutout)
        assertFalse(isPainted(cutOut, 0.15f, 0.7f))
        tapButton(editor, R.id.btnRedoCutout)
        assertTrue(isPainted(cutOut, 0.15f, 0.7f))

        tapButton(editor, R.id.btnAdjustBrushEraserCutout)
        stroke(cutOut, 0.8f, 0.9f, 0.1f)
        assertFalse("the eraser takes sky away", isPainted(cutOut, 0.85f, 0.1f))
        // Reset drops both edits: the erased sky at 0.85 comes back and the brushed ground at 0.15
        // is removed.
        tapButton(editor, R.id.btnResetAdjustCutout)
        assertTrue(isPainted(cutOut, 0.85f, 0.1f))
        assertFalse(isPainted(cutOut, 0.15f, 0.7f))

        // The ground is brushed again so that apply has an edit to commit.
        stroke(cutOut, 0.1f, 0.2f, 0.7f)
        tapButton(editor, R.id.btnApplyAdjustCutout)
        assertFalse(cutOut.isShown)
        assertTrue("the new sky now covers the brushed ground",
            TestSupport.idleUntil { pixel(main, 0.15f, 0.7f) != groundBefore })
        // 108 / 0.15 = 720 and 336 / 0.7 = 480, so this is the brushed ground point in a 720x480
        // maskSky. There the alpha is 0, the opposite of the cut-out mask, where painted sky reads
        // above 128.
        assertEquals(0, Color.alpha(main.controllerSky.maskSky!!.getPixel(108, 336)))
    }

    @Test
    fun photoWithoutSkyShowsPopupNoSkyWhichClosesOnItsButton() {
        // sky = false gives a photo with no sky, so applying an item must bring up PopupNoSky.
        applySky(openEditor(TestSupport.makePhoto(sky = false)), 0)
        val popup = ShadowDialog.getLatestDialog()
        assertTrue(popup is PopupNoSky)
        assertTrue(popup.isShowing)
        val button = popup.findViewById<View>(R.id.btnManualCuttingSky)
        // The button needs a nonzero width before a tap can reach it.
        assertTrue(TestSupport.idleUntil { button.width > 0 })
        TestSupport.tap(button)
        assertFalse(popup.isShowing)

        // two sky-blue spots far apart: their box is large, but under 5% of it is sky, so that is no sky either
        val spots = TestSupport.makePhoto(sky = false, name = "spots.jpg")
        // Decoded bitmaps may be immutable, so a mutable ARGB_8888 copy is made for drawing.
        val bitmap = BitmapFactory.decodeFile(spots).copy(Bitmap.Config.ARGB_8888, true)
        val blue = Paint().apply { color = Color.rgb(60, 120, 240) }
        // Two 40x40 squares give 3200 px of blue. Their bounding box, from (30, 30) to (1170,
        // 740), is 1140x710 = 809400 px, so the blue is about 0.4% of the box.
        Canvas(bitmap).apply { drawRect(30f, 30f, 70f, 70f, blue); drawRect(1130f, 700f, 1170f, 740f, blue) }
        // The file is overwritten in place, so openEditor loads the photo with the spots.
        FileOutputStream(spots).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 92, it) }
        applySky(openEditor(spots), 0)
        // The prompt must be a new PopupNoSky and not the one closed above.
        assertTrue(ShadowDialog.getLatestDialog() is PopupNoSky && ShadowDialog.getLatestDialog() !== popup)
    }

    // --- steps ---

    /** Opens the editor's Sky tool on [photo] the way the menu does, and waits for the sky mask (CutSkySDK). */
    private fun openEditor(photo: String): MainEditorActivity {
        val editor = EditorCoreSteps.openEditor(photo, MenuActivity.TypeFunctionHome.SKY)
        val main = editor.findViewById<CustomViewMain>(R.id.customViewMain)
        // The sky mask and sky bitmap both have to exist before the Sky tool can be used.
        assertTrue(TestSupport.idleUntil { main.controllerSky.maskSky != null && main.controllerSky.bitmapSky != null })
        val list = editor.findViewById<RecyclerView>(R.id.recyclerViewListSky)
        assertTrue(TestSupport.idleUntil(20000) { list.childCount >= 2 })
        // The list must have exactly 2 items, so positions 0 and 1 are the only ones the tests can
        // use.
        assertEquals(2, list.adapter!!.itemCount)
        return editor
    }

    /** First tap: download the item's video and cut it into frames; second tap: put it in the sky. */
    private fun applySky(editor: MainEditorActivity, position: Int) {
        // The frames of item n are extracted under Popular/(n + 1); position 0 uses folder 1.
        val frames = File(ConfigCameraG.getPathFolderUnZipSky() + "/Popular/" + (position + 1))
        tapItem(editor, position)
        val tile = editor.findViewById<RecyclerView>(R.id.recyclerViewListSky).layoutManager!!
        assertTrue("downloaded and extracted", TestSupport.idleUntil(20000) {
            // Complete only when the last frame, 10.jpg, exists and both the download icon and the
            // downloading indicator of that tile are gone.
            File(frames, "10.jpg").exists() && tile.findViewByPosition(position)!!.findViewById<View>(R.id.layoutIconDownload).visibility == View.GONE
                    && tile.findViewByPosition(position)!!.findViewById<View>(R.id.viewIsDownloading).visibility == View.GONE
        })
        // The second tap, on the item that is now downloaded, puts it into the sky.
        tapItem(editor, position)
        val sky = editor.findViewById<CustomViewMain>(R.id.customViewMain).controllerSky
        // isDraw and isReadySave must both be true before the test reads pixels.
        assertTrue(TestSupport.idleUntil { sky.isDraw && sky.isReadySave })
    }

    private fun tapItem(editor: Activity, position: Int) {
        // The tap goes to the holder's rootView, the view that handles clicks for the item.
        TestSupport.tap(TestSupport.itemAt(editor.findViewById(R.id.recyclerViewListSky), position).itemView.findViewById(R.id.rootView))
    }

    private fun tapButton(editor: Activity, id: Int) {
        val button = editor.findViewById<View>(id)
        // Waits until the button is visible and laid out; a tap on a view of width 0 would not
        // register.
        assertTrue(TestSupport.idleUntil { button.isShown && button.width > 0 })
        TestSupport.tap(button)
    }

    /** A finger on the seek bar at [fraction] of its length, lifted there. */
    private fun drag(bar: SeekBar, fraction: Float) {
        assertTrue(TestSupport.idleUntil { bar.isShown && bar.width > 0 })
        // The point lies within the track, between the paddings. For example, a width of 1000 with
        // 50 px padding on each side at 0.5 gives 50 + 900 * 0.5 = 500.
        val x = bar.paddingLeft + (bar.width - bar.paddingLeft - bar.paddingRight) * fraction
        val y = bar.height / 2f
        // Down, move and up all use the same point, with event times 0, 20 and 40, so the thumb
        // ends at that fraction.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x, y, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, x, y, 0))
        TestSupport.idleUntil(200)
    }

    /** A brush stroke on the cut-out view from ([x1], [y]) to ([x2], [y]), in fractions of its size. */
    private fun stroke(view: View, x1: Float, x2: Float, y: Float) {
        val w = view.width
        val h = view.height
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w * x1, h * y, 0))
        // A single move at the midpoint between the two ends gives the brush a path instead of two
        // separate dabs.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, w * (x1 + x2) / 2, h * y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, w * x2, h * y, 0))
        TestSupport.idleUntil(100)
    }

    /** The colour the screen shows at that point of [view] (fractions of its size). */
    private fun onScreen(editor: Activity, view: View, x: Float, y: Float): Int {
        val root = editor.window.decorView
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        // The whole window is drawn into a bitmap, so overlays above the view are included in the
        // colour read.
        root.draw(Canvas(shot))
        val at = IntArray(2)
        view.getLocationInWindow(at)
        // The offset is scaled by scaleX and scaleY, so a fraction still lands on the same point
        // of a view drawn at a scale.
        return shot.getPixel(at[0] + (view.width * view.scaleX * x).toInt(), at[1] + (view.height * view.scaleY * y).toInt())
    }

    /** Whether the cut-out's current mask (what apply would hand back) covers that point. */
    private fun isPainted(cutOut: CustomViewCutOut, x: Float, y: Float): Boolean {
        // The mask is fetched again on every check, so it reflects the latest strokes, undo and
        // redo.
        val mask = cutOut.apply()
        // Alpha above 128, that is more than half opaque, counts as painted.
        return Color.alpha(mask.getPixel((mask.width * x).toInt(), (mask.height * y).toInt())) > 128
    }

    /** A few render passes (the final frame trails the drawing by two), then one pixel of the frame. */
    private fun pixel(main: CustomViewMain, x: Float, y: Float): Int {
        repeat(3) { main.update() }
        // bitmapFinal is assumed to exist once update has run.
        val frame = main.bitmapFinal!!
        return frame.getPixel((frame.width * x).toInt(), (frame.height * y).toInt())
    }
}
