/*
 * Drives the editor's text sticker tools through their views and checks the outcome twice: on the
 * sticker objects in controllerTextSticker, and in frames rendered by CustomViewMain. Each test
 * starts from openEditorOnText, which waits for the input popup and keeps the first frame as the
 * bare photo. applyText adds a sticker and waits until the editor has set it up and selected it.
 * frame() renders a settled frame. count, differs, close, isWhite and isRed turn frames into pixel
 * counts, which the tests compare with each other or with the bare photo.
 */
package g3.camerag

import android.graphics.Bitmap
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import g3.camerag.activity.MainEditorActivity
import g3.camerag.activity.MenuActivity
import g3.camerag.apdapter.BaseAdapter
import g3.camerag.customView.CustomViewMain
import g3.camerag.customView.CustomViewTouch
import g3.camerag.popup.PopupInputText
import g3.camerag.sticker.ItemSticker
import g3.camerag.util.AppUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import kotlin.math.abs

/**
 * Text stickers (J26 add/edit, J27 style, J28 speech bubble), run from the editor opened as
 * MenuActivity does it for the text tile (the input popup comes up at once) on a picked photo.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class TextStickerTest {
    private lateinit var editor: MainEditorActivity
    private lateinit var main: CustomViewMain
    /**
     * The frame before any text is added; the show/hide, bubble-removal and layer checks compare
     * against it pixel for pixel.
     */
    private lateinit var photo: Bitmap

    @Before
    fun openEditorOnText() {
        editor = EditorCoreSteps.openEditor(function = MenuActivity.TypeFunctionHome.TEXT)
        main = editor.findViewById(R.id.customViewMain)
        assertTrue(TestSupport.idleUntil { ShadowDialog.getLatestDialog() is PopupInputText })
        // Taken only after the popup is up, so the frame holds the photo with no sticker on it.
        photo = frame()
    }

    @Test
    fun textIsAddedFromThePopupEditedOnTheCanvasAndEmptyTextIsRefused() {
        val popup = ShadowDialog.getLatestDialog() as PopupInputText
        assertTrue(popup.isShowing)
        // Applying an empty field keeps the popup open, puts the "not empty" message in the hint
        // and adds no sticker.
        TestSupport.tap(popup.findViewById(R.id.btnApplyInputText))
        assertTrue(popup.isShowing)
        assertEquals(editor.getString(R.string.message_input_text_notempty), popup.findViewById<EditText>(R.id.editText).hint)
        assertEquals(0, texts().size)

        val item = applyText(popup, "Hello")
        assertFalse(popup.isShowing)
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.layoutContainerTextSticker).visibility)
        val touch = editor.findViewById<CustomViewTouch>(R.id.viewTouch)
        assertEquals(touch.TEXT, touch.type)
        val hello = frame()
        // A new text must give more than 500 near-white pixels, all three channels above 235.
        assertTrue(count(hello) { isWhite(it) } > 500)

        // The edit icon on the canvas opens the popup with the text; applying replaces it.
        val edit = main.controllerTextSticker.toolsSticker.pointBtnEdit
        touch(touch, MotionEvent.ACTION_DOWN, edit.x + 25, edit.y + 25)
        touch(touch, MotionEvent.ACTION_UP, edit.x + 25, edit.y + 25)
        // Polled, because the popup reopens and refills its field only after the main looper runs.
        assertTrue(TestSupport.idleUntil { popup.isShowing && popup.findViewById<EditText>(R.id.editText).text.toString() == "Hello" })
        popup.findViewById<EditText>(R.id.editText).setText("Hi there, world")
        TestSupport.tap(popup.findViewById(R.id.btnApplyInputText))
        assertEquals(1, texts().size)
        assertEquals("Hi there, world", item.txt)
        // Too wide for one line: wrapped into lines that together hold the whole text.
        assertTrue(item.listText.size > 1)
        assertEquals("Hi there, world", item.listText.joinToString(""))
        // A changed white-pixel count shows that the wrapped text was drawn again, not just
        // stored.
        assertTrue(count(frame()) { isWhite(it) } != count(hello) { isWhite(it) })

        // Cancel adds nothing; the panel's add button then adds a second text.
        TestSupport.tap(editor.findViewById(R.id.btnAddTextSticker))
        popup.findViewById<EditText>(R.id.editText).setText("ignored")
        TestSupport.tap(popup.findViewById(R.id.btnCancelInputText))
        assertEquals(1, texts().size)
        TestSupport.tap(editor.findViewById(R.id.btnAddTextSticker))
        applyText(popup, "Second")
        assertEquals(listOf("Hi there, world", "Second"), texts().map { it.txt })

        // Picking the first text in the list, the panel's edit button edits that one.
        list(R.id.recyclerViewListTextSticker).getChildAt(0).findViewById<View>(R.id.rootView).performClick()
        TestSupport.tap(editor.findViewById(R.id.btnEditTextSticker))
        assertTrue(TestSupport.idleUntil { popup.isShowing && popup.findViewById<EditText>(R.id.editText).text.toString() == "Hi there, world" })
        popup.findViewById<EditText>(R.id.editText).setText("First")
        TestSupport.tap(popup.findViewById(R.id.btnApplyInputText))
        assertEquals(listOf("First", "Second"), texts().map { it.txt })
    }

    @Test
    fun textStyleControlsChangeTheRenderedText() {
        val item = applyText(ShadowDialog.getLatestDialog() as PopupInputText, "Style")
        list(R.id.recyclerViewListTextSticker).getChildAt(0).findViewById<View>(R.id.rootView).performClick()
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.layoutAdjustTextSticker).visibility)

        // Colour: two swatches.
        for (position in listOf(8, 48)) {
            // Picks swatches 8 and 48 of AppUtil.listColor. Each hex entry is prefixed with '#' to
            // parse it, and more than 300 pixels must come within 11 per channel of that colour.
            clickItem(R.id.recyclerViewListColorTextSticker, position)
            val colour = Color.parseColor("#" + AppUtil.listColor[position])
            assertEquals(colour, item.color)
            assertTrue(count(frame()) { close(it, colour) } > 300)
        }
        val styled = frame()

        // Font: the fonts of assets/FontTextSticker give other glyphs.
        TestSupport.tap(editor.findViewById(R.id.btnFontTextSticker))
        // The font list must hold three entries; positions 1 and 2 are then picked in turn.
        assertTrue(TestSupport.idleUntil { list(R.id.recyclerViewListFontTextSticker).adapter!!.itemCount == 3 })
        var before = styled
        for (position in 1..2) {
            clickItem(R.id.recyclerViewListFontTextSticker, position)
            assertEquals(position, item.indexFont)
            val f = frame()
            // Each font is compared with the frame of the font before, so both switches must
            // change more than 100 sampled pixels.
            assertTrue(differs(f, before) > 100)
            before = f
        }

        // Animations: every one of the list moves the text from frame to frame; None stops it.
        TestSupport.tap(editor.findViewById(R.id.btnTransitionTextSticker))
        val anims = list(R.id.recyclerViewListAnimTextSticker)
        assertEquals(ANIMS.size, anims.adapter!!.itemCount)
        // Position i of the list must give an effect whose class is named ANIMS[i].
        for ((position, name) in ANIMS.withIndex()) {
            clickItem(R.id.recyclerViewListAnimTextSticker, position)
            assertEquals(name, item.animTextStickerObjectFX!!.javaClass.simpleName)
            // Forty consecutive passes are rendered without frame()'s settling passes, so that
            // motion between passes shows up.
            val frames = (1..40).map { main.update().copy(Bitmap.Config.ARGB_8888, false) }
            assertTrue(name, frames.any { differs(it, frames[0]) > 50 })
        }
        TestSupport.tap(editor.findViewById(R.id.btnNoneAnimTextSticker))
        assertNull(item.animTextStickerObjectFX)
        val still = frame()
        // With no animation, two frames in a row must match at every sampled pixel.
        assertEquals(0, differs(frame(), still))

        // Shadow: colour, radius and offset.
        TestSupport.tap(editor.findViewById(R.id.btnStyleTextSticker))
        clickItem(R.id.recyclerViewListColorShadowTextSticker, 38)
        assertEquals(Color.parseColor("#" + AppUtil.listColor[38]), item.colorShadow)
        // A second swatch replaces the first; only colour 68 is checked in the frame.
        clickItem(R.id.recyclerViewListColorShadowTextSticker, 68)
        val shadowColour = Color.parseColor("#" + AppUtil.listColor[68])
        assertEquals(shadowColour, item.colorShadow)
        // Progress maps one to one: 12 on the bar gives an offset of 12f.
        editor.findViewById<SeekBar>(R.id.seekBarDxDyShadowTextSticker).progress = 12
        assertEquals(12f, item.deviationShadow)
        val offset = frame()
        assertTrue(count(offset) { close(it, shadowColour) } > 300)
        editor.findViewById<SeekBar>(R.id.seekBarRadiusShadowTextSticker).progress = 10
        assertEquals(10f, item.blurShadow)
        assertTrue(differs(frame(), offset) > 100)

        // Opacity, layer behind/in front of the person, show/hide.
        TestSupport.tap(editor.findViewById(R.id.btnColorTextSticker))
        val opaque = frame()
        // Alpha 60 of 255: the text must still differ from the bare photo, and also from the
        // opaque frame, in more than 300 samples each.
        editor.findViewById<SeekBar>(R.id.seekBarAlphaTextSticker).progress = 60
        assertEquals(60, item.alpha)
        val faint = frame()
        assertTrue(differs(faint, opaque) > 300 && differs(faint, photo) > 300)
        editor.findViewById<SeekBar>(R.id.seekBarAlphaTextSticker).progress = 255
        val front = frame()
        // Indices of pixels that are red in the photo but not in this frame mark where the text
        // covers the person. An index is read as x = i % width and y = i / width; with a width of
        // 1000, i = 2503 gives x 503, y 2.
        val overPerson = (0 until front.width * front.height).filter { i ->
            isRed(photo.getPixel(i % front.width, i / front.width)) && !isRed(front.getPixel(i % front.width, i / front.width))
        }
        assertTrue(overPerson.size > 600)
        editor.findViewById<RadioButton>(R.id.beforeTextSticker).performClick()
        assertFalse(item.isLayerFront)
        // Behind the person, at least 300 of those pixels must turn red again; this is polled
        // until it holds.
        assertTrue(TestSupport.idleUntil { frame().let { f -> overPerson.count { isRed(f.getPixel(it % f.width, it / f.width)) } > 300 } })
        editor.findViewById<RadioButton>(R.id.afterTextSticker).performClick()
        // Back in front, the frame must equal the earlier front frame exactly.
        assertEquals(0, differs(frame(), front))
        TestSupport.tap(editor.findViewById(R.id.btnShowHideTextSticker))
        // A hidden text leaves exactly the bare photo.
        assertEquals(0, differs(frame(), photo))
        TestSupport.tap(editor.findViewById(R.id.btnShowHideTextSticker))
        assertEquals(0, differs(frame(), front))
    }

    @Test
    fun speechBubbleIsDrawnBehindTheTextAndNoneRemovesIt() {
        val item = applyText(ShadowDialog.getLatestDialog() as PopupInputText, "Bubble")
        list(R.id.recyclerViewListTextSticker).getChildAt(0).findViewById<View>(R.id.rootView).performClick()
        TestSupport.tap(editor.findViewById(R.id.btnBubbleTextSticker))
        val bubbles = list(R.id.recyclerViewListBubbleTextSticker)
        // The bubble list must show two rows before they are clicked.
        assertTrue(TestSupport.idleUntil { bubbles.childCount == 2 })
        // A point in the bubble's lower left, clear of the text and of the tool icons.
        val x = (item.pointF.x + 8).toInt()
        val y = (item.pointF.y + 262).toInt()
        val corner = { f: Bitmap -> f.getPixel(x, y) }
        val seen = mutableSetOf<Int>()
        for (position in 0..1) {
            bubbles.getChildAt(position).findViewById<View>(R.id.rootView).performClick()
            // Each bubble must change the corner pixel, both from the photo and from every bubble
            // seen before, so the two bubbles draw differently.
            assertTrue(TestSupport.idleUntil { item.isBgText && corner(frame()).let { it != photo.getPixel(x, y) && it !in seen } })
            seen.add(corner(frame()))
            assertTrue(count(frame()) { isWhite(it) } > 200)
        }
        TestSupport.tap(editor.findViewById(R.id.btnNoneBubble))
        assertFalse(item.isBgText)
        // Without a bubble the corner pixel is again exactly the photo's.
        assertEquals(photo.getPixel(x, y), corner(frame()))
    }

    private fun texts() = main.controllerTextSticker.listItemSticker

    private fun list(id: Int) = editor.findViewById<RecyclerView>(id)

    /** Types [text] into the open input popup and applies it; returns the text sticker once drawn. */
    private fun applyText(popup: PopupInputText, text: String): ItemSticker {
        // The count is read before applying, so the new sticker is the one at index n.
        val n = texts().size
        assertTrue(TestSupport.idleUntil { popup.isShowing })
        popup.findViewById<EditText>(R.id.editText).setText(text)
        TestSupport.tap(popup.findViewById(R.id.btnApplyInputText))
        // Waits for three things: one more sticker, that sticker's isInit(), and the list
        // adapter's indexSelected1 moved to it. Only then are later taps sent to the new sticker.
        assertTrue(TestSupport.idleUntil { texts().size == n + 1 && texts()[n].isInit() &&
            (list(R.id.recyclerViewListTextSticker).adapter as BaseAdapter).indexSelected1 == n })
        return texts()[n]
    }

    /** Scrolls [id]'s list to [position] and clicks that item, as a finger would. */
    private fun clickItem(id: Int, position: Int) {
        TestSupport.itemAt(list(id), position).itemView.findViewById<View>(R.id.rootView).performClick()
        // done is left at its default of false, so this always pumps for the full 50 ms and
        // returns false; the result is not needed.
        TestSupport.idleUntil(50)
    }

    /** The frame CustomViewMain renders after two more passes (the final bitmap lags). */
    private fun frame(): Bitmap {
        main.update()
        main.update()
        return main.update().copy(Bitmap.Config.ARGB_8888, false)
    }

    private fun count(f: Bitmap, test: (Int) -> Boolean): Int {
        // Checks every pixel, unlike differs, which samples.
        var n = 0
        for (y in 0 until f.height) for (x in 0 until f.width) if (test(f.getPixel(x, y))) n++
        return n
    }

    private fun differs(a: Bitmap, b: Bitmap): Int {
        // Counts exact mismatches on every second row and column, so 0 means every sampled pixel
        // is equal. A 1000x1000 frame gives 250000 samples.
        var n = 0
        for (y in 0 until a.height step 2) for (x in 0 until a.width step 2) if (a.getPixel(x, y) != b.getPixel(x, y)) n++
        return n
    }

    private fun touch(v: View, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        // Down time and event time are both now, so each event stands alone.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    private fun close(a: Int, b: Int) =
        abs(Color.red(a) - Color.red(b)) < 12 && abs(Color.green(a) - Color.green(b)) < 12 && abs(Color.blue(a) - Color.blue(b)) < 12

    private fun isWhite(c: Int) = Color.red(c) > 235 && Color.green(c) > 235 && Color.blue(c) > 235

    private fun isRed(c: Int) = Color.red(c) > 150 && Color.green(c) < 90 && Color.blue(c) < 90

    companion object {
        /**
         * Twenty-one class names, in the order of the animation list, because the test clicks
         * position i and expects entry i.
         */
        val ANIMS = listOf(
            "AnimTextFadeInFadeOut", "AnimTextGlitchColor", "AnimTextSlideLeftToRightInOut", "AnimTextSlideRightToLeftInOut",
            "AnimTextSlideTopToBottomInOut", "AnimTextSlideBottomToTopInOut", "AnimTextShakingX", "AnimTextShakingY",
            "AnimTextShakingXX", "AnimTextShakingYY", "AnimTextScaleX", "AnimTextScaleY", "AnimTextScaleXY",
            "AnimTextScaleXMirror", "AnimTextScaleYMirror", "AnimTextScaleXYMirror", "AnimTextScaleY1", "AnimTextXOR",
            "AnimTextShowHideTypeCircle", "AnimTextLineOpenClose", "AnimTextGradient"
        )
    }
}
