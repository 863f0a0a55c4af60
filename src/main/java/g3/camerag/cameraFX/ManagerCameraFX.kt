/*
 * Wires up the editor's camera-effect panel. `handle` measures the effect list and builds a
 * `CameraFXAdapter` over `listObjectFX`, taken from the `cameraFX` of `CustomViewMain`. It then
 * attaches touch listeners for the effect, none, close, default and random buttons, and change
 * listeners for the two seek bars. Picking an item applies that effect and hides the none marker,
 * while the none button clears the effect and shows the marker again. The scale and speed bars
 * write into the entry at `cameraFX.indexFx`. `fillValueToViewAdjustCameraFX` copies that entry's
 * values back into the bars. The listeners use `cameraFXAdapter` and `activity`, which `handle`
 * sets.
 */
package g3.camerag.cameraFX

import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import g3.camerag.R
import g3.camerag.activity.MainEditorActivity
import g3.camerag.activity.support.ManagerNotificationOnButtonFunction
import g3.camerag.apdapter.CameraFXAdapter
import g3.camerag.customView.CustomViewMain
import g3.camerag.myinterface.OnItemClickSticker
import g3.camerag.util.AppUtil

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin
import kotlin.math.roundToInt

class ManagerCameraFX {
    var tag = "ManagerCameraFX"
    /**
     * Null until `handle` runs. It is kept so that `fillValueToViewAdjustCameraFX` can reach the
     * views after `handle` returns.
     */
    var activity: MainEditorActivity? = null
    /**
     * Assigned only inside the measuring callback in `handle`, not when `handle` itself runs.
     */
    var cameraFXAdapter: CameraFXAdapter? = null

    fun handle(activity: MainEditorActivity) {
        this.activity = activity
        // The container is made visible first so that the list has a size to measure. The callback
        // hides it again once the width and height are known.
        activity.findViewById<View>(R.id.layoutContainerCameraFx).visibility = View.VISIBLE
        val list: RecyclerView = activity.findViewById(R.id.recyclerViewListCameraFX)
        AppUtil.getWidthHeightView(
            list
        ) { width: Int, height: Int ->
            activity.findViewById<View>(R.id.layoutContainerCameraFx).visibility = View.GONE

            // Items are four fifths as wide as the list is tall, in integer arithmetic. A height
            // of 150 gives 120, and a height of 101 gives 404 / 5 = 80.
            val itemWidth = height * 4 / 5

            // The none and library buttons get the same size as the list items, so they line up
            // with the list.
            updateWidthHeight(activity.findViewById(R.id.btnNoneCameraFX), itemWidth, height)
            updateWidthHeight(activity.findViewById(R.id.btnLibraryCameraFX), itemWidth, height)

            val listObjectFX = activity.findViewById<CustomViewMain>(R.id.customViewMain)
                .cameraFX.listObjectFX
            // The adapter gets `listObjectFX` as read from `cameraFX`, so its positions are the
            // same indexes that `setFX` and `updateFX` take.
            cameraFXAdapter = CameraFXAdapter(activity, listObjectFX, itemWidth, height)
            cameraFXAdapter!!.setOnItemClick(object : OnItemClickSticker {
                // Applies the tapped effect, hides the none marker and pushes the effect button's
                // id to `ManagerNotificationOnButtonFunction`. The none handler below reverses
                // each of these steps.
                override fun OnItemClick(position: Int) {
                    activity.findViewById<CustomViewMain>(R.id.customViewMain)
                        .cameraFX.setFX(position)
                    activity.findViewById<View>(R.id.btnNoneCameraFX).findViewById<FrameLayout>(R.id.viewSelect).visibility = View.GONE
                    ManagerNotificationOnButtonFunction.push(activity.findViewById<LinearLayout>(R.id.btnCameraFX).id)
                }
            })

            // Opens the adjust layout and fills its bars from the adapter's `indexSelected1`.
            cameraFXAdapter!!.setOnShowLayoutAdjust {
                activity.showContainerAdjustById(activity.findViewById<View>(R.id.layoutAdjustCameraFX).id)
                fillValueToViewAdjustCameraFX(cameraFXAdapter!!.indexSelected1)
            }
            activity.findViewById<RecyclerView>(R.id.recyclerViewListCameraFX).adapter =
                cameraFXAdapter
            // A horizontal manager makes the effect list scroll sideways.
            activity.findViewById<RecyclerView>(R.id.recyclerViewListCameraFX).layoutManager =
                LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        }

        // The close button hides every adjust container and then calls the activity's static close
        // callback.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            activity.findViewById<LinearLayout>(R.id.btnCloseAdjustCameraFX),
            object : OnCustomClickListener {
                override fun OnCustomClick(v: View, event: MotionEvent) {
                    activity.hideAllContainerAdjust()
                    MainEditorActivity.onCloseAdjustOfContainer()
                }
            })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            activity.findViewById<LinearLayout>(R.id.btnCameraFX),
            object : OnCustomClickListener {
                // Opens the camera-effect container and marks `btnCameraFX` as the active bottom
                // button.
                override fun OnCustomClick(v: View, event: MotionEvent) {
                    //show container functional
                    activity.buttonFunctionBottomClick(activity.findViewById<View>(R.id.layoutContainerCameraFx).id)
                    activity.setActiveButtonFunctionBottomMain(activity.findViewById<LinearLayout>(R.id.btnCameraFX).id)
                }
            })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            activity.findViewById<View>(R.id.btnNoneCameraFX),
            object : OnCustomClickListener {
                // Clears the effect, sets the adapter's selection to -1 with `false` as the second
                // argument, shows the none marker and resets the button's notification.
                override fun OnCustomClick(v: View, event: MotionEvent) {
                    activity.findViewById<CustomViewMain>(R.id.customViewMain)
                        .cameraFX.none()
                    cameraFXAdapter!!.setIndexSelected1(-1, false)
                    activity.findViewById<View>(R.id.btnNoneCameraFX).findViewById<FrameLayout>(R.id.viewSelect).visibility = View.VISIBLE
                    ManagerNotificationOnButtonFunction.reset(activity.findViewById<LinearLayout>(R.id.btnCameraFX).id)
                }
            })
        //set default for get just it
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            activity.findViewById<LinearLayout>(R.id.btnSetDefaultValueOfItemCameraFX),
            object : OnCustomClickListener {
                override fun OnCustomClick(v: View, event: MotionEvent) {
                    // Restores defaults for whichever effect `indexFx` points at, then refreshes
                    // the seek bars so they show the restored values.
                    val indexFx = activity.findViewById<CustomViewMain>(R.id.customViewMain)
                        .cameraFX.indexFx

                    activity.findViewById<CustomViewMain>(R.id.customViewMain)
                        .cameraFX.setFXDefault(indexFx)

                    fillValueToViewAdjustCameraFX(indexFx)
                }
            })
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            activity.findViewById<LinearLayout>(R.id.btnRandomCameraFX),
            object : OnCustomClickListener {
                // `randomFX` is called on the effect view, and no bar is refreshed here.
                override fun OnCustomClick(v: View, event: MotionEvent) {
                    activity.findViewById<CustomViewMain>(R.id.customViewMain)
                        .cameraFX.randomFX()
                }
            })


        activity.findViewById<SeekBar>(R.id.seekBarScaleCameraFX)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, isChange: Boolean) {
                    // Progress maps to 1 + progress / 100, so 50 gives 1.5. Progress 0 gives 1.0,
                    // which is raised to 1.01, so the scale never drops below 1.01.
                    var scale = 1 + progress.toFloat() / 100
                    if (scale < 1.01f) {
                        scale = 1.01f
                    }
                    // Only the scale changes; the effect's current timeMove is passed back
                    // unchanged.
                    activity.findViewById<CustomViewMain>(R.id.customViewMain).cameraFX.updateFX(
                        activity.findViewById<CustomViewMain>(R.id.customViewMain).cameraFX.indexFx,
                        activity.findViewById<CustomViewMain>(R.id.customViewMain).cameraFX.listObjectFX[activity.findViewById<CustomViewMain>(
                            R.id.customViewMain
                        ).cameraFX.indexFx].timeMove,
                        scale
                    )
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}
                override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            })

        activity.findViewById<SeekBar>(R.id.seekBarSpeedCameraFX)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // Only the speed changes here, and the effect's current scale is passed back
                // unchanged.
                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progressValue: Int,
                    isChange: Boolean
                ) {
                    var progress = progressValue
                    //min = 66
                    if (progress < 66) {
                        progress = 66
                        seekBar!!.progress = progress
                    }
                    activity.findViewById<CustomViewMain>(R.id.customViewMain).cameraFX.updateFX(
                        activity.findViewById<CustomViewMain>(R.id.customViewMain).cameraFX.indexFx,
                        progress.toFloat(),
                        activity.findViewById<CustomViewMain>(R.id.customViewMain).cameraFX.listObjectFX[activity.findViewById<CustomViewMain>(
                            R.id.customViewMain
                        ).cameraFX.indexFx].scale
                    )
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}
                override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            })
    }

    /**
     * Resizes the inner `rootView` of the given button, not the button itself. `requestLayout`
     * makes the new layout params take effect.
     */
    private fun updateWidthHeight(view: View, widthItem: Int, heightView: Int) {
        val layout: FrameLayout = view.findViewById(R.id.rootView)
        layout.layoutParams.width = widthItem

        layout.layoutParams.height = heightView

        layout.invalidate()
        layout.requestLayout()
    }

    /**
     * `position` must be a valid index into `listObjectFX`. The callers pass either the adapter's
     * `indexSelected1` or `cameraFX.indexFx`.
     */
    private fun fillValueToViewAdjustCameraFX(position: Int) {
        val max = activity!!.findViewById<CustomViewMain>(R.id.customViewMain)
            .cameraFX.listObjectFX[position].timeMove.toInt()

        // The speed bar is centred on the current `timeMove`. For example, a `timeMove` of 120.7
        // truncates to 120, giving a max of 240 and a progress of 120. The max is set first
        // because `SeekBar` clamps progress to its max.
        activity!!.findViewById<SeekBar>(R.id.seekBarSpeedCameraFX).max = max * 2
        activity!!.findViewById<SeekBar>(R.id.seekBarSpeedCameraFX).progress = max
        // This reverses the scale mapping: a scale of 1.5 gives 50, and roundToInt rounds any
        // fraction to the nearest step.
        activity!!.findViewById<SeekBar>(R.id.seekBarScaleCameraFX).progress = (activity!!.findViewById<CustomViewMain>(R.id.customViewMain).cameraFX.listObjectFX[position].scale - 1).times(100).roundToInt()
    }
}
