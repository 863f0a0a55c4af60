/*
 * Runs the cutout mask editing panel of the editor screen. init finds the views on the activity,
 * wires the brush, draw, eraser, apply, undo, redo and reset buttons to the cutout view, and sizes
 * the brush seek bar from the screen width. show recolors an incoming mask to solid red and loads
 * it into the cutout view, and apply passes the edited mask back through OnManagerCutoutListener.
 * The cutout view calls back into this object to dim or brighten the undo and redo buttons. init
 * must run before the other methods, because activity and the views stay null until it does.
 */
package g3.camerag.activity.support

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import g3.camerag.R
import g3.camerag.activity.MainEditorActivity
import g3.camerag.customView.CustomViewCutOut
import g3.camerag.util.AppUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class ManagerCutout : SeekBar.OnSeekBarChangeListener, CustomViewCutOut.ViewCutoutListener {

    var tag = "ManagerCutout"

    var activity: MainEditorActivity? = null
    var layoutToolCutout: View? = null
    var layoutAdjustCutout: View? = null
    var onManagerCutoutListener: OnManagerCutoutListener? = null
    /**
     * The JvmName keeps this setter from clashing with the JVM setter generated for the property;
     * Kotlin callers still call it by its source name.
     */
    @JvmName("onManagerCutoutListenerValue") fun setOnManagerCutoutListener(onManagerCutoutListener: OnManagerCutoutListener?) { this.onManagerCutoutListener = onManagerCutoutListener }
    var customViewCutOut: CustomViewCutOut? = null

    var ringSizeCutout: View? = null
    /**
     * Seek bar maximum, in pixels: a quarter of the screen width.
     */
    var maxProgressSize = 0
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch, so progress changes made in
     * code, as in init and reset, skip the brush and ring updates.
     */
    var isStartTrackingTouch = false

    fun init(activity: MainEditorActivity) {
        this.activity = activity
        layoutToolCutout = activity.findViewById(R.id.layoutToolCutout)

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(activity.findViewById<LinearLayout>(R.id.btnBrushCutout), object :
            OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                if(onManagerCutoutListener != null) {
                    onManagerCutoutListener?.onBtnBrushClick()
                }
            }
        })

        customViewCutOut = activity.findViewById(R.id.customViewCutOut)
        layoutAdjustCutout = activity.findViewById(R.id.layoutAdjustCutout)
        ringSizeCutout = activity.findViewById(R.id.ringSizeCutout)

        // consume clicks so they do not reach the views underneath
        layoutAdjustCutout?.setOnClickListener {  }
        // Lets the cutout view report undo and redo availability to OnShowUndo, OnHideUndo,
        // OnShowRedo and OnHideRedo.
        customViewCutOut?.viewCutoutListener = this

        hide()

        // The launch is queued on the main dispatcher, so the draw button is highlighted after
        // init has returned.
        GlobalScope.launch(Dispatchers.Main) {
            setActiveButtonFunctionAdjustCutout(activity.findViewById<LinearLayout>(R.id.btnAdjustBrushDrawCutout).id)

        }

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(activity.findViewById<LinearLayout>(R.id.btnAdjustBrushDrawCutout), object :
            OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                setActiveButtonFunctionAdjustCutout(activity.findViewById<LinearLayout>(R.id.btnAdjustBrushDrawCutout).id)

                customViewCutOut?.mode = customViewCutOut!!.DRAW
            }
        })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(activity.findViewById<LinearLayout>(R.id.btnAdjustBrushEraserCutout), object :
            OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                setActiveButtonFunctionAdjustCutout(activity.findViewById<LinearLayout>(R.id.btnAdjustBrushEraserCutout).id)

                customViewCutOut?.mode = customViewCutOut!!.CLEAR
            }
        })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(activity.findViewById<LinearLayout>(R.id.btnApplyAdjustCutout), object :
            OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                // The panel is hidden first. The listener receives whatever apply returns, or null
                // if the cutout view was not found.
                hide()

                if(onManagerCutoutListener != null) {
                    onManagerCutoutListener?.onApplyMask(customViewCutOut?.apply())
                }
            }
        })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(activity.findViewById<LinearLayout>(R.id.btnUndoCutout), object :
            OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                customViewCutOut?.undo()
            }
        })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(activity.findViewById<LinearLayout>(R.id.btnRedoCutout), object :
            OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                customViewCutOut?.redo()
            }
        })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(activity.findViewById<LinearLayout>(R.id.btnResetAdjustCutout), object :
            OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                // Restores the red mask saved by the last show call, then syncs the seek bar to
                // the view's brush size and returns to draw mode.
                customViewCutOut?.reset(maskBitmap)
                activity.findViewById<SeekBar>(R.id.seekBarAdjustSizeCutout).progress = customViewCutOut!!.sizeBrush

                setActiveButtonFunctionAdjustCutout(activity.findViewById<LinearLayout>(R.id.btnAdjustBrushDrawCutout).id)
                customViewCutOut?.mode = customViewCutOut!!.DRAW
            }
        })

        // Integer division happens before multiplying. For example, a 1080 px screen gives a max
        // of 270, and 270 / 100 * 20 = 40, so the starting brush is 40, not 54.
        maxProgressSize = AppUtil.getWidthScreen(activity) / 4
        customViewCutOut?.setSizeBrush1((maxProgressSize / 100) * 20)

        activity.findViewById<SeekBar>(R.id.seekBarAdjustSizeCutout).max = maxProgressSize
        // The progress is read back from the view, so the bar shows the size the view actually
        // kept.
        activity.findViewById<SeekBar>(R.id.seekBarAdjustSizeCutout).progress = customViewCutOut!!.sizeBrush
        activity.findViewById<SeekBar>(R.id.seekBarAdjustSizeCutout).setOnSeekBarChangeListener(this)

    }

    /**
     * Sets the child whose id matches to full alpha and every other child of
     * layoutButtonAdjustCutout to half alpha. An id that matches no child leaves them all dimmed.
     */
    fun setActiveButtonFunctionAdjustCutout(idActive: Int) {
        val layout = activity!!.findViewById<LinearLayout>(R.id.layoutButtonAdjustCutout)
        val numChild = layout.childCount
        if (numChild > 0) {
            for (i in 0 until numChild) {
                val view: View = layout.getChildAt(i)
                if (idActive == view.id) {
                    view.alpha = 1f
                } else {
                    view.alpha = 0.5f
                }
            }
        }
    }

    var maskBitmap: Bitmap? = null
    /**
     * The work is posted to the view's queue, so it runs on the UI thread. maskPeople must be
     * non-null when the posted block runs. The recolored copy is kept in maskBitmap so reset can
     * restore it.
     */
    fun show(maskPeople: Bitmap?) {
        customViewCutOut?.post {
            customViewCutOut?.visibility = View.VISIBLE
            layoutAdjustCutout?.visibility = View.VISIBLE

            maskBitmap = convertMaskToOneColor(Color.RED, maskPeople!!)
            customViewCutOut?.reset(maskBitmap)
        }
    }

    /**
     * SRC_IN keeps each source pixel's alpha but takes the filter color, so the mask's shape and
     * soft edges survive as a single color. The result is a new ARGB_8888 bitmap of the same size.
     */
    private fun convertMaskToOneColor(color: Int, maskBitmap: Bitmap): Bitmap {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        val resultBitmap = Bitmap.createBitmap(maskBitmap.width, maskBitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(resultBitmap)
        canvas.drawBitmap(maskBitmap, 0f, 0f, paint)
        return resultBitmap
    }

    /**
     * Uses GONE rather than INVISIBLE, so the views also give up their layout space. This is why a
     * relayout is requested.
     */
    fun hide() {
        customViewCutOut?.visibility = View.GONE
        layoutAdjustCutout?.visibility = View.GONE

        customViewCutOut?.invalidate()
        customViewCutOut?.requestLayout()
        layoutAdjustCutout?.invalidate()
        layoutAdjustCutout?.requestLayout()
    }

    /**
     * Posting runs the visibility change on the view's UI thread after any pending work.
     */
    fun showLayoutToolCutout() {
        layoutToolCutout?.post{
            layoutToolCutout?.visibility = View.VISIBLE
        }
    }

    fun hideLayoutToolCutout() {
        layoutToolCutout?.post{
            layoutToolCutout?.visibility = View.GONE
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, so
     * construction must happen on a looper thread such as the main one.
     */
    private var myHandler = Handler()
    var workRunnable: Runnable? = null
    /**
     * Only during a user drag, progress is clamped to at least 10. Setting progress to 10 fires
     * this method again with 10. The brush and the preview ring, whose width and height equal the
     * progress in pixels, then follow the bar. Each change cancels the pending hide and posts a
     * new one, so the ring disappears 1000 ms after the last change.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if(isStartTrackingTouch) {
            if (seekBar!!.progress < 10) {
                seekBar.progress = 10
            }
            customViewCutOut?.setSizeBrush1(seekBar.progress)

            ringSizeCutout?.visibility = View.VISIBLE
            ringSizeCutout?.layoutParams?.width = seekBar.progress
            ringSizeCutout?.layoutParams?.height = seekBar.progress

            ringSizeCutout?.invalidate()
            ringSizeCutout?.requestLayout()

            if(workRunnable != null) {
                myHandler.removeCallbacks(workRunnable!!)
            }

            workRunnable = Runnable {
                ringSizeCutout?.visibility = View.GONE
            }

            myHandler.postDelayed(workRunnable!!, 1000)
        }
    }

    override fun onStartTrackingTouch(p0: SeekBar?) {
        isStartTrackingTouch = true
    }

    override fun onStopTrackingTouch(p0: SeekBar?) {
        isStartTrackingTouch = false
    }


    /**
     * onBtnBrushClick fires from the brush button. onApplyMask receives the mask produced by the
     * cutout view's apply.
     */
    interface OnManagerCutoutListener {
        fun onBtnBrushClick()
        fun onApplyMask(maskBitmap: Bitmap?)
    }

    /**
     * Availability is shown only through alpha. The undo and redo buttons stay clickable while
     * dimmed.
     */
    override fun OnShowUndo() {
        activity!!.findViewById<LinearLayout>(R.id.btnUndoCutout).alpha = 1f
    }

    override fun OnHideUndo() {
        activity!!.findViewById<LinearLayout>(R.id.btnUndoCutout).alpha = 0.5f
    }

    override fun OnShowRedo() {
        activity!!.findViewById<LinearLayout>(R.id.btnRedoCutout).alpha = 1f
    }

    override fun OnHideRedo() {
        activity!!.findViewById<LinearLayout>(R.id.btnRedoCutout).alpha = 0.5f
    }

}
