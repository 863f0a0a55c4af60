/*
 * Runs the editor's preset overlay panel. It fetches a preset list, shows it in a horizontal
 * RecyclerView, and when an item is tapped it loads that bitmap with Glide into CustomViewMain as
 * an overlay with a PorterDuff blend mode and an alpha. The calls must come in order: init
 * registers the library result launcher and the loading helper, then handle stores the activity,
 * wires the buttons, measures the item size, and only then fetches data and builds the adapter.
 * The library screen can return one extra image with its own mode and alpha. That image takes
 * position 0, shifts the remote presets by one, and apply pushes its settings to the seek bar, the
 * canvas and the mode buttons. The fields positionOld, pathItemLibrary and isItemLibrary are
 * shared between the tap callback, the library result and the "none" button.
 */
package g3.camerag.preset

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import g3.camerag.R
import g3.camerag.activity.LibraryPresetActivity
import g3.camerag.activity.MainEditorActivity
import g3.camerag.activity.support.LoadingAndTryNow
import g3.camerag.activity.support.ManagerNotificationOnButtonFunction
import g3.camerag.activity.support.ManagerUI
import g3.camerag.apdapter.PresetAdapter
import g3.camerag.customView.CustomViewMain
import g3.camerag.database.APIFactory
import g3.camerag.database.PresetModel
import g3.camerag.myinterface.OnItemClickSticker
import g3.camerag.util.AppUtil

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin.Companion.setOnCustomTouchViewScaleNotOther

class ManagerPreset : ManagerUI() {
    var tag = "ManagerPreset"
    var activity: MainEditorActivity? = null
    /**
     * Filled by updateWidthHeightItem and passed to PresetAdapter, so the adapter must only be
     * built after measuring is done.
     */
    var widthItem = 0
    var heightItem = 0
    /**
     * Replaced on each successful fetch. totalImage goes up by one while a library item occupies
     * position 0.
     */
    var presetModel = PresetModel()
    /**
     * Assigned in handle. The library result calls onSetPreset(0), so reaching it before handle
     * throws UninitializedPropertyAccessException.
     */
    lateinit var onSetPreset: (position: Int) -> Unit
    /**
     * The mode button that is currently highlighted. setSelectBgModePreset dims it when another
     * button takes over.
     */
    var modeSelectedPreset: TextView? = null
    var presetAdapter: PresetAdapter? = null
    /**
     * Last position whose bitmap was applied. -1 means none, which makes the next load reset the
     * mode and alpha even if it picks the same index again.
     */
    var positionOld = -1
    /**
     * Blend mode name and alpha given by the library screen. The defaults are OVERLAY and 255, and
     * apply reads them to restore the library item's settings.
     */
    var modeDraw: String = ""
    var alphaDraw: Int = 0
    /**
     * Makes sure totalImage is increased only once, so a second library pick replaces the head
     * item instead of adding another one.
     */
    var isItemLibrary = false
    /**
     * An empty string means no library item. onSetPreset uses this to decide how positions map to
     * remote presets.
     */
    var pathItemLibrary: String = ""

    var resultLauncher: ActivityResultLauncher<Intent>? = null

    init {
        modeDraw = PorterDuff.Mode.OVERLAY.name
        alphaDraw = 255
    }

    /**
     * registerForActivityResult has to be called before the activity reaches STARTED, so this must
     * run early, before handle.
     */
    fun init(activity: MainEditorActivity) {
        resultLauncher =
            activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
                if (result.resultCode == Activity.RESULT_OK) {
                    val data = result.data!!
                    val link = data.getStringExtra(LibraryPresetActivity.KEY_LINK).toString()
                    modeDraw = data.getStringExtra(LibraryPresetActivity.KEY_MODE_DRAW).toString()
                    // Falls back to 255 (fully opaque) when the extra is missing.
                    alphaDraw = data.getIntExtra(LibraryPresetActivity.KEY_ALPHA_DRAW, 255)
                    Log.d(tag, "modeDraw = $modeDraw")
                    Log.d(tag, "alphaDraw = $alphaDraw")
                    // Forces the next onSetPreset(0) to count as a new selection, so resetPreset
                    // and apply run even if index 0 was already chosen.
                    positionOld = -1
                    addMoreItemFromLibraryToFirst(link)
                }
            }
        // The retry action of the loading helper fetches again and rebuilds the adapter, just like
        // the first load in handle.
        loadingAndTryNow = LoadingAndTryNow(activity,
            activity.findViewById(R.id.layoutContainerPreset),
            activity.findViewById(R.id.btnLibraryPreset),
            {
                fetchDataFromUrl {
                    initPreset()
                }
            })
    }

    /**
     * Puts the library image at the head of the list and selects it. Example: with 20 remote
     * presets, the first pick makes totalImage 21. A later pick keeps it at 21 and only swaps the
     * path.
     */
    private fun addMoreItemFromLibraryToFirst(link: String) {
        this.pathItemLibrary = link
        presetAdapter?.setPathItemLibrary(link)
        if (isItemLibrary == false) {
            isItemLibrary = true
            presetModel.totalImage = presetModel.totalImage + 1
        }
        presetAdapter?.notifyDataSetChanged()
        // Marks index 0 in the adapter, then loads it through the same path as a tap.
        presetAdapter?.setIndexSelected(0, false)
        onSetPreset(0)
    }

    /**
     * Pushes the library item's alpha and mode to the seek bar and canvas, then highlights the
     * matching mode button. The match is an upper-case substring test, so "lighten" selects
     * btnPresetModeLight. A name that matches no mode leaves the current highlight as it is.
     */
    fun apply() {
        // Setting progress also fires the seek bar listener, which passes the same alpha to the
        // canvas.
        activity!!.findViewById<SeekBar>(R.id.seekBarPresetAlpha).progress = alphaDraw
        activity!!.findViewById<CustomViewMain>(R.id.customViewMain)
            .setModePreset(AppUtil.getModeRaw(modeDraw))
        activity!!.findViewById<CustomViewMain>(R.id.customViewMain).setAlphaPreset(alphaDraw)
        val modeDrawUpperCase: String = modeDraw.uppercase()
        if (modeDrawUpperCase.contains(PorterDuff.Mode.SCREEN.name.uppercase())) {
            val btnPresetModeScreen = activity!!.findViewById<TextView>(R.id.btnPresetModeScreen)
            setSelectBgModePreset(btnPresetModeScreen)
        } else if (modeDrawUpperCase.contains(PorterDuff.Mode.LIGHTEN.name.uppercase())) {
            val btnPresetModeLight = activity!!.findViewById<TextView>(R.id.btnPresetModeLight)
            setSelectBgModePreset(btnPresetModeLight)
        } else if (modeDrawUpperCase.contains(PorterDuff.Mode.OVERLAY.name.uppercase())) {
            val btnPresetModeOverlay =
                activity!!.findViewById<TextView>(R.id.btnPresetModeOverlay)
            setSelectBgModePreset(btnPresetModeOverlay)
        } else if (modeDrawUpperCase.contains(PorterDuff.Mode.DARKEN.name.uppercase())) {
            val btnPresetModeDarken =
                activity!!.findViewById<TextView>(R.id.btnPresetModeDarken)
            setSelectBgModePreset(btnPresetModeDarken)
        } else if (modeDrawUpperCase.contains(PorterDuff.Mode.ADD.name.uppercase())) {
            val btnPresetModeAdd = activity!!.findViewById<TextView>(R.id.btnPresetModeAdd)
            setSelectBgModePreset(btnPresetModeAdd)
        } else if (modeDrawUpperCase.contains(PorterDuff.Mode.MULTIPLY.name.uppercase())) {
            val btnPresetModeMultiply =
                activity!!.findViewById<TextView>(R.id.btnPresetModeMultiply)
            setSelectBgModePreset(btnPresetModeMultiply)
        }
        // The library item sits at position 0, so the list scrolls back to show it.
        activity!!.findViewById<RecyclerView>(R.id.recyclerViewListPreset).scrollToPosition(0)
    }

    fun handle(activity: MainEditorActivity) {
        this.activity = activity
        // The container is shown so the RecyclerView gets laid out and can be measured. It is
        // hidden again once the size is known.
        activity.findViewById<View>(R.id.layoutContainerPreset)
            .visibility = View.VISIBLE
        initOnClick()
        updateWidthHeightItem {
            activity.findViewById<View>(R.id.layoutContainerPreset)
                .visibility = View.GONE
            fetchDataFromUrl {
                initPreset()
            }
        }
        // Maps an adapter position to an image source. With no library item, position 3 asks
        // APIFactory for preset 4. With a library item, position 0 is the library path and
        // position 3 asks for preset 3.
        onSetPreset = {
            val link: String = APIFactory.getLinkDownloadPreset(presetModel, it + 1)
            // Once a library item is added it takes position 0 and shifts the remote presets by one
            val linkDownload = if (pathItemLibrary.isNotEmpty()) {
                if (it == 0) pathItemLibrary else APIFactory.getLinkDownloadPreset(presetModel, it)
            } else link
            Glide.with(activity as FragmentActivity)
                .asBitmap()
                .load(linkDownload)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?,
                    ) {
                        activity.findViewById<CustomViewMain>(R.id.customViewMain)
                            .setBitmapPreset(resource)
                        // Settings are reset only when the position changes, so tapping the same
                        // item again keeps the user's mode and alpha. For the library item, apply
                        // runs after the reset so its own mode and alpha replace the defaults
                        // resetPreset just set.
                        if (positionOld != it) {
                            resetPreset()
                            if (it == 0 && pathItemLibrary.isNotEmpty()) {
                                apply()
                            }
                            positionOld = it
                        }
                        // A preset is active now, so the "none" button's selection marker is
                        // hidden.
                        activity.findViewById<View>(R.id.btnNonePreset)
                            .findViewById<FrameLayout>(R.id.viewSelect)
                            .visibility = View.GONE
                        // Marks the preset button through ManagerNotificationOnButtonFunction. The
                        // "none" handler clears this mark again with reset.
                        ManagerNotificationOnButtonFunction.push(activity.findViewById<LinearLayout>(
                            R.id.btnPreset
                        ).id)
                    }

                    // Nothing is released here, so the last bitmap stays on the canvas.
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
        }
    }

    /**
     * Takes the item height from the RecyclerView's measured height and sets the width to 4/5 of
     * it. Example: 150 gives a width of 120, and 101 gives 80 because of integer division. The
     * fixed "none" and library buttons get the same size, then the callback runs.
     */
    private fun updateWidthHeightItem(onUpdateSuccess: () -> Unit) {
        activity!!.run {
            AppUtil.getWidthHeightView(findViewById<RecyclerView>(R.id.recyclerViewListPreset)) { width: Int, height: Int ->
                heightItem = height
                widthItem = heightItem * 4 / 5
                updateWidthHeightButton(
                    this.findViewById<View>(R.id.btnNonePreset),
                    newWidth = widthItem,
                    newHeight = heightItem
                )
                updateWidthHeightButton(
                    this.findViewById<View>(R.id.btnLibraryPreset),
                    newWidth = widthItem,
                    newHeight = heightItem
                )
                onUpdateSuccess()
            }
        }
    }

    /**
     * requestLayout makes the new layout params take effect. Without it the buttons keep their old
     * size until some other layout pass happens.
     */
    private fun updateWidthHeightButton(begin: View, newWidth: Int, newHeight: Int) {
        begin.findViewById<FrameLayout>(R.id.rootView).apply {
            layoutParams.width = newWidth
            layoutParams.height = newHeight
            invalidate()
            requestLayout()
        }
    }

    /**
     * Shows loading, then on success replaces presetModel and runs the callback before the loading
     * state ends. On failure it shows the failed state so the retry button can call it again. If
     * activity or its apiFactory is null, no request is made and neither callback runs.
     */
    fun fetchDataFromUrl(onFetchSuccess: () -> Unit) {
        loadingAndTryNow!!.startLoad()
        activity?.apiFactory?.getListPreset({
            presetModel = it
            onFetchSuccess()
            loadingAndTryNow!!.loadDone()
        }, {
            loadingAndTryNow!!.loadFail()
        })
    }

    /**
     * Highlights txtView and dims the previously chosen button. Choosing the same button again
     * keeps it highlighted, because the dimming is skipped when the ids match.
     */
    fun setSelectBgModePreset(txtView: TextView) {
        txtView.setBackgroundResource(R.drawable.bg_item_mode_draw)
        txtView.alpha = 1f
        txtView.setTypeface(txtView.typeface, Typeface.BOLD)
        modeSelectedPreset?.apply {
            val id: Int = txtView.id
            if (id != this.id) {
                setBackgroundResource(0)
                alpha = 0.5f
                setTypeface(Typeface.create(typeface, Typeface.NORMAL))
            }
        }
        modeSelectedPreset = txtView
    }


    /**
     * Builds a new adapter from the current presetModel and item size. Taps go to onSetPreset, and
     * the adapter's adjust action opens the preset adjust layout.
     */
    private fun initPreset() {
        activity!!.apply {
            presetAdapter = PresetAdapter(this, presetModel, widthItem, heightItem)
            presetAdapter!!.apply {
                setOnItemClick(object : OnItemClickSticker {
                    override fun OnItemClick(position: Int) {
                        onSetPreset.invoke(position)
                    }
                })
            }
            findViewById<RecyclerView>(R.id.recyclerViewListPreset).adapter = presetAdapter
            findViewById<RecyclerView>(R.id.recyclerViewListPreset).layoutManager =
                LinearLayoutManager(
                    this,
                    LinearLayoutManager.HORIZONTAL,
                    false
                )
            presetAdapter?.setOnShowLayoutAdjust {
                activity!!.apply {
                    showContainerAdjustById(findViewById<View>(R.id.layoutAdjustPreset).id)
                }

            }
        }
    }

    /**
     * Wires every control in the preset panel. All of them read views from the stored activity, so
     * handle must set activity before this runs.
     */
    private fun initOnClick() {
        activity!!.apply {
            setOnCustomTouchViewScaleNotOther(findViewById(R.id.btnPreset),
                object : OnCustomClickListener {
                    override fun OnCustomClick(v: View?, event: MotionEvent?) {
                        // Opens the preset container through the shared bottom-bar logic and marks
                        // the preset button as the active one.
                        buttonFunctionBottomClick(findViewById<View>(R.id.layoutContainerPreset).id)
                        setActiveButtonFunctionBottomMain(
                            findViewById<LinearLayout>(R.id.btnPreset).id
                        )
                    }
                })
            setOnCustomTouchViewScaleNotOther(this.findViewById(R.id.btnCloseAdjustPreset),
                object : OnCustomClickListener {
                    override fun OnCustomClick(v: View?, event: MotionEvent?) {
                        hideAllContainerAdjust()
                        MainEditorActivity.onCloseAdjustOfContainer.invoke()
                    }
                })

            // Alpha changes reach the canvas live. This includes changes made in code by apply and
            // resetPreset, not only changes made by dragging.
            this.findViewById<SeekBar>(R.id.seekBarPresetAlpha)
                .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(
                        seekBar: SeekBar?,
                        progress: Int,
                        fromUser: Boolean,
                    ) {
                        this@apply.findViewById<CustomViewMain>(R.id.customViewMain)
                            .setAlphaPreset(progress)
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    }
                })
            // Turns the overlay off, clears the list selection, shows this button's marker, clears
            // the preset button mark, and sets positionOld to -1 so the next pick resets its
            // settings.
            setOnCustomTouchViewScaleNotOther(this.findViewById(R.id.btnNonePreset),
                object : OnCustomClickListener {
                    override fun OnCustomClick(v: View?, event: MotionEvent?) {
                        this@apply.findViewById<CustomViewMain>(R.id.customViewMain)
                            .setPreset(false)
                        presetAdapter?.setIndexSelected(-1, false)
                        this@apply.findViewById<View>(R.id.btnNonePreset)
                            .findViewById<FrameLayout>(R.id.viewSelect).visibility =
                            View.VISIBLE
                        ManagerNotificationOnButtonFunction.reset(this@apply.findViewById<LinearLayout>(
                            R.id.btnPreset
                        ).id)
                        positionOld = -1
                    }
                })
            // Screen is the highlighted mode at the start, which matches the highlight that
            // resetPreset restores.
            modeSelectedPreset = this.findViewById(R.id.btnPresetModeScreen)
            setOnCustomTouchViewScaleNotOther(this.findViewById(R.id.btnPresetModeScreen),
                object : OnCustomClickListener {
                    // These mode buttons change only the canvas and the highlight, not modeDraw.
                    // So a later apply for the library item still uses the mode the library screen
                    // returned.
                    override fun OnCustomClick(v: View?, event: MotionEvent?) {
                        this@apply.findViewById<CustomViewMain>(R.id.customViewMain)
                            .setModePreset(PorterDuff.Mode.SCREEN)
                        this@apply.findViewById<TextView>(R.id.btnPresetModeScreen).apply {
                            this@ManagerPreset.setSelectBgModePreset(this)
                        }
                    }
                })
            setOnCustomTouchViewScaleNotOther(this.findViewById(R.id.btnPresetModeLight),
                object : OnCustomClickListener {
                    override fun OnCustomClick(v: View?, event: MotionEvent?) {
                        this@apply.findViewById<CustomViewMain>(R.id.customViewMain)
                            .setModePreset(PorterDuff.Mode.LIGHTEN)
                        this@apply.findViewById<TextView>(R.id.btnPresetModeLight).apply {
                            this@ManagerPreset.setSelectBgModePreset(this)
                        }
                    }
                })
            setOnCustomTouchViewScaleNotOther(this.findViewById(R.id.btnPresetModeOverlay),
                object : OnCustomClickListener {
                    override fun OnCustomClick(v: View?, event: MotionEvent?) {
                        this@apply.findViewById<CustomViewMain>(R.id.customViewMain)
                            .setModePreset(PorterDuff.Mode.OVERLAY)
                        this@apply.findViewById<TextView>(R.id.btnPresetModeOverlay).apply {
                            this@ManagerPreset.setSelectBgModePreset(this)
                        }
                    }
                })
            setOnCustomTouchViewScaleNotOther(this.findViewById(R.id.btnPresetModeDarken),
                object : OnCustomClickListener {
                    override fun OnCustomClick(v: View?, event: MotionEvent?) {
                        this@apply.findViewById<CustomViewMain>(R.id.customViewMain)
                            .setModePreset(PorterDuff.Mode.DARKEN)
                        this@apply.findViewById<TextView>(R.id.btnPresetModeDarken).apply {
                            this@ManagerPreset.setSelectBgModePreset(this)
                        }
                    }
                })
            setOnCustomTouchViewScaleNotOther(this.findViewById(R.id.btnPresetModeAdd),
                object : OnCustomClickListener {
                    override fun OnCustomClick(v: View?, event: MotionEvent?) {
                        this@apply.findViewById<CustomViewMain>(R.id.customViewMain)
                            .setModePreset(PorterDuff.Mode.ADD)
                        this@apply.findViewById<TextView>(R.id.btnPresetModeAdd).apply {
                            this@ManagerPreset.setSelectBgModePreset(this)
                        }
                    }
                })
            setOnCustomTouchViewScaleNotOther(this.findViewById(R.id.btnPresetModeMultiply),
                object : OnCustomClickListener {
                    override fun OnCustomClick(v: View?, event: MotionEvent?) {
                        this@apply.findViewById<CustomViewMain>(R.id.customViewMain)
                            .setModePreset(PorterDuff.Mode.MULTIPLY)
                        this@apply.findViewById<TextView>(R.id.btnPresetModeMultiply).apply {
                            this@ManagerPreset.setSelectBgModePreset(this)
                        }
                    }
                })
            setOnCustomTouchViewScaleNotOther(this.findViewById(R.id.btnSetDefaultValueOfItemPreset),
                object : OnCustomClickListener {
                    override fun OnCustomClick(v: View?, event: MotionEvent?) {
                        // Restores the default mode highlight and alpha without changing which
                        // preset is selected.
                        resetPreset()
                    }
                })
            setOnCustomTouchViewScaleNotOther(
                activity!!.findViewById<View>(R.id.btnLibraryPreset),
                object : OnCustomClickListener {
                    // Opens the library screen. Its result is handled by the launcher registered
                    // in init, so init must have run before this button is tapped.
                    override fun OnCustomClick(v: View?, event: MotionEvent?) {
                        LibraryPresetActivity.startActivityLibraryPreset(
                            activity!!,
                            pathFile,
                            resultLauncher!!
                        )
                    }
                })
        }
    }

    /**
     * Lets the canvas reset its own preset settings, turns the overlay on, highlights the screen
     * mode button, and then copies the canvas's alpha back into the seek bar so the two match.
     */
    private fun resetPreset() {
        activity!!.let {
            it.findViewById<CustomViewMain>(R.id.customViewMain).resetPreset()
            it.findViewById<CustomViewMain>(R.id.customViewMain).setPreset(true)
            this.setSelectBgModePreset(it.findViewById<TextView>(R.id.btnPresetModeScreen))
            it.findViewById<SeekBar>(R.id.seekBarPresetAlpha).progress =
                it.findViewById<CustomViewMain>(R.id.customViewMain).alphaPreset
        }
    }
}
