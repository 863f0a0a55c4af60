/*
 * Drives the photo editor end to end under Robolectric with native graphics, on a fixed screen
 * configuration. EditorCoreSteps builds the launch intent the way the menu does and opens the
 * editor. Because Robolectric never fires surface callbacks, EditorCoreSteps fires them itself,
 * handing the render thread a Screen that stores every posted frame as a bitmap. The tests then
 * touch views, drag sliders and play a tone, and check the editor's fields and the frame pixels.
 * Each test opens its own editor through openEditor, which records it so tearDown can stop its
 * render thread and release the music player.
 */
package g3.camerag

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import g3.camerag.activity.MainEditorActivity
import g3.camerag.activity.MenuActivity
import g3.camerag.apdapter.ShakingAdapter
import g3.camerag.customView.CameraGSurfaceView
import g3.camerag.customView.CustomViewCutWithPath
import g3.camerag.customView.CustomViewMain
import g3.camerag.music.ControllerMusicPlayer
import g3.camerag.myObject.ManagerBitmap
import g3.camerag.popup.PopupBackMainEditor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

/** Steps the editor tests share: open the editor as the menu does, give it a screen, touch it. */
object EditorCoreSteps {
    /**
     * Opens no editor: a bare activity calls the editor's own start helper, and the intent that
     * call started is taken and returned, so tests receive exactly the path and tool extras the
     * menu would send.
     */
    fun intentFromMenu(path: String, function: MenuActivity.TypeFunctionHome = MenuActivity.TypeFunctionHome.SHAKING): Intent {
        val menu = Robolectric.buildActivity(Activity::class.java).setup().get()
        MainEditorActivity.startActivityMainEditor(menu, path, function)
        return TestSupport.nextStartedActivity(menu)!!
    }

    /**
     * The editor on [photo], opened from the tile [function] as the menu opens it, once loadPhoto's post
     * has run the tool (its loading popup gone).
     */
    fun openEditor(photo: String = TestSupport.makePhoto(), function: MenuActivity.TypeFunctionHome = MenuActivity.TypeFunctionHome.SHAKING): MainEditorActivity {
        // The server and the permissions are set up before the activity is built, so the editor's
        // first load already sees them.
        TestSupport.startServer()
        TestSupport.grantStorageAndCamera()
        val editor = Robolectric.buildActivity(MainEditorActivity::class.java, intentFromMenu(photo, function)).setup().get()
        // Recorded so cleanUp can stop this editor's render thread after the test.
        current = editor
        // The editor counts as loaded once its loading popup is gone; the wait gives up after 30
        // seconds and fails the test.
        assertTrue("editor did not load the photo", TestSupport.idleUntil(30000) { !editor.isShowPopupLoading() })
        return editor
    }

    /** The surface the system would hand to CameraGSurfaceView: keeps each posted frame. */
    class Screen(private val fake: SurfaceHolder, width: Int, height: Int) : SurfaceHolder by fake {
        /**
         * Sized like the photo, so a pixel of a stored frame has the same coordinates as the
         * matching photo pixel.
         */
        private val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        /**
         * Volatile because the render thread writes these two fields and the test thread polls
         * them.
         */
        @Volatile var frames = 0
        @Volatile var last: Bitmap? = null
        /**
         * Each lock hands out a new Canvas on the same bitmap, so every frame draws over the one
         * before it.
         */
        override fun lockCanvas(): Canvas = Canvas(bitmap)
        override fun unlockCanvasAndPost(canvas: Canvas) {
            // The posted picture is copied, so a stored frame no longer changes when the next
            // frame draws into the shared bitmap.
            last = bitmap.copy(Bitmap.Config.ARGB_8888, false)
            frames++
        }
    }

    /** Fires the surface callbacks Robolectric never fires, so the render thread starts. */
    fun startRender(editor: MainEditorActivity): Screen {
        val surface = editor.findViewById<CameraGSurfaceView>(R.id.cameraGSurfaceView)
        val fake = shadowOf(surface).fakeSurfaceHolder
        // Requires the editor to have loaded its photo: the bitmap size comes from
        // ManagerBitmap.bitmapOrigin.
        val screen = Screen(fake, ManagerBitmap.bitmapOrigin!!.width, ManagerBitmap.bitmapOrigin!!.height)
        // The callbacks receive the Screen, not the fake holder, so the render thread locks and
        // posts through the overrides above.
        fake.callbacks.forEach { it.surfaceCreated(screen) }
        // More than three frames must arrive within 5 seconds; otherwise the test fails with "no
        // frame drawn".
        assertTrue("no frame drawn", TestSupport.idleUntil(5000) { screen.frames > 3 })
        return screen
    }

    fun stopRender(editor: Activity) {
        // Returns quietly when the activity has no CameraGSurfaceView, so cleanUp also works for
        // an editor that closed early.
        val surface = editor.findViewById<CameraGSurfaceView>(R.id.cameraGSurfaceView) ?: return
        shadowOf(surface).fakeSurfaceHolder.callbacks.forEach { it.surfaceDestroyed(shadowOf(surface).fakeSurfaceHolder) }
    }

    /** The frames posted during [ms]. */
    fun framesDuring(screen: Screen, ms: Long): List<Bitmap> {
        val list = ArrayList<Bitmap>()
        var seen = screen.frames
        // The predicate always returns false, so idling runs for the whole of ms. Whenever the
        // count has moved, the latest frame is added. When several frames post between two checks,
        // only the newest of them is kept.
        TestSupport.idleUntil(ms) {
            if (screen.frames != seen) { seen = screen.frames; list.add(screen.last!!) }
            false
        }
        return list
    }

    /**
     * Loose colour bands, so the painted sky, ground and person still match after scaling and edge
     * blending. For example 200,40,40 counts as red, while 200,100,40 does not, because its green
     * is 90 or more.
     */
    fun isRed(c: Int) = Color.red(c) > 150 && Color.green(c) < 90 && Color.blue(c) < 90
    fun isBlue(c: Int) = Color.blue(c) > 180 && Color.red(c) < 120
    fun isGreen(c: Int) = Color.green(c) > 100 && Color.red(c) < 90 && Color.blue(c) < 90

    fun touch(view: View, action: Int, x: Float, y: Float, time: Long = 0) {
        // Each event has down time 0, event time time and meta state 0. The View dispatch receives
        // it directly, with no touch-slop or hit testing.
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0))
    }

    /** A finger drawing a closed outline through [points] (view pixels = photo pixels). */
    fun drawOutline(view: View, vararg points: Pair<Float, Float>) {
        // Down at the first point, then a move to each further point at time 10.
        touch(view, MotionEvent.ACTION_DOWN, points[0].first, points[0].second)
        for (p in points.drop(1)) touch(view, MotionEvent.ACTION_MOVE, p.first, p.second, 10)
        // The finger lifts 2 pixels below the starting point, which closes the loop.
        touch(view, MotionEvent.ACTION_UP, points[0].first, points[0].second + 2, 20)
    }

    /** Outline around the person of the landscape photo (720x480: head at 360,216, body 302..418 x 250..432). */
    fun cutPerson(editor: MainEditorActivity) {
        // The rectangle 280..440 by 160..450 encloses the head at 360,216 and the body 302..418 by
        // 250..432, with margin on every side.
        drawOutline(editor.findViewById(R.id.customViewPath), 280f to 160f, 440f to 160f, 440f to 450f, 280f to 450f)
    }

    /** A finger dragging [seekBar] to [fraction] of its track. */
    fun slide(seekBar: SeekBar, fraction: Float) {
        // The touch position depends on the bar's width, so the test waits for layout first.
        assertTrue("not laid out", TestSupport.idleUntil { seekBar.width > 0 })
        // Maps fraction onto the track between the paddings. For example, with width 500 and
        // paddings 20 and 20, the value 0.5 lands at 20 + 0.5 × 460 = 260.
        val x = seekBar.paddingLeft + fraction * (seekBar.width - seekBar.paddingLeft - seekBar.paddingRight)
        val y = seekBar.height / 2f
        touch(seekBar, MotionEvent.ACTION_DOWN, x, y)
        touch(seekBar, MotionEvent.ACTION_MOVE, x, y, 10)
        touch(seekBar, MotionEvent.ACTION_UP, x, y, 20)
    }

    /** A short tone as the music tool plays it; the platform player is told the file's length. */
    fun playMusic(): String {
        val file = File(ConfigCameraG.pathFolderMusic, "Tone_1.mp3")
        file.parentFile!!.mkdirs()
        // Copies the tone from the repository's stub server data into the app's music folder.
        File("stubs/server/data/Music/Tone_1.mp3").copyTo(file, true)
        // Robolectric's ShadowMediaPlayer needs media info registered for a data source before it
        // can prepare it. Here the info is a 2040 ms duration and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.absolutePath), ShadowMediaPlayer.MediaInfo(2040, 0))
        ControllerMusicPlayer.setDataSource(file.absolutePath)
        assertTrue("music did not start", TestSupport.idleUntil(3000) { ControllerMusicPlayer.isRunning() })
        return file.absolutePath
    }

    private var current: MainEditorActivity? = null

    /**
     * The render thread is stopped first. The music player is released afterwards.
     */
    fun cleanUp() {
        current?.let { stopRender(it) }
        current = null
        ControllerMusicPlayer.releaseMusic()
    }
}

/** J12-J14, J16-J18: open a photo, play/pause, leave, and the shaking tool. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class EditorCoreTest {
    private val steps = EditorCoreSteps

    @After
    fun tearDown() = steps.cleanUp()

    @Test
    fun opensLandscapeAndPortraitPhotoAndRendersTheirFrames() {                    // J12
        // Runs twice in one test: landscape 720x480, then portrait 480x720. Each pass opens its
        // own editor and closes it at the end.
        for (landscape in listOf(true, false)) {
            val editor = steps.openEditor(TestSupport.makePhoto(landscape))
            val w = if (landscape) 720 else 480
            val h = if (landscape) 480 else 720
            assertEquals(w, ManagerBitmap.bitmapOrigin!!.width)
            assertEquals(h, ManagerBitmap.bitmapOrigin!!.height)
            val main = editor.findViewById<CustomViewMain>(R.id.customViewMain)
            val center = editor.findViewById<View>(R.id.layoutCenter)
            // The main view is scaled to fit the centre area on both axes. For example, a
            // 1080x1200 area with a 720x480 photo gives min(1.5, 2.5) = 1.5.
            assertEquals(minOf(center.width / w.toFloat(), center.height / h.toFloat()), main.scaleX, 0.001f)
            // The view's layout width is the photo width in pixels, so scaling, not layout, fits
            // it to the screen.
            assertEquals(w, main.layoutParams.width)
            // shaking is the tool the menu asked for: its panel, list and drawing layer are ready
            assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.layoutContainerShaking).visibility)
            assertTrue(editor.findViewById<RecyclerView>(R.id.recyclerViewListShaking).adapter is ShakingAdapter)
            assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.customViewPath).visibility)
            assertEquals(main, editor.findViewById<CustomViewCutWithPath>(R.id.customViewPath).customViewMain)

            val screen = steps.startRender(editor)
            val frame = screen.last!!
            // Samples sky near the top middle, ground near the bottom left, and the person at 7/10
            // of the height. For landscape that last point is 360,336, inside the body 302..418 by
            // 250..432.
            assertTrue("sky", steps.isBlue(frame.getPixel(w / 2, h / 10)))
            assertTrue("ground", steps.isGreen(frame.getPixel(w / 10, h * 9 / 10)))
            assertTrue("person", steps.isRed(frame.getPixel(w / 2, h * 7 / 10)))
            // The thread is stopped before finish, so the second pass starts with no render thread
            // left running.
            steps.stopRender(editor)
            editor.finish()
        }
    }

    @Test
    fun missingFileOrEmptyPathShowsItsMessageAndClosesTheEditor() {                // J12
        TestSupport.grantStorageAndCamera()
        val app = RuntimeEnvironment.getApplication()
        // One path names a file that does not exist; the other is empty. Each must produce its own
        // toast and close the editor.
        for ((path, message) in listOf("/sdcard/Pictures/gone.jpg" to R.string.message_file_not_found, "" to R.string.message_path_file_null)) {
            val editor = Robolectric.buildActivity(MainEditorActivity::class.java, steps.intentFromMenu(path)).setup().get()
            assertTrue(TestSupport.idleUntil(5000) { editor.isFinishing })
            assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun playButtonPausesAndResumesRenderingAndMusic() {                            // J13
        val editor = steps.openEditor()
        val screen = steps.startRender(editor)
        steps.playMusic()
        val thread = editor.findViewById<CameraGSurfaceView>(R.id.cameraGSurfaceView).cameraGThread!!
        val icon = editor.findViewById<ImageView>(R.id.imgIconPlayPause)

        // The first tap pauses the render thread and the music. While paused, the icon is built
        // from ic_btn_pause.
        TestSupport.tap(editor.findViewById(R.id.btnPlay))
        assertTrue(thread.isPause)
        assertFalse(ControllerMusicPlayer.mediaPlayer!!.isPlaying)
        assertEquals(R.drawable.ic_btn_pause, shadowOf(icon.drawable).createdFromResId)
        var frozen = screen.frames                                                      // a frame begun before the pause still ends
        var since = System.currentTimeMillis()
        // Succeeds once 200 ms pass with no new frame. Each frame that still arrives moves the
        // count and restarts that 200 ms window.
        assertTrue(TestSupport.idleUntil(3000) {
            if (screen.frames != frozen) { frozen = screen.frames; since = System.currentTimeMillis() }
            System.currentTimeMillis() - since > 200
        })
        // After a further 500 ms, the frame count must not have changed.
        TestSupport.idleUntil(500)
        assertEquals("frames drawn while paused", frozen, screen.frames)

        // The second tap undoes the first. Rendering then has 2 seconds to post more than three
        // new frames.
        TestSupport.tap(editor.findViewById(R.id.btnPlay))
        assertFalse(thread.isPause)
        assertTrue(ControllerMusicPlayer.mediaPlayer!!.isPlaying)
        assertEquals(R.drawable.ic_btn_play, shadowOf(icon.drawable).createdFromResId)
        assertTrue(TestSupport.idleUntil(2000) { screen.frames > frozen + 3 })
    }

    @Test
    fun backOffersCancelSaveAndDiscard() {                                          // J14 (+ J44 cancel)
        val editor = steps.openEditor()
        steps.startRender(editor)
        val thread = editor.findViewById<CameraGSurfaceView>(R.id.cameraGSurfaceView).cameraGThread!!

        // The on-screen back button and the phone's back key open the same popup; the test tries
        // both.
        TestSupport.tap(editor.findViewById(R.id.btnBack))
        var popup = ShadowDialog.getLatestDialog()
        assertTrue(popup is PopupBackMainEditor && popup.isShowing)
        TestSupport.tap(popup.findViewById(R.id.btnCancelPopupBackMainEditor))
        assertFalse(popup.isShowing)
        assertFalse(editor.isFinishing)

        // save from the popup starts the render with its progress; cancelling it stops the render
        editor.onBackPressed()                                                         // the phone's back key
        popup = ShadowDialog.getLatestDialog()
        TestSupport.tap(popup.findViewById(R.id.btnSavePopupBackMainEditor))
        val progress = editor.popupProgressRender!!
        assertTrue(progress.isShowing)
        val percent = progress.findViewById<TextView>(R.id.txtPercentRender)
        // A percentage other than "0%" shows that the save has really begun producing output.
        assertTrue(TestSupport.idleUntil(20000) { percent.text.endsWith("%") && percent.text != "0%" })
        // The preview thread stays paused while the save renders.
        assertTrue(thread.isPause)
        TestSupport.tap(progress.findViewById(R.id.btnCancelRenderVideo))
        val main = editor.findViewById<CustomViewMain>(R.id.customViewMain)
        // Cancelling counts as complete only when the cancel flag has been cleared again and the
        // preview thread is running.
        assertTrue("cancel not reported", TestSupport.idleUntil(30000) { !main.cancelSaveVideo && !thread.isPause })
        assertFalse(progress.isShowing)
        TestSupport.idleUntil(1000)
        // After a 1-second grace period, no result activity may have been started.
        assertNull("a cancelled save opened the result", TestSupport.nextStartedActivity(editor))

        TestSupport.tap(editor.findViewById(R.id.btnBack))
        popup = ShadowDialog.getLatestDialog()
        // No leaves without saving and finishes the editor.
        TestSupport.tap(popup.findViewById(R.id.btnNoPopupBackMainEditor))
        assertTrue(editor.isFinishing)
    }

    @Test
    fun closedOutlineCutsAPieceThatWobblesInTheFrames() {                          // J16
        val editor = steps.openEditor()
        val main = editor.findViewById<CustomViewMain>(R.id.customViewMain)
        val message = editor.findViewById<View>(R.id.txtMessageDrawOnPhotoShaking)
        // The hint to draw on the photo shows while no piece exists yet.
        assertEquals(View.VISIBLE, message.visibility)

        steps.cutPerson(editor)
        assertTrue(TestSupport.idleUntil(3000) { main.listShaking.size == 1 })
        val piece = main.listShaking[0]
        // The piece's position is the outline's top-left corner, 280,160. Its size is 440 − 280 =
        // 160 by 450 − 160 = 290.
        assertEquals(280, piece.pXCurrent)
        assertEquals(160, piece.pYCurrent)
        assertEquals(160, piece.bitmap!!.width)
        assertEquals(290, piece.bitmap!!.height)
        // Piece pixel 80,150 is photo pixel 360,310, which lies inside the body.
        assertTrue("the piece is the person", steps.isRed(piece.bitmap!!.getPixel(80, 150)))
        // The counter, the hidden hint, the list row and the badge on the shaking button all
        // change for one new piece.
        assertEquals("(1)", editor.findViewById<TextView>(R.id.txtTotalItemShaking).text)
        assertEquals(View.GONE, message.visibility)
        assertTrue(TestSupport.idleUntil { editor.findViewById<RecyclerView>(R.id.recyclerViewListShaking).childCount == 1 })
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.btnShaking).findViewById<View>(R.id.iconNotification).visibility)

        // the piece is drawn at its place, shifted by up to one pixel back and forth: the edge of
        // the person inside it changes from frame to frame, the sky away from it does not
        val frames = steps.framesDuring(steps.startRender(editor), 1000)
        assertTrue(frames.size > 10)
        // Pixel 301,350 sits one pixel left of the body's edge at 302, so even a one-pixel shift
        // changes its colour. Pixel 50,50 is sky far from the piece.
        val edge = frames.map { it.getPixel(301, 350) }.toSet()
        assertTrue("piece does not move: $edge", edge.size > 1)
        assertEquals(1, frames.map { it.getPixel(50, 50) }.toSet().size)
    }

    @Test
    fun refusesAPieceOverTheLimit() {                                               // J16 limit
        val editor = steps.openEditor()
        val main = editor.findViewById<CustomViewMain>(R.id.customViewMain)
        val limit = RuntimeEnvironment.getApplication().getString(R.string.message_limit_item_shaking)
        for (i in 1..11) {
            // Each outline is a 15x40 box at x = 20i, y 20..60, so no two overlap. Box 11 spans
            // 220..235.
            steps.drawOutline(editor.findViewById(R.id.customViewPath), 20f * i to 20f, 20f * i + 15 to 20f, 20f * i + 15 to 60f, 20f * i to 60f)
            // The first ten outlines each add one piece. The eleventh must raise the limit toast
            // instead.
            assertTrue(TestSupport.idleUntil { if (i <= 10) main.listShaking.size == i else ShadowToast.getTextOfLatestToast() == limit })
        }
        assertEquals(10, main.listShaking.size)
    }

    @Test
    fun zoomAndPanThePhotoThenResetZoom() {                                         // J17
        val editor = steps.openEditor()
        val main = editor.findViewById<CustomViewMain>(R.id.customViewMain)
        val screen = steps.startRender(editor)
        // At scale 1, photo point 360,160 is sky, 56 pixels above the head's centre at 360,216.
        assertTrue(steps.isBlue(screen.last!!.getPixel(360, 160)))                 // sky above the head

        // Zoom mode hides the drawing layer, so touches reach the main view instead of drawing
        // outlines.
        TestSupport.tap(editor.findViewById(R.id.btnZoomShaking))
        assertEquals(View.GONE, editor.findViewById<View>(R.id.customViewPath).visibility)
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.btnResetZoom).visibility)

        // two fingers around the head spread apart: each step adds the spread ratio's growth
        pinch(main, 360f, 240f, 50f, listOf(55f, 155f))
        // Each finger sits d from the centre, so the spread between them goes 100, then 110, then
        // 310 pixels. The test expects a scale of 3.
        assertEquals(3f, main.scale, 0.01f)
        assertTrue(TestSupport.idleUntil(2000) { steps.isRed(screen.last!!.getPixel(360, 160)) })   // the head, enlarged

        // one finger drags the enlarged photo
        steps.touch(main, MotionEvent.ACTION_DOWN, 300f, 300f)
        steps.touch(main, MotionEvent.ACTION_MOVE, 330f, 320f, 10)
        steps.touch(main, MotionEvent.ACTION_UP, 330f, 320f, 20)
        // The drag moves 330 − 300 = 30 in x and 320 − 300 = 20 in y.
        assertEquals(30f, main.distanceDragX, 0.01f)
        assertEquals(20f, main.distanceDragY, 0.01f)

        TestSupport.tap(editor.findViewById(R.id.btnResetZoom))
        // Reset returns the scale to 1 and the draw matrix to identity, and the sky shows again at
        // the same point.
        assertEquals(1f, main.scale)
        assertTrue(main.matrixBitmapDraw.isIdentity)
        assertTrue(TestSupport.idleUntil(2000) { steps.isBlue(screen.last!!.getPixel(360, 160)) })
    }

    private fun pinch(view: View, cx: Float, cy: Float, start: Float, spreads: List<Float>) {
        // Two finger pointers with ids 0 and 1, shared by every event that follows.
        val props = Array(2) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        fun event(action: Int, d: Float, count: Int = 2): MotionEvent {
            // Pointer 0 is at cx − d and pointer 1 at cx + d, both on the line y = cy.
            val coords = Array(2) { i -> MotionEvent.PointerCoords().apply { x = cx + (if (i == 0) -d else d); y = cy; pressure = 1f; size = 1f } }
            return MotionEvent.obtain(0, 10, action, count, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx - start, cy, 0))
        // The pointer index is OR-ed into the action bits, so pointer 1 is the one going down here
        // and going up in the matching event below.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), start))
        for (d in spreads) view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, d))
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), spreads.last()))
        // The last finger lifts where pointer 0 last was.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, cx - spreads.last(), cy, 0))
    }

    @Test
    fun selectedPieceTakesDistanceSpeedZoomRotationThenResetAndDelete() {           // J18
        val editor = steps.openEditor()
        val main = editor.findViewById<CustomViewMain>(R.id.customViewMain)
        steps.cutPerson(editor)
        assertTrue(TestSupport.idleUntil(3000) { main.listShaking.size == 1 })
        val piece = main.listShaking[0]
        val list = editor.findViewById<RecyclerView>(R.id.recyclerViewListShaking)
        assertTrue(TestSupport.idleUntil(2000) { list.childCount == 1 })

        // Tapping the thumbnail of the first row selects that piece and opens its adjustment
        // panel.
        list.getChildAt(0).findViewById<View>(R.id.imageView).performClick()
        val panel = editor.findViewById<View>(R.id.layoutAdjustShaking)
        assertEquals(View.VISIBLE, panel.visibility)
        assertEquals(0, main.positionItemSelected)
        val distance = editor.findViewById<SeekBar>(R.id.seekBarDistance)
        val speed = editor.findViewById<SeekBar>(R.id.seekBarSpeedShaking)
        val zoom = editor.findViewById<SeekBar>(R.id.seekBarZoom)
        val rotate = editor.findViewById<SeekBar>(R.id.seekBarRotate)
        // A new piece starts with move X at 2, the same value reset restores below.
        assertEquals(2, distance.progress)                                           // move X of the new piece

        // a long move X swings the person 50 px either way: the ground beside it turns red at times
        steps.slide(distance, 1f)
        assertEquals(100f, piece.distanceX)
        val frames = steps.framesDuring(steps.startRender(editor), 1000)
        assertTrue(frames.any { steps.isRed(it.getPixel(455, 380)) })
        assertTrue(frames.any { steps.isGreen(it.getPixel(455, 380)) })

        steps.slide(speed, 0.5f)
        assertEquals(200f, piece.timeX)
        TestSupport.tap(editor.findViewById(R.id.btnAdjustMoveY))
        // Switching to move Y reloads the distance slider with the piece's Y value, also 2.
        assertEquals(2, distance.progress)
        steps.slide(distance, 0.3f)
        assertEquals(30f, piece.distanceY)
        steps.slide(zoom, 1f)
        assertEquals(1f, piece.scale)
        // The test expects a 0.45 drag to give 45 degrees of rotation, and a full drag of the zoom
        // slider to give a scale of 1.
        steps.slide(rotate, 0.45f)
        assertEquals(45f, piece.rotate)

        TestSupport.tap(editor.findViewById(R.id.btnResetItemShaking))
        // Reset restores each value: both distances 2, timeX 60, scale and rotation 0. The zoom
        // slider returns to 50 and the rotate slider to 0.
        assertEquals(2f, piece.distanceX)
        assertEquals(2f, piece.distanceY)
        assertEquals(60f, piece.timeX)
        assertEquals(0f, piece.scale)
        assertEquals(0f, piece.rotate)
        assertEquals(50, zoom.progress)
        assertEquals(0, rotate.progress)

        TestSupport.tap(editor.findViewById(R.id.btnDeleteItemShaking))
        // Deleting the selected piece also clears the selection to −1, hides the panel and empties
        // the adapter, which stays attached to the list.
        assertTrue(TestSupport.idleUntil(2000) { main.listShaking.isEmpty() })
        assertEquals("(0)", editor.findViewById<TextView>(R.id.txtTotalItemShaking).text)
        assertEquals(View.GONE, panel.visibility)
        assertEquals(-1, main.positionItemSelected)
        assertNotNull(list.adapter)
        assertEquals(0, list.adapter!!.itemCount)
    }
}
