/*
 * Drives the editor as a user would, under Robolectric with native graphics, to check the Adjust
 * sliders, the catalogue music list and the music library screen. Each test opens the editor with
 * openEditor, acts through TestSupport.tap and the EditorSteps helpers, and checks rendered
 * frames, toasts and the static state of ControllerMusicPlayer and
 * ControllerMusicPlayerForLibrary. setUp resets that shared state, and lengthMs gives the shadow
 * player real track lengths.
 */
package g3.camerag

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import g3.camerag.EditorCoreSteps.openEditor
import g3.camerag.EditorSteps.differs
import g3.camerag.EditorSteps.drag
import g3.camerag.EditorSteps.frame
import g3.camerag.EditorSteps.shownList
import g3.camerag.EditorSteps.swipe
import g3.camerag.TestSupport.idleUntil
import g3.camerag.activity.LibraryMusicActivity
import g3.camerag.activity.MenuActivity.TypeFunctionHome
import g3.camerag.apdapter.MusicAdapter
import g3.camerag.customView.CustomViewMain
import g3.camerag.music.ControllerMusicPlayer
import g3.camerag.music.ControllerMusicPlayerForLibrary
import g3.camerag.myObject.ManagerBitmap
import g3.camerag.popup.PopupFilterMood
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.io.IOException

/** J34 Adjust, J35 Music, J43 Music library. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AdjustMusicTest {

    @Before
    fun setUp() {
        TestSupport.startServer()
        TestSupport.grantStorageAndCamera()
        // The players and the library cache are static, so they are cleared before each test;
        // otherwise a track or list left by an earlier test would change what these assertions
        // see.
        ControllerMusicPlayer.releaseMusic()
        LibraryMusicActivity.clearCache()
        // The player stand-in knows each track's real length (local file or catalogue URL), read by ffprobe.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(lengthMs(it), 0) }
    }

    @Test
    fun adjustSlidersChangeThePhotoThatTheOtherToolsUse() {
        val a = openEditor(TestSupport.makePhoto(), TypeFunctionHome.SHAKING)
        val main = a.findViewById<CustomViewMain>(R.id.customViewMain)
        TestSupport.tap(a.findViewById(R.id.btnAdjust))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.layoutAdjustAdjust).visibility)
        val seekBar = a.findViewById<SeekBar>(R.id.mpAdjustSeekBar)
        val original = frame(main)
        var before = original
        var last = original
        // Each slider is paired with the fraction of the seek bar it is dragged to; every step
        // must change the frame compared with the step before, so a value that leaves the photo
        // unchanged fails that slider.
        val sliders = listOf(
            R.id.btnLayoutBrightness to 0.6f, R.id.btnLayoutContrast to 0.6f, R.id.btnLayoutHue to 0.5f,
            R.id.btnLayoutSaturation to 0.2f, R.id.btnLayoutSharpen to 1f, R.id.btnLayoutExposure to 0.4f,
            R.id.btnLayoutVignette to 0f, R.id.btnLayoutFade to 0.6f, R.id.btnLayoutShadow to 1f,
            R.id.btnLayoutHighlight to 0f, R.id.btnLayoutTemp to 1f
        )
        for ((button, value) in sliders) {
            TestSupport.tap(a.findViewById(button))
            assertEquals(1f, a.findViewById<View>(button).alpha)
            drag(seekBar, value)
            // before and last move along together, so after the loop before is the frame prior to
            // the final (Temp) slider and last the frame after it; undo and redo are checked
            // against exactly these two.
            before = last
            last = frame(main)
            assertTrue(a.resources.getResourceEntryName(button), changed(last, before) > 0)
            if (button == R.id.btnLayoutBrightness) {
                // the other tools get the adjusted photo: the person cut out again for exposure/stickers is brighter
                assertTrue(idleUntil { main.bitmapPeople?.getPixel(360, 350) == ManagerBitmap.bitmapOriginForAdjust!!.getPixel(360, 350) })
                // (360, 350) lies on the person in makePhoto's picture (the cut-out test finds it
                // masked); bitmapPeople must first match the adjusted source there, then differ
                // from the unedited frame by more than differs' threshold.
                assertTrue(differs(main.bitmapPeople!!, original, 360, 350))
            }
        }
        // Undo steps back one slider change, redo returns to it, and reset drops all changes;
        // afterwards the test expects the undo button at alpha 0.5.
        TestSupport.tap(a.findViewById(R.id.btnAdjustLayoutUndo))
        assertEquals(0, changed(frame(main), before))
        TestSupport.tap(a.findViewById(R.id.btnAdjustLayoutRedo))
        assertEquals(0, changed(frame(main), last))
        TestSupport.tap(a.findViewById(R.id.btnResetAdjustAdjust))
        assertEquals(0, changed(frame(main), original))
        assertEquals(0.5f, a.findViewById<View>(R.id.btnAdjustLayoutUndo).alpha)
    }

    @Test
    fun musicIsDownloadedPlayedAndAdjusted() {
        val a = openEditor(TestSupport.makePhoto(), TypeFunctionHome.MUSIC)
        val list = shownList(a, R.id.recyclerViewListMusic, 2) // music.json
        val tracks = (list.adapter as MusicAdapter).listData
        // Both catalogue tracks start off the device, so each needs two taps: the first must leave
        // a local file over 1000 bytes, the second must start the shared player on that same path.
        for (i in 0..1) {
            TestSupport.tap(list.getChildAt(i).findViewById(R.id.rootView)) // not on the device yet: downloads
            assertTrue(idleUntil { tracks[i].isDownloaded && File(tracks[i].pathFileLocal).length() > 1000 })
            TestSupport.tap(list.getChildAt(i).findViewById(R.id.rootView)) // plays
            assertTrue(idleUntil { ControllerMusicPlayer.isRunning && ControllerMusicPlayer.mediaPlayer!!.isPlaying })
            assertEquals(tracks[i].pathFileLocal, ControllerMusicPlayer.pathFile)
        }

        // a third tap on the playing track opens its adjustments: waveform, volume, start offset
        TestSupport.tap(list.getChildAt(1).findViewById(R.id.rootView))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.layoutAdjustMusic).visibility)
        assertEquals(tracks[1].name, a.findViewById<TextView>(R.id.txtNameMusic).text.toString())
        val wave = a.findViewById<ImageView>(R.id.viewMaxProgress)
        // Building the waveform takes longer, so this wait is given a 20000 limit.
        assertTrue(idleUntil(20000) { (wave.drawable as? BitmapDrawable)?.bitmap != null })
        val waveBitmap = (wave.drawable as BitmapDrawable).bitmap
        // The waveform counts as drawn when the row a quarter of the way down has at least one
        // pixel that is not fully transparent.
        assertTrue((0 until waveBitmap.width).any { Color.alpha(waveBitmap.getPixel(it, waveBitmap.height / 4)) > 0 })

        val scroll = a.findViewById<View>(R.id.horizontalScrollViewProgressMusic)
        // Swiping the strip from 80% to 10% of its width must set a start offset above zero;
        // playback must then be at or past that offset, and the start label must no longer read
        // 00:00.
        swipe(scroll, scroll.width * 0.8f, scroll.height / 2f, scroll.width * 0.1f, scroll.height / 2f)
        assertTrue(idleUntil { ControllerMusicPlayer.timePlayStart > 0 })
        assertTrue(ControllerMusicPlayer.mediaPlayer!!.currentPosition >= ControllerMusicPlayer.timePlayStart)
        assertFalse(a.findViewById<TextView>(R.id.txtDurationStartMusic).text.toString() == "00:00")

        drag(a.findViewById(R.id.seekBarVolumeMusic), 0.3f)
        // Only the left channel is read; 0.3 is accepted within 0.02.
        assertEquals(0.3f, shadowOf(ControllerMusicPlayer.mediaPlayer).leftVolume, 0.02f)

        // None: the music stops; nothing is left to mix into a save
        TestSupport.tap(a.findViewById(R.id.btnCloseAdjustMusic))
        TestSupport.tap(a.findViewById(R.id.btnNoneMusic))
        assertFalse(ControllerMusicPlayer.isRunning)
        assertEquals(null, ControllerMusicPlayer.mediaPlayer)

        // A track that can no longer be read is reported, and nothing plays.
        ShadowMediaPlayer.addException(DataSource.toDataSource(tracks[0].pathFileLocal), IOException("unreadable"))
        // The shadow player now throws IOException for the first track's local path, so this tap
        // must end in the read-failure toast, with pathFile cleared and no player.
        TestSupport.tap(list.getChildAt(0).findViewById(R.id.rootView))
        assertEquals(a.getString(R.string.message_read_file_music_fail), ShadowToast.getTextOfLatestToast())
        assertEquals("", ControllerMusicPlayer.pathFile)
        assertEquals(null, ControllerMusicPlayer.mediaPlayer)
    }

    @Test
    fun musicLibraryPreviewFavouriteMoodFilterAndUse() {
        val a = openEditor(TestSupport.makePhoto(), TypeFunctionHome.MUSIC)
        shownList(a, R.id.recyclerViewListMusic, 2)
        TestSupport.tap(a.findViewById(R.id.btnLibraryMusic))
        // The library is started for a result; the test builds LibraryMusicActivity from the
        // captured intent and later hands its result back with receiveResult, since Robolectric
        // does not launch started activities itself.
        val request = shadowOf(a).nextStartedActivityForResult
        val library = TestSupport.rotated(Robolectric.buildActivity(LibraryMusicActivity::class.java, request.intent).setup())
        val pager = library.findViewById<ViewPager2>(R.id.viewPagerMusic)
        assertTrue(idleUntil { pager.adapter?.itemCount == 2 && rows(library)?.childCount == 2 }) // genres Happy, Calm

        // a harmless mistake: no network, the preview tells so
        val connectivity = shadowOf(library.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // The current network info is kept so it can be restored after the offline tap; null makes
        // the app see no connection.
        val network = (library.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        TestSupport.tap(rows(library)!!.getChildAt(0).findViewById(R.id.rootViewItem))
        assertEquals(library.getString(R.string.message_network_not_available), ShadowToast.getTextOfLatestToast())
        connectivity.setActiveNetworkInfo(network)

        // preview streams the track
        TestSupport.tap(rows(library)!!.getChildAt(0).findViewById(R.id.rootViewItem))
        assertTrue(idleUntil { ControllerMusicPlayerForLibrary.isRunning && ControllerMusicPlayerForLibrary.mediaPlayer?.isPlaying == true })
        assertTrue(ControllerMusicPlayerForLibrary.pathFile.endsWith("Music/Tone_1.mp3"))

        // favourite
        TestSupport.tap(rows(library)!!.getChildAt(1).findViewById(R.id.btnFavorite))
        // The favourite tapped on the second row becomes the first entry of listFavorite, and
        // isFavorite recognises it by its download link.
        assertTrue(LibraryMusicActivity.isFavorite(LibraryMusicActivity.listFavorite[0].linkDownloadMp3))
        assertTrue(LibraryMusicActivity.listFavorite[0].nameMp3 == "library_happy_2.mp3")

        // second genre page from the title strip
        TestSupport.tap(library.findViewById<RecyclerView>(R.id.recyclerViewTitleLibraryMusic).getChildAt(1))
        assertTrue(idleUntil { pager.currentItem == 1 })

        // mood filter: only "Soft" (the Calm page's mood) stays; the Happy page then has no rows
        TestSupport.tap(library.findViewById(R.id.btnFilterMood))
        val popup = ShadowDialog.getLatestDialog() as PopupFilterMood
        val moods = popup.findViewById<RecyclerView>(R.id.recyclerViewListFilterMood)
        assertTrue(idleUntil { moods.childCount == 2 })
        TestSupport.tap(moods.getChildAt(0)) // "Bright" off
        TestSupport.tap(popup.findViewById(R.id.btnApplyPopupFilterMood))
        assertEquals(listOf("Soft"), LibraryMusicActivity.listFilterMoodSelect)
        pager.setCurrentItem(0, false)
        assertTrue(idleUntil { rows(library, 0)?.adapter?.itemCount == 0 && rows(library, 1)?.adapter?.itemCount == 2 })

        // use: the track is downloaded, then handed to the editor, which plays it
        pager.setCurrentItem(1, false)
        assertTrue(idleUntil { rows(library, 1)?.childCount == 2 })
        // On a track not yet on the device, btnRequired takes two taps: the first downloads it
        // into ConfigCameraG.pathFolderMusic, the second finishes the library with the result.
        TestSupport.tap(rows(library, 1)!!.getChildAt(0).findViewById(R.id.btnRequired))
        val downloaded = File(ConfigCameraG.pathFolderMusic, "library_calm_1.mp3")
        assertTrue(idleUntil { downloaded.length() > 1000 })
        TestSupport.tap(rows(library, 1)!!.getChildAt(0).findViewById(R.id.btnRequired))
        assertTrue(library.isFinishing)
        shadowOf(a).receiveResult(request.intent, shadowOf(library).resultCode, shadowOf(library).resultIntent)
        assertTrue(idleUntil { ControllerMusicPlayer.isRunning && ControllerMusicPlayer.pathFile == downloaded.path })
        val tracks = (a.findViewById<RecyclerView>(R.id.recyclerViewListMusic).adapter as MusicAdapter).listData
        // The editor's list now begins with the two library tracks, in this order, ahead of the
        // two catalogue tones.
        assertEquals(listOf("library_calm_1.mp3", "library_happy_2.mp3", "Tone_1.mp3", "Tone_2.mp3"), tracks.map { it.name })
    }

    /** Pixels (every 2nd) that differ at all between two frames. */
    private fun changed(a: Bitmap, b: Bitmap): Int {
        // Only every second column and row is compared, a quarter of the pixels: a 100×60 frame
        // gives 50×30 = 1500 samples. b must be at least as large as a.
        var n = 0
        for (x in 0 until a.width step 2) for (y in 0 until a.height step 2) if (a.getPixel(x, y) != b.getPixel(x, y)) n++
        return n
    }

    /** The rows of the library's genre page [page] (the one shown when not given). */
    private fun rows(library: LibraryMusicActivity, page: Int = library.findViewById<ViewPager2>(R.id.viewPagerMusic).currentItem): RecyclerView? =
        library.supportFragmentManager.findFragmentByTag("f$page")?.view?.findViewById(R.id.recyclerViewPageMusic)

    private fun lengthMs(dataSource: DataSource): Int {
        // DataSource keeps its source string in the private field dataSource, so it is read by
        // reflection.
        val source = DataSource::class.java.getDeclaredField("dataSource").apply { isAccessible = true }.get(dataSource) as String
        val process = ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", source).start()
        // Output is read before waitFor so the process cannot block on a full output pipe; text
        // that does not parse counts as 0 seconds.
        val seconds = process.inputStream.bufferedReader().readText().trim().toDoubleOrNull() ?: 0.0
        process.waitFor()
        // 3.5 seconds becomes 3500 ms; toInt drops any fraction of a millisecond.
        return (seconds * 1000).toInt()
    }
}
