/*
 * Drives the image-adjust panel of the editor: `handle` stores the activity, wires the panel's
 * buttons and its adjustment callbacks, and sets `onInitBitmapOriginForAdjust`. Call `handle`
 * first, because `fitWidthButton` and `applyBitmapAdjust` use `activity!!`, and reading the
 * lateinit callback earlier throws. While a slider is dragged, the GPU preview sits on screen.
 * When the drag ends or undo/redo fires, the adjusted bitmap goes into
 * `ManagerBitmap.bitmapOriginForAdjust`, the sky blur or feather is recomputed, people detection
 * reruns, and the adjust button's notification is pushed.
 */
package g3.camerag.adjust

import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import g3.camerag.R
import g3.camerag.activity.MainEditorActivity
import g3.camerag.activity.support.ManagerNotificationOnButtonFunction
import g3.camerag.customView.CustomViewMain
import g3.camerag.myObject.ManagerBitmap
import g3.camerag.util.AppUtil
import jp.co.cyberagent.android.gpuimage.GPUImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class ManagerAdjust {
    var activity: MainEditorActivity? = null
    var tag: String = "ManagerAdjust"
    fun handle(activity: MainEditorActivity) {
        this.activity = activity
        val manager = activity.findViewById<AdjustManger>(R.id.layoutAdjustAdjust)
        // The panel is shown first so it can be measured. Once AppUtil reports its size, the
        // callback equalizes the button widths and hides the panel again, so it starts out hidden.
        manager.visibility = View.VISIBLE
        AppUtil.getWidthHeightView(activity.findViewById(R.id.layoutAdjustAdjust)) { width, height ->
            fitWidthButton()
            activity.findViewById<AdjustManger>(R.id.layoutAdjustAdjust).visibility = View.GONE
        }

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(activity.findViewById(R.id.btnAdjust),object :
            OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                activity.showContainerAdjustById(activity.findViewById<AdjustManger>(R.id.layoutAdjustAdjust).id)
            }
        })


        // Hands the original bitmap and the gpuImage view to the panel. If `bitmapOrigin` is null,
        // nothing loads.
        onInitBitmapOriginForAdjust = {
            Log.d(tag,"GpuImage invoke onInitBitmapOriginForAdjust")
            if (ManagerBitmap.bitmapOrigin != null) {
                activity.findViewById<AdjustManger>(R.id.layoutAdjustAdjust).setImageUri(
                    activity.findViewById(R.id.gpuImage),
                    ManagerBitmap.bitmapOrigin!!
                ) {
                    Log.d(tag,"GpuImage load bitmap done")
                }
            }
        }

        activity.findViewById<AdjustManger>(R.id.layoutAdjustAdjust).setOnChangeAdjustment(object :
            OnChangeAdjustment {


            override fun onStopTrackingTouch() {
                applyBitmapAdjust()

                // Moves the live preview off screen once dragging ends
                activity.findViewById<GPUImageView>(R.id.gpuImage).translationX = 50000f


            }

            // Puts the live preview back on screen for the duration of a drag.
            override fun onStartTrackingTouch() {
                activity.findViewById<GPUImageView>(R.id.gpuImage).translationX = 0f
            }

            // No work is done per progress step; the bitmap is applied only on drag stop or
            // undo/redo.
            override fun onProgressChanged() {


            }

            override fun onUndoRedo() {
                applyBitmapAdjust()
            }

            override fun onReset() {
                // Clears the adjust button's notification, which `applyBitmapAdjust` pushes.
                ManagerNotificationOnButtonFunction.reset(activity.findViewById<LinearLayout>(R.id.btnAdjust).id)
            }

        })




        // Hides every adjust container before telling the activity this container closed.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(activity.findViewById(R.id.btnCloseAdjustAdjust),object :
            OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                activity.hideAllContainerAdjust()
                MainEditorActivity.onCloseAdjustOfContainer.invoke()
            }
        })

    }


    /**
     * Gives every child of the button row the width of the widest child, for example widths 80,
     * 120 and 95 all become 120. The work is posted to the row's queue, so it runs after the row
     * has laid out and child widths are real. With no children, both loops are skipped.
     */
    private fun fitWidthButton() {
        GlobalScope.launch {
            activity!!.findViewById<LinearLayout>(R.id.layoutButtonAdjustAdjust).post {


                val num = activity!!.findViewById<LinearLayout>(R.id.layoutButtonAdjustAdjust).childCount
                var mx = 0
                if (num > 0) {
                    for (i in 0..num - 1) {
                        if(activity!!.findViewById<LinearLayout>(R.id.layoutButtonAdjustAdjust).getChildAt(i).width >mx){
                            mx = activity!!.findViewById<LinearLayout>(R.id.layoutButtonAdjustAdjust).getChildAt(i).width
                        }


                    }
                }
                for (i in 0..num - 1) {

                    // Changing `layoutParams` alone has no visible effect until `requestLayout`
                    // runs below.
                    activity!!.findViewById<LinearLayout>(R.id.layoutButtonAdjustAdjust).getChildAt(i).layoutParams.width = mx



                    activity!!.findViewById<LinearLayout>(R.id.layoutButtonAdjustAdjust).getChildAt(i).invalidate()
                    activity!!.findViewById<LinearLayout>(R.id.layoutButtonAdjustAdjust).getChildAt(i).requestLayout()
                }
            }
        }


    }


    /**
     * Does nothing when the panel has no adjusted bitmap yet. Otherwise it replaces the shared
     * adjust source, then recomputes the sky effect: `typeBlur` 1 means blur, 0 means feather, and
     * any other value recomputes neither.
     */
    fun applyBitmapAdjust() {
        var bitmap = activity!!.findViewById<AdjustManger>(R.id.layoutAdjustAdjust).bitmapAdjustment
        if (bitmap != null) {
            Log.d(tag,"GpuImage onStartChanged")

            ManagerBitmap.bitmapOriginForAdjust = bitmap

            if(activity!!.findViewById<CustomViewMain>(R.id.customViewMain).controllerSky.typeBlur==1){
                activity!!.findViewById<CustomViewMain>(R.id.customViewMain).controllerSky.calculateBlur()
            }
            else if(activity!!.findViewById<CustomViewMain>(R.id.customViewMain).controllerSky.typeBlur==0)
            {
                activity!!.findViewById<CustomViewMain>(R.id.customViewMain).controllerSky.calculateFeather()
            }
            // `getPeople` runs on the IO dispatcher without being awaited, so the push below does
            // not wait for it.
            GlobalScope.launch{
                withContext(Dispatchers.IO){
                    activity!!.findViewById<CustomViewMain>(R.id.customViewMain).getPeople{
                    }
                }
            }
            Log.d(tag,"GpuImage bitmap.width = ${bitmap.width}")
            Log.d(tag,"GpuImage bitmap.height = ${bitmap.height}")
            ManagerNotificationOnButtonFunction.push(
                activity!!.findViewById<LinearLayout>(
                    R.id.btnAdjust
                ).id
            )
        }
    }
    /**
     * Assigned only in `handle`; invoking it before then throws
     * `UninitializedPropertyAccessException`.
     */
    public lateinit var onInitBitmapOriginForAdjust: () -> Unit

}
