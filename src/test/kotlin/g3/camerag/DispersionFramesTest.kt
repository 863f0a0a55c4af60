/*
 * Checks the Dispersion effect, its cut-out brush, the no-person popup, the Frames tool and the
 * frame library by driving the editor and reading rendered frames and controller state. The tests
 * share EditorSteps, declared at the end of this file and also used by AdjustMusicTest: shownList
 * waits for a tool's list, frame renders a snapshot, differs and piecesBesideThePerson compare
 * pixels, and swipe and drag feed synthetic touch sequences.
 */
package g3.camerag

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Environment
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import com.orhanobut.hawk.Hawk
import g3.camerag.EditorCoreSteps.openEditor
import g3.camerag.EditorSteps.differs
import g3.camerag.EditorSteps.drag
import g3.camerag.EditorSteps.frame
import g3.camerag.EditorSteps.piecesBesideThePerson
import g3.camerag.EditorSteps.shownList
import g3.camerag.EditorSteps.swipe
import g3.camerag.TestSupport.idleUntil
import g3.camerag.activity.LibraryFrameActivity
import g3.camerag.activity.MainEditorActivity
import g3.camerag.activity.MenuActivity.TypeFunctionHome
import g3.camerag.customView.CustomViewCutOut
import g3.camerag.customView.CustomViewMain
import g3.camerag.dispersion.ControllerDispersion
import g3.camerag.myObject.ManagerBitmap
import g3.camerag.popup.PopupNoBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream
import kotlin.math.abs

/** J32 Dispersion, J36 cut-out (in Dispersion), J37 PopupNoBody, J33 Frames, J42 Frame library. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class DispersionFramesTest {

    @Before
    fun setUp() {
        TestSupport.startServer()
        TestSupport.grantStorageAndCamera()
        // density is static on ControllerDispersion, so it is reset before each test; a density
        // drag in one test would otherwise carry into the next.
        ControllerDispersion.density = 50
        LibraryFrameActivity.clearCache()
    }

    @Test
    fun dispersionBreaksThePersonIntoTheChosenShapeAroundTheCentre() {
        val a = openEditor(TestSupport.makePhoto(), TypeFunctionHome.DISPERSION)
        val main = a.findViewById<CustomViewMain>(R.id.customViewMain)
        val dispersion = main.controllerDispersion
        val list = shownList(a, R.id.recyclerViewListDispersion, 2)
        assertEquals(0, piecesBesideThePerson(frame(main)))

        // shape 1 (circle): the person (found by CutBodySDK) is cut into circles that fly off
        TestSupport.tap(list.getChildAt(0).findViewById(R.id.rootView))
        assertTrue(idleUntil { dispersion.arrayListParticle.size > 20 })
        // Up to 30 frames are rendered; any one with more than 100 changed samples left of the
        // person passes.
        assertTrue("no pieces fly off", (1..30).any { piecesBesideThePerson(frame(main)) > 100 })  // random delays and sizes
        // The chosen piece has a fully opaque 20×20 source area (index i covers x = i % 20, y = i
        // / 20), so any transparency in its drawn bitmap comes from the shape: with the circle,
        // the corner point (1, 18) is outside and the centre (10, 10) inside.
        val piece = dispersion.arrayListParticle.first { p -> (0 until 400).all { Color.alpha(p.bitmap!!.getPixel(it % 20, it / 20)) == 255 } }
        assertEquals(0, Color.alpha(piece.bitmapDraw!!.getPixel(1, 18)))
        assertEquals(255, Color.alpha(piece.bitmapDraw!!.getPixel(10, 10)))
        // shape 2 (triangle)
        TestSupport.tap(list.getChildAt(1).findViewById(R.id.rootView))
        // The same piece is redrawn with the triangle, which does cover (1, 18).
        assertTrue(idleUntil { Color.alpha(piece.bitmapDraw!!.getPixel(1, 18)) == 255 })

        // the pieces fly away from the centre point (bottom right at first); dragged to the top left, they fly right
        val flying = dispersion.arrayListParticle.filter { it.isStartMove }
        // flying is a fixed list of the pieces moving now, so later checks follow the same pieces.
        // With the centre at the bottom right they all move left (speedX < 0); once the swipe puts
        // it at the top left, more than three quarters must move right, for example over 30 of 40.
        assertTrue(flying.isNotEmpty() && flying.all { it.speedX < 0 })
        swipe(a.findViewById(R.id.viewTouch), 650f, 400f, 50f, 20f)
        assertTrue(idleUntil { flying.count { it.speedX > 0 } > flying.size * 3 / 4 })

        // tapping the chosen shape again opens its adjustments: speed, size, density, in/out mode
        TestSupport.tap(list.getChildAt(1).findViewById(R.id.rootView))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.layoutAdjustDispersion).visibility)
        val seekBar = a.findViewById<SeekBar>(R.id.seekBarAdjustDispersion)
        val speedBefore = dispersion.arrayListParticle.sumOf { abs(it.speedX.toDouble()) }
        // A full drag sets the static speed to 20000, after which the summed horizontal speed of
        // the pieces must exceed twice its earlier total.
        drag(seekBar, 1f)
        assertEquals(20000, ControllerDispersion.speed)
        assertTrue(idleUntil { dispersion.arrayListParticle.sumOf { abs(it.speedX.toDouble()) } > speedBefore * 2 })

        TestSupport.tap(a.findViewById(R.id.btnAdjustSizeDispersion))
        drag(seekBar, 1f)
        assertTrue(idleUntil { dispersion.arrayListParticle.all { it.scale > 2f } })

        TestSupport.tap(a.findViewById(R.id.btnAdjustDensityDispersion))
        drag(seekBar, 0.1f)
        // Positions are copied into new PointF values so the snapshot holds even if
        // positionCurrent is changed in place. At low density only some pieces move in 5 updates:
        // with 100 pieces, between 1 and 20 must have moved.
        val positions = dispersion.arrayListParticle.map { android.graphics.PointF(it.positionCurrent.x, it.positionCurrent.y) }
        repeat(5) { main.update() }
        val moved = dispersion.arrayListParticle.indices.count { dispersion.arrayListParticle[it].positionCurrent != positions[it] }
        assertTrue("moved $moved of ${positions.size}", moved in 1..positions.size / 5)

        TestSupport.tap(a.findViewById(R.id.btnAdjustModeDispersion))
        // Switching the mode reverses the flow, so more than three quarters of the same pieces
        // must move left again.
        assertTrue(idleUntil { ControllerDispersion.mode == ControllerDispersion.OUT_IN && flying.count { it.speedX < 0 } > flying.size * 3 / 4 })
        val icon = a.findViewById<ImageView>(R.id.iconModeDispersion)                    // set by the worker's post
        assertTrue(idleUntil { icon.drawable?.let { shadowOf(it).createdFromResId } == R.drawable.ic_mode_in_dispersion })

        // None: no pieces any more
        TestSupport.tap(a.findViewById<View>(R.id.btnNoneDispersion))
        assertEquals(0, piecesBesideThePerson(frame(main)))
    }

    @Test
    fun cutOutBrushChangesThePersonMask() {
        val a = openEditor(TestSupport.makePhoto(), TypeFunctionHome.DISPERSION)
        val dispersion = a.findViewById<CustomViewMain>(R.id.customViewMain).controllerDispersion
        TestSupport.tap(shownList(a, R.id.recyclerViewListDispersion, 2).getChildAt(0).findViewById(R.id.rootView))
        // The count is kept to show later that a larger mask gives more pieces.
        assertTrue(idleUntil { dispersion.arrayListParticle.size > 20 })
        val piecesBefore = dispersion.arrayListParticle.size

        assertTrue(idleUntil { a.findViewById<View>(R.id.layoutToolCutout).visibility == View.VISIBLE })
        TestSupport.tap(a.findViewById(R.id.btnBrushCutout))
        val cut = a.findViewById<CustomViewCutOut>(R.id.customViewCutOut)
        assertTrue(idleUntil { cut.visibility == View.VISIBLE && cut.bitmapDraw != null })
        // A point is in the person mask when the bitmap returned by apply has alpha above 0 there.
        fun masked(x: Int, y: Int) = Color.alpha(cut.apply().getPixel(x, y)) > 0
        assertTrue(masked(360, 350))
        assertFalse(masked(100, 300))

        // At the default brush size a stroke along y = 300 reaches (100, 300) but not (100, 340),
        // 40 pixels below; the largest brush later reaches it.
        swipe(cut, 80f, 300f, 200f, 300f) // brush beside the person
        assertTrue(masked(100, 300))
        assertFalse(masked(100, 340))
        TestSupport.tap(a.findViewById(R.id.btnUndoCutout))
        assertFalse(masked(100, 300))
        TestSupport.tap(a.findViewById(R.id.btnRedoCutout))
        assertTrue(masked(100, 300))
        TestSupport.tap(a.findViewById(R.id.btnAdjustBrushEraserCutout))
        // With the eraser chosen, a vertical stroke through the person clears (360, 350); reset
        // then drops both the brush and eraser strokes.
        swipe(cut, 360f, 300f, 360f, 400f) // eraser across the person
        assertFalse(masked(360, 350))
        TestSupport.tap(a.findViewById(R.id.btnResetAdjustCutout))
        assertTrue(masked(360, 350))
        assertFalse(masked(100, 300))

        drag(a.findViewById(R.id.seekBarAdjustSizeCutout), 1f) // the biggest brush
        swipe(cut, 80f, 300f, 200f, 300f)
        assertTrue(masked(100, 340))
        // Apply hides the cut-out view; the controller's maskBitmap must then include the brushed
        // point, and there must be more pieces than before.
        TestSupport.tap(a.findViewById(R.id.btnApplyAdjustCutout))
        assertEquals(View.GONE, cut.visibility)
        assertTrue(Color.alpha(dispersion.maskBitmap!!.getPixel(100, 340)) > 0)
        assertTrue(dispersion.arrayListParticle.size > piecesBefore)
    }

    @Test
    fun photoWithoutPersonShowsPopupNoBody() {
        // A single-colour photo holds no person, so choosing a shape must open PopupNoBody, which
        // the manual-cut button closes.
        val a = openEditor(plainPhoto(), TypeFunctionHome.DISPERSION)
        TestSupport.tap(shownList(a, R.id.recyclerViewListDispersion, 2).getChildAt(0).findViewById(R.id.rootView))
        assertTrue(idleUntil { ShadowDialog.getLatestDialog() is PopupNoBody })
        val popup = ShadowDialog.getLatestDialog()
        assertTrue(popup.isShowing)
        TestSupport.tap(popup.findViewById(R.id.btnManualCuttingBody))
        assertFalse(popup.isShowing)
    }

    @Test
    fun framesDrawABorderAndTheLibraryPickIsUsed() {
        val a = openEditor(TestSupport.makePhoto(), TypeFunctionHome.SHAKING)
        val main = a.findViewById<CustomViewMain>(R.id.customViewMain)
        TestSupport.tap(a.findViewById(R.id.btnFrames))
        val list = shownList(a, R.id.recyclerViewListFrames, 3) // frame.json list_default
        val photo = frame(main)

        TestSupport.tap(list.getChildAt(0).findViewById(R.id.rootView)) // Basic/1
        assertTrue(idleUntil { main.controllerFrames.isDownloadDone })
        val basic = frame(main)
        // Basic/1 must change pixels at the top, left and corner edges while leaving the centre
        // (360, 240) as in the photo, that is a border.
        assertTrue(differs(basic, photo, 2, 2) && differs(basic, photo, 360, 3) && differs(basic, photo, 3, 240))
        assertFalse(differs(basic, photo, 360, 240))
        TestSupport.tap(list.getChildAt(2).findViewById(R.id.rootView)) // Wood/1
        assertTrue(idleUntil { main.controllerFrames.isDownloadDone && differs(frame(main), basic, 2, 2) })

        TestSupport.tap(a.findViewById(R.id.btnNoneFrames))
        assertFalse(differs(frame(main), photo, 2, 2))

        // the library: a frame picked there comes first in the list and is drawn
        TestSupport.tap(a.findViewById(R.id.btnLibraryFrames))
        val request = shadowOf(a).nextStartedActivityForResult
        val library = TestSupport.rotated(Robolectric.buildActivity(LibraryFrameActivity::class.java, request.intent).setup())
        assertTrue(idleUntil { pageOfLibrary(library)?.childCount ?: 0 > 1 })
        TestSupport.tap(pageOfLibrary(library)!!.getChildAt(1).findViewById(R.id.rootViewItem))
        assertTrue(library.isFinishing)
        // The second item returns its id, Basic/2, as the result data; once received, the editor's
        // list grows from 3 to 4 and the frame link points at that frame.
        assertEquals("Basic/2", shadowOf(library).resultIntent.dataString)
        shadowOf(a).receiveResult(request.intent, shadowOf(library).resultCode, shadowOf(library).resultIntent)
        assertTrue(idleUntil { list.adapter!!.itemCount == 4 && main.controllerFrames.isDownloadDone })
        assertTrue(main.controllerFrames.linkItemFrame.endsWith("Frame/Basic/Frame/2/"))
        assertTrue(idleUntil { differs(frame(main), photo, 2, 2) })
    }

    @Test
    fun frameLibraryWithoutAFetchedListClosesWithoutCrash() {
        // Hawk is initialised and emptied so no stored frame list exists; the library must then
        // finish itself on creation.
        Hawk.init(RuntimeEnvironment.getApplication()).build()
        Hawk.deleteAll()
        val library = Robolectric.buildActivity(LibraryFrameActivity::class.java).setup().get()
        assertTrue(library.isFinishing)
    }

    /**
     * Returns the recycler of the first fragment whose view has one, or null before any page
     * exists.
     */
    private fun pageOfLibrary(library: LibraryFrameActivity): RecyclerView? =
        library.supportFragmentManager.fragments.firstNotNullOfOrNull { it.view?.findViewById<RecyclerView>(R.id.recyclerViewPageFrame) }

    /** A photo with no person: one plain colour. */
    private fun plainPhoto(): String {
        // 1200×800 in one colour, saved as a JPEG at quality 92 in the public Pictures folder,
        // which is created if missing.
        val bitmap = Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).drawColor(Color.rgb(40, 140, 40))
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "plain.jpg")
        file.parentFile!!.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 92, it) }
        return file.absolutePath
    }
}

/** Steps of a user in the editor, and what its screen shows (shared with AdjustMusicTest). */
object EditorSteps {

    /** The tool's item list once [count] catalogue items are shown. */
    fun shownList(a: MainEditorActivity, id: Int, count: Int): RecyclerView {
        val list = a.findViewById<RecyclerView>(id)
        // At least two children must be laid out, because the tests tap getChildAt(0) and
        // getChildAt(1).
        assertTrue(idleUntil { list.adapter?.itemCount == count && list.childCount >= 2 })
        return list
    }

    /** A rendered frame (the pipeline hands a pass's drawing out two passes later). */
    fun frame(main: CustomViewMain): Bitmap {
        // The first three passes are thrown away; the fourth is copied into a new immutable
        // ARGB_8888 bitmap so later updates cannot change the snapshot.
        repeat(3) { main.update() }
        return main.update().copy(Bitmap.Config.ARGB_8888, false)
    }

    /** Pixels left of the person (x < 290) that differ clearly from the photo. */
    fun piecesBesideThePerson(frame: Bitmap): Int {
        var n = 0
        // Compares every second pixel with x below 290 against bitmapOriginForAdjust; a frame 480
        // high gives 145 × 240 samples.
        for (x in 0 until 290 step 2) for (y in 0 until frame.height step 2) if (differs(frame, ManagerBitmap.bitmapOriginForAdjust!!, x, y)) n++
        return n
    }

    fun differs(a: Bitmap, b: Bitmap, x: Int, y: Int): Boolean {
        val p = a.getPixel(x, y)
        val q = b.getPixel(x, y)
        // Alpha is ignored; the summed RGB distance must exceed 60, so (100, 100, 100) differs
        // from (120, 120, 121) at 61 but not from (120, 120, 120) at 60.
        return abs(Color.red(p) - Color.red(q)) + abs(Color.green(p) - Color.green(q)) + abs(Color.blue(p) - Color.blue(q)) > 60
    }

    /** A finger drawn over [view] from (x0, y0) to (x1, y1), in the view's own pixels. */
    fun swipe(view: View, x0: Float, y0: Float, x1: Float, y1: Float) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0))
        // Five moves step evenly from start to end, 10 ms apart, and the up event follows at 60
        // ms; from x 90 to 590 each move advances 100 pixels.
        for (i in 1..5) view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, y1, 0))
        idleUntil(100)
    }

    /** A finger sliding [seekBar] to [fraction] of its length and letting go. */
    fun drag(seekBar: SeekBar, fraction: Float) {
        // Without layout the width is 0 and every target would fall on the padding.
        assertTrue("not laid out", idleUntil { seekBar.width > 0 })
        // x is the target inside the track, past the padding; the finger starts half the bar's
        // width away on the far side. Width 1000, padding 50 each side, fraction 0.6: x = 50 + 0.6
        // × 900 = 590, start = 90; fraction 0 gives x = 50, start = 550.
        val x = seekBar.paddingLeft + fraction * (seekBar.width - seekBar.paddingLeft - seekBar.paddingRight)
        val start = if (fraction > 0.5f) x - seekBar.width / 2f else x + seekBar.width / 2f
        swipe(seekBar, start, seekBar.height / 2f, x, seekBar.height / 2f)
    }
}
