/*
 * Checks saving the edit: the MP4 export with music, the portrait export with no audio, and the
 * GIF export, all judged by running the ffprobe and ffmpeg command-line tools on the produced
 * file. The MP4 tests tap save and wait until the editor starts SaveDoneActivity, whose intent
 * gives the video path. The GIF test calls the editor's view directly and waits on a listener.
 * Frame counts, sizes and durations come from ffprobe. Colours come from ffmpeg cropping an 8x8
 * patch from every frame, so each check covers the whole clip and not one still.
 */
package g3.camerag

import android.graphics.Color
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import g3.camerag.activity.SaveDoneActivity
import g3.camerag.customView.CustomViewMain
import g3.camerag.myinterface.SaveVideoListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** J44 save the edit as MP4 (music mixed in, cropped, copied to the gallery), J45 GIF. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class SaveVideoTest {
    /**
     * The same EditorCoreSteps singleton that other tests call directly, so any state it keeps is
     * shared between tests.
     */
    private val steps = EditorCoreSteps

    /**
     * JUnit runs this after each test, whether it passed or failed.
     */
    @After
    fun tearDown() = steps.cleanUp()

    private fun run(vararg command: String): String {
        // Standard error is not merged into the output, so the returned text is only what the tool
        // wrote to standard output; the "-v error" messages stay out of it.
        val process = ProcessBuilder(*command).redirectErrorStream(false).start()
        // The output is read to the end before waiting for exit, and the exit code is ignored. A
        // tool that prints nothing yields "", which probe relies on for a missing stream.
        val out = process.inputStream.readBytes()
        process.waitFor()
        return String(out)
    }

    /** ffprobe's value of [entry] for [stream] (v:0 / a:0), "" if there is no such stream. */
    private fun probe(path: String, stream: String, entry: String) =
        run("ffprobe", "-v", "error", "-count_frames", "-select_streams", stream, "-show_entries", "stream=$entry",
            "-of", "default=nw=1:nk=1", path).trim()

    /** Mean colour of the 8x8 patch at (x, y) of every frame of the video. */
    private fun patch(path: String, x: Int, y: Int): List<Int> {
        // rgb24 output of an 8x8 crop is 8 * 8 * 3 = 192 bytes per frame, written raw to standard
        // output ("-").
        val bytes = run2("ffmpeg", "-v", "error", "-i", path, "-vf", "crop=8:8:$x:$y", "-f", "rawvideo", "-pix_fmt", "rgb24", "-")
        // Integer division gives the frame count and drops any trailing partial frame. For
        // example, 330 frames give 63360 bytes, and 63360 / 192 = 330.
        return (0 until bytes.size / 192).map { f ->
            var r = 0; var g = 0; var b = 0
            // Bytes are signed in Kotlin, so "and 255" maps them to 0..255 before summing. Pixel i
            // of frame f starts at f * 192 + i * 3.
            for (i in 0 until 64) { r += bytes[f * 192 + i * 3].toInt() and 255; g += bytes[f * 192 + i * 3 + 1].toInt() and 255; b += bytes[f * 192 + i * 3 + 2].toInt() and 255 }
            // An integer mean over the 64 pixels: a red sum of 12800 gives 200.
            Color.rgb(r / 64, g / 64, b / 64)
        }
    }

    /**
     * The same as run but returns the raw bytes, because rawvideo output is binary and must not be
     * decoded as text.
     */
    private fun run2(vararg command: String): ByteArray {
        val process = ProcessBuilder(*command).start()
        val out = process.inputStream.readBytes()
        process.waitFor()
        return out
    }

    /** Taps save and waits for the result screen; returns the video it is opened on. */
    private fun saveAndWaitForResult(editor: g3.camerag.activity.MainEditorActivity): String {
        // Tapping save is expected to open the render progress popup; its percentage text is
        // watched next.
        TestSupport.tap(editor.findViewById(R.id.btnSave))
        val percent = editor.popupProgressRender!!.findViewById<TextView>(R.id.txtPercentRender)
        // The text must end in "%" and differ from "0%", which proves the render reported progress
        // before the long wait below.
        assertTrue(TestSupport.idleUntil(20000) { percent.text.endsWith("%") && percent.text != "0%" })
        var next: android.content.Intent? = null
        // next is set inside the polling lambda; the wait ends on the first activity the editor
        // starts. The 150000 limit is the long one because it covers the whole render.
        assertTrue("no result screen", TestSupport.idleUntil(150000) { next = TestSupport.nextStartedActivity(editor); next != null })
        assertEquals(SaveDoneActivity::class.java.name, next!!.component!!.className)
        assertTrue(!editor.popupProgressRender!!.isShowing)
        val path = next!!.getStringExtra(SaveDoneActivity.KEY_PATH_VIDEO)!!
        assertTrue("saved video missing: $path", File(path).isFile)
        // The gallery check compares only the file name against the gallery folder listing, not
        // the full path.
        assertTrue("not in the gallery", File(ConfigCameraG.fullPathFolderGalleryApp).list()!!.contains(File(path).name))
        return path
    }

    @Test
    fun saveRendersTenSecondsOfTheEditWithTheMusicIntoTheGallery() {                // J44 landscape
        val editor = steps.openEditor()
        // Rendering is started before the edit is made, so the cut-out and the swing below are
        // applied to a running preview.
        steps.startRender(editor)
        // the edit: the person cut out and swung 50 px left and right
        val main = editor.findViewById<CustomViewMain>(R.id.customViewMain)
        steps.cutPerson(editor)
        assertTrue(TestSupport.idleUntil(3000) { main.listShaking.size == 1 })
        val list = editor.findViewById<RecyclerView>(R.id.recyclerViewListShaking)
        assertTrue(TestSupport.idleUntil(2000) { list.childCount == 1 })
        // Clicking the single shaking item selects it, so the distance bar that follows acts on
        // it.
        list.getChildAt(0).findViewById<View>(R.id.imageView).performClick()
        // 1f drags the distance bar to its far end.
        steps.slide(editor.findViewById<SeekBar>(R.id.seekBarDistance), 1f)
        steps.playMusic()

        val path = saveAndWaitForResult(editor)
        // 720x480 photo letterboxed into 1280x720 at 1.5x, then cropped to the picture
        assertEquals("1078", probe(path, "v:0", "width"))
        assertEquals("718", probe(path, "v:0", "height"))
        // 330 frames over the asserted 10 s is 33 frames per second.
        assertEquals("330", probe(path, "v:0", "nb_read_frames"))
        assertEquals(10.0, probe(path, "v:0", "duration").toDouble(), 0.1)
        // An audio stream exists only because music was started before saving.
        assertEquals("audio", probe(path, "a:0", "codec_type"))
        // photo pixel (x, y) is at (1.5x - 2, 1.5y - 2) in the video
        val sky = patch(path, 536, 30)
        assertTrue(sky.all { steps.isBlue(it) })
        assertTrue(patch(path, 30, 650).all { steps.isGreen(it) })
        val besideBody = patch(path, 678, 566)                                       // photo (455, 380)
        // Counting frames instead of requiring all of them: at least 10 frames must show red and
        // at least 10 must show green, so the patch alternates as the person swings over it.
        assertTrue("the swinging person never reaches it", besideBody.count { steps.isRed(it) } > 10)
        assertTrue(besideBody.count { steps.isGreen(it) } > 10)
    }

    @Test
    fun portraitPhotoSavesUprightVideoWithoutMusic() {                               // J44 portrait
        // makePhoto(false) gives the portrait photo, and no music is played in this test.
        val editor = steps.openEditor(TestSupport.makePhoto(false))
        steps.startRender(editor)
        val path = saveAndWaitForResult(editor)
        assertEquals("718", probe(path, "v:0", "width"))
        assertEquals("1078", probe(path, "v:0", "height"))
        assertEquals(10.0, probe(path, "v:0", "duration").toDouble(), 0.1)
        // No music means no a:0 stream, so ffprobe prints nothing and probe returns "".
        assertEquals("", probe(path, "a:0", "codec_type"))
        // 480x720 photo at 1.5x: sky at the top, the person in the middle, ground at the bottom
        assertTrue(patch(path, 356, 60).all { steps.isBlue(it) })
        // (356, 800) is about photo pixel (239, 535), the person's area in the portrait photo.
        assertTrue(patch(path, 356, 800).all { steps.isRed(it) })
        assertTrue(patch(path, 40, 1000).all { steps.isGreen(it) })
    }

    @Test
    fun gifOfTheEditIsARealAnimatedGif() {                                          // J45
        val editor = steps.openEditor()
        steps.startRender(editor)
        val main = editor.findViewById<CustomViewMain>(R.id.customViewMain)
        steps.cutPerson(editor)
        assertTrue(TestSupport.idleUntil(3000) { main.listShaking.size == 1 })
        var gif: String? = null
        // Only onDone is used; it stores the GIF path that the wait below polls. Every other
        // callback does nothing.
        main.makeGifOrVideo(object : SaveVideoListener {
            override fun onStart() {}
            override fun onSendMessage(message: String) {}
            override fun onDone(path: String) { gif = path }
            override fun onCropVideo() {}
            override fun onPercent(percent: Float) {}
            override fun onFail() {}
            override fun onCancel() {}
        }, false)
        assertTrue("no GIF", TestSupport.idleUntil(150000) { gif != null })
        val bytes = File(gif!!).readBytes()
        // The first six bytes of a GIF89a file are its ASCII signature.
        assertEquals("GIF89a", String(bytes, 0, 6))
        // Unlike the MP4, the GIF keeps the 720x480 photo size, with no 1.5x scale and no crop.
        assertEquals("720", probe(gif!!, "v:0", "width"))
        assertEquals("480", probe(gif!!, "v:0", "height"))
        assertEquals("330", probe(gif!!, "v:0", "nb_read_frames"))
        assertTrue(patch(gif!!, 356, 300).all { steps.isRed(it) })
        assertTrue(patch(gif!!, 350, 30).all { steps.isBlue(it) })
    }
}
