/*
 * Keeps an ordered list of image and text stickers drawn over a canvas, tracks the selected one,
 * and turns touch events into selection, dragging, zoom-and-rotate, flip, edit and delete. init()
 * must run first: it stores the context and canvas, prepares the tool overlay and builds template
 * animation lists that setAnim clones onto the selected item by position. drawBefore paints items
 * not marked front-layer and drawAfter paints the rest, each in list order, so the last item is on
 * top and is hit-tested first. Most editing calls target indexItemSelected and do nothing, or
 * return a default, when it is out of range.
 */
package g3.camerag.sticker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.Point
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.util.Log
import android.view.MotionEvent

import g3.camerag.customView.CustomViewMain
import g3.camerag.myinterface.ControllerStickerListener
import g3.camerag.sticker.animsticker.AnimStickerFadeOut
import g3.camerag.sticker.animsticker.AnimStickerSlideLeftToRight
import g3.camerag.sticker.animtextsticker.AnimTextFadeInFadeOut
import g3.camerag.sticker.animtextsticker.AnimTextGlitchColor
import g3.camerag.sticker.animtextsticker.AnimTextGradient
import g3.camerag.sticker.animtextsticker.AnimTextLineOpenClose
import g3.camerag.sticker.animtextsticker.AnimTextScaleX
import g3.camerag.sticker.animtextsticker.AnimTextScaleXMirror
import g3.camerag.sticker.animtextsticker.AnimTextScaleXY
import g3.camerag.sticker.animtextsticker.AnimTextScaleXYMirror
import g3.camerag.sticker.animtextsticker.AnimTextScaleY
import g3.camerag.sticker.animtextsticker.AnimTextScaleY1
import g3.camerag.sticker.animtextsticker.AnimTextScaleYMirror
import g3.camerag.sticker.animtextsticker.AnimTextShakingX
import g3.camerag.sticker.animtextsticker.AnimTextShakingXX
import g3.camerag.sticker.animtextsticker.AnimTextShakingY
import g3.camerag.sticker.animtextsticker.AnimTextShakingYY
import g3.camerag.sticker.animtextsticker.AnimTextShowHideTypeCircle
import g3.camerag.sticker.animtextsticker.AnimTextSlideBottomToTopInOut
import g3.camerag.sticker.animtextsticker.AnimTextSlideLeftToRightInOut
import g3.camerag.sticker.animtextsticker.AnimTextSlideRightToLeftInOut
import g3.camerag.sticker.animtextsticker.AnimTextSlideTopToBottomInOut
import g3.camerag.sticker.animtextsticker.AnimTextXOR
import g3.camerag.util.CheckPointInPath

import kotlin.math.atan2
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ControllerSticker {

    private val tag = "ControllerSticker"

    /**
     * List order is z-order: items are drawn from index 0 upward within each layer pass and
     * hit-tested from the end downward. addSticker appends items, and a touch moves the hit item
     * to the end.
     */
    @Volatile
    var listItemSticker: ArrayList<ItemSticker> = ArrayList()

    /**
     * Index into listItemSticker of the selected item, or -1 after a delete or after a touch that
     * hits nothing. Readers range-check it before use. It starts at 0, which counts as a selection
     * only once the list is non-empty.
     */
    @Volatile
    private var indexItemSelected = 0
    /**
     * Gate checked by the draw methods. It is cleared while the list or an item's animation is
     * being changed and set again afterwards, and it first becomes true at the end of init.
     */
    var isDraw = false

    // Init tools sticker
    val toolsSticker = ToolsSticker()
    /**
     * These four flags record which tool button the last ACTION_DOWN landed on. ACTION_MOVE reads
     * isSelectedBtnZoomRotate to choose between resizing and dragging.
     */
    var isSelectedBtnDelete = false
    var isSelectedBtnZoomRotate = false
    var isSelectedBtnFlip = false
    var isSelectedBtnEdit = false
    /**
     * Both are set by init and unwrapped with !! when items or animation clones are created, so
     * init must be called before addSticker or setAnim.
     */
    var context: Context? = null
    var canvas: Canvas? = null

    /**
     * When true, onTouch returns immediately and ignores every event.
     */
    var lockedTouch = false

    /**
     * Additive correction for the zoom gesture. It is cleared on each zoom ACTION_DOWN and fixed
     * on the first move.
     */
    var scaleOffset = 0f

    /**
     * True while the current gesture moves the item. It is set on ACTION_DOWN and cleared when a
     * flip, edit or zoom-rotate button was hit.
     */
    var isDrag = false

    /**
     * Template animations built once in init. The position passed to setAnim indexes these lists,
     * and the selected item receives a clone made from the template rather than the template
     * itself.
     */
    val listAnimSticker = ArrayList<AnimStickerObjectFX>()
    val listAnimTextSticker = ArrayList<AnimTextStickerObjectFX>()

    var onControllerStickerListener : ControllerStickerListener? = null

    // Property-style and Java-style accessors used by ManagerSticker and ManagerTextSticker.
    var layer: Boolean
        /**
         * Property view of getLayer/setLayer for the selected item. Setting it to false can start
         * person detection, just as setLayer does.
         */
        @JvmName("layerValue") get() = getLayer()
        @JvmName("layerValue") set(value) = setLayer(value)
    /**
     * Read-only views of the selected item's speed and alpha. Both read 0 when nothing is
     * selected.
     */
    val speed @JvmName("speedValue") get() = getSpeed()
    val alpha @JvmName("alphaValue") get() = getAlpha()
    @JvmName("drawValue") fun isDraw() = isDraw
    @JvmName("onControllerStickerListenerValue") fun setOnControllerStickerListener(onControllerStickerListener: ControllerStickerListener?) { this.onControllerStickerListener = onControllerStickerListener }
    @JvmName("listItemStickerValue") fun getListItemSticker() = listItemSticker
    @JvmName("listAnimTextStickerValue") fun getListAnimTextSticker() = listAnimTextSticker
    @JvmName("toolsStickerValue") fun getToolsSticker() = toolsSticker

    /**
     * Order matters: context and canvas are stored before the two animation lists are built,
     * because each template's init receives them, and isDraw is raised last. Each call appends a
     * fresh set of templates after any existing ones.
     */
    fun init(context:Context, canvas: Canvas, customViewMain: CustomViewMain?) {
        this.context = context
        this.canvas = canvas
        this.customViewMain = customViewMain
        toolsSticker.init(context,canvas)
        initListAnimForSticker()
        initListAnimForTextSticker()

        isDraw = true
    }

    /**
     * This fixed order defines the sticker animation positions: 0 is AnimStickerFadeOut and 1 is
     * AnimStickerSlideLeftToRight.
     */
    private fun initListAnimForSticker() {
        val animStickerFadeOut = AnimStickerFadeOut()
        Log.d(tag, "initListAnimForSticker animStickerFadeOut = $animStickerFadeOut")
        animStickerFadeOut.init(context, canvas)
        listAnimSticker.add(animStickerFadeOut)

        val animStickerSlideLeftToRight = AnimStickerSlideLeftToRight()
        animStickerSlideLeftToRight.init(context, canvas)
        listAnimSticker.add(animStickerSlideLeftToRight)
    }

    /**
     * Adds 21 text templates. Their order is the position numbering used by setAnim and passed to
     * setAnimTextSticker, from 0 for AnimTextFadeInFadeOut to 20 for AnimTextGradient. Inserting
     * or reordering entries changes which animation each position number selects.
     */
    private fun initListAnimForTextSticker() {
        val animTextFadeInFadeOut = AnimTextFadeInFadeOut()
        animTextFadeInFadeOut.init(context, canvas)
        listAnimTextSticker.add(animTextFadeInFadeOut)

        val animTextGlitchColor = AnimTextGlitchColor()
        animTextGlitchColor.init(context, canvas)
        listAnimTextSticker.add(animTextGlitchColor)

        val animTextSlideLeftToRightInOut = AnimTextSlideLeftToRightInOut()
        animTextSlideLeftToRightInOut.init(context, canvas)
        listAnimTextSticker.add(animTextSlideLeftToRightInOut)

        val animTextSlideRightToLeftInOut = AnimTextSlideRightToLeftInOut()
        animTextSlideRightToLeftInOut.init(context, canvas)
        listAnimTextSticker.add(animTextSlideRightToLeftInOut)

        val animTextSlideTopToBottomInOut = AnimTextSlideTopToBottomInOut()
        animTextSlideTopToBottomInOut.init(context, canvas)
        listAnimTextSticker.add(animTextSlideTopToBottomInOut)

        val animTextSlideBottomToTopInOut = AnimTextSlideBottomToTopInOut()
        animTextSlideBottomToTopInOut.init(context, canvas)
        listAnimTextSticker.add(animTextSlideBottomToTopInOut)

        val animTextShakingX = AnimTextShakingX()
        animTextShakingX.init(context, canvas)
        listAnimTextSticker.add(animTextShakingX)

        val animTextShakingY = AnimTextShakingY()
        animTextShakingY.init(context, canvas)
        listAnimTextSticker.add(animTextShakingY)

        val animTextShakingXX = AnimTextShakingXX()
        animTextShakingXX.init(context, canvas)
        listAnimTextSticker.add(animTextShakingXX)

        val animTextShakingYY = AnimTextShakingYY()
        animTextShakingYY.init(context, canvas)
        listAnimTextSticker.add(animTextShakingYY)

        val animTextScaleX = AnimTextScaleX()
        animTextScaleX.init(context, canvas)
        listAnimTextSticker.add(animTextScaleX)

        val animTextScaleY = AnimTextScaleY()
        animTextScaleY.init(context, canvas)
        listAnimTextSticker.add(animTextScaleY)

        val animTextScaleXY = AnimTextScaleXY()
        animTextScaleXY.init(context, canvas)
        listAnimTextSticker.add(animTextScaleXY)

        val animTextScaleXMirror = AnimTextScaleXMirror()
        animTextScaleXMirror.init(context, canvas)
        listAnimTextSticker.add(animTextScaleXMirror)

        val animTextScaleYMirror = AnimTextScaleYMirror()
        animTextScaleYMirror.init(context, canvas)
        listAnimTextSticker.add(animTextScaleYMirror)

        val animTextScaleXYMirror = AnimTextScaleXYMirror()
        animTextScaleXYMirror.init(context, canvas)
        listAnimTextSticker.add(animTextScaleXYMirror)

        val animTextScaleY1 = AnimTextScaleY1()
        animTextScaleY1.init(context, canvas)
        listAnimTextSticker.add(animTextScaleY1)

        val animTextXOR = AnimTextXOR()
        animTextXOR.init(context, canvas)
        listAnimTextSticker.add(animTextXOR)

        val animTextShowHideTypeCircle = AnimTextShowHideTypeCircle()
        animTextShowHideTypeCircle.init(context, canvas)
        listAnimTextSticker.add(animTextShowHideTypeCircle)

        val animTextLineOpenClose = AnimTextLineOpenClose()
        animTextLineOpenClose.init(context, canvas)
        listAnimTextSticker.add(animTextLineOpenClose)

        val animTextGradient = AnimTextGradient()
        animTextGradient.init(context, canvas)
        listAnimTextSticker.add(animTextGradient)
    }

    /**
     * Set when a move actually dragged the item and hid the tools, so that ACTION_UP knows to show
     * them again. It is reset on every ACTION_DOWN that reaches an initialised item.
     */
    var isDragHideTools = false

    @Synchronized
    fun drawBefore(canvas: Canvas, paint: Paint) {
        // Back pass: draws only initialised items that are not marked front-layer, in list order,
        // so later items cover earlier ones. Items still loading are skipped.
        if (isDraw) {
            for (i in listItemSticker.indices) {
                if (listItemSticker[i].isInit() && !listItemSticker[i].isLayerFront()) {
                    listItemSticker[i].draw(canvas, paint)
                }
            }
        }
    }

    @Synchronized
    fun drawAfter(canvas: Canvas, paint: Paint) {
        // Front pass for items marked front-layer. When it is called after drawBefore, these items
        // end up above all back-layer items and above anything the caller draws between the two
        // passes.
        if (isDraw) {
            for (i in listItemSticker.indices) {
                if (listItemSticker[i].isInit() && listItemSticker[i].isLayerFront()) {
                    listItemSticker[i].draw(canvas, paint)
                }
            }
        }
    }

    /**
     * The tool overlay is drawn only around the selected item, and only once that item is
     * initialised. Nothing is drawn while the index is -1.
     */
    @Synchronized
    fun drawTools() {
        if (isDraw) {
            val itemSticker = getItemStickerFromList(indexItemSelected, listItemSticker)
            if (itemSticker != null && itemSticker.isInit()) {
                toolsSticker.drawTools(itemSticker)
            }
        }
    }

    /**
     * Selecting the already selected index just shows the tools again, even when that index is -1.
     * Other indexes outside the list are ignored and leave the selection unchanged.
     */
    @Synchronized
    fun setSticker(position: Int) {
        if (position == indexItemSelected){
            toolsSticker.showTools(true)
            return
        }

        if (position > -1 && position < listItemSticker.size) {
            indexItemSelected = position
            toolsSticker.showTools(true)
        }
    }

    /**
     * isDraw is lowered around the removal so the draw passes skip the list while it shrinks. The
     * listener gets the removed index and the new size. Afterwards nothing is selected and all
     * button flags are cleared, so the following ACTION_MOVE and ACTION_UP of that gesture do
     * nothing.
     */
    @Synchronized
    private fun deleteSticker() {
        if (indexItemSelected > -1 && indexItemSelected < listItemSticker.size) {
            isDraw = false
            toolsSticker.showTools(false)
            listItemSticker.removeAt(indexItemSelected)
            onControllerStickerListener?.onDeleteItem(indexItemSelected,listItemSticker.size)

            isSelectedBtnDelete = false
            isSelectedBtnZoomRotate = false
            isSelectedBtnFlip = false
            isSelectedBtnEdit = false
            indexItemSelected = -1
            isDraw = true
        }
    }

    /**
     * Flip and edit act on the item already selected, because the buttons are only hit-tested
     * while the tools are shown for that item.
     */
    private fun flipSticker() {
        val itemSticker = getItemStickerFromList(indexItemSelected,listItemSticker)
        if (itemSticker!=null){
            itemSticker.flip()
        }
    }

    /**
     * Asks the listener to edit the selected item's text. Nothing is sent when getTxt() returns
     * null.
     */
    private fun editSticker() {
        val itemSticker = getItemStickerFromList(indexItemSelected,listItemSticker)
        if (itemSticker!=null){
            itemSticker.getTxt().let { txt ->
                if (txt!=null){
                    onControllerStickerListener?.onEditText(indexItemSelected,txt)
                }
            }
        }
    }

    /**
     * Returns the selected item's text, or an empty string when nothing is selected.
     */
    fun getTxtOfItem():String{
        val itemSticker = getItemStickerFromList(indexItemSelected,listItemSticker)
        if (itemSticker!=null){
            return itemSticker.getTxt()
        }
        return ""
    }

    /**
     * Text stickers go through the private addSticker with an empty path, and the text itself
     * passes the non-empty check. The mode "SRC" contains no "SCREEN", so it maps to SRC_OVER.
     */
    fun addStickerTypeText(txt:String){
        addSticker("", txt, "", "", TypeSticker.TEXT, "SRC")
    }

    /**
     * Changes to text, colour, shadow colour and typeface go only to the selected item and are
     * dropped when nothing is selected. The index parameters are passed through unchanged
     * alongside the value.
     */
    fun updateTextSticker(txt: String) {
        val itemSticker = getItemStickerFromList(indexItemSelected,listItemSticker)
        if (itemSticker!=null){
            itemSticker.updateText(txt)
        }
    }

    fun setColor(color: Int,indexColorParam:Int) {
        val itemSticker = getItemStickerFromList(indexItemSelected,listItemSticker)
        if (itemSticker!=null){
            itemSticker.updateColor(color,indexColorParam)
        }
    }

    fun setColorShadow(color: Int,indexColorParam:Int) {
        val itemSticker = getItemStickerFromList(indexItemSelected,listItemSticker)
        if (itemSticker!=null){
            itemSticker.updateColorShadow(color,indexColorParam)
        }
    }

    fun setTypeFace(typeface:Typeface,indexTypeFace:Int) {
        val itemSticker = getItemStickerFromList(indexItemSelected,listItemSticker)
        if (itemSticker!=null){
            itemSticker.setTypeFace(typeface,indexTypeFace)
        }
    }

    /**
     * Public entry for image stickers. It passes an empty text, so pathFileOrFolder must be
     * non-empty or nothing is added.
     */
    fun addSticker(pathFileOrFolder: String, urlCover: String, titleShow: String, typeSticker: TypeSticker = TypeSticker.ONE_PHOTO, modeDraw: String) {
        addSticker(pathFileOrFolder, "", urlCover, titleShow, typeSticker, modeDraw)
    }

    /**
     * Adds a new item at the top of the z-order and selects it before calling init on it.
     * onAddItem receives the new index, for example 3 when the list already held three items.
     */
    private fun addSticker(pathFileOrFolder: String = "", txt: String = "", urlCover: String = "", titleShow: String = "", typeSticker: TypeSticker = TypeSticker.ONE_PHOTO, modeDraw: String) {
        if (pathFileOrFolder.isEmpty() && txt.isEmpty()) {
            Log.e(tag, "Add sticker pathFileOrFolder = empty")
            return
        }

        val item = ItemSticker()
        item.setPathFolder(pathFileOrFolder)
        item.setTxt(txt)
        item.setUrlCover(urlCover)
        item.setTitleShow(titleShow)
        item.setTypeSticker(typeSticker)
        item.setModeDraw(getModeDraw(modeDraw))

        // Runs when the item finishes loading. It shows the tools and reports onMovedItem with the
        // same index twice, using whichever item is selected when the callback fires.
        item.setOnLoadSuccess {
            toolsSticker.showTools(true)
            onControllerStickerListener?.onMovedItem(indexItemSelected,indexItemSelected)
        }

        listItemSticker.add(item)
        indexItemSelected = listItemSticker.size - 1
        // The load starts once the item is selected, so a load that finishes at once still reports
        // the new item. Draws skip it until it is initialised.
        item.init(context!!,canvas!!)

        onControllerStickerListener?.onAddItem(indexItemSelected)
    }

    /**
     * The match ignores case: any string containing "screen", such as "Screen" or "XSCREENX",
     * gives SCREEN. Every other value, including an empty string, gives SRC_OVER.
     */
    private fun getModeDraw(modeDraw:String):PorterDuff.Mode{
        val modeDrawTemp = modeDraw.uppercase()
        if (modeDrawTemp.contains("SCREEN")){
            return PorterDuff.Mode.SCREEN
        }
        return PorterDuff.Mode.SRC_OVER
    }

    /**
     * ONE_PHOTO and LIST_PHOTO take from listAnimSticker, and TEXT takes from listAnimTextSticker.
     * A position past the end of the chosen list, or any other sticker type, changes nothing. A
     * negative position removes both kinds of animation from the selected item.
     */
    fun setAnim(position: Int,typeSticker: TypeSticker) {
        Log.d(tag, "setAnim position = $position")
        Log.d(tag, "setAnim typeSticker = $typeSticker")
        Log.d(tag, "setAnim listAnimTextSticker.size = ${listAnimTextSticker.size}")
        Log.d(tag, "setAnim typeSticker = $typeSticker")
        if (indexItemSelected > -1 && indexItemSelected < listItemSticker.size) {
            if (position > -1) {
                // The draw passes are held off while the item's animation is replaced.
                isDraw = false
                if (typeSticker == TypeSticker.ONE_PHOTO || typeSticker == TypeSticker.LIST_PHOTO) {
                    if (position < listAnimSticker.size) {
                        val animStickerObjectFX = listAnimSticker[position].clone(context!!,canvas)
                        listItemSticker[indexItemSelected].setAnimSticker(animStickerObjectFX)
                    }
                } else if (typeSticker == TypeSticker.TEXT) {
                    if (position < listAnimTextSticker.size) {
                        Log.d(tag, "setAnim listAnimTextSticker[position] = ${listAnimTextSticker[position]}")
                        val animTextStickerObjectFX = listAnimTextSticker[position].clone(context!!,canvas)
                        Log.d(tag, "setAnim animTextStickerObjectFX = $animTextStickerObjectFX")
                        listItemSticker[indexItemSelected].setAnimTextSticker(animTextStickerObjectFX,position)
                    }
                }
                isDraw = true
            } else {
                isDraw = false
                listItemSticker[indexItemSelected].setAnimSticker(null)
                listItemSticker[indexItemSelected].setAnimTextSticker(null,position)
                isDraw = true
            }
        }
    }

    /**
     * Same effect as setAnim with a negative position, but without lowering isDraw.
     */
    fun noneAnim(){
        val itemSticker = getItemStickerFromList(indexItemSelected,listItemSticker)
        if (itemSticker!=null){
            listItemSticker[indexItemSelected].setAnimSticker(null)
            listItemSticker[indexItemSelected].setAnimTextSticker(null,-1)
        }
    }

    /**
     * Builds the touch area as a square of side scale × bitmap width, centred on the rotation
     * point and turned by the item's rotation. The corners lie on a circle of radius side·√2/2 at
     * 45°, 135°, 225° and 315° plus the rotation. Example: scale 2 and width 100 give side 200 and
     * radius ≈141.4. Bitmap height does not enter the size.
     */
    private fun getPolygon(itemSticker: ItemSticker): Array<Point?> {
        val polygon = arrayOfNulls<Point>(4)
        polygon[0] = Point(0,0)
        polygon[1] = Point(0,0)
        polygon[2] = Point(0,0)
        polygon[3] = Point(0,0)

        // Non-null is asserted here; the only caller passes items for which isInit() is true.
        var b = itemSticker.getBitmapAnim()!!
        val w = itemSticker.getScale() * b.width
        val path = Path()

        val r = w * sqrt(2.0) / 2
        path.addCircle(itemSticker.getPointRotate().x, itemSticker.getPointRotate().y, r.toFloat(),
                Path.Direction.CW)

        val measure = PathMeasure(path, false)
        val length = measure.length
        var index = 0
        var count = 45
        // Each angle is wrapped into 0–360 and turned into a distance along the circle path
        // (length/360 per degree), from which getPosTan returns the corner position. count steps
        // through 45, 135, 225 and 315; the wrap after the last step is never used.
        do {
            val position = FloatArray(2)
            var angle = count.toFloat()
            angle += itemSticker.getRotate()
            while (angle > 360f) angle -= 360
            while (angle < 0f) angle += 360
            measure.getPosTan(length / 360 * angle, position, null)
            count += 90
            if (count > 360) count -= 360
            polygon[index] = Point(position[0].toInt(), position[1].toInt())
            index++
        } while (index <= 3)
        return polygon
    }

    /**
     * Shared range check. Returns null for -1 or for any index past the end of the list.
     */
    private fun getItemStickerFromList(index: Int, list: ArrayList<ItemSticker>): ItemSticker? {
        return if (index > -1 && index < list.size) {
            list[index]
        } else null
    }

    /**
     * Touch coordinates are truncated to ints to match the integer polygon. getPolygon fills all
     * four points.
     */
    private fun checkPointInPath(event: MotionEvent, polygon: Array<Point?>): Boolean {
        val n = polygon.size
        val p = Point(event.x.toInt(), event.y.toInt())
        return CheckPointInPath.isInside(polygon, n, p)
    }

    /**
     * The slider setters and getters below act on the selected item. The getters report 0 when
     * nothing is selected, and the shadow radius and deviation are truncated to Int.
     */
    fun  putSpeed(progress:Int){
        if (indexItemSelected > -1 && indexItemSelected < listItemSticker.size) {
            listItemSticker[indexItemSelected].setSpeed(progress)
        }
    }

    fun getSpeed():Int{
        return if (indexItemSelected > -1 && indexItemSelected < listItemSticker.size) {
            listItemSticker[indexItemSelected].getSpeed()
        }else{
            0
        }
    }

    fun  putAlpha(progress:Int){
        if (indexItemSelected > -1 && indexItemSelected < listItemSticker.size) {
            listItemSticker[indexItemSelected].setAlpha(progress)
        }
    }

    fun  putRadiusShadow(progress:Int){
        if (indexItemSelected > -1 && indexItemSelected < listItemSticker.size) {
            listItemSticker[indexItemSelected].setBlurShadow(progress)
        }
    }

    fun  putDeviationShadow(progress:Int){
        if (indexItemSelected > -1 && indexItemSelected < listItemSticker.size) {
            listItemSticker[indexItemSelected].setDeviationShadow(progress)
        }
    }

    fun getAlpha():Int{
        return if (indexItemSelected > -1 && indexItemSelected < listItemSticker.size) {
            listItemSticker[indexItemSelected].getAlpha()
        }else{
            0
        }
    }

    fun getRadiusShadow():Int{
        return if (indexItemSelected > -1 && indexItemSelected < listItemSticker.size) {
            listItemSticker[indexItemSelected].getBlurShadow().toInt()
        }else{
            0
        }
    }

    fun getDeviationShadow():Int{
        return if (indexItemSelected > -1 && indexItemSelected < listItemSticker.size) {
            listItemSticker[indexItemSelected].getDeviationShadow().toInt()
        }else{
            0
        }
    }

    fun getIndexColor():Int{
        return if (indexItemSelected > -1 && indexItemSelected < listItemSticker.size) {
            listItemSticker[indexItemSelected].getIndexColor()
        }else{
            0
        }
    }

    fun getIndexColorShadow():Int{
        return if (indexItemSelected > -1 && indexItemSelected < listItemSticker.size) {
            listItemSticker[indexItemSelected].getIndexColorShadow()
        }else{
            0
        }
    }

    fun getIndexFont():Int{
        return if (indexItemSelected > -1 && indexItemSelected < listItemSticker.size) {
            listItemSticker[indexItemSelected].getIndexFont()
        }else{
            0
        }
    }

    fun getIndexTransition():Int{
        return if (indexItemSelected > -1 && indexItemSelected < listItemSticker.size) {
            listItemSticker[indexItemSelected].getIndexTransition()
        }else{
            0
        }
    }

    /**
     * Updates the selected item's layer flag and passes the new value to the listener. Moving an
     * item behind (checked false) also starts customViewMain.getPeople in GlobalScope on the IO
     * dispatcher with an empty callback, and this call returns before that work finishes. Nothing
     * happens when no item is selected.
     */
    fun setLayer(checked:Boolean){
        val itemSticker = getItemStickerFromList(indexItemSelected,listItemSticker)
        if (itemSticker!=null){
            Log.d(tag,"indexItemSelected = $indexItemSelected ")
            itemSticker.setLayerFront(checked)
            onControllerStickerListener?.onSortLayerChange(checked)

            if (!checked){
                GlobalScope.launch {
                    withContext(Dispatchers.IO) {
                        customViewMain?.getPeople(
                            onPersonDetectedListener = {
                            }
                        )
                    }
                }
            }
        }
    }

    /**
     * Defaults to true (front) when nothing is selected.
     */
    fun getLayer():Boolean{
        val itemSticker = getItemStickerFromList(indexItemSelected,listItemSticker)
        if (itemSticker!=null){
            Log.d(tag, "getLayer indexItemSelected = $indexItemSelected  ${itemSticker.isLayerFront()}")
            return itemSticker.isLayerFront()
        }
        return true
    }

    /**
     * The bubble bitmaps are passed on as given, nulls included.
     */
    fun setBubble(bitmapBubble:Bitmap?,bitmapMask:Bitmap?){
        val itemSticker = getItemStickerFromList(indexItemSelected,listItemSticker)
        if (itemSticker!=null){
            itemSticker.setBubble(bitmapBubble,bitmapMask)
        }
    }

    fun noneBubble(){
        val itemSticker = getItemStickerFromList(indexItemSelected,listItemSticker)
        if (itemSticker!=null){
            itemSticker.noneBubble()
        }
    }

    /**
     * Searches from the end of the list, where the item painted last within its pass sits, so
     * overlapping stickers resolve to the later one. Uninitialised items are skipped. The order
     * follows list position only, not the front-layer flag. Returns -1 when no polygon contains
     * the point.
     */
    private fun findItemWhenOnTouchDown(event: MotionEvent):Int{
        for (i in listItemSticker.size - 1 downTo 0) {
            if (listItemSticker[i].isInit()) {
                val polygon = getPolygon(listItemSticker[i])
                if (checkPointInPath(event, polygon)) {
                    return i
                }
            }
        }
        return -1
    }

    /**
     * Each call flips drawing of all stickers and of the tools on or off.
     */
    @Synchronized
    fun none() {
        isDraw = !isDraw
    }

    /**
     * Moves the selected item to the end of the list, which puts it on top within its layer pass,
     * and points the selection at its new index. Example: with five items and index 1 selected,
     * the item moves to index 4 and items 2–4 shift down by one. Needs a valid index; onTouch
     * calls it only after a hit.
     */
    @Synchronized
    private fun pushStickerToTop(){
        val item = listItemSticker[indexItemSelected]
        listItemSticker.removeAt(indexItemSelected)
        listItemSticker.add(item)

        indexItemSelected = listItemSticker.size - 1
    }

    /**
     * Hides the tool overlay and resets each item's animation before a save.
     */
    fun resetForSave(){
        toolsSticker.showTools(false)
        for (item in listItemSticker) {
            item.resetAnimForSave()
        }
    }

    /**
     * Gesture baseline captured on ACTION_DOWN: the distance and angle from the rotation point to
     * the finger, and the item's scale and rotation at that moment.
     */
    var oldDist = 1f
    var oldRotate = 1f
    var scaleStart = 1f
    var rotateStart = 1f

    /**
     * Finger position and item position at ACTION_DOWN. Drags are computed from these rather than
     * from the previous move.
     */
    var pointStart = PointF(0f,0f)
    var savePositionStart = PointF(0f,0f)

    /**
     * Returns the angle in degrees, between −180 and 180, of the vector from the touch to the
     * point. Only the difference between two calls is used, so the direction convention cancels
     * out.
     */
    private fun calculateRotation(point: PointF, e: MotionEvent): Float {
        val deltaX = (point.x - e.x).toDouble()
        val deltaY = (point.y - e.y).toDouble()
        val radians = atan2(deltaY, deltaX)
        return Math.toDegrees(radians).toFloat()
    }

    /**
     * Euclidean distance from the point to the touch.
     */
    private fun spacing(point: PointF, e: MotionEvent): Float {
        val x = point.x - e.x
        val y = point.y - e.y
        return sqrt(x * x + y * y)
    }

    /**
     * Rectangle test with the bitmap's top-left corner at point and the bitmap's pixel size as its
     * extent. Touches exactly on an edge do not count.
     */
    private fun isTouchToBitmap(e: MotionEvent, point: PointF, b: Bitmap): Boolean {
        return point.x < e.x && e.x < point.x + b.width && point.y < e.y && e.y < point.y + b.height
    }

    /**
     * Used only by setLayer for person detection; init sets it.
     */
    var customViewMain: CustomViewMain? = null

    /**
     * Handles one gesture: ACTION_DOWN picks a tool button or an item, ACTION_MOVE resizes and
     * rotates or drags, and ACTION_UP finishes a drag. Every other action value, such as
     * ACTION_CANCEL or ACTION_POINTER_DOWN, is ignored.
     */
    fun onTouch(event: MotionEvent) {
        if (lockedTouch){
            return
        }
        if (event.action == MotionEvent.ACTION_DOWN) {
            // TOOLS
            if (toolsSticker.isShowTools()) {
                val pointBtnDelete = toolsSticker.getPointBtnDelete()
                val btnDelete = toolsSticker.getBtnDelete()!!
                isSelectedBtnDelete = isTouchToBitmap(event, pointBtnDelete, btnDelete)
                if (isSelectedBtnDelete) {
                    deleteSticker()
                    return
                }

                val pointBtnFlip = toolsSticker.getPointBtnFlip()
                val btnFlip = toolsSticker.getBtnFlip()!!
                isSelectedBtnFlip = isTouchToBitmap(event, pointBtnFlip, btnFlip)
                if (isSelectedBtnFlip){
                    flipSticker()
                }

                val pointBtnEdit = toolsSticker.getPointBtnEdit()
                val btnEditText = toolsSticker.getBtnEditText()!!
                isSelectedBtnEdit = isTouchToBitmap(event, pointBtnEdit, btnEditText)
                if (isSelectedBtnEdit){
                    editSticker()
                }

                val pointBtnRotate = toolsSticker.getPointBtnRotate()
                val btnZoomRotate = toolsSticker.getBtnZoomRotate()!!
                isSelectedBtnZoomRotate = isTouchToBitmap(event, pointBtnRotate, btnZoomRotate)
            }
            // ITEM
            if (!isSelectedBtnDelete && !isSelectedBtnZoomRotate && !isSelectedBtnFlip && !isSelectedBtnEdit) {
                indexItemSelected = findItemWhenOnTouchDown(event)
                Log.d(tag, "onTouch indexItemSelected = $indexItemSelected")
                if (indexItemSelected == -1) {
                    toolsSticker.showTools(false)
                    onControllerStickerListener?.onUnSelect()
                    return
                }
                val itemIndexChange = indexItemSelected
                pushStickerToTop()

                onControllerStickerListener?.onMovedItem(itemIndexChange,indexItemSelected)

                toolsSticker.showTools(true)
            }

            // Dragging is the default; it is turned off below for flip, edit and zoom-rotate.
            isDrag = true

            val itemSticker = getItemStickerFromList(indexItemSelected, listItemSticker)
            if (itemSticker != null) {
                // An item still loading returns here, before any gesture baseline is recorded.
                if (!itemSticker.isInit()) {
                    return
                }
                if (isSelectedBtnFlip || isSelectedBtnEdit){
                    isDrag = false
                }
                // Zoom-rotate records the baseline that ACTION_MOVE compares against.
                if (isSelectedBtnZoomRotate) {
                    isDrag = false
                    val point = PointF(itemSticker.getPointRotate().x, itemSticker.getPointRotate().y)
                    oldDist = spacing(point, event)
                    oldRotate = calculateRotation(point, event)

                    scaleStart = itemSticker.getScale()
                    rotateStart = itemSticker.getRotate()

                    // Clearing scaleOffset makes the first ACTION_MOVE of this gesture set a new
                    // offset.
                    scaleOffset = 0f


                }
                pointStart = PointF(event.x,event.y)
                savePositionStart = PointF(itemSticker.getPointF().x,itemSticker.getPointF().y)
                isDragHideTools = false

                itemSticker.setDrawAnim(false)

                Log.d(tag, "onTouch aaaa indexItemSelected = $indexItemSelected")
                Log.d(tag, "onTouch = ACTION_DOWN")
            }
        }
        else if (event.action == MotionEvent.ACTION_MOVE) {
            if (indexItemSelected > -1 && indexItemSelected < listItemSticker.size) {

                val itemSticker = getItemStickerFromList(indexItemSelected, listItemSticker)
                if (itemSticker != null) {

                    if (isSelectedBtnZoomRotate) {
                        val point = PointF(itemSticker.getPointRotate().x, itemSticker.getPointRotate().y)
                        val newDist = spacing(point, event)
                        val scale = newDist / oldDist
                        val newRotate = calculateRotation(point, event)
                        val rotate = newRotate - oldRotate
                        // On the first move, scaleOffset is set so that scaleTemp starts at
                        // exactly 1 and the sticker does not jump. Example: oldDist 100 and a
                        // first newDist of 102 give scale 1.02 and scaleOffset −0.02. If scale is
                        // exactly 1, scaleOffset stays 0 and is set again on the next move.
                        if (scaleOffset == 0f) {
                            scaleOffset = 1 - scale
                        }
                        // Both branches give scaleStart + scaleTemp − 1, so the change in the
                        // finger's distance ratio is added to the scale. Continuing the example
                        // with scaleStart 1.5: a later newDist of 150 gives scale 1.5 and
                        // scaleTemp 1.48, so the new scale is 1.98 before clamping.
                        val scaleTemp = scale + scaleOffset

                        val valueScaleTemp =
                            if (scaleTemp > 1) scaleStart + (scaleTemp - 1) else scaleStart - (1 - scaleTemp)

                        // The lower bound is the smaller of icon width / bitmap width and icon
                        // height / bitmap height.
                        val minScale = min(
                            toolsSticker.getWidthIcon() / itemSticker.getBitmapAnim()!!.width,
                            toolsSticker.getHeightIcon() / itemSticker.getBitmapAnim()!!.height
                        )
                        // The upper bound is one more than the number of times the bitmap fits
                        // across the canvas, taken on the tighter axis. Example: a 540×960 bitmap
                        // on a 1080×1920 canvas gives min(3, 3) = 3.
                        val maxScale = min(
                            (canvas!!.width / itemSticker.getBitmapAnim()!!.width.toFloat()) + 1,
                            (canvas!!.height / itemSticker.getBitmapAnim()!!.height.toFloat()) + 1
                        )
                        itemSticker.setScale(min(max(valueScaleTemp, minScale), maxScale))
                        // Adds the angle swept around the rotation point since ACTION_DOWN to the
                        // starting rotation. When atan2 crosses ±180 the sum jumps by 360, and
                        // getPolygon wraps such values back into 0–360.
                        itemSticker.setRotate(rotateStart + rotate)

                    }
                    else if (isDrag) {
                        // The tools are hidden while the item moves, and isDragHideTools records
                        // that so ACTION_UP can restore them.
                        Log.d(tag, "onTouch = isDrag")
                        updatePositionForItem(event, itemSticker)
                        isDragHideTools = true

                        toolsSticker.showTools(false)
                    }
                }
            }
        }
        else if (event.action == MotionEvent.ACTION_UP) {
            // The final position uses the release point, and the tools come back only if a drag
            // hid them.
            if (indexItemSelected > -1 && indexItemSelected < listItemSticker.size) {
                Log.d(tag, "onTouch = ACTION_UP")

                val itemSticker = getItemStickerFromList(indexItemSelected, listItemSticker)
                if (itemSticker != null) {
                    if (isDrag) {
                        updatePositionForItem(event, itemSticker)
                    }

                    if (isDragHideTools) {
                        toolsSticker.showTools(true)
                    }
                }
            }
        }
    }

    /**
     * The new position is the start position plus the finger's total travel since ACTION_DOWN.
     * Example: item at (200, 300), touch down at (250, 350), finger now at (270, 340), so the new
     * position is (220, 290).
     */
    private fun updatePositionForItem(e: MotionEvent, itemSticker: ItemSticker) {
        val deltaX = e.x - pointStart.x
        val deltaY = e.y - pointStart.y
        val newX = savePositionStart.x + deltaX
        val newY = savePositionStart.y + deltaY
        itemSticker.setPointF(PointF(newX,newY))
    }
}
