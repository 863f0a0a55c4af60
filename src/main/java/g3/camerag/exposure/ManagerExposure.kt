/*
 * Runs the exposure overlay panel of the editor: it fetches a list of overlay images from a
 * server, shows them in a horizontal list next to a "none" button and a library button, and loads
 * the chosen image with Glide into CustomViewMain. init registers the gallery result launcher and
 * the loading/retry helper. handle then stores the activity, wires every button, sizes the buttons
 * from the list height, fetches the model and builds the adapter. exposureModel, pathItemLibrary,
 * isItemLibrary and positionOld are shared between the list callbacks, the library result and the
 * Glide callback. init must run before handle, because the fetch, the launcher and the library
 * result all dereference what init sets up.
 */
package g3.camerag.exposure

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.content.Intent
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import g3.camerag.R
import g3.camerag.activity.LibraryExposureActivity
import g3.camerag.activity.MainEditorActivity
import g3.camerag.activity.support.LoadingAndTryNow
import g3.camerag.activity.support.ManagerNotificationOnButtonFunction
import g3.camerag.activity.support.ManagerUI
import g3.camerag.apdapter.ExposureAdapter
import g3.camerag.customView.CustomViewMain
import g3.camerag.database.APIFactory
import g3.camerag.database.ExposureModel
import g3.camerag.myinterface.OnItemClickSticker
import g3.camerag.util.AppUtil

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class ManagerExposure : ManagerUI() {
    var tag = "ManagerExposure"
    /**
     * Null until handle runs; most methods dereference it with !!, so they must not be reached
     * before handle.
     */
    var activity: MainEditorActivity? = null
    var exposureAdapter: ExposureAdapter? = null
    /**
     * Set from the measured list height as height * 4 / 5, for example 250 px gives 200 px, and
     * 251 px also gives 200 because of integer division.
     */
    var widthItem = 0
    private var heightItem = 0
    /**
     * Becomes true on the first library pick and is never cleared here, so totalImage is increased
     * at most once however many library images are chosen.
     */
    var isItemLibrary = false
    private var modeSelectedExposure: TextView? = null
    /**
     * Assigned in handle; calling it earlier, for example from a library result, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onSetExposure: (index: Int) -> Unit
    var resultLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Adapter index of the overlay last applied, or -1 when none is applied; it decides whether a
     * newly loaded bitmap also resets mode, alpha and the people switch.
     */
    var positionOld = -1
    /**
     * Replaced wholesale on each successful fetch; the download links are built from it by index.
     */
    private var exposureModel: ExposureModel = ExposureModel()
    /**
     * An empty value means there is no library entry; a non-empty value shifts every server item
     * one place to the right in the list.
     */
    var pathItemLibrary: String = ""

    /**
     * registerForActivityResult must be called before the activity reaches STARTED, so the
     * launcher is created here rather than when the library button is tapped.
     */
    fun init(activity: MainEditorActivity) {
        resultLauncher =
            activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    // Only a RESULT_OK result is handled; the returned intent and its data string
                    // are both asserted non-null and used as the image path.
                    addMoreItemFromLibraryToFirst(
                        result.data!!.dataString!!
                    )
                }
            }
        // If loading fails, the retry action of the helper refetches the list and builds a new
        // adapter, the same path handle uses.
        setLoadingAndTryNow(LoadingAndTryNow(
            activity, activity.findViewById(R.id.layoutContainerExposure),
            activity.findViewById(R.id.btnLibraryExposure)
        ) { fetchDataFromUrl { initExposure() } })
    }

    /**
     * Inserts or replaces the library image at position 0 and applies it at once. For example,
     * with 10 server items the first pick makes totalImage 11; a second pick only swaps the path
     * and keeps 11.
     */
    private fun addMoreItemFromLibraryToFirst(pathItemLibrary: String) {
        this.pathItemLibrary = pathItemLibrary
        exposureAdapter?.setPathItemLibrary(pathItemLibrary)
        if (!isItemLibrary) {
            isItemLibrary = true
            exposureModel.totalImage += 1
        }
        exposureAdapter?.notifyDataSetChanged()
        // Marks position 0 as selected in the adapter before loading it, so the highlight and the
        // bitmap point at the same item.
        exposureAdapter?.setIndexSelected1(0, false)
        onSetExposure(0)
        activity!!.findViewById<RecyclerView>(R.id.recyclerViewListExposure)
            .scrollToPosition(0)
    }

    /**
     * The container is made visible first so the list inside it can be measured, and it is hidden
     * again once the size is known.
     */
    fun handle(activity: MainEditorActivity) {
        this.activity = activity
        activity.findViewById<View>(R.id.layoutContainerExposure).visibility = View.VISIBLE
        initOnClick()
        updateWidthHeightItem {
            activity.findViewById<View>(R.id.layoutContainerExposure).visibility = View.GONE
            fetchDataFromUrl { initExposure() }
        }
        // Maps a list position to an image source. Without a library item, position i uses
        // download index i + 1, so position 0 uses 1. With one, position 0 is the library path and
        // position 3 uses download index 3, the same image position 2 had before.
        onSetExposure = { index: Int ->
            val urlDefault = APIFactory.getLinkDownloadExposure(exposureModel, index + 1)
            // With a library image present it takes index 0 and the server items shift by one
            val url = if (pathItemLibrary.isNotEmpty()) {
                if (index == 0) pathItemLibrary else APIFactory.getLinkDownloadExposure(
                    exposureModel,
                    index
                )
            } else urlDefault
            Glide.with(activity)
                .asBitmap()
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(object : CustomTarget<Bitmap>() {
                    // The bitmap is given to CustomViewMain first. Settings are reset only when
                    // the index differs from positionOld, so tapping the same item again keeps the
                    // chosen mode and alpha.
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        activity.findViewById<CustomViewMain>(R.id.customViewMain)
                            .setBitmapExposure(resource)
                        if (positionOld != index) {
                            resetExposure()
                            positionOld = index
                        }
                        // Clears the selection mark on the "none" button, since an overlay is now
                        // active.
                        activity.findViewById<View>(R.id.btnNoneExposure)
                            .findViewById<FrameLayout>(R.id.viewSelect).visibility =
                            View.GONE
                        ManagerNotificationOnButtonFunction.push(
                            activity.findViewById<LinearLayout>(R.id.btnExposure).id
                        )
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
        }
    }

    /**
     * Measures the list asynchronously, then gives the "none" and library buttons the same width
     * and height as a list item before running the callback.
     */
    private fun updateWidthHeightItem(onUpdateSuccess: () -> Unit) {
        activity!!.run {
            AppUtil.getWidthHeightView(findViewById<RecyclerView>(R.id.recyclerViewListExposure)) { _, height ->
                heightItem = height
                widthItem = heightItem * 4 / 5
                updateWidthHeightButton(
                    findViewById<View>(R.id.btnNoneExposure),
                    widthItem, heightItem
                )
                updateWidthHeightButton(
                    findViewById<View>(R.id.btnLibraryExposure),
                    widthItem, heightItem
                )
                // Runs only after both buttons have their new size, so the adapter built next uses
                // the same widthItem and heightItem.
                onUpdateSuccess()
            }
        }
    }

    /**
     * Changing layoutParams in place has no effect until requestLayout is called, so both calls
     * follow the assignments.
     */
    private fun updateWidthHeightButton(view: View, widthItem: Int, heightItem: Int) {
        (view.findViewById<FrameLayout>(R.id.rootView)).let {
            it.layoutParams.width = widthItem
            it.layoutParams.height = heightItem
            it.invalidate()
            it.requestLayout()
        }
    }

    /**
     * Starts the loading state, then on success stores the model, runs the callback and only then
     * marks loading done; on failure it shows the retry state. If activity or apiFactory is null,
     * no request is made and the loading state stays started.
     */
    private fun fetchDataFromUrl(onFetchSuccess: () -> Unit) {
        loadingAndTryNow!!.startLoad()
        activity?.apiFactory?.getListExposure(
            { model ->
                exposureModel = model
                onFetchSuccess()
                loadingAndTryNow!!.loadDone()
            },
            { loadingAndTryNow!!.loadFail() }
        )
    }

    /**
     * Highlights the given mode label and dims the one selected before it. For example, with
     * Overlay selected, tapping Screen makes Screen bold at alpha 1 and Overlay normal at alpha
     * 0.5; tapping Screen again leaves it highlighted, because the ids match.
     */
    fun setSelectBgModeExposure(txtView: TextView) {
        txtView.setBackgroundResource(R.drawable.bg_item_mode_draw)
        txtView.alpha = 1.0f
        txtView.setTypeface(txtView.typeface, Typeface.BOLD)
        modeSelectedExposure?.let {
            if (txtView.id != it.id) {
                it.setBackgroundResource(0)
                it.alpha = 0.5f
                it.setTypeface(Typeface.create(it.typeface, Typeface.NORMAL))
            }
        }
        modeSelectedExposure = txtView
    }

    /**
     * Builds a new adapter on each call, including retries, so a tap on a list item always goes
     * through onSetExposure with that item's adapter position.
     */
    private fun initExposure() {
        activity!!.run {
            exposureAdapter =
                ExposureAdapter(this, exposureModel, widthItem, heightItem).apply {
                    setOnItemClick(object : OnItemClickSticker {
                        override fun OnItemClick(position: Int) {
                            onSetExposure(position)
                        }
                    })
                }
            findViewById<RecyclerView>(R.id.recyclerViewListExposure).adapter =
                exposureAdapter
            findViewById<RecyclerView>(R.id.recyclerViewListExposure).layoutManager =
                LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            // The adapter can ask the activity to open the exposure adjust panel through this
            // callback.
            exposureAdapter?.setOnShowLayoutAdjust {
                this.showContainerAdjustById(findViewById<View>(R.id.layoutAdjustExposure).id)
            }
        }
    }

    private fun initOnClick() {
        activity!!.run {
            UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther((
                    findViewById<LinearLayout>(R.id.btnExposure)
                    ),
                object : OnCustomClickListener {
                    override fun OnCustomClick(v: View, event: MotionEvent) {
                        // Opens the exposure container and marks its bottom button as the active
                        // one.
                        this@run.buttonFunctionBottomClick(findViewById<View>(R.id.layoutContainerExposure).id)
                        this@run.setActiveButtonFunctionBottomMain(
                            findViewById<LinearLayout>(R.id.btnExposure).id
                        )
                    }
                },
            )

            UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(findViewById<LinearLayout>(R.id.btnCloseAdjustExposure),
                object : OnCustomClickListener {
                    override fun OnCustomClick(v: View, event: MotionEvent) {
                        hideAllContainerAdjust()
                        MainEditorActivity.onCloseAdjustOfContainer.invoke()
                    }
                },
            )

            // onProgressChanged also fires when resetExposure sets progress in code (with isChange
            // false), so a reset reapplies the alpha to the view as well.
            findViewById<SeekBar>(R.id.seekBarExposureAlpha)
                .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(
                        seekBar: SeekBar,
                        progress: Int,
                        isChange: Boolean,
                    ) {
                        findViewById<CustomViewMain>(R.id.customViewMain)
                            .setAlphaExposure(progress)
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {}
                    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
                })

            UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
                (
                        findViewById<View>(R.id.btnNoneExposure)
                        ),
                object : OnCustomClickListener {
                    // Turns the overlay off and clears the adapter selection with -1. Setting
                    // positionOld to -1 makes the next pick reset the settings even if it is the
                    // same item as before.
                    override fun OnCustomClick(v: View, event: MotionEvent) {
                        findViewById<CustomViewMain>(R.id.customViewMain)
                            .setExposure(false)
                        exposureAdapter?.setIndexSelected1(-1, false)
                        findViewById<View>(R.id.btnNoneExposure)
                            .findViewById<FrameLayout>(R.id.viewSelect).visibility = View.VISIBLE
                        ManagerNotificationOnButtonFunction.reset(findViewById<LinearLayout>(R.id.btnExposure).id)
                        findViewById<CustomViewMain>(R.id.customViewMain)
                            .hidePeopleForExposure()
                        positionOld = -1
                    }
                },
            )

            // Overlay starts as the selected mode label, which matches the label resetExposure
            // highlights.
            modeSelectedExposure = findViewById(R.id.btnExposureModeOverlay)
            // Each mode button below sets its PorterDuff blend mode on CustomViewMain and then
            // highlights its own label.
            UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther((
                    findViewById<TextView>(R.id.btnExposureModeScreen)
                    ),
                object : OnCustomClickListener {
                    override fun OnCustomClick(v: View, event: MotionEvent) {
                        findViewById<CustomViewMain>(R.id.customViewMain)
                            .setModeExposure(PorterDuff.Mode.SCREEN)
                        setSelectBgModeExposure(findViewById<TextView>(R.id.btnExposureModeScreen))
                    }
                },
            )
            UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther((
                    findViewById<TextView>(R.id.btnExposureModeLight)
                    ),
                object : OnCustomClickListener {
                    override fun OnCustomClick(v: View, event: MotionEvent) {
                        findViewById<CustomViewMain>(R.id.customViewMain)
                            .setModeExposure(PorterDuff.Mode.LIGHTEN)
                        setSelectBgModeExposure(findViewById<TextView>(R.id.btnExposureModeLight))
                    }
                },
            )
            UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther((
                    findViewById<TextView>(R.id.btnExposureModeOverlay)
                    ),
                object : OnCustomClickListener {
                    override fun OnCustomClick(v: View, event: MotionEvent) {
                        findViewById<CustomViewMain>(R.id.customViewMain)
                            .setModeExposure(PorterDuff.Mode.OVERLAY)
                        setSelectBgModeExposure(findViewById<TextView>(R.id.btnExposureModeOverlay))
                    }
                },
            )
            UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther((
                    findViewById<TextView>(R.id.btnExposureModeDarken)
                    ),
                object : OnCustomClickListener {
                    override fun OnCustomClick(v: View, event: MotionEvent) {
                        findViewById<CustomViewMain>(R.id.customViewMain)
                            .setModeExposure(PorterDuff.Mode.DARKEN)
                        setSelectBgModeExposure(findViewById<TextView>(R.id.btnExposureModeDarken))
                    }
                },
            )
            UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther((
                    findViewById<TextView>(R.id.btnExposureModeAdd)
                    ),
                object : OnCustomClickListener {
                    override fun OnCustomClick(v: View, event: MotionEvent) {
                        findViewById<CustomViewMain>(R.id.customViewMain)
                            .setModeExposure(PorterDuff.Mode.ADD)
                        setSelectBgModeExposure(findViewById<TextView>(R.id.btnExposureModeAdd))
                    }
                },
            )
            UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther((
                    findViewById<LinearLayout>(R.id.btnResetExposure)
                    ),
                object : OnCustomClickListener {
                    override fun OnCustomClick(v: View, event: MotionEvent) {
                        // Resets the view settings and sets the people switch back to "after".
                        resetExposure()
                        findViewById<RadioGroup>(R.id.switchPeopleExposure)
                            .check(g3.onetouch.magicvideo.R.id.afterExposure)
                    }
                },
            )

            UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
                (findViewById<View>(R.id.btnLibraryExposure)),
                object : OnCustomClickListener {
                    override fun OnCustomClick(v: View, event: MotionEvent) {
                        // Opens the library screen; the chosen image comes back through the
                        // launcher callback registered in init.
                        LibraryExposureActivity.startActivityLibraryExposure(this@run, resultLauncher!!)
                    }
                })
            findViewById<RadioGroup>(R.id.switchPeopleExposure)
                .setOnCheckedChangeListener(onCheckedChangeListener)
        }
    }

    /**
     * "After" hides the people layer at once. "Before" dims the switch and disables both buttons
     * until showPeopleForExposure calls back, so the user cannot toggle again while that call is
     * still running.
     */
    private val onCheckedChangeListener =
        RadioGroup.OnCheckedChangeListener { _, checkId: Int ->
            val customViewMain =
                activity!!.findViewById<CustomViewMain>(R.id.customViewMain)
            if (checkId == g3.onetouch.magicvideo.R.id.afterExposure) {
                Log.d(tag, "R.id.afterExposure")
                customViewMain.hidePeopleForExposure()
            } else {
                Log.d(tag, "R.id.beforeExposure")
                activity!!.findViewById<RadioGroup>(R.id.switchPeopleExposure)
                    .alpha = 0.5f
                activity!!.findViewById<RadioButton>(R.id.afterExposure)
                    .isEnabled = false
                activity!!.findViewById<RadioButton>(R.id.beforeExposure)
                    .isEnabled = false
                customViewMain.showPeopleForExposure {
                    activity!!.findViewById<RadioGroup>(R.id.switchPeopleExposure)
                        .alpha = 1.0f
                    activity!!.findViewById<RadioButton>(R.id.afterExposure)
                        .isEnabled = true
                    activity!!.findViewById<RadioButton>(R.id.beforeExposure)
                        .isEnabled = true
                }
            }
        }

    /**
     * Called from the reset button and whenever a different overlay is loaded. It restores the
     * view's defaults, enables exposure, highlights Overlay, and copies the view's alpha into the
     * seek bar. Checking "after" fires the switch listener if the checked id changes, which hides
     * the people layer.
     */
    private fun resetExposure() {
        activity!!.run {
            findViewById<CustomViewMain>(R.id.customViewMain).resetExposure()
            findViewById<CustomViewMain>(R.id.customViewMain).setExposure(true)
            setSelectBgModeExposure(findViewById<TextView>(R.id.btnExposureModeOverlay))
            findViewById<SeekBar>(R.id.seekBarExposureAlpha).progress =
                findViewById<CustomViewMain>(R.id.customViewMain).getAlphaExposure()
            findViewById<RadioGroup>(R.id.switchPeopleExposure)
                .check(findViewById<RadioButton>(R.id.afterExposure).id)
        }
    }
}
