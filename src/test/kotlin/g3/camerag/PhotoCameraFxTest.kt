/*
 * Opens the editor on the Photo FX and Camera FX tools and checks every item of each list by
 * comparing CustomViewMain's rendered frames with a frame taken before any effect. The Photo FX
 * test clicks all 23 effects, waiting for each to change the frame and for its preview to load,
 * then checks that None restores the photo. The Camera FX test clicks each of 10 moves, requiring
 * both a shift from the photo and motion between frames. It then drives the scale and speed bars
 * and the default, random and None buttons of move 4, reading values back from main.cameraFX.
 */
package g3.camerag

import android.os.Looper
import android.view.View
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import g3.camerag.activity.MainEditorActivity
import g3.camerag.activity.MenuActivity
import g3.camerag.apdapter.CameraFXAdapter
import g3.camerag.apdapter.PhotoFXAdapter
import g3.camerag.customView.CustomViewMain
import g3.camerag.ease.Ease
import g3.camerag.photoFX.PhotoFX6
import g3.camerag.photoFX.PhotoFX7
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import g3.camerag.TestSupport.diff
import g3.camerag.TestSupport.frames
import g3.camerag.TestSupport.itemAt
import g3.camerag.TestSupport.tap
import org.junit.Test
import org.junit.runner.RunWith
import java.time.Duration
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** J19 Photo FX and J20 Camera FX: each effect of the list on a picked photo, read from the editor's rendered frames. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class PhotoCameraFxTest {

    /** The editor opened from the tile [type], once the list [listId] of its tool has its adapter. */
    private fun openEditor(type: MenuActivity.TypeFunctionHome, listId: Int): MainEditorActivity {
        val editor = EditorCoreSteps.openEditor(function = type)
        // Only the adapter is awaited; the tests check item counts themselves.
        assertTrue("list ready", TestSupport.idleUntil { editor.findViewById<RecyclerView>(listId).adapter != null })
        return editor
    }

    @Test
    fun photoFxEachEffectIsDrawnOnThePhotoAndNoneRemovesIt() {
        val editor = openEditor(MenuActivity.TypeFunctionHome.PHOTO_FX, R.id.recyclerViewListPhotoFX)
        val main = editor.findViewById<CustomViewMain>(R.id.customViewMain)
        val list = editor.findViewById<RecyclerView>(R.id.recyclerViewListPhotoFX)
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.layoutContainerPhotoFx).visibility)
        // The loop below relies on exactly 23 effects.
        assertEquals(23, list.adapter!!.itemCount)
        val plain = frames(main, 3).last()
        for (i in 0 until 23) {
            val item = itemAt(list, i) as PhotoFXAdapter.ViewHolder
            item.rootView.performClick()
            // Two frames are drawn and discarded so the check does not see a frame from before the
            // click.
            frames(main, 2) // the frame pipeline is two frames deep
            // Up to 8 s is allowed; within that time some batch of six frames must differ from the
            // plain frame by more than 200 pixels.
            assertTrue("effect $i drawn", TestSupport.idleUntil(8000) { frames(main, 6).any { diff(it, plain) > 200 } })
            // Each item's thumbnail must also load.
            assertTrue("preview $i from assets/photo", TestSupport.idleUntil { item.imageView.drawable != null })
        }
        // PhotoFX6 and PhotoFX7 (list positions 10, 11) draw the person that CutBodySDK cut out.
        assertNotNull((main.controllerPhotoFX.listPhotoFX[10] as PhotoFX6).bitmapPeople)
        assertNotNull((main.controllerPhotoFX.listPhotoFX[11] as PhotoFX7).bitmapPeople)

        tap(editor.findViewById(R.id.btnNonePhotoFX))
        // After None, every frame past the trailing two must match the plain photo exactly.
        assertTrue(frames(main, 8).drop(2).all { diff(it, plain) == 0 })
    }

    @Test
    fun cameraFxEachMoveWithScaleSpeedDefaultRandomAndNone() {
        val editor = openEditor(MenuActivity.TypeFunctionHome.SHAKING, R.id.recyclerViewListCameraFX)
        val main = editor.findViewById<CustomViewMain>(R.id.customViewMain)
        val list = editor.findViewById<RecyclerView>(R.id.recyclerViewListCameraFX)
        // The SHAKING tile does not show the Camera FX panel by itself, so its button is tapped
        // first.
        tap(editor.findViewById(R.id.btnCameraFX))
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.layoutContainerCameraFx).visibility)
        // The loop below relies on exactly 10 moves.
        assertEquals(10, list.adapter!!.itemCount)
        val plain = frames(main, 3).last()
        for (i in 0 until 10) {
            val item = itemAt(list, i) as CameraFXAdapter.ViewHolder
            item.rootView.performClick()
            // The first two of 14 frames are dropped; the rest must show the photo shifted and
            // must also differ from one another, which proves motion rather than a fixed offset.
            val moving = frames(main, 14).drop(2)
            assertTrue("move $i shifts the photo", moving.any { diff(it, plain) > 300 })
            assertTrue("move $i moves", moving.any { diff(it, moving[0]) > 300 })
        }

        // A second tap on the selected move opens its adjust panel with the move's values.
        val item = itemAt(list, 4) as CameraFXAdapter.ViewHolder
        // The loop left item 9 selected, so the first click selects move 4 and the second opens
        // its adjust panel.
        item.rootView.performClick()
        item.rootView.performClick()
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.layoutAdjustCameraFX).visibility)
        // A lambda instead of a value, so each read sees listObjectFX[4] as it is at that moment.
        val move = { main.cameraFX.listObjectFX[4] }
        val scale = editor.findViewById<SeekBar>(R.id.seekBarScaleCameraFX)
        val speed = editor.findViewById<SeekBar>(R.id.seekBarSpeedCameraFX)
        // The speed bar starts at 200, the same value the default button later restores to
        // timeMove.
        assertEquals(200, speed.progress)
        // The largest change over 12 frames at the starting scale is the reference for the zoom
        // check.
        val small = frames(main, 12).maxOf { diff(it, plain) }
        scale.progress = 50
        // Scale progress 50 gives a scale of 1.5, which must change more than three times as many
        // pixels.
        assertEquals(1.5f, move().scale, 0.001f)
        assertTrue("zoomed further", frames(main, 12).maxOf { diff(it, plain) } > 3 * small)
        // The size of listPointF is treated as the number of frames per loop, so a longer timeMove
        // must yield more points.
        val framesPerLoop = move().listPointF.size
        speed.progress = speed.max
        // The maximum speed gives a timeMove of 400 and progress 10 gives 66.
        assertEquals(400f, move().timeMove, 0.001f)
        assertTrue("slower: more frames per loop", move().listPointF.size > framesPerLoop)
        speed.progress = 10
        assertEquals(66f, move().timeMove, 0.001f)

        tap(editor.findViewById(R.id.btnSetDefaultValueOfItemCameraFX))
        assertEquals(200f, move().timeMove, 0.001f)
        // The default button restores timeMove to 200 and brings the scale back below 1.1.
        assertTrue(move().scale < 1.1f)

        var tries = 0
        // A random pick can still land on LINEAR, so the button is retried: tries goes 0 to 4,
        // giving at most five taps before the assertion.
        while (move().ease == Ease.LINEAR && tries++ < 5) tap(editor.findViewById(R.id.btnRandomCameraFX))
        assertNotEquals(Ease.LINEAR, move().ease)

        tap(editor.findViewById(R.id.btnCloseAdjustCameraFX))
        tap(editor.findViewById(R.id.btnNoneCameraFX))
        // After None, every frame past the trailing two must match the plain photo exactly.
        assertTrue(frames(main, 8).drop(2).all { diff(it, plain) == 0 })
    }
}
