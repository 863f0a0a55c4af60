/*
 * Lets the user paint a red mask over a bitmap by touch, erase parts of it, step through an
 * undo/redo history of mask snapshots, and cut the masked area out of
 * ManagerBitmap.bitmapOriginForAdjust. initView must run first, because it sets the source bitmap,
 * sizes the view and creates bitmapDraw with the first empty snapshot. During each gesture a path
 * is built, and onCanvasDraw repaints the current snapshot plus that path into bitmapDraw. When
 * the finger lifts, a copy is appended to listBitmap. undo, redo and reset move through or rebuild
 * that list and report button state through ViewCutoutListener, while onDraw shows the mask at
 * reduced alpha over the source.
 */
package g3.camerag.customView

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import g3.camerag.myObject.ManagerBitmap
import g3.camerag.myinterface.OnCSPath

/**
 * The view is its own touch listener, so gestures anywhere on it feed the mask.
 */
class CustomViewCutOut @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), View.OnTouchListener {

    /**
     * Holds the source image drawn under the mask. reset reads its size with no null check, so
     * initView must have been called first.
     */
    var bitmapOrigin: Bitmap? = null;

    /**
     * Working mask with the same size as bitmapOrigin. undo and redo replace it with a mutable
     * copy of a snapshot, so canvasDraw is rebuilt each time to keep drawing into the current
     * object.
     */
    var bitmapDraw: Bitmap? = null;
    var canvasDraw: Canvas? = null;

    /**
     * While sizeBrushDefault is 0, the next value passed to setSizeBrush1 becomes the default that
     * reset restores.
     */
    var sizeBrush = 0;
    var sizeBrushDefault = 0;

    /**
     * Bounding box of the current gesture in view pixels. It is set to the raw touch-down point
     * and widened only by clamped move points; the lift point is not added.
     */
    var xMin = 0;
    var xMax = 0;
    var yMin = 0;
    var yMax = 0;

    var paint: Paint;
    var pathDraw = Path()
    var pathClear = Path()
    /**
     * History of mask snapshots, with indexBitmapInList marking the one shown. Entry 0 is the mask
     * created by initView or reset.
     */
    var listBitmap = ArrayList<Bitmap>()
    val DRAW = 1
    val CLEAR = 2
    /**
     * DRAW paints with the red stroke; any other value erases instead.
     */
    var mode = this.DRAW

    var indexBitmapInList = 0;

    var customViewMain: CustomViewMain? = null
    var viewCutoutListener:ViewCutoutListener? = null
    var onCSPath: OnCSPath? = null
    /**
     * Crop read by save. left and top give a position in bitmapDraw, and right and bottom are used
     * as width and height. save overwrites it with the placed position and size in
     * bitmapOriginForAdjust.
     */
    var rectObject: Rect? = null

    /**
     * An alpha of 150 out of 255 shows the mask at about 59 percent opacity over the image.
     */
    private val paintShow: Paint

    private var pointF: PointF? = null
    /**
     * While true, onTouch returns false and the gesture is ignored.
     */
    private var isLockTouch = false

    var tag = "CustomViewCutOut"

    fun setSizeBrush1(sizeBrush1: Int) {
        sizeBrush = sizeBrush1
        if (sizeBrushDefault == 0) {
            sizeBrushDefault = sizeBrush1
        }
        paint.strokeWidth = sizeBrush1.toFloat()
    }

    /**
     * Sets up the stroke paint: round joins and caps for smooth lines, plus a solid blur that
     * softens the stroke edge.
     */
    init {
        // A layout container skips its own onDraw unless told otherwise, and the image and mask
        // are drawn there.
        setWillNotDraw(false)
        this.setOnTouchListener(this)
        paintShow = Paint()
        paintShow.isAntiAlias = true
        paintShow.alpha = 150

        paint = Paint()
        paint.isAntiAlias = true //làm mềm cạnh
        paint.color = Color.RED
        paint.maskFilter = BlurMaskFilter(6F, BlurMaskFilter.Blur.SOLID)
        paint.style = Paint.Style.STROKE
        paint.strokeJoin = Paint.Join.ROUND ///mỗi giao là làm tròn
        paint.strokeCap = Paint.Cap.ROUND
        paint.isDither = true //màu bị bóp gộp bị lại bù ghi vào biến
    }

    /**
     * The view's layoutParams are read without a null check, so the view must already be attached
     * to a layout. The requestLayout call is posted to run on a later message-loop turn. Calling
     * initView again appends another blank snapshot without clearing the history.
     */
    fun initView(bitmap: Bitmap) {
        bitmapOrigin = bitmap

        layoutParams.width = bitmap.width
        layoutParams.height = bitmap.height
        post { this.requestLayout() }

        bitmapDraw = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        canvasDraw = Canvas(bitmapDraw!!)

        listBitmap.add(bitmapDraw!!.copy(bitmapDraw!!.config, true))
        indexBitmapInList = listBitmap.size -1
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Both bitmaps are drawn unscaled at 0,0, so view pixels map one-to-one onto bitmapDraw
     * pixels. This is why touch coordinates are used directly as mask coordinates.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (bitmapDraw == null) {
            return
        }

        canvas?.drawBitmap(bitmapOrigin!!, 0f, 0f, Paint())
        canvas?.drawBitmap(bitmapDraw!!, 0f, 0f, paintShow)
    }

    /**
     * The mask is rebuilt from scratch on every touch event: clear it, draw the current snapshot,
     * then draw the whole growing path. Starting again from the snapshot keeps repeated move
     * events from stacking the same stroke on itself.
     */
    private fun onCanvasDraw() {
        if (canvasDraw == null) {
            return
        }

        canvasDraw?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        paint.isAntiAlias = true
        paint.color = Color.RED

        paint.alpha = 255

        paint.setXfermode(null)
        if (listBitmap.size != 0) {
            val bmp: Bitmap = listBitmap.get(indexBitmapInList)
            canvasDraw?.drawBitmap(bmp, 0f, 0f, paint)
        }

        // SRC replaces the pixels under the stroke outright instead of blending with them.
        paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC))
        canvasDraw?.drawPath(pathDraw, paint)

        // CLEAR zeroes the pixels under the erase path whatever the paint color is.
        paint.color = Color.TRANSPARENT
        paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.CLEAR))
        canvasDraw?.drawPath(pathClear, paint)

        invalidate()
    }

    /**
     * Only the live mask is emptied; listBitmap is untouched, so the next onCanvasDraw repaints
     * the current snapshot.
     */
    fun clear() {
        if (canvasDraw == null) {
            return
        }

        canvasDraw?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        invalidate()
    }

    /**
     * Both paths are reset on touch-down, so only the current gesture is drawn over the stored
     * snapshot.
     */
    override fun onTouch(p0: View?, event: MotionEvent): Boolean {
        if (isLockTouch) {
            return false
        }

        if (event.action == MotionEvent.ACTION_DOWN) {
            pathDraw.reset()
            pathClear.reset()
            if (mode == DRAW) {
                pathDraw.moveTo(event.x, event.y)
            } else {
                pathClear.moveTo(event.x, event.y)
            }
            this.pointF = PointF(event.x, event.y)

            xMin = event.x.toInt()
            xMax = event.x.toInt()
            yMin = event.y.toInt()
            yMax = event.y.toInt()

            onCanvasDraw()
        }
        else if (event.action == MotionEvent.ACTION_MOVE) {
            // Move points are clamped to the view bounds; the touch-down point is not clamped.
            val pXParam = limitX(event.x)
            val pYParam = limitY(event.y)
            if (mode == DRAW) {
                pathDraw.lineTo(pXParam, pYParam)
            } else {
                pathClear.lineTo(pXParam, pYParam)
            }

            findXYMinMax(pXParam.toInt(), pYParam.toInt())

            onCanvasDraw()
        }

        // On lift the finished mask becomes a new snapshot. Any entries after the current index
        // (the redo branch) are dropped first. For example, with 4 snapshots and index 1, entries
        // 3 and 2 are removed, then the new copy is added, giving size 3 and index 2.
        if (event.action == MotionEvent.ACTION_UP) {
            val pXParam = limitX(event.x)
            val pYParam = limitY(event.y)
            if (mode == DRAW) {
                pathDraw.lineTo(pXParam, pYParam)
            } else {
                pathClear.lineTo(pXParam, pYParam)
            }
            onCanvasDraw()

            if (indexBitmapInList != listBitmap.size - 1) {
                while (indexBitmapInList != listBitmap.size - 1) {
                    listBitmap.removeAt(listBitmap.size - 1)
                }
                viewCutoutListener?.OnHideRedo()
            }
            listBitmap.add(bitmapDraw!!.copy(bitmapDraw!!.config, true))
            indexBitmapInList = listBitmap.size - 1

            viewCutoutListener?.OnShowUndo()

            invalidate()
        }
        return true
    }

    /**
     * Clamps to the range 0 to width. For a width of 500, -5 becomes 0 and 520 becomes 500.
     */
    private fun limitX(pXParam: Float): Float {
        var pXParam1 = pXParam
        if (pXParam1 < 0) {
            pXParam1 = 0F
        } else if (pXParam1 > width) {
            pXParam1 = width.toFloat()
        }
        return pXParam1
    }

    private fun limitY(pYParam: Float): Float {
        var pYParam1 = pYParam
        if (pYParam1 < 0) {
            pYParam1 = 0F
        } else if (pYParam1 > height) {
            pYParam1 = height.toFloat()
        }
        return pYParam1
    }
    
    private fun findXYMinMax(x: Int, y: Int) {
        if (x < xMin) xMin = x

        if (x > xMax) xMax = x

        if (y < yMin) yMin = y

        if (y > yMax) yMax = y
    }

    /**
     * Crops the mask, scales it by 1/newScale, and places it on a transparent canvas the size of
     * bitmapOriginForAdjust. SRC_IN then keeps source pixels only where the mask has alpha, and
     * the placed area is cropped out. If any input is missing or the crop falls outside
     * bitmapDraw, onCutoutDone receives null.
     */
    private fun save() {
        if (bitmapDraw == null || rectObject == null || onCSPath == null || ManagerBitmap.bitmapOriginForAdjust == null) {
            onCSPath?.onCutoutDone(null, rectObject)
            isLockTouch = false
            return
        }

        Log.d(tag, "--------------------------------------------------------------------")
        Log.d(tag, "save customViewMain!!.newScale = ${customViewMain?.newScale}")
        Log.d(tag, "save customViewMain!!.distanceDragX = ${customViewMain?.distanceDragX}")
        Log.d(tag, "save customViewMain!!.distanceDragY = ${customViewMain?.distanceDragY}")
        Log.d(tag, "save customViewMain!!.disL = ${customViewMain?.disL}")
        Log.d(tag, "save customViewMain!!.disT = ${customViewMain?.disT}")

        if (rectObject!!.left < 0) {
            onCSPath?.onCutoutDone(null, rectObject)
            return
        }
        if (rectObject!!.left > bitmapDraw!!.width) {
            onCSPath?.onCutoutDone(null, rectObject)
            return
        }

        if (rectObject!!.top < 0) {
            onCSPath?.onCutoutDone(null, rectObject)
            return
        }
        if (rectObject!!.top > bitmapDraw!!.height) {
            onCSPath?.onCutoutDone(null, rectObject)
            return
        }

        // Because right and bottom are treated as sizes, the crop fits only if left plus width
        // stays within the bitmap width.
        if (rectObject!!.left + rectObject!!.right > bitmapDraw!!.width) {
            onCSPath?.onCutoutDone(null, rectObject)
            return
        }
        if (rectObject!!.top + rectObject!!.bottom > bitmapDraw!!.height) {
            onCSPath?.onCutoutDone(null, rectObject)
            return
        }

        try {
            val bitmap = Bitmap.createBitmap(
                bitmapDraw!!,
                rectObject!!.left,
                rectObject!!.top,
                rectObject!!.right,
                rectObject!!.bottom
            )
            // For example, a 200 by 100 crop with newScale 2 gives scaleW 100, and scaleH stays in
            // proportion at 100 * 100 / 200 = 50.
            val scaleW = bitmap.width.toFloat()/customViewMain!!.newScale
            val scaleH = scaleW * bitmap.height/bitmap.width

            val newW = scaleW.toInt()
            val newH = scaleH.toInt()
            val bitmap2 = Bitmap.createScaledBitmap(bitmap, newW, newH, true)

            // The crop position is moved into source coordinates as (position + offset) /
            // newScale. For example, left 50, disL 30, distanceDragX 10 and newScale 2 give 50/2 +
            // 20/2 = 35.
            val dt1 = customViewMain!!.disL - customViewMain!!.distanceDragX
            val dt2 = customViewMain!!.disT - customViewMain!!.distanceDragY

            val leftView = rectObject!!.left
            val topView = rectObject!!.top
            rectObject!!.left = (rectObject!!.left/customViewMain!!.newScale + dt1/customViewMain!!.newScale).toInt()
            rectObject!!.top = (rectObject!!.top/customViewMain!!.newScale + dt2/customViewMain!!.newScale).toInt()
            rectObject!!.right = newW
            rectObject!!.bottom = newH

            // If the placed crop would run past the right or bottom edge of bitmapOriginForAdjust,
            // the position is recomputed from the view-space crop with disR and disB.
            if (rectObject!!.left + scaleW > ManagerBitmap.bitmapOriginForAdjust!!.width || rectObject!!.top + scaleH > ManagerBitmap.bitmapOriginForAdjust!!.height) {
                Log.d(tag, "CCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCC")
                val dt3 = customViewMain!!.disR + customViewMain!!.distanceDragX
                val dt4 = customViewMain!!.disB + customViewMain!!.distanceDragY
                rectObject!!.left = (leftView/customViewMain!!.newScale + dt3/customViewMain!!.newScale).toInt()
                rectObject!!.top = (topView/customViewMain!!.newScale + dt4/customViewMain!!.newScale).toInt()
            }

            Log.d(tag, "+++++++++++++++++")
            Log.d(tag, "rectObject!!.left = ${rectObject!!.left}")
            Log.d(tag, "rectObject!!.top = ${rectObject!!.top}")
            Log.d(tag, "rectObject!!.right = ${rectObject!!.right}")
            Log.d(tag, "rectObject!!.bottom = ${rectObject!!.bottom}")
            Log.d(tag, "bitmapOrigin.width = ${ManagerBitmap.bitmapOriginForAdjust!!.width}")
            Log.d(tag, "bitmapOrigin.height = ${ManagerBitmap.bitmapOriginForAdjust!!.height}")

            val bitmapChalk = Bitmap.createBitmap(ManagerBitmap.bitmapOriginForAdjust!!.width, ManagerBitmap.bitmapOriginForAdjust!!.height, Bitmap.Config.ARGB_8888)
            val cCHalk = Canvas(bitmapChalk)
            cCHalk.drawBitmap(bitmap2, rectObject!!.left.toFloat(), rectObject!!.top.toFloat(), paint)

            // SRC_IN keeps each source pixel only where the placed mask has alpha, scaled by that
            // alpha, and drops the rest.
            val paint2 = Paint()
            paint2.isAntiAlias = true
            paint2.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC_IN))
            cCHalk.drawBitmap(ManagerBitmap.bitmapOriginForAdjust!!, 0f, 0f, paint2)

            // createBitmap throws IllegalArgumentException if this area leaves bitmapChalk; the
            // catch below reports that as a null result.
            val bitmapCutOut = Bitmap.createBitmap(
                bitmapChalk,
                rectObject!!.left,
                rectObject!!.top,
                rectObject!!.right,
                rectObject!!.bottom
            )



            onCSPath?.onCutoutDone(bitmapCutOut, rectObject)
        }catch (ex: IllegalArgumentException) {
            onCSPath?.onCutoutDone(null, rectObject)
            ex.toString()
        }
        isLockTouch = false
    }

    /**
     * Steps back one snapshot, stopping at 0. Redo is shown whenever a later snapshot exists.
     */
    fun undo() {
        Log.d(tag, "undo indexBitmapInList = $indexBitmapInList")
        Log.d(tag, "undo listBitmap.size - 1 = ${listBitmap.size - 1}")

        indexBitmapInList--
        if (indexBitmapInList <= 0) {
            indexBitmapInList = 0
        }
        if (indexBitmapInList < listBitmap.size - 1) {
            viewCutoutListener?.OnShowRedo()
        }

        Log.d(tag, "undo After indexBitmapInList = $indexBitmapInList")
        Log.d(tag, "undo After listBitmap.size - 1 = ${listBitmap.size - 1}")

        if (indexBitmapInList == 0) {
            viewCutoutListener?.OnHideUndo()
        } else {
            viewCutoutListener?.OnShowUndo()
        }

        // A copy is taken so that further drawing cannot change the stored snapshot.
        bitmapDraw = listBitmap.get(indexBitmapInList).copy(listBitmap.get(indexBitmapInList).config, true)
        canvasDraw = Canvas(bitmapDraw!!)

        invalidate()
    }

    /**
     * Steps forward one snapshot, capped at the last index, and hides redo once the last index is
     * reached.
     */
    fun redo() {
        Log.d(tag, "redo indexBitmapInList = $indexBitmapInList")
        Log.d(tag, "redo listBitmap.size - 1 = ${listBitmap.size - 1}")

        indexBitmapInList++
        if (indexBitmapInList > listBitmap.size - 1) {
            indexBitmapInList = listBitmap.size - 1
        }

        if (indexBitmapInList > 0) {
            viewCutoutListener?.OnShowUndo()
        }

        Log.d(tag, "redo After indexBitmapInList = $indexBitmapInList")
        Log.d(tag, "redo After listBitmap.size - 1 = ${listBitmap.size - 1}")

        if (indexBitmapInList == listBitmap.size - 1) {
            viewCutoutListener?.OnHideRedo()
        } else {
            viewCutoutListener?.OnShowRedo()
        }

        bitmapDraw = listBitmap.get(indexBitmapInList).copy(listBitmap.get(indexBitmapInList).config, true)
        canvasDraw = Canvas(bitmapDraw!!)

        invalidate()
    }

    /**
     * Discards all history and starts a blank mask, optionally seeded with maskBitmap drawn at
     * 0,0. This becomes the only snapshot, so both undo and redo are hidden.
     */
    fun reset(maskBitmap: Bitmap?) {
        setSizeBrush1(sizeBrushDefault)

        listBitmap.clear()

        bitmapDraw = Bitmap.createBitmap(bitmapOrigin!!.width, bitmapOrigin!!.height, Bitmap.Config.ARGB_8888)
        canvasDraw = Canvas(bitmapDraw!!)
        if (maskBitmap != null) {
            canvasDraw?.drawBitmap(maskBitmap, 0f, 0f, Paint())
        }

        listBitmap.add(bitmapDraw!!.copy(bitmapDraw!!.config, true))
        indexBitmapInList = listBitmap.size -1

        viewCutoutListener?.OnHideUndo()
        viewCutoutListener?.OnHideRedo()

        invalidate()
    }

    /**
     * Returns the stored snapshot object itself, so changing it also changes the history entry.
     */
    fun apply(): Bitmap {
        return listBitmap.get(indexBitmapInList)
    }

    /**
     * The view calls these as the history position changes, so the host can enable or disable its
     * undo and redo controls.
     */
    interface ViewCutoutListener{
        fun OnShowUndo()
        fun OnHideUndo()
        fun OnShowRedo()
        fun OnHideRedo()
    }
}
