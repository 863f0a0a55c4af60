/*
 * Drives the editor's Overlay FX tool under Robolectric with native graphics and judges the
 * particle effects by comparing rendered frames of CustomViewMain against a frame taken before
 * anything is drawn. Both tests wipe Hawk storage, open the editor through EditorCoreSteps and
 * wait for the shape list to fill before acting. The first test picks shapes, runs each particle
 * system, then drives the number and size sliders and None. The second goes through
 * LibraryOverlayActivity: it marks a favourite, picks an item, hands the result back to the editor
 * and checks that the picked image leads the shape list and feeds the particles.
 */
package g3.camerag

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.orhanobut.hawk.Hawk
import g3.camerag.activity.LibraryOverlayActivity
import g3.camerag.activity.MainEditorActivity
import g3.camerag.activity.MenuActivity
import g3.camerag.apdapter.OverlayFXAdapter
import g3.camerag.apdapter.ShapeOverlayAdapter
import g3.camerag.customView.CustomViewMain
import g3.camerag.particles.ControllerParticles
import g3.camerag.particles.PageOverlayAdapter
import g3.camerag.particles.TitleLibraryOverlayAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import g3.camerag.TestSupport.diff
import g3.camerag.TestSupport.frames
import g3.camerag.TestSupport.itemAt
import g3.camerag.TestSupport.tap
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/** J21 particle systems with a chosen shape, J22/J40 the overlay library that brings a shape back to the editor. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ParticlesOverlayTest {

    /** The editor on a picked photo, opened from the Overlay FX tile as MenuActivity.startActivityMainEditor does. */
    private fun openEditor(): MainEditorActivity {
        // No panel button is tapped afterwards, so the test relies on the OVERLAY_FX tile showing
        // the Overlay FX panel directly.
        val editor = EditorCoreSteps.openEditor(function = MenuActivity.TypeFunctionHome.OVERLAY_FX)
        val shapes = editor.findViewById<RecyclerView>(R.id.recyclerViewListShapeOverlay)
        // The shape list fills after the editor opens, so this waits for at least one item; a
        // missing adapter counts as zero items rather than failing.
        assertTrue("shapes ready", TestSupport.idleUntil { (shapes.adapter?.itemCount ?: 0) > 0 })
        return editor
    }

    /** Average changed pixels over 30 frames, after the two-frame pipeline has caught up. */
    private fun averageChange(main: CustomViewMain, plain: Bitmap) = frames(main, 32).drop(2).sumOf { diff(it, plain) } / 30

    /** The centre colour of a bitmap, to tell which image a particle is made of. */
    private fun centre(b: Bitmap) = b.getPixel(b.width / 2, b.height / 2) and 0xFFFFFF

    /** Picks the shape at [position] in the editor's shape list and waits until the particles are made of it. */
    private fun pickShape(editor: MainEditorActivity, position: Int) {
        val shapes = editor.findViewById<RecyclerView>(R.id.recyclerViewListShapeOverlay)
        // The link is read before the tap so the wait below can compare it with linkCurrent; a
        // null list or an out-of-range position throws here.
        val link = (shapes.adapter as ShapeOverlayAdapter).listShapeOverlay!![position]
        tap((itemAt(shapes, position) as ShapeOverlayAdapter.ViewHolder).rootView)
        // The 5000 ms limit gives the shape image time to load; if linkCurrent never matches, the
        // assertion fails instead of hanging.
        assertTrue(TestSupport.idleUntil(5000) { (shapes.adapter as ShapeOverlayAdapter).linkCurrent == link })
    }

    /**
     * Clicks item [position] of the Overlay FX list and blocks until the controller both draws and
     * reports that index, so frames taken afterwards show that system.
     */
    private fun pickSystem(editor: MainEditorActivity, position: Int) {
        // The controller is read once before the click and polled afterwards for up to 3000 ms.
        val controller = editor.findViewById<CustomViewMain>(R.id.customViewMain).controllerOverlayFX
        (itemAt(editor.findViewById(R.id.recyclerViewListOverlayFX), position) as OverlayFXAdapter.ViewHolder).rootView.performClick()
        assertTrue(TestSupport.idleUntil(3000) { controller.isDraw && controller.indexFX == position })
    }

    /**
     * The order matters: a shape must be chosen before any system draws, and the sliders only
     * appear after the chosen shape is tapped again.
     */
    @Test
    fun particlesEachSystemWithAChosenShapeNumberSizeAndNone() {
        // Hawk is initialised and emptied so values stored by an earlier test cannot change what
        // the editor starts with.
        Hawk.init(RuntimeEnvironment.getApplication()).build()
        Hawk.deleteAll()
        val editor = openEditor()
        val main = editor.findViewById<CustomViewMain>(R.id.customViewMain)
        val shapes = editor.findViewById<RecyclerView>(R.id.recyclerViewListShapeOverlay).adapter as ShapeOverlayAdapter
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.layoutContainerOverlayFx).visibility)
        // The loop over systems below relies on exactly 12 items.
        assertEquals(12, editor.findViewById<RecyclerView>(R.id.recyclerViewListOverlayFX).adapter!!.itemCount)
        // The four default shapes are assets 1.jpg to 4.jpg, in order; the shape loop decodes the
        // same files to compare with.
        assertEquals((1..4).map { "file:///android_asset/ShapeOverlayDefault/$it.jpg" }, shapes.listShapeOverlay)
        // The third frame is the reference, since the first two still trail the drawing.
        val plain = frames(main, 3).last()
        // With no shape chosen, ten frames in a row must match the reference pixel for pixel.
        assertTrue("nothing drawn before a shape is chosen", frames(main, 10).all { diff(it, plain) == 0 })

        for (position in 0..1) {
            pickShape(editor, position)
            // Only the centre RGB of the decoded asset and of ControllerParticles.bitmapFX is
            // compared, which is enough to tell shape 1 from shape 2.
            val asset = editor.assets.open("ShapeOverlayDefault/${position + 1}.jpg").use { BitmapFactory.decodeStream(it) }
            assertEquals(centre(asset).toLong(), centre(ControllerParticles.bitmapFX!!).toLong())
        }
        for (i in 0 until 12) {
            pickSystem(editor, i)
            // 22 frames minus the two trailing ones leaves 20 chances; a single frame with more
            // than 500 changed pixels counts as the system being drawn.
            assertTrue("system $i drawn", frames(main, 22).drop(2).any { diff(it, plain) > 500 })
        }

        // A second tap on the chosen shape opens the number and size sliders.
        tap((itemAt(editor.findViewById(R.id.recyclerViewListShapeOverlay), 1) as ShapeOverlayAdapter.ViewHolder).rootView)
        // The second tap on the already chosen shape shows layoutAdjustOverlay rather than
        // reloading the shape.
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.layoutAdjustOverlay).visibility)
        val number = editor.findViewById<SeekBar>(R.id.seekBarNumberItemShapeOverlay)
        val size = editor.findViewById<SeekBar>(R.id.seekBarZoomItemShapeOverlay)
        number.progress = 0
        // Progress 0 reads back as 1, so the number bar cannot go below one particle.
        assertEquals(1, number.progress)
        val few = averageChange(main, plain)
        number.progress = number.max
        val many = averageChange(main, plain)
        // The maximum must change more than five times as many pixels on average; for example, if
        // few is 100, many must exceed 500.
        assertTrue("more particles: $few -> $many", many > 5 * few)
        // Size applies to particles made after it changes: the systems are picked again.
        number.progress = 20
        // The change is summed over systems 0, 4 and 5, so a single system's result weighs less.
        val sizeProbe = listOf(0, 4, 5)
        size.progress = 0
        // Switching to system 1 first means the first probe, system 0, is a change of system
        // rather than a repeat click on the current one.
        pickSystem(editor, 1)
        val small = sizeProbe.sumOf { pickSystem(editor, it); averageChange(main, plain) }
        size.progress = size.max
        pickSystem(editor, 1)
        val big = sizeProbe.sumOf { pickSystem(editor, it); averageChange(main, plain) }
        // The largest size must change more than 1.5 times as many pixels; for example, small 400
        // needs big above 600.
        assertTrue("bigger particles: $small -> $big", big > 1.5 * small)

        // The sliders are closed before None is tapped, and after None every frame past the
        // trailing two must match the reference.
        tap(editor.findViewById(R.id.btnCloseAdjustOverlay))
        tap(editor.findViewById(R.id.btnNoneOverlayFX))
        assertTrue(frames(main, 10).drop(2).all { diff(it, plain) == 0 })
    }

    /**
     * Collects the text of every TextView under [v], depth first, so titles and item names can be
     * found without knowing which list holds them.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun overlayLibraryPagesFavouriteAndPickedShapeComesBackFirst() {
        Hawk.init(RuntimeEnvironment.getApplication()).build()
        Hawk.deleteAll()
        // Clearing the library's cache makes the catalogue load afresh in this test.
        LibraryOverlayActivity.clearCache()
        val editor = openEditor()
        val main = editor.findViewById<CustomViewMain>(R.id.customViewMain)
        val shapes = editor.findViewById<RecyclerView>(R.id.recyclerViewListShapeOverlay).adapter as ShapeOverlayAdapter
        val plain = frames(main, 3).last()
        tap(editor.findViewById(R.id.btnLibraryOverlayFX))
        // The library is built from the exact intent the editor started, and that intent is reused
        // to deliver the result.
        val request = TestSupport.nextStartedActivity(editor)!!
        val library = TestSupport.rotated(Robolectric.buildActivity(LibraryOverlayActivity::class.java, request).setup())
        val titles = library.findViewById<RecyclerView>(R.id.recyclerViewTitleLibraryOverlay)
        val pager = library.findViewById<ViewPager2>(R.id.viewPagerOverlay)
        // Both titles and the first page's items must be on screen before any title is tapped.
        assertTrue(TestSupport.idleUntil { texts(library.window.decorView).containsAll(listOf("Dust", "Leak", "Dust 1", "Dust 2")) })
        (titles.findViewHolderForAdapterPosition(1) as TitleLibraryOverlayAdapter.ViewHolder).rootView.performClick()
        // Tapping the second title must move the pager to page 1 and show that page's items.
        assertTrue(TestSupport.idleUntil { pager.currentItem == 1 && texts(library.window.decorView).containsAll(listOf("Leak 1", "Leak 2")) })
        (titles.findViewHolderForAdapterPosition(0) as TitleLibraryOverlayAdapter.ViewHolder).rootView.performClick()
        // ViewPager2's first child is its inner RecyclerView; holder 0 of it contains the page's
        // own grid, and every step can be null before layout.
        fun firstPage() = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(0)?.itemView
            ?.findViewById<RecyclerView>(R.id.recyclerViewPageOverlay)
        // The wait ends once page 0 is current and its grid has laid out item 1, which the
        // favourite taps need.
        assertTrue(TestSupport.idleUntil { pager.currentItem == 0 && firstPage()?.findViewHolderForAdapterPosition(1) != null })
        val page = firstPage()!!

        // The URL of the Dust page's second item.
        val star = "http://localhost:8765/Overlay/Dust/2.png"
        // Marking item 1 as a favourite adds its URL to LibraryOverlayActivity.listFavorite.
        tap((page.findViewHolderForAdapterPosition(1) as PageOverlayAdapter.ViewHolder).btnFavorite)
        assertEquals(listOf(star), LibraryOverlayActivity.listFavorite)
        val first = page.findViewHolderForAdapterPosition(0) as PageOverlayAdapter.ViewHolder
        // Tapping item 0's favourite twice adds it and removes it again, so the list must still
        // hold only the second item.
        tap(first.btnFavorite)
        tap(first.btnFavorite)
        assertEquals(listOf(star), LibraryOverlayActivity.listFavorite)
        // Tapping the item itself picks it, and the wait allows up to 10 s for the library to
        // finish.
        tap(first.rootViewItem)
        assertTrue(TestSupport.idleUntil(10000) { library.isFinishing })
        // The favourites are also stored in Hawk under KEY_CACHE_FAVORITE.
        assertEquals(listOf(star), Hawk.get<List<String>>(LibraryOverlayActivity.KEY_CACHE_FAVORITE))
        val picked = "http://localhost:8765/Overlay/Dust/1.png"
        assertEquals(picked, shadowOf(library).resultIntent.dataString)

        // The editor is given the library's result code and intent by hand, with the original
        // request.
        shadowOf(editor).receiveResult(request, shadowOf(library).resultCode, shadowOf(library).resultIntent)
        // The controller only draws from the shape once the returned image is loaded, so later
        // checks wait for this flag.
        assertTrue(TestSupport.idleUntil(5000) { main.controllerOverlayFX.isControlDrawFromShape })
        // The picked item goes to the head of the shape list and the favourite comes right after
        // it.
        assertEquals(listOf(picked, star), shapes.listShapeOverlay!!.take(2))
        assertEquals(0, shapes.indexSelected1)
        // The server's file for the picked item is decoded locally and its centre colour compared
        // with the particle bitmap.
        val served = BitmapFactory.decodeFile(File("stubs/server/data/Overlay/Dust/1.png").absolutePath)
        assertEquals(centre(served).toLong(), centre(ControllerParticles.bitmapFX!!).toLong())
        // At least one of 30 frames past the trailing two must change more than 500 pixels.
        assertTrue("the picked shape is drawn", frames(main, 32).drop(2).any { diff(it, plain) > 500 })
    }
}
