/*
 * Connects the editor screen's shaking feature to the shaking list held by CustomViewMain:
 * buttons, four seek bars, a horizontal RecyclerView and the path-cutting overlay are all bound
 * here. handle must be called first, because it stores the activity that every other method
 * dereferences with !!, and then initShaking registers every listener. A finished cut path from
 * CustomViewCutWithPath becomes a new shaking item unless the limit check fails, and the
 * add/remove callbacks from CustomViewMain keep the adapter, the count label and the empty message
 * in step. Tapping a list item sets positionItemSelected, and the seek bars then write the
 * property chosen by typeAdjustShaking into that item while the user drags.
 */
package g3.camerag.shaking

import android.graphics.Bitmap
import android.graphics.Rect
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import g3.camerag.R
import g3.camerag.activity.MainEditorActivity
import g3.camerag.activity.support.ManagerNotificationOnButtonFunction
import g3.camerag.apdapter.ShakingAdapter
import g3.camerag.customView.CustomViewCutWithPath
import g3.camerag.customView.CustomViewMain
import g3.camerag.enum_.TypeAdjustShaking
import g3.camerag.myinterface.OnCSPath
import g3.camerag.myinterface.OnItemClickSticker
import g3.camerag.util.AppUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import mylibsutil.util.T

class ManagerShaking {
    var tag: String = "ManagerShaking"
    /**
     * Set to the measured height of the shaking RecyclerView once layout reports it, then handed
     * to ShakingAdapter.
     */
    var heightItemShaking: Int = 0
    var shakingAdapter: ShakingAdapter? = null
    var activity: MainEditorActivity? = null
    /**
     * Mirrors the list size reported by CustomViewMain's add and remove callbacks; zero is what
     * makes the "draw on photo" message visible.
     */
    var sizeListShaking: Int = 0
    /**
     * Index into CustomViewMain.listShaking of the item being adjusted, or -1 for none; the seek
     * bar listeners and the reset button check it against -1 and the list size before indexing.
     */
    var positionItemSelected: Int = -1

    /**
     * Chooses which property the distance and speed seek bars read and write; it falls back to
     * MOVEX whenever an item is tapped.
     */
    var typeAdjustShaking: TypeAdjustShaking? = TypeAdjustShaking.MOVEX

    fun handle(activity: MainEditorActivity) {
        this.activity = activity

        // Highlighting the MoveX button is launched on the main dispatcher rather than run inline,
        // so it executes after handle returns.
        GlobalScope.launch(Dispatchers.Main) {
            setActiveButtonFunctionAdjustShaking(activity.findViewById<LinearLayout>(R.id.btnAdjustMoveX).id)
        }


        // initShaking runs only after activity is assigned above, since all of its view lookups go
        // through activity!!.
        initShaking()
    }

    /**
     * Reads the cached sizeListShaking, not the live list, so the result is only current after one
     * of the add or remove callbacks has updated that field.
     */
    fun showHideMessageShaking() {
        if (sizeListShaking == 0) {
            activity!!.findViewById<LinearLayout>(R.id.txtMessageDrawOnPhotoShaking).visibility =
                View.VISIBLE
        } else {
            activity!!.findViewById<LinearLayout>(R.id.txtMessageDrawOnPhotoShaking).visibility =
                View.GONE
        }
    }

    private fun initShaking() {
        activity!!.apply {
            // Starting state is draw mode: zoom dimmed, draw fully opaque, reset-zoom hidden and
            // the cut-path overlay shown.
            findViewById<LinearLayout>(R.id.btnZoomShaking).alpha = 0.5f
            findViewById<LinearLayout>(R.id.btnDrawShaking).alpha = 1f
            findViewById<LinearLayout>(R.id.btnResetZoom).visibility = View.GONE
            findViewById<LinearLayout>(R.id.txtMessageDrawOnPhotoShaking).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.recyclerViewListShaking).visibility = View.VISIBLE
            showCustomViewPath()
        }


        // The adapter is created only inside this size callback, so shakingAdapter stays null
        // until the RecyclerView has been measured; the add and remove callbacks below use
        // shakingAdapter!! and rely on this having run first.
        AppUtil.getWidthHeightView(activity!!.findViewById<RecyclerView>(R.id.recyclerViewListShaking)) { w: Int, h: Int ->
            heightItemShaking = h
            val listShaking = activity!!.findViewById<CustomViewMain>(R.id.customViewMain).listShaking
            // The adapter is built from CustomViewMain's listShaking, and the notifyItemInserted
            // and notifyDataSetChanged calls below assume it sees later changes to that list.
            shakingAdapter = ShakingAdapter(listShaking, heightItemShaking)
            shakingAdapter!!.onItemClickSticker = (object : OnItemClickSticker {
                override fun OnItemClick(position: Int) {
                    activity!!.showContainerAdjustById(activity!!.findViewById<View>(R.id.layoutAdjustShaking).id)
                    // Hiding the path overlay while the adjust panel is open stops new cuts from
                    // being drawn during adjustment.
                    activity!!.hideCustomViewPath()

                    typeAdjustShaking = TypeAdjustShaking.MOVEX
                    setActiveButtonFunctionAdjustShaking(activity!!.findViewById<LinearLayout>(R.id.btnAdjustMoveX).id)
                    // Selection must be stored before fillValueToSeekbar, which indexes
                    // listShaking with positionItemSelected and has no guard of its own against
                    // -1.
                    updatePositionItemSelected(position)
                    fillValueToSeekbar()
                }
            })

            activity!!.findViewById<RecyclerView>(R.id.recyclerViewListShaking).adapter =
                shakingAdapter
            activity!!.findViewById<RecyclerView>(R.id.recyclerViewListShaking).layoutManager =
                LinearLayoutManager(
                    activity!!,
                    LinearLayoutManager.HORIZONTAL,
                    false
                )
        }


        activity!!.apply {
            // Called with the index of the newly added item and the new list size; for example
            // item 2 and size 3 inserts row 2, scrolls to it and sets the label to "(3)".
            findViewById<CustomViewMain>(R.id.customViewMain).onListShakingAddItem = { item, sizeList ->
                ManagerNotificationOnButtonFunction.push(
                    1,
                    findViewById<LinearLayout>(R.id.btnShaking).id
                )

                sizeListShaking = sizeList
                showHideMessageShaking()
                shakingAdapter!!.notifyItemInserted(item)
                findViewById<RecyclerView>(R.id.recyclerViewListShaking).scrollToPosition(item)

                findViewById<TextView>(R.id.txtTotalItemShaking).text = "($sizeList)"
            }

            // The whole adapter is refreshed instead of a single removed row, and the local
            // selection drops to -1 so the seek bars ignore input until another item is tapped.
            findViewById<CustomViewMain>(R.id.customViewMain).onListShakingRemoveItem = { positionRemove, sizeList ->
                ManagerNotificationOnButtonFunction.push(
                    -1,
                    findViewById<LinearLayout>(R.id.btnShaking).id
                )

                sizeListShaking = sizeList
                showHideMessageShaking()
                Log.d(tag, "onListShakingRemoveItem  positionRemove = $positionRemove")
                shakingAdapter!!.notifyDataSetChanged()
                positionItemSelected = -1
                this.findViewById<TextView>(R.id.txtTotalItemShaking).text = "($sizeList)"
            }


            UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(findViewById<LinearLayout>(R.id.btnShaking),
                object : OnCustomClickListener {
                    override fun OnCustomClick(v: View?, event: MotionEvent?) {
                        // Opening the shaking container also resets this panel to draw mode,
                        // matching the state set up in initShaking.
                        buttonFunctionBottomClick(findViewById<View>(R.id.layoutContainerShaking).id)
                        setActiveButtonFunctionBottomMain(findViewById<LinearLayout>(R.id.btnShaking).id)

                        findViewById<LinearLayout>(R.id.btnResetZoom).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.recyclerViewListShaking).visibility =
                            View.VISIBLE
                        showHideMessageShaking()
                        showCustomViewPath()

                        findViewById<LinearLayout>(R.id.btnZoomShaking).alpha = 0.5f
                        findViewById<LinearLayout>(R.id.btnDrawShaking).alpha = 1f
                    }
                })

            UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(findViewById<LinearLayout>(R.id.btnZoomShaking),
                object : OnCustomClickListener {
                    override fun OnCustomClick(v: View?, event: MotionEvent?) {
                        // Zoom mode hides the cut overlay, the item list and the empty message,
                        // and shows the reset-zoom button; the alphas flip so zoom looks active.
                        hideCustomViewPath()
                        findViewById<LinearLayout>(R.id.btnResetZoom).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.recyclerViewListShaking).visibility =
                            View.GONE

                        findViewById<LinearLayout>(R.id.txtMessageDrawOnPhotoShaking).visibility =
                            View.GONE


                        findViewById<LinearLayout>(R.id.btnZoomShaking).alpha = 1f
                        findViewById<LinearLayout>(R.id.btnDrawShaking).alpha = 0.5f
                    }
                })

            UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(findViewById<LinearLayout>(R.id.btnDrawShaking),
                object : OnCustomClickListener {
                    override fun OnCustomClick(v: View?, event: MotionEvent?) {
                        // Draw mode undoes zoom mode: the list and overlay come back and the empty
                        // message again depends on sizeListShaking.
                        findViewById<LinearLayout>(R.id.btnResetZoom).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.recyclerViewListShaking).visibility =
                            View.VISIBLE
                        showHideMessageShaking()
                        showCustomViewPath()

                        findViewById<LinearLayout>(R.id.btnZoomShaking).alpha = 0.5f
                        findViewById<LinearLayout>(R.id.btnDrawShaking).alpha = 1f
                    }
                })

            UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(findViewById<LinearLayout>(R.id.btnResetZoom),
                object : OnCustomClickListener {
                    override fun OnCustomClick(v: View?, event: MotionEvent?) {
                        findViewById<CustomViewMain>(R.id.customViewMain).resetZoom()
                    }
                })
        }

        activity!!.findViewById<CustomViewCutWithPath>(R.id.customViewPath)
            .onCSPath = (object : OnCSPath {
                // The path overlay is cleared on every branch, so the next cut starts from an
                // empty path whether the item was added, refused at the limit, or skipped because
                // the mask or rect was null.
                override fun onCutoutDone(bitmapMask: Bitmap?, rect: Rect?) {
                    if (activity!!.findViewById<CustomViewMain>(R.id.customViewMain)
                            .checkLimitItemShaking()
                    ) {
                        // The limit toast is posted through runOnUiThread rather than shown
                        // directly from this callback.
                        activity!!.runOnUiThread {
                            T.show(R.string.message_limit_item_shaking, Toast.LENGTH_SHORT)
                        }
                    } else {
                        if (rect != null && bitmapMask != null) {
                            activity!!.findViewById<CustomViewMain>(R.id.customViewMain)
                                .addShaking(bitmapMask, rect)
                        }
                    }
                    activity!!.findViewById<CustomViewCutWithPath>(R.id.customViewPath).clear()
                }
            })


        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(activity!!.findViewById<LinearLayout>(R.id.btnCloseAdjustShaking), object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                // Clears the selection both here and in CustomViewMain, so both copies read -1
                // after the panel closes.
                activity!!.hideAllContainerAdjust()
                positionItemSelected = -1
                activity!!.findViewById<CustomViewMain>(R.id.customViewMain).positionItemSelected = (
                    positionItemSelected
                )

                MainEditorActivity.onCloseAdjustOfContainer.invoke()
            }
        })

        activity!!.findViewById<SeekBar>(R.id.seekBarDistance).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // True only between onStartTrackingTouch and onStopTrackingTouch, so progress changes
            // made from code (fillValueToSeekbar, reset) are not written back into the item; only
            // a user drag edits it.
            var isOnStartTrackingTouch: Boolean = false
            override fun onProgressChanged(seekBar: SeekBar?, valueProgress: Int, isChange: Boolean) {
                if (!isOnStartTrackingTouch) return
                // Guards against no selection and against an index left stale by a removal, since
                // listShaking[positionItemSelected] would throw in both cases.
                if (positionItemSelected==-1 || positionItemSelected>= activity!!.findViewById<CustomViewMain>(R.id.customViewMain).listShaking.size){
                    return
                }

                val listShaking = activity!!.findViewById<CustomViewMain>(R.id.customViewMain).listShaking

                when (typeAdjustShaking) {
                    TypeAdjustShaking.MOVEX -> {
                        listShaking[positionItemSelected].putDistanceX(valueProgress.toFloat())
                    }
                    TypeAdjustShaking.MOVEY -> {
                        listShaking[positionItemSelected].putDistanceY(valueProgress.toFloat())
                    }
                    // Scale values are stored as progress / 100, so progress 150 becomes 1.5f;
                    // fillValueToSeekbar multiplies by 100 to show it again.
                    TypeAdjustShaking.SCALEX -> {
                        listShaking[positionItemSelected]
                            .putScaleX(valueProgress.toFloat() / 100)
                    }
                    TypeAdjustShaking.SCALEY -> {
                        listShaking[positionItemSelected]
                            .putScaleY(valueProgress.toFloat() / 100)
                    }
                    // Rotation distance is passed as raw progress; fillValueToSeekbar shows it
                    // back as abs(degreeStart * 2), so a degreeStart of -15 appears as 30.
                    TypeAdjustShaking.ROTATE -> {
                        listShaking[positionItemSelected].putDegree(valueProgress.toFloat())
                    }
                    else -> {}
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                isOnStartTrackingTouch = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                isOnStartTrackingTouch = false
            }

        })

        // Same drag-only and bounds rules as the distance bar, but every type writes the raw
        // progress into the matching time value.
        activity!!.findViewById<SeekBar>(R.id.seekBarSpeedShaking).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            var isOnStartTrackingTouch: Boolean = false
            override fun onProgressChanged(seekBar: SeekBar?, valueProgress: Int, isChange: Boolean) {
                if (!isOnStartTrackingTouch) return

                if (positionItemSelected==-1 || positionItemSelected>= activity!!.findViewById<CustomViewMain>(R.id.customViewMain).listShaking.size){
                    return
                }

                val listShaking = activity!!.findViewById<CustomViewMain>(R.id.customViewMain).listShaking

                when (typeAdjustShaking) {
                    TypeAdjustShaking.MOVEX -> {
                        listShaking[positionItemSelected].putTimeX(valueProgress.toFloat())
                    }
                    TypeAdjustShaking.MOVEY -> {
                        listShaking[positionItemSelected].putTimeY(valueProgress.toFloat())
                    }
                    TypeAdjustShaking.SCALEX -> {
                        listShaking[positionItemSelected].putTimeScaleX(valueProgress.toFloat())
                    }
                    TypeAdjustShaking.SCALEY -> {
                        listShaking[positionItemSelected].putTimeScaleY(valueProgress.toFloat())
                    }
                    TypeAdjustShaking.ROTATE -> {
                        listShaking[positionItemSelected].putTimeRotate(valueProgress.toFloat())
                    }
                    else -> {}
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                isOnStartTrackingTouch = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                isOnStartTrackingTouch = false
            }
        })

        // Unlike the distance and speed bars, zoom ignores typeAdjustShaking and always passes raw
        // progress to putScale.
        activity!!.findViewById<SeekBar>(R.id.seekBarZoom).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            var isOnStartTrackingTouch: Boolean = false
            override fun onProgressChanged(seekBar: SeekBar?, valueProgress: Int, isChange: Boolean) {
                if (!isOnStartTrackingTouch) return

                if (positionItemSelected==-1 || positionItemSelected>= activity!!.findViewById<CustomViewMain>(R.id.customViewMain).listShaking.size){
                    return
                }

                activity!!.findViewById<CustomViewMain>(R.id.customViewMain).listShaking[
                    positionItemSelected
                ].putScale(valueProgress.toFloat())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                isOnStartTrackingTouch = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                isOnStartTrackingTouch = false
            }

        })

        // Rotate also ignores typeAdjustShaking and passes raw progress to putRotate.
        activity!!.findViewById<SeekBar>(R.id.seekBarRotate).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            var isOnStartTrackingTouch: Boolean = false
            override fun onProgressChanged(seekBar: SeekBar?, valueProgress: Int, isChange: Boolean) {
                if (!isOnStartTrackingTouch) return

                if (positionItemSelected==-1 || positionItemSelected>= activity!!.findViewById<CustomViewMain>(R.id.customViewMain).listShaking.size){
                    return
                }

                activity!!.findViewById<CustomViewMain>(R.id.customViewMain).listShaking[
                    positionItemSelected
                ].putRotate(valueProgress.toFloat())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                isOnStartTrackingTouch = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                isOnStartTrackingTouch = false
            }

        })

        // Resets the selected item, then repositions the bars from code: rotate to 0, zoom to half
        // its max (for example 100 when max is 200), and distance and speed from the item's reset
        // values; the tracking flags are false here, so these changes are not written back.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(activity!!.findViewById<LinearLayout>(R.id.btnResetItemShaking), object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                if (positionItemSelected==-1 || positionItemSelected>= activity!!.findViewById<CustomViewMain>(R.id.customViewMain).listShaking.size){
                    return
                }

                activity!!.findViewById<CustomViewMain>(R.id.customViewMain).listShaking[
                    positionItemSelected
                ].reset()

                activity!!.findViewById<SeekBar>(R.id.seekBarRotate).progress = 0
                activity!!.findViewById<SeekBar>(R.id.seekBarZoom).progress =
                    activity!!.findViewById<SeekBar>(R.id.seekBarZoom).max/2
                fillValueToSeekbar()
            }
        })

        setOnClickFunctionAdjustShaking()
    }

     /**
      * Precondition: positionItemSelected must be a valid index, because every branch reads
      * listShaking[positionItemSelected] without a check. Each type shows its distance value and
      * time value, with scales multiplied by 100 to undo the / 100 applied when writing.
      */
     fun fillValueToSeekbar() {
        val listShaking = activity!!.findViewById<CustomViewMain>(R.id.customViewMain).listShaking
        val seekBarDistance = activity!!.findViewById<SeekBar>(R.id.seekBarDistance)
        val seekBarSpeed = activity!!.findViewById<SeekBar>(R.id.seekBarSpeedShaking)
        when (typeAdjustShaking) {
            TypeAdjustShaking.MOVEX -> {
                seekBarDistance.progress =
                    listShaking[positionItemSelected].distanceX.toInt()
                seekBarSpeed.progress = listShaking[positionItemSelected].timeX.toInt()
            }
            TypeAdjustShaking.MOVEY -> {
                seekBarDistance.progress =
                    listShaking[positionItemSelected].distanceY.toInt()
                seekBarSpeed.progress = listShaking[positionItemSelected].timeY.toInt()

            }
            TypeAdjustShaking.SCALEX -> {
                seekBarDistance.progress =
                    (listShaking[positionItemSelected].scaleDistanceX * 100).toInt()
                seekBarSpeed.progress = listShaking[positionItemSelected].timeScaleX.toInt()

            }
            TypeAdjustShaking.SCALEY -> {
                seekBarDistance.progress =
                    (listShaking[positionItemSelected].scaleDistanceY * 100).toInt()
                seekBarSpeed.progress = listShaking[positionItemSelected].timeScaleY.toInt()

            }
            TypeAdjustShaking.ROTATE -> {
                // For a degreeStart of 12.7f, toInt gives 12, doubling gives 24 and abs keeps 24
                // as the bar position.
                seekBarDistance.progress =
                    (Math.abs(listShaking[positionItemSelected].degreeStart.toInt() * 2))
                seekBarSpeed.progress = listShaking[positionItemSelected].degreeTime.toInt()

            }
            else -> {}
        }
    }

    /**
     * Each of the five type buttons sets typeAdjustShaking before calling fillValueToSeekbar, so
     * the bars load the newly chosen property, then highlights itself.
     */
    private fun setOnClickFunctionAdjustShaking() {
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(activity!!.findViewById<LinearLayout>(R.id.btnAdjustMoveX),
            object : OnCustomClickListener {
                override fun OnCustomClick(v: View?, event: MotionEvent?) {
                    typeAdjustShaking = TypeAdjustShaking.MOVEX
                    fillValueToSeekbar()
                    setActiveButtonFunctionAdjustShaking(activity!!.findViewById<LinearLayout>(R.id.btnAdjustMoveX).id)
                }
            })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(activity!!.findViewById<LinearLayout>(R.id.btnAdjustMoveY),
            object : OnCustomClickListener {
                override fun OnCustomClick(v: View?, event: MotionEvent?) {
                    typeAdjustShaking = TypeAdjustShaking.MOVEY
                    fillValueToSeekbar()
                    setActiveButtonFunctionAdjustShaking(activity!!.findViewById<LinearLayout>(R.id.btnAdjustMoveY).id)
                }
            })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(activity!!.findViewById<LinearLayout>(R.id.btnAdjustScaleX),
            object : OnCustomClickListener {
                override fun OnCustomClick(v: View?, event: MotionEvent?) {
                    typeAdjustShaking = TypeAdjustShaking.SCALEX
                    fillValueToSeekbar()
                    setActiveButtonFunctionAdjustShaking(activity!!.findViewById<LinearLayout>(R.id.btnAdjustScaleX).id)
                }
            })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(activity!!.findViewById<LinearLayout>(R.id.btnAdjustScaleY),
            object : OnCustomClickListener {
                override fun OnCustomClick(v: View?, event: MotionEvent?) {
                    typeAdjustShaking = TypeAdjustShaking.SCALEY
                    fillValueToSeekbar()
                    setActiveButtonFunctionAdjustShaking(activity!!.findViewById<LinearLayout>(R.id.btnAdjustScaleY).id)
                }
            })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(activity!!.findViewById<LinearLayout>(R.id.btnAdjustRotate),
            object : OnCustomClickListener {
                override fun OnCustomClick(v: View?, event: MotionEvent?) {
                    typeAdjustShaking = TypeAdjustShaking.ROTATE
                    fillValueToSeekbar()
                    setActiveButtonFunctionAdjustShaking(activity!!.findViewById<LinearLayout>(R.id.btnAdjustRotate).id)
                }
            })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(activity!!.findViewById<LinearLayout>(R.id.btnDeleteItemShaking),
            object : OnCustomClickListener {
                override fun OnCustomClick(v: View?, event: MotionEvent?) {
                    // Removes the item at the current selection, then closes the panel and clears
                    // the selection in both this class and CustomViewMain.
                    activity!!.findViewById<CustomViewMain>(R.id.customViewMain)
                        .removeItemShaking(positionItemSelected)
                    activity!!.hideAllContainerAdjust()
                    updatePositionItemSelected(-1)
                    MainEditorActivity.onCloseAdjustOfContainer.invoke()
                }
            })

    }

    /**
     * Every child of layoutButtonAdjustShaking whose id matches idActive gets full alpha and all
     * the others drop to 0.5; an id that matches no child dims them all.
     */
    fun setActiveButtonFunctionAdjustShaking(idActive: Int) {
        val c = activity!!.findViewById<LinearLayout>(R.id.layoutButtonAdjustShaking)!!.childCount
        for (i in 0 until c) {
            if (idActive == activity!!.findViewById<LinearLayout>(R.id.layoutButtonAdjustShaking)!!
                    .getChildAt(i).id
            ) {
                activity!!.findViewById<LinearLayout>(R.id.layoutButtonAdjustShaking)!!.getChildAt(i).alpha =
                    1f
            } else {
                activity!!.findViewById<LinearLayout>(R.id.layoutButtonAdjustShaking)!!.getChildAt(i).alpha =
                    0.5f
            }
        }
    }

    // Stores the selected position and passes it on to the main view
    fun updatePositionItemSelected(positionItemSelected: Int) {
        this.positionItemSelected = positionItemSelected
        activity!!.findViewById<CustomViewMain>(R.id.customViewMain)
            .positionItemSelected = positionItemSelected
    }

}
