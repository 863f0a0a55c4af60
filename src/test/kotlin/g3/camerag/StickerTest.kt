/*
 * Checks stickers in the photo editor end to end. It covers catalogue download and placing,
 * selection, opacity and speed, animations, layering, show/hide, dragging, flipping, zooming,
 * rotating, deleting, and picks from the sticker library. Before each test the library cache is
 * cleared, the editor is opened on stickers, and the add list must show two catalogue rows. Canvas
 * checks render through frame() and compare pixels against an earlier frame or the GREEN and BLUE
 * frame colours, or count changed pixels with stickerArea. Touches go to the CustomViewTouch view
 * at positions read from the tools' icon points.
 */
package g3.camerag

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import g3.camerag.activity.LibraryStickerActivity
import g3.camerag.activity.MainEditorActivity
import g3.camerag.activity.MenuActivity
import g3.camerag.apdapter.BaseAdapter
import g3.camerag.customView.CustomViewMain
import g3.camerag.customView.CustomViewTouch
import g3.camerag.sticker.ItemSticker
import g3.camerag.sticker.animsticker.AnimStickerFadeOut
import g3.camerag.sticker.animsticker.AnimStickerSlideLeftToRight
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Stickers in the editor (J23 catalogue, J24 editing, J25/J38 library), run from the editor opened
 * as MenuActivity does it (sticker tile) on a photo a user picked, with the catalogue server.
 * The catalogue's first sticker (Animal 1) has two frames: the left half green (frame 0) or blue
 * (frame 1), the right half transparent.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StickerTest {
    /**
     * Both fields are set in openEditorOnStickers before each test; main is the canvas view whose
     * controllerSticker holds the placed stickers and the tool icon positions.
     */
    private lateinit var editor: MainEditorActivity
    private lateinit var main: CustomViewMain

    @Before
    fun openEditorOnStickers() {
        // Cleared first so a library activity opened in a test starts without data left by an
        // earlier test.
        LibraryStickerActivity.clearCache()
        editor = EditorCoreSteps.openEditor(function = MenuActivity.TypeFunctionHome.STICKER)
        main = editor.findViewById(R.id.customViewMain)
        // Waits, up to a limit of 20000, for the catalogue to fill the add list with two rows; the
        // tests below index rows 0 and 1.
        assertTrue(TestSupport.idleUntil(20000) { addList().childCount == 2 })
    }

    /**
     * Each of the two catalogue rows takes two taps: the first downloads and unzips frames 0.png
     * and 1.png into Animal/<n> without placing anything, and the second places the sticker. After
     * both, the test checks the drawing and the opacity of the first sticker. It also checks that
     * deleting the top sticker still leaves the other one selectable at the same centre.
     */
    @Test
    fun catalogueStickerIsDownloadedUnzippedAndAddedOnTheSecondTap() {
        // The photo before any sticker, kept to show that the placed stickers change the frame.
        val photo = frame()
        for (i in 0..1) {
            // Placing a sticker hides the add panel (asserted after the loop), so the second pass
            // reopens it.
            if (i == 1) TestSupport.tap(editor.findViewById(R.id.btnAddSticker))
            assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.layoutAddSticker).visibility)
            val cell = addList().getChildAt(i)
            assertEquals("An${i + 1}", cell.findViewById<TextView>(R.id.txtTitle).text.toString())
            assertEquals(View.VISIBLE, cell.findViewById<View>(R.id.layoutIconDownload).visibility)
            TestSupport.tap(cell.findViewById(R.id.rootView))
            val folder = File(ConfigCameraG.pathFolderUnZipSticker, "Animal/${i + 1}")
            // The download is finished when both the download icon and the progress view are gone.
            assertTrue(TestSupport.idleUntil { cell.findViewById<View>(R.id.layoutIconDownload).visibility == View.GONE &&
                cell.findViewById<View>(R.id.viewIsDownloading).visibility == View.GONE })
            assertEquals(listOf("0.png", "1.png"), folder.list()!!.sorted())
            // The count is still i here, because the first tap only downloads.
            assertEquals(i, stickers().size)
            TestSupport.tap(cell.findViewById(R.id.rootView))
            // For i = 0 this waits for one initialised sticker, and for i = 1 for two.
            assertTrue(TestSupport.idleUntil { stickers().size == i + 1 && stickers()[i].isInit() })
        }
        // Both stickers lie centred on the photo; the second (Animal 2) is drawn over the first.
        val sticker = stickers()[1]
        // A point 10 pixels right and down from the top sticker's pointF; its colour must differ
        // from the bare photo at the same spot.
        val x = (sticker.pointF.x + 10).toInt()
        val y = (sticker.pointF.y + 10).toInt()
        assertNotEquals(photo.getPixel(x, y), frame().getPixel(x, y))
        assertEquals(View.GONE, editor.findViewById<View>(R.id.layoutAddSticker).visibility)
        // The list of placed stickers picks the one the adjust panel changes.
        val placed = editor.findViewById<RecyclerView>(R.id.recyclerViewListSticker)
        assertTrue(TestSupport.idleUntil { placed.childCount == 2 })
        // The first tap on row 0 selects the first sticker and the second opens the adjust panel.
        // The alpha result [50, 255] shows that the seek bar changed only that sticker.
        TestSupport.tap(placed.getChildAt(0).findViewById(R.id.rootView))
        TestSupport.tap(placed.getChildAt(0).findViewById(R.id.rootView))
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.layoutAdjustSticker).visibility)
        editor.findViewById<SeekBar>(R.id.seekBarAlphaSticker).progress = 50
        assertEquals(listOf(50, 255), stickers().map { it.alpha })

        // Flip the top sticker, then delete it: a touch on the one left still selects it.
        val touch = editor.findViewById<CustomViewTouch>(R.id.viewTouch)
        // Taken from the top sticker before it is deleted; the remaining sticker is centred at the
        // same point, so the later touch lands on it.
        val centre = sticker.pointRotate
        touch(touch, MotionEvent.ACTION_DOWN, centre.x, centre.y)
        touch(touch, MotionEvent.ACTION_UP, centre.x, centre.y)
        // Renders once between the selection and the icon taps, as the other tests also do before
        // each icon or handle touch.
        frame()
        tapIcon(touch, main.controllerSticker.toolsSticker.pointBtnFlip)
        tapIcon(touch, main.controllerSticker.toolsSticker.pointBtnDelete)
        assertEquals(1, stickers().size)
        touch(touch, MotionEvent.ACTION_DOWN, centre.x, centre.y)
        touch(touch, MotionEvent.ACTION_UP, centre.x, centre.y)
        // isShowTools being true shows the tap selected the remaining sticker and brought its
        // icons back.
        assertTrue(main.controllerSticker.toolsSticker.isShowTools)
    }

    /**
     * One catalogue sticker goes through each canvas operation in turn, each checked on rendered
     * pixels. The steps are animation frames, layer order against the red body in the photo,
     * show/hide, speed and opacity, enter animations, drag, flip, zoom with rotation, and delete.
     */
    @Test
    fun stickerIsMovedFlippedZoomedAnimatedLayeredHiddenAndDeletedOnTheCanvas() {
        val photo = frame()
        val item = addCatalogueSticker()
        // left and right sample 60 pixels either side of the sticker's centre and 100 pixels above
        // it. Before any flip they fall in the coloured half and the transparent half
        // respectively.
        val left = { f: Bitmap -> f.getPixel((item.pointRotate.x - 60).toInt(), (item.pointRotate.y - 100).toInt()) }
        val right = { f: Bitmap -> f.getPixel((item.pointRotate.x + 60).toInt(), (item.pointRotate.y - 100).toInt()) }
        // Animated: the left half shows the two frames in turn, the right half lets the photo through.
        frame()
        // Twelve successive updates at the default speed must show both GREEN and BLUE at the left
        // sample.
        val seen = (1..12).map { left(main.update()) }.toSet()
        assertEquals(setOf(GREEN, BLUE), seen)
        assertEquals(photo.getPixel(420, 140), right(frame()))

        // Layer: behind the person, the person (red body at 340,300) covers the sticker; in front, the sticker does.
        editor.findViewById<RadioButton>(R.id.beforeSticker).performClick()
        assertFalse(item.isLayerFront)
        // The red-body check goes through idleUntil, so a change of layer may take more than one
        // render to appear; back in front, a single frame is checked.
        assertTrue(TestSupport.idleUntil { isRed(frame().getPixel(340, 300)) })
        editor.findViewById<RadioButton>(R.id.afterSticker).performClick()
        assertTrue(item.isLayerFront)
        assertFalse(isRed(frame().getPixel(340, 300)))

        // Show/hide: the button toggles drawing of all stickers.
        TestSupport.tap(editor.findViewById(R.id.btnShowHideSticker))
        // While stickers are hidden, (300, 140) matches the bare photo; the second tap brings back
        // a GREEN or BLUE pixel at the left sample.
        assertEquals(photo.getPixel(300, 140), frame().getPixel(300, 140))
        TestSupport.tap(editor.findViewById(R.id.btnShowHideSticker))
        assertTrue(left(frame()) in setOf(GREEN, BLUE))

        // Adjust panel (tap the selected sticker in the list): speed and opacity.
        TestSupport.tap(editor.findViewById<RecyclerView>(R.id.recyclerViewListSticker).getChildAt(0).findViewById(R.id.rootView))
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.layoutAdjustSticker).visibility)
        // Progress 2 on the speed seek bar is read back as item.speed 2.
        editor.findViewById<SeekBar>(R.id.seekBarSpeedSticker).progress = 2
        assertEquals(2, item.speed)
        // Two frames stepped by two: frame 0 every time.
        frame()
        assertEquals(setOf(GREEN), (1..12).map { left(main.update()) }.toSet())
        editor.findViewById<SeekBar>(R.id.seekBarAlphaSticker).progress = 100
        assertEquals(100, item.alpha)
        // At alpha 100 of 255 the left sample is a blend. It equals neither pure frame colour nor
        // the photo pixel at (300, 140).
        val blended = left(frame())
        assertTrue(blended != GREEN && blended != BLUE && blended != photo.getPixel(300, 140))
        // Opacity is set back to full, so later checks can compare against the exact GREEN and
        // BLUE values.
        editor.findViewById<SeekBar>(R.id.seekBarAlphaSticker).progress = 255

        // Animations: fade in, slide left to right, then None.
        val anims = editor.findViewById<RecyclerView>(R.id.recyclerViewListAnimSticker)
        anims.getChildAt(0).findViewById<View>(R.id.rootView).performClick()
        assertTrue(item.animStickerObjectFX is AnimStickerFadeOut)
        // Twenty updates of this animation. The blue channel at the left sample must fall by more
        // than 80 from the first value to the last, and the list of values is the failure message.
        val fading = (1..20).map { Color.blue(left(main.update())) }
        assertTrue(fading.toString(), fading.first() - fading.last() > 80)
        anims.getChildAt(1).findViewById<View>(R.id.rootView).performClick()
        assertTrue(item.animStickerObjectFX is AnimStickerSlideLeftToRight)
        val sliding = (1..20).map { left(main.update()) }.toSet()
        // While sliding, the left sample takes more than one distinct value over twenty updates.
        assertTrue(sliding.size > 1)
        TestSupport.tap(editor.findViewById(R.id.btnNoneAnimSticker))
        // The None button leaves the sticker with no animation object at all.
        assertNull(item.animStickerObjectFX)

        // Drag on the canvas moves it by the finger's travel.
        val touch = editor.findViewById<CustomViewTouch>(R.id.viewTouch)
        frame()
        val start = android.graphics.PointF(item.pointF.x, item.pointF.y)
        // Down at the centre, a move, then up at (+100, +40). The sticker ends 100 right and 40
        // down of where it started, within half a pixel, so the up position sets the final offset.
        touch(touch, MotionEvent.ACTION_DOWN, item.pointRotate.x, item.pointRotate.y)
        touch(touch, MotionEvent.ACTION_MOVE, item.pointRotate.x + 50, item.pointRotate.y + 20)
        touch(touch, MotionEvent.ACTION_UP, item.pointRotate.x + 100, item.pointRotate.y + 40)
        assertEquals(start.x + 100, item.pointF.x, 0.5f)
        assertEquals(start.y + 40, item.pointF.y, 0.5f)
        val moved = frame()
        assertTrue(left(moved) in setOf(GREEN, BLUE))
        // A point 60 pixels right of the old pointF on row 140 matches the bare photo after the
        // move.
        assertEquals(photo.getPixel((start.x + 60).toInt(), 140), moved.getPixel((start.x + 60).toInt(), 140))

        // Flip icon: the coloured half changes sides.
        tapIcon(touch, main.controllerSticker.toolsSticker.pointBtnFlip)
        val flipped = frame()
        // After the flip the coloured half is under the right sample, and the left sample shows
        // the photo.
        assertTrue(right(flipped) in setOf(GREEN, BLUE))
        assertEquals(photo.getPixel((item.pointRotate.x - 60).toInt(), (item.pointRotate.y - 100).toInt()), left(flipped))

        // Zoom/rotate handle: drag the corner 1.5 times as far out and 30 degrees round.
        val area = stickerArea(flipped, photo)
        // Icon points are top-left corners; adding ICON / 2 reaches the handle's middle.
        val handle = main.controllerSticker.toolsSticker.pointBtnRotate
        val cx = item.pointRotate.x
        val cy = item.pointRotate.y
        val hx = handle.x + ICON / 2
        val hy = handle.y + ICON / 2
        touch(touch, MotionEvent.ACTION_DOWN, hx, hy)
        // A two-pixel move is sent before the real drag.
        touch(touch, MotionEvent.ACTION_MOVE, hx + 2, hy + 2)
        val a = Math.toRadians(30.0)
        // The handle's offset from the centre is scaled by 1.5 and then rotated 30 degrees with
        // the usual rotation matrix. For example, an offset of (100, 100) becomes (150, 150). That
        // turns into (150·0.866 − 150·0.5, 150·0.5 + 150·0.866) = (54.9, 204.9), about 212 pixels
        // from the centre against 141 before.
        val dx = (hx - cx) * 1.5f
        val dy = (hy - cy) * 1.5f
        touch(touch, MotionEvent.ACTION_MOVE, cx + (dx * Math.cos(a) - dy * Math.sin(a)).toFloat(), cy + (dx * Math.sin(a) + dy * Math.cos(a)).toFloat())
        touch(touch, MotionEvent.ACTION_UP, cx + (dx * Math.cos(a) - dy * Math.sin(a)).toFloat(), cy + (dx * Math.sin(a) + dy * Math.cos(a)).toFloat())
        // Scale is checked above 1.3 rather than exactly 1.5, and the rotation to within 3 degrees
        // of 30.
        assertTrue("scale ${item.scale}", item.scale > 1.3f)
        assertEquals(30f, item.rotate, 3f)
        // The sampled area must grow more than 1.5 times; a 1.5 scale alone gives about 2.25 times
        // the area when nothing is clipped.
        assertTrue(stickerArea(frame(), photo) > area * 1.5)

        // Delete icon: the sticker is gone from the frames and the add panel comes back.
        tapIcon(touch, main.controllerSticker.toolsSticker.pointBtnDelete)
        // Deleting the only sticker empties the list, leaves no sampled pixel different from the
        // photo, and shows the add panel again.
        assertEquals(0, stickers().size)
        assertTrue(stickerArea(frame(), photo) == 0)
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.layoutAddSticker).visibility)
    }

    /**
     * Picks one sticker from each of the library's two pages: Love cell 0, then Star cell 1. Each
     * pick goes through startActivityForResult, and the library finishes with RESULT_OK and a
     * KEY_LINK extra. The result is handed back to the editor, which places a sticker with the
     * matching title. Back from a third library run returns RESULT_CANCELED and leaves two
     * stickers.
     */
    @Test
    fun libraryStickerPickedOnTwoPagesComesBackAndIsAdded() {
        // Holds the previous frame, so each new sticker is measured against the canvas just before
        // it was added.
        var before = frame()
        for ((page, cell) in listOf(0 to 0, 1 to 1)) {
            if (page == 1) TestSupport.tap(editor.findViewById(R.id.btnAddSticker))
            TestSupport.tap(editor.findViewById(R.id.btnLibrarySticker))
            // The editor's request is read from its shadow, and the library is built from that
            // same intent so it receives the editor's extras.
            val request = shadowOf(editor).nextStartedActivityForResult
            assertEquals(LibraryStickerActivity::class.java.name, request.intent.component!!.className)
            val library = TestSupport.rotated(Robolectric.buildActivity(LibraryStickerActivity::class.java, request.intent).setup())
            val titles = library.findViewById<RecyclerView>(R.id.recyclerViewTitleLibrarySticker)
            val pager = library.findViewById<ViewPager2>(R.id.viewPagerSticker)
            assertTrue(TestSupport.idleUntil { titles.childCount == 2 })
            assertEquals(listOf("Love", "Star"), (0..1).map { titles.getChildAt(it).findViewById<TextView>(R.id.txtTitle).text.toString() })
            // Clicking a title moves the pager. A page's grid exists only once the pager has made
            // its fragment, so grid() may return null and is polled.
            titles.getChildAt(page).findViewById<View>(R.id.rootView).performClick()
            assertTrue(TestSupport.idleUntil { pager.currentItem == page && grid(library, page)?.childCount == 2 })
            TestSupport.tap(grid(library, page)!!.getChildAt(cell).findViewById(R.id.rootViewItem))
            assertTrue(TestSupport.idleUntil { library.isFinishing })
            val result = shadowOf(library)
            assertEquals(Activity.RESULT_OK, result.resultCode)
            val link = result.resultIntent.getStringExtra("KEY_LINK")!!
            assertTrue(link, link.endsWith(listOf("Love/1.gif", "Star/2.gif")[page]))
            // Delivers the library's result to the editor as the answer to the request read above.
            shadowOf(editor).receiveResult(request.intent, result.resultCode, result.resultIntent)
            assertTrue(TestSupport.idleUntil { stickers().size == page + 1 && stickers()[page].isInit() })
            assertEquals(listOf("Lo1", "St2")[page], stickers()[page].titleShow)
            val after = frame()
            // More than 1000 sampled pixels, which is roughly 4000 real ones, must change between
            // the frames before and after this sticker.
            assertTrue(stickerArea(after, before) > 1000)
            before = after
        }
        // Back leaves the library without a result and adds nothing.
        TestSupport.tap(editor.findViewById(R.id.btnAddSticker))
        TestSupport.tap(editor.findViewById(R.id.btnLibrarySticker))
        val request = shadowOf(editor).nextStartedActivityForResult
        val library = Robolectric.buildActivity(LibraryStickerActivity::class.java, request.intent).setup().get()
        TestSupport.tap(library.findViewById(R.id.btnBackLibrarySticker))
        assertTrue(library.isFinishing)
        // RESULT_CANCELED comes back and nothing is placed, so the count stays at 2.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(library).resultCode)
        assertEquals(2, stickers().size)
    }

    /**
     * Tests the limits of the zoom handle and deselection. Dragging far out caps the scale,
     * dragging toward the centre floors it at the tool icon size, and a tap on empty canvas hides
     * the tools.
     */
    @Test
    fun zoomHandleKeepsTheStickerBetweenIconAndCanvasSizeAndAnEmptyTapDeselects() {
        val photo = frame()
        val item = addCatalogueSticker()
        val touch = editor.findViewById<CustomViewTouch>(R.id.viewTouch)
        // The sticker bitmap's size, used to turn the canvas and icon sizes into scale limits.
        val w = item.bitmapAnim!!.width.toFloat()
        val h = item.bitmapAnim!!.height.toFloat()
        // Far out: no bigger than the canvas over the sticker, plus one.
        frame()
        dragHandle(touch, item, 10f)
        // The cap is the smaller of 720 / w + 1 and 480 / h + 1; for example, a 240 × 240 bitmap
        // gives min(4, 3) = 3.
        assertEquals(minOf(720 / w + 1, 480 / h + 1), item.scale, 0.001f)
        // Into the centre (each drag takes off at most 1, as the scale changes additively): no smaller than a tool icon.
        repeat(3) {
            // Three drags toward the centre, each after a render, because each drag takes off at
            // most 1 and the scale starts at the cap.
            frame()
            dragHandle(touch, item, 0.01f)
        }
        // The floor is the icon width over the bitmap width; with w = 240 and an icon width of 60
        // it would be 0.25.
        assertEquals(main.controllerSticker.toolsSticker.widthIcon / w, item.scale, 0.001f)
        val small = frame()
        // At that size the sticker changes between 1 and 3000 sampled pixels.
        assertTrue(stickerArea(small, photo) in 1..3000)

        // A tap where no sticker is hides the tools (icons and frame) and closes the adjust panel.
        touch(touch, MotionEvent.ACTION_DOWN, 20f, 460f)
        // (20, 460) is taken as empty canvas. After the tap the tools and the adjust panel are
        // gone, and fewer sampled pixels differ from the photo than while the tools were drawn.
        touch(touch, MotionEvent.ACTION_UP, 20f, 460f)
        assertFalse(main.controllerSticker.toolsSticker.isShowTools)
        assertEquals(View.GONE, editor.findViewById<View>(R.id.layoutAdjustSticker).visibility)
        assertTrue(stickerArea(frame(), photo) < stickerArea(small, photo))
    }

    private fun addList() = editor.findViewById<RecyclerView>(R.id.recyclerViewListAddSticker)

    /**
     * The controller's live list; callers read it again after each action rather than keeping a
     * copy.
     */
    private fun stickers() = main.controllerSticker.listItemSticker

    /**
     * The page's grid, found through the fragment tagged f plus the page index; it is null until
     * that page's fragment and view exist.
     */
    private fun grid(library: LibraryStickerActivity, page: Int): RecyclerView? =
        library.supportFragmentManager.findFragmentByTag("f$page")?.view?.findViewById(R.id.recyclerViewPageSticker)

    /** Downloads the first catalogue sticker (first tap) and adds it (second tap). */
    private fun addCatalogueSticker(): ItemSticker {
        // The row's rootView is tapped twice: the first tap downloads and the second adds.
        val cell = addList().getChildAt(0).findViewById<FrameLayout>(R.id.rootView)
        TestSupport.tap(cell)
        // The download counts as done once frame 1.png exists in Animal/1 and the progress view is
        // hidden.
        assertTrue(TestSupport.idleUntil { File(ConfigCameraG.pathFolderUnZipSticker, "Animal/1/1.png").isFile &&
            addList().getChildAt(0).findViewById<View>(R.id.viewIsDownloading).visibility == View.GONE })
        TestSupport.tap(cell)
        val placed = editor.findViewById<RecyclerView>(R.id.recyclerViewListSticker)
        // Also waits for the placed list to mark row 0 selected, so callers start with this
        // sticker selected before using the list or the tool icons.
        assertTrue(TestSupport.idleUntil { stickers().size == 1 && stickers()[0].isInit() && (placed.adapter as BaseAdapter).indexSelected1 == 0 })
        return stickers()[0]
    }

    /** The frame CustomViewMain renders after two more passes (the final bitmap lags one pass). */
    private fun frame(): Bitmap {
        main.update()
        main.update()
        // The copy is a separate immutable bitmap, so later renders never change a frame a test is
        // holding.
        return main.update().copy(Bitmap.Config.ARGB_8888, false)
    }

    /** Number of pixels (every second row and column) in which [f] differs from [photo]. */
    private fun stickerArea(f: Bitmap, photo: Bitmap): Int {
        var n = 0
        // Compares only even coordinates, about a quarter of the pixels. Both bitmaps must be the
        // same size, or getPixel on [photo] throws when [f] is larger.
        for (y in 0 until f.height step 2) for (x in 0 until f.width step 2) if (f.getPixel(x, y) != photo.getPixel(x, y)) n++
        return n
    }

    /** Drags the zoom/rotate handle straight out from the sticker's centre to [factor] times its distance. */
    private fun dragHandle(touch: View, item: ItemSticker, factor: Float) {
        val handle = main.controllerSticker.toolsSticker.pointBtnRotate
        val hx = handle.x + ICON / 2
        val hy = handle.y + ICON / 2
        val cx = item.pointRotate.x
        val cy = item.pointRotate.y
        touch(touch, MotionEvent.ACTION_DOWN, hx, hy)
        // A one-pixel move comes before the real drag, as in the rotate test.
        touch(touch, MotionEvent.ACTION_MOVE, hx + 1, hy + 1)
        // The target lies on the line from the centre through the handle, so the angle stays and
        // only the distance changes. Factor 10 goes far past any cap, and 0.01 lands almost on the
        // centre.
        touch(touch, MotionEvent.ACTION_MOVE, cx + (hx - cx) * factor, cy + (hy - cy) * factor)
        touch(touch, MotionEvent.ACTION_UP, cx + (hx - cx) * factor, cy + (hy - cy) * factor)
    }

    private fun touch(v: View, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        // Down time and event time are the same instant, so each call dispatches a fresh event
        // with no history; coordinates are in the view's own space and meta state is 0.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    private fun tapIcon(v: View, topLeft: android.graphics.PointF) {
        // Touches the icon's middle, taking ICON as both its width and height.
        touch(v, MotionEvent.ACTION_DOWN, topLeft.x + ICON / 2, topLeft.y + ICON / 2)
        touch(v, MotionEvent.ACTION_UP, topLeft.x + ICON / 2, topLeft.y + ICON / 2)
    }

    /**
     * A pixel counts as red only with strong red and little green and blue, so a blend with the
     * sticker's green or blue fails the check.
     */
    private fun isRed(c: Int) = Color.red(c) > 150 && Color.green(c) < 90 && Color.blue(c) < 90

    companion object {
        /**
         * The exact pixel values of the sticker's two frames at full opacity; any blending or an
         * alpha below 255 makes a sample differ from them.
         */
        val GREEN = Color.rgb(0, 127, 0)
        val BLUE = Color.rgb(0, 0, 254)
        /**
         * Icon side length, used to step from an icon's top-left point to its middle.
         */
        const val ICON = 50f
    }
}
