/*
 * Connects the editor's text-sticker panel to the text-sticker controller held by the
 * CustomViewMain view, so that panel widgets and the sticker list stay in step with it. handle
 * must run first: it stores the activity, registers touch handlers, and waits for the sticker list
 * to be measured before it builds the sticker, animation, font and color adapters and subscribes
 * to controller events. User input goes from seekbars, the layer radio group and adapter clicks
 * into controller setters. fillDataToUiTextSticker copies the selected sticker's values back into
 * those widgets. One input popup serves both adding and editing text, and the isUpdateText flag
 * decides which controller call onApplyText makes.
 */
package g3.camerag.sticker

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.SeekBar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import g3.camerag.R
import g3.camerag.activity.MainEditorActivity
import g3.camerag.apdapter.ColorAdapter
import g3.camerag.apdapter.FontTextStickerAdapter
import g3.camerag.apdapter.TextStickerAdapter
import g3.camerag.apdapter.TextStickerAnimAdapter
import g3.camerag.customView.CustomViewMain
import g3.camerag.customView.CustomViewTouch
import g3.camerag.myinterface.ControllerStickerListener
import g3.camerag.myinterface.OnItemClickSticker
import g3.camerag.popup.PopupInputText
import g3.camerag.util.AppUtil
import g3.camerag.activity.support.ManagerNotificationOnButtonFunction

import java.io.IOException
import java.util.ArrayList

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import mylibsutil.util.ExtraUtils

/**
 * Holds no sticker data of its own; every value it reads or writes goes through the controller
 * reached from R.id.customViewMain.
 */
class ManagerTextSticker {
    /**
     * Null until handle runs; the other methods dereference it with !!.
     */
    var activity: MainEditorActivity? = null
    /**
     * Both list adapters are assigned only inside the measurement callback in handle, so they stay
     * null until the list has been laid out.
     */
    var textStickerAdapter: TextStickerAdapter? = null
    var textStickerAnimAdapter: TextStickerAnimAdapter? = null
    private var fontTextStickerAdapter: FontTextStickerAdapter? = null
    var tag = "ManagerTextSticker"
    private var colorAdapter: ColorAdapter? = null
    private var colorShadowAdapter: ColorAdapter? = null

    /**
     * Created in handle, but init is called only after the adapters are built in the measurement
     * callback.
     */
    var bubbleTextSticker: BubbleTextSticker? = null

    /**
     * Passed to setActiveButtonFunctionBottomMain by showContainerTextSticker. The btnText click
     * clears it before showing the panel; onApplyText clears it only after showing the panel, so
     * that call still sees the earlier value.
     */
    var isScrollToPositionButtonText = true

    /**
     * Entry point that wires every listener in the panel; call it once with the editor activity
     * before any other method.
     */
    fun handle(activity: MainEditorActivity) {
        this.activity = activity
        bubbleTextSticker = BubbleTextSticker(activity)
        // The containers are made visible before measuring because a GONE view is not laid out and
        // reports height 0; the measurement callback hides them again.
        activity.findViewById<View>(R.id.layoutContainerTextSticker).visibility = View.VISIBLE
        activity.findViewById<View>(R.id.layoutAdjustTextSticker).visibility = View.VISIBLE
        // Makes every tab visible so that the animation, font and color lists all have real
        // heights when the callback reads them; afterwards only the color tab is left showing.
        this.showAllContainerTabTextSticker()
        // The color tab button starts highlighted, which matches the color tab chosen at the end
        // of the measurement callback.
        this.setActiveAlphaButtonTextSticker(activity.findViewById<LinearLayout>(R.id.btnColorTextSticker)!!.id)
        activity.let { act ->
            UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
                act.findViewById<LinearLayout>(R.id.btnEditTextSticker),
                object : OnCustomClickListener {
                    override fun OnCustomClick(v: View, event: MotionEvent) {
                        // An empty string from getTxtOfItem opens no popup, so the edit button
                        // does nothing when no text is available.
                        val text =
                            act.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.getTxtOfItem()
                        if (text.length > 0) {
                            showEditText(text)
                        }
                    }
                })

            // Each tab button below makes the same pair of calls: show only its own tab container,
            // then dim every other tab button to alpha 0.5.
            UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
                act.findViewById<LinearLayout>(R.id.btnColorTextSticker),
                object : OnCustomClickListener {
                    override fun OnCustomClick(v: View, event: MotionEvent) {
                        setActiveContainerTabTextSticker(act.findViewById<LinearLayout>(R.id.tabColorTextSticker)!!.id)
                        setActiveAlphaButtonTextSticker( act.findViewById<LinearLayout>(R.id.btnColorTextSticker)!!.id)
                    }
                })
            UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
                act.findViewById<LinearLayout>(R.id.btnFontTextSticker),
                object : OnCustomClickListener {
                    override fun OnCustomClick(v: View, event: MotionEvent) {
                        setActiveContainerTabTextSticker(act.findViewById<LinearLayout>(R.id.tabFontTextSticker)!!.id)
                        setActiveAlphaButtonTextSticker( act.findViewById<LinearLayout>(R.id.btnFontTextSticker)!!.id)
                    }
                })
            UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
                act.findViewById<LinearLayout>(R.id.btnTransitionTextSticker),
                object : OnCustomClickListener {
                    override fun OnCustomClick(v: View, event: MotionEvent) {
                        setActiveContainerTabTextSticker(act.findViewById<LinearLayout>(R.id.tabTransitionTextSticker)!!.id)
                        setActiveAlphaButtonTextSticker( act.findViewById<LinearLayout>(R.id.btnTransitionTextSticker)!!.id)
                    }
                })
            UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
                act.findViewById<LinearLayout>(R.id.btnStyleTextSticker),
                object : OnCustomClickListener {
                    override fun OnCustomClick(v: View, event: MotionEvent) {
                        setActiveContainerTabTextSticker( act.findViewById<LinearLayout>(R.id.tabStyleTextSticker)!!.id)
                        setActiveAlphaButtonTextSticker( act.findViewById<LinearLayout>(R.id.btnStyleTextSticker)!!.id)
                    }
                })
            UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
                act.findViewById<LinearLayout>(R.id.btnBubbleTextSticker),
                object : OnCustomClickListener {
                    override fun OnCustomClick(v: View, event: MotionEvent) {
                        setActiveContainerTabTextSticker( act.findViewById<LinearLayout>(R.id.tabBubbleTextSticker)!!.id)
                        setActiveAlphaButtonTextSticker( act.findViewById<LinearLayout>(R.id.btnBubbleTextSticker)!!.id)
                    }
                })
            // The lists are built once the text sticker list has been measured
            act.findViewById<RecyclerView>(R.id.recyclerViewListTextSticker)!!.let {
                // h is the measured list height, and it is used as both the width and the height
                // of each sticker item, so the items are square.
                AppUtil.getWidthHeightView(it) { w, h ->
                    act.findViewById<View>(R.id.layoutContainerTextSticker)!!.visibility = View.GONE
                    act.findViewById<View>(R.id.layoutAdjustTextSticker)!!.visibility = View.GONE
                    // Uses the controller's own item list, so adapter positions are the same
                    // indices the controller reports in its add, move and delete callbacks.
                    textStickerAdapter = TextStickerAdapter(
                        act.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.getListItemSticker(),
                        h,
                        h
                    )
                    textStickerAdapter?.setOnItemClick(object : OnItemClickSticker {
                        override fun OnItemClick(position: Int) {
                            // Selects the sticker in the controller first so that
                            // fillDataToUiTextSticker reads that sticker's values.
                            act.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.setSticker(
                                position
                            )
                            fillDataToUiTextSticker()
                        }
                    })
                    textStickerAdapter?.setOnShowLayoutAdjust {
                        // Opens the adjust panel before refilling it, so the widgets show the
                        // current sticker's values.
                        act.showContainerAdjustById(act.findViewById<View>(R.id.layoutAdjustTextSticker).id)
                        fillDataToUiTextSticker()
                    }
                    act.findViewById<RecyclerView>(R.id.recyclerViewListTextSticker)!!.adapter =
                        textStickerAdapter
                    act.findViewById<RecyclerView>(R.id.recyclerViewListTextSticker)!!.layoutManager =
                        LinearLayoutManager(act, LinearLayoutManager.HORIZONTAL, false)
                    // Chooses between the sticker list and the tap-to-add hint from the current
                    // number of stickers.
                    checkAndShowViewAddText()
                    val hAnim =
                        act.findViewById<RecyclerView>(R.id.recyclerViewListAnimTextSticker)!!.height
                    // Animation tiles are 4:5 width to height, computed with integer division:
                    // hAnim 100 gives 400 / 5 = 80, and hAnim 101 gives 404 / 5 = 80.
                    val wAnim = (hAnim * 4) / 5
                    // Gives the "none" animation button the same size as an animation tile, so it
                    // lines up with the list beside it.
                    act.findViewById<View>(R.id.btnNoneAnimTextSticker)!!
                        .findViewById<FrameLayout>(R.id.rootView).let { rv ->
                            rv.layoutParams.width = wAnim
                            rv.layoutParams.height = hAnim
                            rv.invalidate()
                            rv.requestLayout()
                        }
                    textStickerAnimAdapter = TextStickerAnimAdapter(
                        act,
                        act.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.getListAnimTextSticker(),
                        wAnim,
                        hAnim
                    )
                    textStickerAnimAdapter?.setOnItemClick(object : OnItemClickSticker {
                        override fun OnItemClick(position: Int) {
                            // Picking an animation hides the selection mark on the "none" button;
                            // the "none" click does the reverse.
                            act.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.setAnim(
                                position,
                                TypeSticker.TEXT
                            )
                            act.findViewById<View>(R.id.btnNoneAnimTextSticker)!!
                                .findViewById<FrameLayout>(R.id.viewSelect).visibility =
                                View.GONE
                        }
                    })
                    act.findViewById<RecyclerView>(R.id.recyclerViewListAnimTextSticker)!!.adapter =
                        textStickerAnimAdapter
                    act.findViewById<RecyclerView>(R.id.recyclerViewListAnimTextSticker)!!.layoutManager =
                        LinearLayoutManager(act, LinearLayoutManager.HORIZONTAL, false)

                    // Font items are 40dp high at most and never taller than 80% of the list
                    var wFont = ExtraUtils.convertDpToPixel(40f, act).toInt()
                    val m =
                        act.findViewById<RecyclerView>(R.id.recyclerViewListFontTextSticker)!!.height * 0.8f
                    // Example: 40dp at a density of 2.0 is 80px. With a list height of 90, m is
                    // 72, so wFont becomes 72.
                    if (wFont > m) {
                        wFont = m.toInt()
                    }
                    // Font tiles are 50:30 width to height with integer math: wFont 72 gives 3600
                    // / 30 = 120 wide.
                    fontTextStickerAdapter = FontTextStickerAdapter(
                        act,
                        ArrayList<Typeface>(),
                        wFont * 50 / 30,
                        wFont
                    )
                    fontTextStickerAdapter?.setOnItemClick(object : OnItemClickSticker {
                        override fun OnItemClick(position: Int) {
                            // Looks up the typeface at the clicked position in the adapter's list;
                            // index 0 is Typeface.DEFAULT because of how initListFont builds the
                            // list.
                            act.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.setTypeFace(
                                fontTextStickerAdapter?.getListData()!![position],
                                position
                            )
                        }
                    })
                    act.findViewById<RecyclerView>(R.id.recyclerViewListFontTextSticker)!!.adapter =
                        fontTextStickerAdapter
                    act.findViewById<RecyclerView>(R.id.recyclerViewListFontTextSticker)!!.layoutManager =
                        LinearLayoutManager(act, LinearLayoutManager.HORIZONTAL, false)
                    val listPath = "FontTextSticker"
                    // Font files are read off the main thread. Until the result arrives the
                    // adapter's list is empty, so the font row shows no items.
                    GlobalScope.launch {
                        initListFont(act, listPath).let { list ->
                            act.runOnUiThread {
                                // Clear then addAll replaces the contents of the same list object
                                // the adapter reads, rather than giving it a new list.
                                fontTextStickerAdapter?.getListData()!!.clear()
                                fontTextStickerAdapter?.getListData()!!.addAll(list)
                                fontTextStickerAdapter!!.notifyDataSetChanged()
                            }
                        }
                    }
                    // Color swatches use the smaller of 26dp and the color list's height. Example:
                    // 26dp at density 3.0 is 78px; with a list height of 60 the swatch is 60.
                    ExtraUtils.convertDpToPixel(26f, act).toInt().let {
                        if (it > act.findViewById<RecyclerView>(R.id.recyclerViewListColorTextSticker).height)
                            act.findViewById<RecyclerView>(R.id.recyclerViewListColorTextSticker).height
                        else it
                    }.let {
                        colorAdapter = ColorAdapter(act, it, it)
                        colorAdapter?.setOnItemClick(object : OnItemClickSticker {
                            override fun OnItemClick(position: Int) {
                                // The clicked position indexes AppUtil.getListColor(). The same
                                // index is passed to the controller so fillDataToUiTextSticker can
                                // reselect it through getIndexColor.
                                val color = Color.parseColor(
                                    "#" + AppUtil.getListColor()[position]
                                )
                                act.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.setColor(
                                    color,
                                    position
                                )
                            }
                        })
                        act.findViewById<RecyclerView>(R.id.recyclerViewListColorTextSticker)!!.adapter =
                            colorAdapter
                        act.findViewById<RecyclerView>(R.id.recyclerViewListColorTextSticker)!!.layoutManager =
                            LinearLayoutManager(act, LinearLayoutManager.HORIZONTAL, false)
                    }
                    // Sized from the text-color list's height, not from the shadow list, so both
                    // color rows get the same swatch size.
                    ExtraUtils.convertDpToPixel(26f, act).toInt().let {
                        if (it > act.findViewById<RecyclerView>(R.id.recyclerViewListColorTextSticker).height)
                            act.findViewById<RecyclerView>(R.id.recyclerViewListColorTextSticker).height
                        else it
                    }.let {
                        colorShadowAdapter = ColorAdapter(act, it, it)
                        colorShadowAdapter?.setOnItemClick(object : OnItemClickSticker {
                            override fun OnItemClick(position: Int) {
                                // Same lookup as the text color; the index comes back later
                                // through getIndexColorShadow.
                                val color =
                                    Color.parseColor("#" + AppUtil.getListColor()[position])
                                act.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.setColorShadow(
                                    color,
                                    position
                                )
                            }
                        })
                        act.findViewById<RecyclerView>(R.id.recyclerViewListColorShadowTextSticker)!!.adapter =
                            colorShadowAdapter
                        act.findViewById<RecyclerView>(R.id.recyclerViewListColorShadowTextSticker)!!.layoutManager =
                            LinearLayoutManager(act, LinearLayoutManager.HORIZONTAL, false)
                    }
                    bubbleTextSticker?.init()
                    // Leaves only the color tab visible, matching the button highlighted earlier
                    // in handle.
                    setActiveContainerTabTextSticker(act.findViewById<LinearLayout>(R.id.tabColorTextSticker)!!.id)
                }
            }
            UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
                act.findViewById<LinearLayout>(R.id.btnCloseAdjustTextSticker),
                object : OnCustomClickListener {
                    override fun OnCustomClick(v: View, event: MotionEvent) {
                        act.hideAllContainerAdjust()
                        // Hides the adjust containers first, then runs the shared close callback
                        // stored on MainEditorActivity.
                        MainEditorActivity.onCloseAdjustOfContainer.invoke()
                    }
                })
            act.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.setOnControllerStickerListener(
                object : ControllerStickerListener {
                    override fun onAddItem(indexItem: Int) {
                        // Pushes +1 against the btnText id on add; onDeleteItem pushes -1 against
                        // the same id, so the two calls stay paired.
                        ManagerNotificationOnButtonFunction.push(
                            1,
                            act.findViewById<LinearLayout>(R.id.btnText)!!.id
                        )
                        // Notifies the insert at the controller's index, then scrolls there so the
                        // new sticker is in view.
                        textStickerAdapter!!.notifyItemInserted(indexItem)
                        act.findViewById<RecyclerView>(R.id.recyclerViewListTextSticker)
                            .scrollToPosition(indexItem)
                        checkAndShowViewAddText()
                    }

                    override fun onMovedItem(indexStart: Int, indexEnd: Int) {
                        // Unlike the other callbacks, this one is wrapped in runOnUiThread, so the
                        // adapter is changed on the main thread whichever thread reports the move.
                        act.runOnUiThread {
                            // Clears the selection before the rebind so the old highlight does not
                            // survive at the old position.
                            textStickerAdapter!!.setIndexSelected1(
                                -1,
                                false
                            )
                            // Rebinds every row between the two indices, inclusive. Example: a
                            // move from 5 to 2 rebinds from 2 with count |2 - 5| + 1 = 4, which is
                            // rows 2 to 5.
                            textStickerAdapter!!.notifyItemRangeChanged(
                                minOf(indexStart, indexEnd),
                                Math.abs(indexEnd - indexStart) + 1
                            )
                            // The moved item stays selected at its new index.
                            textStickerAdapter!!.setIndexSelected1(
                                indexEnd,
                                false
                            )
                            act.findViewById<RecyclerView>(R.id.recyclerViewListTextSticker)
                                .scrollToPosition(indexEnd)
                            fillDataToUiTextSticker()
                            Log.d("TEXT", "Show item text")
                        }
                    }

                    override fun onDeleteItem(indexItem: Int, size: Int) {
                        ManagerNotificationOnButtonFunction.push(
                            -1,
                            act.findViewById<LinearLayout>(R.id.btnText)!!.id
                        )
                        // A deletion closes the adjust panel and clears the selection, because the
                        // selected sticker may be the one removed.
                        act.hideAllContainerAdjust()
                        textStickerAdapter!!.setIndexSelected1(
                            -1,
                            false
                        )
                        textStickerAdapter!!.notifyItemRemoved(indexItem)
                        // Rebinds from the removed index for size rows, so the rows after it show
                        // their shifted positions.
                        textStickerAdapter!!.notifyItemRangeChanged(indexItem, size)
                        checkAndShowViewAddText()
                    }

                    override fun onUnSelect() {
                        act.hideAllContainerAdjust()
                        // Clears the selection without telling the controller; onUnSelect is the
                        // controller telling this panel about it.
                        textStickerAdapter!!.setIndexSelected1(
                            -1,
                            false
                        )
                    }

                    override fun onEditText(indexItem: Int, text: String) {
                        showEditText(text)
                    }

                    override fun onSortLayerChange(isAfterOrBefore: Boolean) {
                        // Forwards the before/after choice to CustomViewMain, which reorders its
                        // layer list.
                        act.findViewById<CustomViewMain>(R.id.customViewMain)
                            .updateListSortLayerSticker(isAfterOrBefore)
                    }
                })

            UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
                act.findViewById<View>(R.id.btnNoneAnimTextSticker),
                object : OnCustomClickListener {
                    override fun OnCustomClick(v: View, event: MotionEvent) {
                        // Clears the animation in the controller, marks the "none" button, and
                        // passes -1 to the animation adapter so no tile is selected.
                        act.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.noneAnim()
                        act.findViewById<View>(R.id.btnNoneAnimTextSticker)!!
                            .findViewById<FrameLayout>(R.id.viewSelect).visibility =
                            View.VISIBLE
                        textStickerAnimAdapter?.setIndexSelected1(-1, false)
                    }
                })
            UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
                act.findViewById<LinearLayout>(R.id.btnText),
                object : OnCustomClickListener {
                    override fun OnCustomClick(v: View?, event: MotionEvent?) {
                        isScrollToPositionButtonText = false
                        // With no text stickers the button opens the input popup directly;
                        // otherwise it opens the panel.
                        if (act.findViewById<CustomViewMain>(R.id.customViewMain)
                                .controllerTextSticker.getListItemSticker().size == 0
                        ) {
                            showInputText()
                        } else {
                            showContainerTextSticker()
                        }
                    }
                })
            UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
                act.findViewById<LinearLayout>(R.id.btnShowHideTextSticker),
                object : OnCustomClickListener {
                    override fun OnCustomClick(v: View, event: MotionEvent) {
                        act.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.none()
                        // After controller.none(), the button's alpha follows isDraw: 1.0 when
                        // isDraw is true and 0.5 otherwise.
                        if (act.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.isDraw) {
                            act.findViewById<LinearLayout>(R.id.btnShowHideTextSticker)!!.alpha =
                                1.0f
                        } else {
                            act.findViewById<LinearLayout>(R.id.btnShowHideTextSticker)!!.alpha =
                                0.5f
                        }
                        act.hideAllContainerAdjust()
                    }
                })
            UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
                act.findViewById<LinearLayout>(R.id.btnAddTextSticker),
                object : OnCustomClickListener {
                    override fun OnCustomClick(v: View, event: MotionEvent) {
                        showInputText()
                    }
                })

            // Uses the shared listener field, so fillDataToUiTextSticker can detach and reattach
            // that same instance.
            act.findViewById<RadioGroup>(R.id.switchLayerTextSticker)!!.setOnCheckedChangeListener(
                onCheckedChangeListener
            )
            act.findViewById<SeekBar>(R.id.seekBarAlphaTextSticker)!!.setOnSeekBarChangeListener(
                object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(
                        seekBar: SeekBar?,
                        progress: Int,
                        fromUser: Boolean
                    ) {
                        // Holds alpha at a minimum of 1. Setting progress re-enters
                        // onProgressChanged with 1, which calls putAlpha(1); the outer call then
                        // reads the seekbar (now 1) and passes 1 again.
                        if (progress < 1) {
                            act.findViewById<SeekBar>(R.id.seekBarAlphaTextSticker)!!.progress =
                                1
                        }
                        // Reads the seekbar's progress rather than the progress argument, so the
                        // clamped value is the one sent.
                        act.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.putAlpha(
                            act.findViewById<SeekBar>(R.id.seekBarAlphaTextSticker)!!.progress
                        )
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    }
                })
            act.findViewById<SeekBar>(R.id.seekBarRadiusShadowTextSticker)!!.setOnSeekBarChangeListener(
                object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(
                        seekBar: SeekBar?,
                        progress: Int,
                        fromUser: Boolean
                    ) {
                        // Sends the raw progress with no clamping, so radius 0 is allowed.
                        act.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.putRadiusShadow(
                            progress
                        )
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    }
                })
            act.findViewById<SeekBar>(R.id.seekBarDxDyShadowTextSticker)!!.setOnSeekBarChangeListener(
                object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(
                        seekBar: SeekBar?,
                        progress: Int,
                        fromUser: Boolean
                    ) {
                        // Sends the raw progress to the controller with no clamping, unlike alpha.
                        act.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.putDeviationShadow(
                            progress
                        )
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    }
                })
        }
    }

    /**
     * Only used during handle, so that every tab is laid out before measuring.
     */
    private fun showAllContainerTabTextSticker() {
        this.activity!!.let { act ->
            val count =
                act.findViewById<FrameLayout>(R.id.layoutContainerTabTextSticker)!!.childCount
            if (count > 0) {
                for (i in 0 until count) {
                    act.findViewById<FrameLayout>(R.id.layoutContainerTabTextSticker)!!
                        .getChildAt(i)!!.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Created on first use and then reused. showEditText and showInputText both create it with
     * onApplyText, so either one may be first.
     */
    var popupInputText: PopupInputText? = null
    /**
     * True while the popup is editing an existing sticker and false while it is adding a new one;
     * onApplyText reads it and resets it.
     */
    var isUpdateText = false
    /**
     * Opens the shared popup filled with the current text, in update mode.
     */
    private fun showEditText(txt: String) {
        isUpdateText = true
        if (popupInputText == null) {
            popupInputText = PopupInputText(this.activity!!, onApplyText)
        }
        popupInputText?.show(txt)
    }

    /**
     * When the popup is applied, adds a new text sticker or updates the selected one, depending on
     * isUpdateText. It then shows the panel and the controller's sticker tools.
     */
    var onApplyText: (String) -> Unit = { txt ->
        if (!isUpdateText) {
            activity!!.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.addStickerTypeText(
                txt
            )
        } else {
            isUpdateText = false
            activity!!.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.updateTextSticker(
                txt
            )
        }
        showContainerTextSticker()
        isScrollToPositionButtonText = false
        activity!!.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.getToolsSticker()
            .showTools(true)
    }

    /**
     * Whether viewTouch is shown depends on the container's visibility after
     * buttonFunctionBottomClick, so the check must stay after that call.
     */
    private fun showContainerTextSticker() {
        val act = this.activity!!
        this.let {
            act.buttonFunctionBottomClick(act.findViewById<View>(R.id.layoutContainerTextSticker).id)
            act.setActiveButtonFunctionBottomMain(act.findViewById<LinearLayout>(R.id.btnText)!!.id,it.isScrollToPositionButtonText)
            checkAndShowViewAddText()
            if (act.findViewById<View>(R.id.layoutContainerTextSticker)!!.visibility == View.VISIBLE) {
                Log.d(it.tag, "showContainerTextSticker visibility == View.VISIBLE")
                // Puts the touch overlay in its TEXT mode before making it visible, so the touch
                // overlay works on text stickers.
                act.findViewById<CustomViewTouch>(R.id.viewTouch)!!.t =
                    act.findViewById<CustomViewTouch>(R.id.viewTouch)!!.TEXT
                act.findViewById<CustomViewTouch>(R.id.viewTouch)!!.visibility = View.VISIBLE
            } else {
                Log.d(it.tag, "showContainerTextSticker visibility == View.GONE")
                act.findViewById<CustomViewTouch>(R.id.viewTouch)!!.visibility = View.GONE
            }
        }

    }

    /**
     * Resets isUpdateText so the next apply adds a sticker, even if an earlier edit popup was
     * closed without applying.
     */
    fun showInputText() {
        isUpdateText = false
        if (popupInputText == null) {
            popupInputText = PopupInputText(this.activity!!, onApplyText)
        }
        popupInputText?.show("")
    }

    /**
     * With zero stickers it hides the list, divider line and show/hide button and shows the
     * tap-to-add hint; with one or more it does the opposite.
     */
    internal fun checkAndShowViewAddText() {
        val act = this.activity!!
        if (act.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.getListItemSticker().size == 0) {
            act.findViewById<LinearLayout>(R.id.rootContainerTextSticker)!!
                .findViewById<View>(R.id.line).visibility = View.GONE
            act.findViewById<RecyclerView>(R.id.recyclerViewListTextSticker)!!.visibility =
                View.GONE
            act.findViewById<LinearLayout>(R.id.rootContainerTextSticker)!!
                .findViewById<View>(R.id.txtTapToAddText).visibility = View.VISIBLE
            act.findViewById<LinearLayout>(R.id.btnShowHideTextSticker)!!.visibility = View.GONE
        } else {
            act.findViewById<LinearLayout>(R.id.rootContainerTextSticker)!!
                .findViewById<View>(R.id.line).visibility = View.VISIBLE
            act.findViewById<RecyclerView>(R.id.recyclerViewListTextSticker)!!.visibility =
                View.VISIBLE
            act.findViewById<LinearLayout>(R.id.rootContainerTextSticker)!!
                .findViewById<View>(R.id.txtTapToAddText).visibility = View.GONE
            act.findViewById<LinearLayout>(R.id.btnShowHideTextSticker)!!.visibility = View.VISIBLE
        }
    }

    /**
     * Shows the child whose id matches and hides the rest; an id that matches no child leaves
     * every tab hidden.
     */
    internal fun setActiveContainerTabTextSticker(idNeedActive: Int) {
        this.activity!!.let {
            var count = it.findViewById<FrameLayout>(R.id.layoutContainerTabTextSticker)!!.childCount
            if (count > 0) {
                for (i in 0..count - 1) {
                    var c =
                        it.findViewById<FrameLayout>(R.id.layoutContainerTabTextSticker)!!.getChildAt(i)!!
                    if (c.id == idNeedActive) {
                        c.visibility = View.VISIBLE
                    } else {
                        c.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Highlights the matching tab button at alpha 1.0 and dims every other child of the button row
     * to 0.5.
     */
    private fun setActiveAlphaButtonTextSticker(idNeedActive: Int) {
        this.activity!!.let {
            val count =
                it.findViewById<LinearLayout>(R.id.layoutListButtonTabTextSticker)
                    .childCount
            if (count > 0) {
                for (i in 0 until count) {
                    val c =
                        it.findViewById<LinearLayout>(R.id.layoutListButtonTabTextSticker).getChildAt(
                            i
                        )
                    if (c.id == idNeedActive) {
                        c.alpha = 1.0f
                    } else {
                        c.alpha = 0.5f
                    }
                }
            }
        }
    }

    /**
     * Copies the selected sticker's values into the widgets. Setting a seekbar's progress fires
     * its listener, which writes the same value back to the controller.
     */
    internal fun fillDataToUiTextSticker() {
        val act = this.activity!!
        act.findViewById<SeekBar>(R.id.seekBarAlphaTextSticker)!!.progress =
            act.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.getAlpha()
        // The radio listener is removed while the button is checked in code, so restoring the
        // state does not call setLayer; it is reattached afterwards.
        act.findViewById<RadioGroup>(R.id.switchLayerTextSticker)!!
            .setOnCheckedChangeListener(null)
        if (act.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.getLayer())
            act.findViewById<RadioGroup>(R.id.switchLayerTextSticker)!!
                .check(R.id.afterTextSticker)
        else
            act.findViewById<RadioGroup>(R.id.switchLayerTextSticker)!!
                .check(R.id.beforeTextSticker)
        act.findViewById<RadioGroup>(R.id.switchLayerTextSticker)!!
            .setOnCheckedChangeListener(onCheckedChangeListener)

        var indexColor =
            act.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.getIndexColor()
        // Highlights the saved color index and scrolls it into view; the shadow color and the font
        // below follow the same pattern.
        colorAdapter?.setIndexSelected1(indexColor, false)
        act.findViewById<RecyclerView>(R.id.recyclerViewListColorTextSticker).scrollToPosition(
            indexColor
        )

        var indexColorShadow =
            act.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.getIndexColorShadow()
        colorShadowAdapter?.setIndexSelected1(indexColorShadow, false)
        act.findViewById<RecyclerView>(R.id.recyclerViewListColorShadowTextSticker)
            .scrollToPosition(
                indexColorShadow
            )

        act.findViewById<SeekBar>(R.id.seekBarRadiusShadowTextSticker)!!.progress =
            act.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.getRadiusShadow()

        act.findViewById<SeekBar>(R.id.seekBarDxDyShadowTextSticker)!!.progress =
            act.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.getDeviationShadow()

        var indexFont =
            act.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.getIndexFont()
        fontTextStickerAdapter?.setIndexSelected1(indexFont, false)
        act.findViewById<RecyclerView>(R.id.recyclerViewListFontTextSticker).scrollToPosition(
            indexFont
        )

        // A negative index means no animation.
        var indexTransition =
            act.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.getIndexTransition()
        textStickerAnimAdapter?.setIndexSelected1(indexTransition, false)

        // With no animation, the "none" button gets the selection mark and the list is not
        // scrolled, since there is no valid position.
        if (indexTransition < 0) {
            act.findViewById<View>(R.id.btnNoneAnimTextSticker)!!
                .findViewById<FrameLayout>(R.id.viewSelect).visibility = View.VISIBLE
        } else {
            act.findViewById<View>(R.id.btnNoneAnimTextSticker)!!
                .findViewById<FrameLayout>(R.id.viewSelect).visibility = View.GONE
            act.findViewById<RecyclerView>(R.id.recyclerViewListAnimTextSticker).scrollToPosition(
                indexTransition
            )
        }
    }

    /**
     * afterTextSticker maps to setLayer(true); any other checked id maps to false, which
     * fillDataToUiTextSticker mirrors when it restores the radio state.
     */
    private val onCheckedChangeListener =
        RadioGroup.OnCheckedChangeListener { group, checkedId ->
            if (checkedId == R.id.afterTextSticker) {
                this.activity!!.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.setLayer(
                    true
                )
                Log.d(tag, "R.id.afterTextSticker")
            } else {
                this.activity!!.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.setLayer(
                    false
                )
                Log.d(tag, "R.id.beforeTextSticker")
            }
        }


    /**
     * Returns Typeface.DEFAULT at index 0, followed by one typeface per entry under listPath in
     * the order assets.list gives them. An IOException ends the loop but keeps the fonts already
     * loaded.
     */
    private fun initListFont(activity: Activity, listPath: String): ArrayList<Typeface> {
        val listFont = ArrayList<Typeface>()
        listFont.add(Typeface.DEFAULT)
        try {
            for (c in activity.assets.list(listPath)!!) {
                listFont.add(
                    Typeface.createFromAsset(
                        activity.assets, "$listPath/$c"
                    )
                )
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return listFont
    }

}
