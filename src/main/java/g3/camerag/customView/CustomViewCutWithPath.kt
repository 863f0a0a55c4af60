/*
 * Lets the user trace a closed freehand outline over an image and cuts the matching pixels out of
 * the full-size image held in ManagerBitmap.bitmapOriginForAdjust. Touch events build a Path that
 * is drawn into an offscreen bitmap sized by initView, while a bounding box of the clamped touch
 * points is tracked. On release the path is closed and filled, and after a short delay save crops
 * the filled shape, scales it by customViewMain's newScale, places it on a canvas the size of the
 * original image, masks the original with it and reports the result through onCSPath. initView
 * must run before anything is drawn, and save reports a null bitmap unless customViewMain and
 * onCSPath are set.
 */
package g3.camerag.customView

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View

import g3.camerag.myObject.ManagerBitmap
import g3.camerag.myinterface.OnCSPath

class CustomViewCutWithPath (context: Context, attrs: AttributeSet?, defStyleAttr: Int) : View(context, attrs, defStyleAttr), View.OnTouchListener
{
    // Set on release with left and top in view pixels; save later rewrites it into original-image
    // pixels, with right and bottom still meaning width and height, and passes it to the callback.
    var rectObject: Rect? = null
    var logTag : String = "CustomViewCutWithPath"

    var path = Path()
    var paint = Paint()

    var customViewMain : CustomViewMain? = null
    var onCSPath : OnCSPath? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}

    fun initView(bitmap : Bitmap)
    {
        // Reads the current layoutParams, so the view must already have them, for example from
        // being added to a parent.
        layoutParams.width = bitmap.width
        layoutParams.height = bitmap.height

        // The posted requestLayout makes the new size take effect on a later pass of the message
        // loop.
        post{
            requestLayout()
        }

        // Same size as the source image; onCanvasDraw repaints the path here and save crops the
        // selection from it.
        bitmapDraw = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        canvasDraw = Canvas(bitmapDraw!!)
    }

    init {
        setOnTouchListener(this)

        paint.isAntiAlias = true
        paint.color = Color.RED
        paint.strokeWidth = 5.76f
        // The blur softens the outline, and the dash alternates 20 px drawn with 10 px gap while
        // the stroke is being traced.
        paint.maskFilter = BlurMaskFilter(5f, BlurMaskFilter.Blur.NORMAL)
        paint.pathEffect = DashPathEffect(floatArrayOf(20f, 10f), 0f)
    }

    // Bounding box of the current stroke in view pixels, reset to the touch point on ACTION_DOWN
    // and widened by findXYMinMax.
    var xMin = 0
    var xMax = 0
    var yMin = 0
    var yMax = 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    var bitmapDraw : Bitmap? = null
    var canvasDraw : Canvas? = null

    // Only copies the offscreen bitmap at the origin, so nothing appears before initView.
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (bitmapDraw != null && canvas != null)
        {
            canvas!!.drawBitmap(bitmapDraw!!, 0f, 0f, Paint())
        }
    }

    // Clears the previous frame and redraws the whole path, so each touch event repaints the full
    // outline.
    private fun onCanvasDraw()
    {
        if (canvasDraw != null)
        {
            canvasDraw!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            canvasDraw!!.drawPath(path, paint)
            invalidate()
        }
    }

    // Erases the bitmap but keeps the path; the next ACTION_DOWN resets the path anyway.
    fun clear() {
        if (canvasDraw != null){
            canvasDraw!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            invalidate()
        }
    }

    private var pointF : PointF? = null
    // Set after a non-empty selection finishes and cleared in save; while set, touches are refused
    // so no new stroke can start before the cut is made.
    private var isLockTouch = false
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {

        if (isLockTouch)
        {
            return false
        }

        // Throws if the event is null.
        if (event!!.action == MotionEvent.ACTION_DOWN) {

            // Stroke style while tracing, so only the outline shows until release.
            paint.style = Paint.Style.STROKE

            path.reset()
            path.moveTo(event.x, event.y)

            // Start point kept so the release can close the shape back to it.
            pointF = PointF(event.x, event.y)

            xMin = event.x.toInt()
            xMax = event.x.toInt()
            yMin = event.y.toInt()
            yMax = event.y.toInt()
        }

        if (event.action == MotionEvent.ACTION_MOVE) {

            // Points outside the view are clamped, e.g. x = -12 becomes 0 and x = 530 becomes 500
            // on a 500 px wide view.
            val pX = limitX(event.x)
            val pY = limitY(event.y)
            path.lineTo(pX, pY)
            findXYMinMax(pX.toInt(), pY.toInt())
        }

        if (event.action == MotionEvent.ACTION_UP) {

            val pX = limitX(event.x)
            val pY = limitY(event.y)
            // close the path back to the start point
            path.quadTo(pX, pY, pointF!!.x, pointF!!.y)
            // Example: a box from x 100 to 300 and y 50 to 170 gives Rect(100, 50, 200, 120).
            findXYMinMax(pX.toInt(), pY.toInt())

            // right and bottom hold the width and height of the selection
            rectObject = Rect(xMin, yMin, xMax - xMin, yMax - yMin)

            Log.d(logTag,"======================================================")
            Log.d(logTag, "rectObject!!.left = " + rectObject!!.left)
            Log.d(logTag, "rectObject!!.top = " + rectObject!!.top)
            Log.d(logTag, "rectObject!!.right = " + rectObject!!.right)
            Log.d(logTag, "rectObject!!.bottom = " + rectObject!!.bottom)

            // With fill style, the onCanvasDraw call below paints the closed shape solid; that
            // filled area is what save uses as the mask.
            paint.style = Paint.Style.FILL_AND_STROKE

            if (rectObject != null)
            {
                // A tap with zero width or height leaves touch unlocked, but save is still
                // scheduled.
                if(rectObject!!.right>0 && rectObject!!.bottom>0)
                {
                    isLockTouch = true
                }

                // Posted on the current thread's looper, so save runs after the onCanvasDraw call
                // below has painted the filled shape.
                Handler().postDelayed({
                    save()
                }, 100)
            }
            else
            {
                Log.e(logTag,"rectObject = " + rectObject)
            }
        }

        // Runs for every action, including ones not handled above.
        onCanvasDraw()

        // Returning true keeps the following move and up events coming to this listener.
        return true
    }

    // Clamps to the range 0 to the view width.
    private fun limitX(pXParam: Float): Float {
        var pX = pXParam
        if (pX < 0) {
            pX = 0f
        } else if (pX > width) {
            pX = width.toFloat()
        }
        return pX
    }

    private fun limitY(pYParam: Float): Float {
        var pY = pYParam
        if (pY < 0) {
            pY = 0f
        } else if (pY > height) {
            pY = height.toFloat()
        }
        return pY
    }

    // Widens the box only; it never shrinks within a stroke.
    private fun findXYMinMax(pX: Int, pY: Int) {
        //pX
        if (pX < xMin)
        {
            xMin = pX
        }
        if (pX > xMax)
        {
            xMax = pX
        }

        //pY
        if (pY < yMin)
        {
            yMin = pY
        }
        if (pY > yMax)
        {
            yMax = pY
        }
    }

    private fun save() {
        isLockTouch = false

        // If any dependency is missing, the callback still receives a null bitmap with the
        // view-space rectangle.
        if (bitmapDraw != null && rectObject != null && onCSPath != null && ManagerBitmap.bitmapOriginForAdjust != null)
        {
            Log.d(logTag,"--------------------------------------------------------------------")
            Log.d(logTag, "save customViewMain!!.newScale = " + customViewMain?.newScale)
            Log.d(logTag, "save customViewMain!!.distanceDragX = " + customViewMain?.distanceDragX)
            Log.d(logTag, "save customViewMain!!.distanceDragY = " + customViewMain?.distanceDragY)

            Log.d(logTag, "save customViewMain!!.disL = " + customViewMain?.disL)
            Log.d(logTag, "save customViewMain!!.disT = " + customViewMain?.disT)

            // Each bounds check reports null. Example: on a 200 px wide bitmap, left 150 with
            // width 80 gives 230 > 200 and is rejected.
            if (rectObject!!.left < 0)
            {
                onCSPath!!.onCutoutDone(null, rectObject)
                return
            }
            else if (rectObject!!.left > bitmapDraw!!.width)
            {
                onCSPath!!.onCutoutDone(null, rectObject)
                return
            }

            if (rectObject!!.top < 0)
            {
                onCSPath!!.onCutoutDone(null, rectObject)
                return
            }
            else if (rectObject!!.top > bitmapDraw!!.height)
            {
                onCSPath!!.onCutoutDone(null, rectObject)
                return
            }

            if (rectObject!!.left + rectObject!!.right > bitmapDraw!!.width)
            {
                onCSPath!!.onCutoutDone(null, rectObject)
                return

            }
            if (rectObject!!.top + rectObject!!.bottom > bitmapDraw!!.height)
            {
                onCSPath!!.onCutoutDone(null, rectObject)
                return
            }

            try {

                //Get Base On View
                val orgBitmap = Bitmap.createBitmap(bitmapDraw!!, rectObject!!.left, rectObject!!.top, rectObject!!.right, rectObject!!.bottom)

                // Dividing by newScale converts view pixels to original pixels, e.g. 200 px at
                // newScale 2 gives 100; the height keeps the crop's aspect ratio.
                var wNew = orgBitmap.width.toFloat() / customViewMain!!.newScale
                var hNew = wNew * orgBitmap.height / orgBitmap.width
                val orgBitmapAfterScale = Bitmap.createScaledBitmap(orgBitmap,
                    wNew.toInt(),
                    hNew.toInt(),
                    true)

                //Get Base On Origin
                var l : Float = customViewMain!!.disL - customViewMain!!.distanceDragX
                var t : Float = customViewMain!!.disT - customViewMain!!.distanceDragY

                // View-space position kept for the fallback below.
                val leftView = rectObject!!.left
                val topView = rectObject!!.top
                rectObject!!.left = (l / customViewMain!!.newScale + rectObject!!.left.toFloat() / customViewMain!!.newScale).toInt()
                rectObject!!.top = (t / customViewMain!!.newScale + rectObject!!.top.toFloat() / customViewMain!!.newScale).toInt()

                // From here on, right and bottom hold the size in original pixels.
                rectObject!!.right = wNew.toInt()
                rectObject!!.bottom = hNew.toInt()

                // If the rescaled selection would overrun the original image, the position is
                // recomputed from the view-space selection and the right and bottom offsets
                // instead.
                if ((wNew + rectObject!!.left.toFloat() ) > ManagerBitmap.bitmapOriginForAdjust!!.width ||
                    (hNew + rectObject!!.top.toFloat() ) > ManagerBitmap.bitmapOriginForAdjust!!.height)
                {
                    Log.d(logTag,"CCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCC")
                    l = customViewMain!!.disR + customViewMain!!.distanceDragX
                    t = customViewMain!!.disB + customViewMain!!.distanceDragY

                    rectObject!!.left = (leftView.toFloat() / customViewMain!!.newScale + l / customViewMain!!.newScale).toInt()
                    rectObject!!.top = (topView.toFloat() / customViewMain!!.newScale + t / customViewMain!!.newScale).toInt()
                }

                Log.d(logTag,"+++++++++++++++++")
                Log.d(logTag, "rectObject!!.left = " + rectObject!!.left)
                Log.d(logTag, "rectObject!!.top = " + rectObject!!.top)
                Log.d(logTag, "rectObject!!.right = " + rectObject!!.right)
                Log.d(logTag, "rectObject!!.bottom = " + rectObject!!.bottom)

                Log.d(logTag, "bitmapOrigin.width = " + ManagerBitmap.bitmapOriginForAdjust!!.width)
                Log.d(logTag, "bitmapOrigin.height = " + ManagerBitmap.bitmapOriginForAdjust!!.height)

                // Full-size transparent canvas, so the scaled shape lands at its position in the
                // original image.
                var bitmapCaptureToSave = Bitmap.createBitmap(ManagerBitmap.bitmapOriginForAdjust!!.width,
                    ManagerBitmap.bitmapOriginForAdjust!!.height,
                    Bitmap.Config.ARGB_8888)

                val canvas = Canvas(bitmapCaptureToSave!!)
                canvas.drawBitmap(orgBitmapAfterScale,
                    rectObject!!.left.toFloat(),
                    rectObject!!.top.toFloat(),
                    paint)

                // keep only the pixels of the original image inside the drawn shape
                val paint = Paint()
                paint.isAntiAlias = true
                paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
                // SRC_IN keeps the original's pixels only where the shape drawn above has alpha;
                // everything else stays transparent.
                canvas.drawBitmap(ManagerBitmap.bitmapOriginForAdjust!!, 0f, 0f, paint)

                // Cuts out just the selection's box; this throws IllegalArgumentException if the
                // box leaves the bitmap.
                bitmapCaptureToSave = Bitmap.createBitmap(bitmapCaptureToSave!!,
                    rectObject!!.left,
                    rectObject!!.top,
                    rectObject!!.right,
                    rectObject!!.bottom)

                onCSPath!!.onCutoutDone(bitmapCaptureToSave, rectObject)
            }
            catch (e : IllegalArgumentException)
            {
                // A zero size or out-of-range crop in any createBitmap or createScaledBitmap call
                // above ends here with a null bitmap.
                onCSPath!!.onCutoutDone(null, rectObject)
                e.toString()
            }

        }
        else
        {
            onCSPath?.onCutoutDone(null, rectObject)
        }

        // The reset at the start of save already covers the early returns; this one runs on the
        // remaining paths.
        isLockTouch = false
    }
}
