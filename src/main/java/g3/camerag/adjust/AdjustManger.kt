/*
 * Provides an adjustment panel view that edits eleven image settings with one shared SeekBar and
 * renders them live on a GPUImageView through a chain of GPUImage filters. Tapping an adjustment
 * button makes it the current action and loads that action's stored value into the SeekBar.
 * Dragging the SeekBar writes the value back, rebuilds the filter group and notifies the
 * OnChangeAdjustment listener. Each finished drag appends a snapshot of all eleven values plus the
 * current action to the undo list; undo, redo and reset restore a snapshot through
 * processDataUndoRedo. setImageUri must run before any change shows on screen, because until then
 * there is no GPUImageView to receive the filter.
 */
package g3.camerag.adjust

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import g3.camerag.R
import g3.camerag.util.AppUtil
import jp.co.cyberagent.android.gpuimage.GPUImageView
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin
import lib.mylibutils.UtilLibAnimKotlin.Companion.setOnCustomTouchViewScaleNotOther

class AdjustManger @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0
) :
    RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Action ids stored in currentActionSelect and in UndoRedoAdjustModel.position; 0 is used as
     * no action selected, which every when block here sends to its else branch.
     */
    companion object {
        const val ACTION_BRIGHTNESS = 1
        const val ACTION_CONTRAST = 2
        const val ACTION_HUE = 3
        const val ACTION_SATURATION = 4
        const val ACTION_SHARPEN = 5
        const val ACTION_EXPOSURE = 6
        const val ACTION_VIGNETTE = 7
        const val ACTION_FADE = 8
        const val ACTION_SHADOW = 9
        const val ACTION_HIGHLIGHT = 10
        const val ACTION_TEMP = 11
    }

    /**
     * Receives onStartTrackingTouch, onProgressChanged, onStopTrackingTouch, onUndoRedo and
     * onReset; every call site uses a safe call, so with no listener set the notifications are
     * skipped.
     */
    var mOnChangeAdjustment: OnChangeAdjustment? = null


    /**
     * Set only by setImageUri; while null, applyFilterToImage still updates the filters but
     * setFilter is skipped, and getBitmapAdjustment returns null.
     */
    private var mGPUImageView: GPUImageView? = null
    /**
     * Lazy so the lookup waits until init has inflated the layout; the first access is in
     * onClickListAdjust, after inflation.
     */
    private val mSeekBar: SeekBar by lazy {
        findViewById(R.id.mpAdjustSeekBar)
    }
    private var currentActionSelect = 0 //tạo để xét các trường hợp sau khi nhấn undo hoặc redo

    /**
     * One stored value per action; the seek bar shows only the selected one. These starting values
     * are captured as mAdjustModelDefault in init, so changing them changes what reset and a full
     * undo return to. Writes from outside show nothing until the next applyFilterToImage.
     */
    var mCurrentBrightnessFilter = 50
    var mCurrentContrastFilter = 50
    var mCurrentHueFilter = 0
    var mCurrentSaturationFilter = 50
    var mCurrentSharpenFilter = 50
    var mCurrentExposureFilter = 50
    var mCurrentVignetteFilter = 100
    var mCurrentFadeFilters = 0
    var mCurrentShadowFilter = 0
    var mCurrentHighlightFilter = 100
    var mCurrentTempFilter = 50


    /**
     * Lưu trữ list sau khi undo hoặc redo sau khi tính toán thay đổi trong adjust
     * remember list data after undo or redo after calculation changes in adjust
     */
    var mListUndoAdjust = ArrayList<UndoRedoAdjustModel>()
    /**
     * Kept with the next entry to reapply at index 0: getUnDo inserts at the front and getRedo
     * removes from the front.
     */
    var mListRedoAdjust = ArrayList<UndoRedoAdjustModel>()
    /**
     * Snapshot of the starting values built at the end of init; onClickListAdjust has already
     * selected brightness by then, so its position is ACTION_BRIGHTNESS.
     */
    private var mAdjustModelDefault: UndoRedoAdjustModel
    /**
     * Button currently shown at full alpha; setAlphaBtnSelect dims it when a different button is
     * chosen.
     */
    var btnSelectOld: LinearLayout? = null


    /**
     * Keeps the view for later filter and capture calls, loads the image from the Uri and calls
     * onSuccess from the view's load-bitmap callback.
     */
    fun setImageUri(gpu: GPUImageView, uri: Uri, onSuccess: () -> Unit) {
        mGPUImageView = gpu
        gpu.setImage(uri)
        mGPUImageView?.setOnLoadBitmap {
            onSuccess()
        }
    }

    /**
     * Same flow as the Uri overload, but loads from an in-memory Bitmap.
     */
    fun setImageUri(gpu: GPUImageView, bitmap: Bitmap, onSuccess: () -> Unit) {
        Log.d("GpuImage", "setImageUri bitmap = $bitmap")
        mGPUImageView = gpu
        gpu.setImage(bitmap)
        mGPUImageView?.setOnLoadBitmap {
            Log.d("GpuImage", "setOnLoadBitmap")
            onSuccess()
        }
    }


    /**
     * Runs after the properties declared above it but before the filter fields and mFilterList
     * declared below, so nothing called here may reach applyFilterToImage. The seek bar progress
     * set in onClickListAdjust does not reach it: listenerProgress attaches the listener only
     * afterwards, and a programmatic change arrives with fromUser false in any case.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.adjust_adjust, this, true)
        initView()
        onClickListAdjust()
        listenerProgress()
        mAdjustModelDefault = UndoRedoAdjustModel(
            mCurrentBrightnessFilter,
            mCurrentContrastFilter,
            mCurrentHueFilter,
            mCurrentSaturationFilter,
            mCurrentSharpenFilter,
            mCurrentExposureFilter,
            mCurrentVignetteFilter,
            mCurrentFadeFilters,
            mCurrentShadowFilter,
            mCurrentHighlightFilter,
            mCurrentTempFilter,
            currentActionSelect
        )

        /**
         *Lấy kích thước max của layout xong khởi tạo cho toàn bộ các action
         * setVisible  = gone view
         */
        AppUtil.getWidthHeightView(
            this
        ) { width: Int, height: Int ->
            var maxWidthButton = 0
            // Widens every child of the button row to the widest child so all adjustment buttons
            // share one width; children 80, 96 and 72 px wide all become 96. The width and height
            // passed in are not used.
            val sizeChild = findViewById<LinearLayout>(R.id.layoutButtonAdjustAdjust).childCount

            maxWidthButton =
                findViewById<LinearLayout>(R.id.layoutButtonAdjustAdjust).getChildAt(0).width
            if (sizeChild > 0) {
                for (i in 0 until sizeChild) {
                    if (maxWidthButton < findViewById<LinearLayout>(R.id.layoutButtonAdjustAdjust).getChildAt(
                            i
                        ).width
                    ) {
                        maxWidthButton =
                            findViewById<LinearLayout>(R.id.layoutButtonAdjustAdjust).getChildAt(
                                i
                            ).width
                    }
                }
            }
            if (sizeChild > 0) {
                for (i in 0 until sizeChild) {
                    findViewById<LinearLayout>(R.id.layoutButtonAdjustAdjust).getChildAt(i).layoutParams.width =
                        maxWidthButton
                }
            }

            // Hides the panel once sizing is done; the host has to make it visible to show it.
            visibility = GONE
        }
    }

    /**
     * Filled on the first applyFilterToImage in a fixed order, brightness first and white balance
     * last; the same filter instances are reused and only their parameters change.
     */
    private val mFilterList = ArrayList<GPUImageFilter>()
    private val mGPUImageBrightnessFilter = GPUImageBrightnessFilter()
    private val mGPUImageContrastFilter = GPUImageContrastFilter()
    private val mGPUImageHueFilter = GPUImageHueFilter(0f)
    private val mGPUImageSaturationFilter = GPUImageSaturationFilter()
    private val mGPUImageSharpenFilter = GPUImageSharpenFilter()
    private val mGPUImageExposureFilter = GPUImageExposureFilter()
    /**
     * Centered at (0.5, 0.5) with a black color, start 0.0 and end 1.0; start is overwritten from
     * mCurrentVignetteFilter on each apply.
     */
    private val mGPUImageVignetteFilter =
        GPUImageVignetteFilter(PointF(.5f, .5f), floatArrayOf(0.0f, 0.0f, 0.0f), 0.0f, 1.0f)
    /**
     * Serves the Fade action: its intensity follows mCurrentFadeFilters.
     */
    private val mGPUImageMonochromeFilter = GPUImageMonochromeFilter()
    /**
     * One filter drives both the Shadow and the Highlight actions.
     */
    private val mGPUImageHighlightShadowFilter = GPUImageHighlightShadowFilter()
    /**
     * Serves the Temp action through its temperature.
     */
    private val mGPUImageWhiteBalanceFilter = GPUImageWhiteBalanceFilter()


    /**
     * Wires every button of the panel and selects brightness as the starting action. An adjustment
     * button does nothing when its action is already selected; otherwise it makes that action
     * current, shows its stored value on the seek bar and highlights it, without touching the
     * image.
     */
    private fun onClickListAdjust() {


        findViewById<LinearLayout>(R.id.btnAdjustLayoutUndo).setOnCustomTouchViewScaleNotOther(object :
            OnCustomClickListener {
            override fun OnCustomClick(v: View, event: MotionEvent?) {
                getUnDo()
            }
        })

        findViewById<LinearLayout>(R.id.btnAdjustLayoutRedo).setOnCustomTouchViewScaleNotOther(object :
            OnCustomClickListener {
            override fun OnCustomClick(v: View, event: MotionEvent?) {
                getRedo()

            }
        })

        // Must come before mAdjustModelDefault is built in init, because that snapshot records
        // currentActionSelect as its position.
        currentActionSelect = ACTION_BRIGHTNESS
        mSeekBar.progress = mCurrentBrightnessFilter
        setAlphaBtnSelect(findViewById(R.id.btnLayoutBrightness))

        findViewById<LinearLayout>(R.id.btnResetAdjustAdjust).setOnCustomTouchViewScaleNotOther(
            object :
                OnCustomClickListener {
                override fun OnCustomClick(v: View, event: MotionEvent?) {
                    // resetAdjustToDefault already fires onUndoRedo through processDataUndoRedo,
                    // so the listener gets onUndoRedo first and then onReset.
                    resetAdjustToDefault()
                    // Selects brightness again, as the default snapshot already did, so the panel
                    // ends on brightness after a reset.
                    currentActionSelect = ACTION_BRIGHTNESS
                    mSeekBar.progress = mCurrentBrightnessFilter
                    setAlphaBtnSelect(findViewById(R.id.btnLayoutBrightness))
                    mOnChangeAdjustment?.onReset()
                }
            })


        findViewById<LinearLayout>(R.id.btnLayoutBrightness).setOnCustomTouchViewScaleNotOther(object :
            OnCustomClickListener {
            override fun OnCustomClick(v: View, event: MotionEvent?) {
                if (currentActionSelect != ACTION_BRIGHTNESS) {
                    currentActionSelect = ACTION_BRIGHTNESS
                    mSeekBar.progress = mCurrentBrightnessFilter
                    setAlphaBtnSelect(findViewById(R.id.btnLayoutBrightness))

                }

            }
        })

        findViewById<LinearLayout>(R.id.btnLayoutContrast).setOnCustomTouchViewScaleNotOther(object :
            OnCustomClickListener {
            override fun OnCustomClick(v: View, event: MotionEvent?) {
                if (currentActionSelect != ACTION_CONTRAST) {
                    currentActionSelect = ACTION_CONTRAST
                    mSeekBar.progress = mCurrentContrastFilter
                    setAlphaBtnSelect(findViewById(R.id.btnLayoutContrast))


                }

            }
        })

        findViewById<LinearLayout>(R.id.btnLayoutHue).setOnCustomTouchViewScaleNotOther(object :
            OnCustomClickListener {
            override fun OnCustomClick(v: View, event: MotionEvent?) {
                if (currentActionSelect != ACTION_HUE) {
                    currentActionSelect = ACTION_HUE
                    mSeekBar.progress = mCurrentHueFilter
                    setAlphaBtnSelect(findViewById(R.id.btnLayoutHue))


                }

            }
        })

        findViewById<LinearLayout>(R.id.btnLayoutSaturation).setOnCustomTouchViewScaleNotOther(object :
            OnCustomClickListener {
            override fun OnCustomClick(v: View, event: MotionEvent?) {
                if (currentActionSelect != ACTION_SATURATION) {
                    currentActionSelect = ACTION_SATURATION
                    mSeekBar.progress = mCurrentSaturationFilter
                    setAlphaBtnSelect(findViewById(R.id.btnLayoutSaturation))


                }

            }
        })

        findViewById<LinearLayout>(R.id.btnLayoutSharpen).setOnCustomTouchViewScaleNotOther(object :
            OnCustomClickListener {
            override fun OnCustomClick(v: View, event: MotionEvent?) {
                if (currentActionSelect != ACTION_SHARPEN) {
                    currentActionSelect = ACTION_SHARPEN
                    mSeekBar.progress = mCurrentSharpenFilter
                    setAlphaBtnSelect(findViewById(R.id.btnLayoutSharpen))

                }

            }
        })


        findViewById<LinearLayout>(R.id.btnLayoutExposure).setOnCustomTouchViewScaleNotOther(object :
            OnCustomClickListener {
            override fun OnCustomClick(v: View, event: MotionEvent?) {
                if (currentActionSelect != ACTION_EXPOSURE) {
                    currentActionSelect = ACTION_EXPOSURE
                    mSeekBar.progress = mCurrentExposureFilter
                    setAlphaBtnSelect(findViewById(R.id.btnLayoutExposure))

                }

            }
        })

        findViewById<LinearLayout>(R.id.btnLayoutVignette).setOnCustomTouchViewScaleNotOther(object :
            OnCustomClickListener {
            override fun OnCustomClick(v: View, event: MotionEvent?) {
                if (currentActionSelect != ACTION_VIGNETTE) {
                    currentActionSelect = ACTION_VIGNETTE
                    mSeekBar.progress = mCurrentVignetteFilter
                    setAlphaBtnSelect(findViewById(R.id.btnLayoutVignette))


                }

            }
        })


        findViewById<LinearLayout>(R.id.btnLayoutFade).setOnCustomTouchViewScaleNotOther(object :
            OnCustomClickListener {
            override fun OnCustomClick(v: View, event: MotionEvent?) {
                if (currentActionSelect != ACTION_FADE) {
                    currentActionSelect = ACTION_FADE
                    mSeekBar.progress = mCurrentFadeFilters
                    setAlphaBtnSelect(findViewById(R.id.btnLayoutFade))


                }

            }
        })

        findViewById<LinearLayout>(R.id.btnLayoutShadow).setOnCustomTouchViewScaleNotOther(object :
            OnCustomClickListener {
            override fun OnCustomClick(v: View, event: MotionEvent?) {
                if (currentActionSelect != ACTION_SHADOW) {
                    currentActionSelect = ACTION_SHADOW
                    mSeekBar.progress = mCurrentShadowFilter
                    setAlphaBtnSelect(findViewById(R.id.btnLayoutShadow))

                }

            }
        })


        findViewById<LinearLayout>(R.id.btnLayoutHighlight).setOnCustomTouchViewScaleNotOther(object :
            OnCustomClickListener {
            override fun OnCustomClick(v: View, event: MotionEvent?) {
                if (currentActionSelect != ACTION_HIGHLIGHT) {
                    currentActionSelect = ACTION_HIGHLIGHT
                    mSeekBar.progress = mCurrentHighlightFilter
                    setAlphaBtnSelect(findViewById(R.id.btnLayoutHighlight))

                }

            }
        })

        findViewById<LinearLayout>(R.id.btnLayoutTemp).setOnCustomTouchViewScaleNotOther(object :
            OnCustomClickListener {
            override fun OnCustomClick(v: View, event: MotionEvent?) {
                if (currentActionSelect != ACTION_TEMP) {
                    currentActionSelect = ACTION_TEMP
                    mSeekBar.progress = mCurrentTempFilter
                    setAlphaBtnSelect(findViewById(R.id.btnLayoutTemp))

                }

            }
        })

    }

    /**
     * Highlights the given button at alpha 1.0 and dims the previous one to 0.5; choosing a button
     * with the same id leaves it at full alpha.
     */
    fun setAlphaBtnSelect(btnSelect: LinearLayout) {
        btnSelect.alpha = 1.0f
        if (btnSelectOld != null) {
            if (btnSelectOld?.id != btnSelect.id) {
                btnSelectOld?.alpha = 0.5f
            }
        }
        btnSelectOld = btnSelect


    }

    /**
     * Clears the selection to 0 when either view is null; with 0 current, seek bar moves store no
     * value and onStopTrackingTouch records no snapshot.
     */
    private fun setSelectItem(
        imgSelect: ImageView?,
        tvSelect: TextView?
    ) {
        if (imgSelect == null || tvSelect == null) {
            currentActionSelect = 0//no motion
        }
    }


    /**
     * Only user drags change state: progress set in code, as selection and undo do, reports
     * fromUser false and is ignored here.
     */
    private fun listenerProgress() {
        mSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    try {
                        // Writes progress into the field of the current action only; with no
                        // action (0) nothing is stored, but the filters are still reapplied with
                        // the unchanged values.
                        when (currentActionSelect) {
                            ACTION_BRIGHTNESS -> {
                                mCurrentBrightnessFilter = progress
                            }

                            ACTION_CONTRAST -> {
                                mCurrentContrastFilter = progress

                            }

                            ACTION_HUE -> {
                                mCurrentHueFilter = progress

                            }

                            ACTION_SATURATION -> {
                                mCurrentSaturationFilter = progress

                            }

                            ACTION_SHARPEN -> {
                                mCurrentSharpenFilter = progress

                            }


                            ACTION_EXPOSURE -> {
                                mCurrentExposureFilter = progress

                            }

                            ACTION_VIGNETTE -> {
                                mCurrentVignetteFilter = progress

                            }


                            ACTION_FADE -> {
                                mCurrentFadeFilters = progress

                            }

                            ACTION_SHADOW -> {
                                mCurrentShadowFilter = progress

                            }
                            ACTION_HIGHLIGHT -> {
                                mCurrentHighlightFilter = progress

                            }
                            ACTION_TEMP -> {
                                mCurrentTempFilter = progress

                            }


                            else -> {}
                        }
                        // Rebuilds the filters from all eleven fields, not only the one changed,
                        // then notifies the listener; an exception from either is only logged.
                        applyFilterToImage()
                        mOnChangeAdjustment?.onProgressChanged()
                    } catch (e: Exception) {
                        Log.e("TAG", "progress crash $e")
                    }

                    Log.e("TAG", "onProgressChanged")
                }

            }


            override fun onStartTrackingTouch(seekBar: SeekBar) {
                Log.e("TAG", "onStartTrackingTouch")
                mOnChangeAdjustment?.onStartTrackingTouch()
            }

            // Each drag ends as one undo step: redo history is dropped and a full snapshot is
            // appended. A touch that leaves the value unchanged still appends a snapshot with the
            // same values.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                Log.e("TAG", "onStopTrackingTouch")
                // With no action selected the history is left untouched, but the listener is still
                // told the drag stopped.
                if (currentActionSelect != 0) {
                    mListRedoAdjust.clear()
                    mListUndoAdjust.add(
                        UndoRedoAdjustModel(
                            mCurrentBrightnessFilter,
                            mCurrentContrastFilter,
                            mCurrentHueFilter,
                            mCurrentSaturationFilter,
                            mCurrentSharpenFilter,
                            mCurrentExposureFilter,
                            mCurrentVignetteFilter,
                            mCurrentFadeFilters,
                            mCurrentShadowFilter,
                            mCurrentHighlightFilter,
                            mCurrentTempFilter,
                            currentActionSelect
                        )
                    )
                    setVisibleUndoRedo()
                }
                mOnChangeAdjustment?.onStopTrackingTouch()
            }
        })
    }


    /**
     * Maps each stored value linearly with range and pushes it into its filter. Brightness is
     * clamped to 15..85 first, so it spans -0.7..0.7 and 50 gives 0.0. Contrast has a floor of 15,
     * so 15 gives 0.3 and 50 gives 1.0. Exposure is clamped to 10..90, giving -3.2..3.2. Other
     * values are mapped unclamped; temp 50 gives 5000 and saturation 50 gives 1.0.
     */
    private fun applyFilterToImage() {
        try {
            if (mFilterList.isEmpty()) {
                mFilterList.add(mGPUImageBrightnessFilter)
                mFilterList.add(mGPUImageContrastFilter)
                mFilterList.add(mGPUImageHueFilter)
                mFilterList.add(mGPUImageSaturationFilter)
                mFilterList.add(mGPUImageSharpenFilter)
                mFilterList.add(mGPUImageExposureFilter)
                mFilterList.add(mGPUImageVignetteFilter)
                mFilterList.add(mGPUImageMonochromeFilter)
                mFilterList.add(mGPUImageHighlightShadowFilter)
                mFilterList.add(mGPUImageWhiteBalanceFilter)


            }

            val oldValueBrightness = mCurrentBrightnessFilter
            val valueBrightness = if (oldValueBrightness < 15) {
                15
            } else if (oldValueBrightness > 85) {
                85
            } else {
                oldValueBrightness
            }
            mGPUImageBrightnessFilter.setBrightness(range(valueBrightness, -1.0f, 1.0f))

            val oldValueContrast = mCurrentContrastFilter
            val valueContrast = if (oldValueContrast < 15) {
                //15 = min
                15
            } else {
                oldValueContrast
            }
            mGPUImageContrastFilter.setContrast(range(valueContrast, 0.0f, 2.0f))

            mGPUImageHueFilter.setHue(range(mCurrentHueFilter, 0.0f, 360.0f))
            mGPUImageSaturationFilter.setSaturation(range(mCurrentSaturationFilter, 0.0f, 2.0f))
            mGPUImageSharpenFilter.setSharpness(range(mCurrentSharpenFilter, -4.0f, 4.0f))

            val oldValueExposure = mCurrentExposureFilter
            val valueExposure = if (oldValueExposure < 10) {
                //10 = min
                10
            } else if (oldValueExposure > 90) {
                90
            } else {
                oldValueExposure
            }
            mGPUImageExposureFilter.setExposure(range(valueExposure, -4.0f, 4.0f))
            mGPUImageVignetteFilter.setVignetteStart(range(mCurrentVignetteFilter, 0f, 1.0f))
            mGPUImageMonochromeFilter.setIntensity(range(mCurrentFadeFilters, 0f, 1.0f))
            mGPUImageHighlightShadowFilter.setShadows(range(mCurrentShadowFilter, 0f, 1.0f))
            mGPUImageHighlightShadowFilter.setHighlights(range(mCurrentHighlightFilter, 0f, 1.0f))
            mGPUImageWhiteBalanceFilter.setTemperature(range(mCurrentTempFilter, 2000f, 8000f))

            // A new group is made on every call, but it wraps the same filter list; setFilter
            // hands it to the view to render.
            val filterGroup = GPUImageFilterGroup(mFilterList)
            mGPUImageView?.setFilter(filterGroup)
        } catch (e: Exception) {
            Log.e("TAG", "apply crash $e")
        }

    }

    //  kiểm tra có dữ lieiẹt trong list undo adjust
    private fun checkHasUndo(): Boolean {
        // Undo is available while any entry remains, including a last one whose removal falls back
        // to mAdjustModelDefault.
        return mListUndoAdjust.size > 0
    }

    //    kiểm tra co dữ liệu trong list redo adjust
    private fun checkHasRedo(): Boolean {
        return mListRedoAdjust.size > 0
    }

    /**
     * The last undo entry is the state now shown, so undo moves it to the front of redo and
     * restores the entry below it. From undo [A] it leaves undo empty and restores
     * mAdjustModelDefault. With an empty undo list only the button alphas are refreshed.
     */
    fun getUnDo() {
        if (checkHasUndo()) {
            //mListUndoAdjust = [1,2,3,4]
            //mListRedoAdjust = []
            mListRedoAdjust.add(0, mListUndoAdjust.last())
            //mListUndoAdjust = [1,2,3]
            //mListRedoAdjust = [4]
            mListUndoAdjust.removeLast()

            if (mListUndoAdjust.isNotEmpty()) {
                processDataUndoRedo(mListUndoAdjust.last())
            } else {
                processDataUndoRedo(mAdjustModelDefault)

            }

        }
        setVisibleUndoRedo()
    }

    /**
     * Takes the front redo entry, appends it to undo so it becomes the shown state, and restores
     * it. After two undos from [A,B,C], undo is [A] and redo is [B,C]; redo then restores B,
     * leaving undo [A,B] and redo [C].
     */
    fun getRedo() {
        if (checkHasRedo()) {
            //mListUndoAdjust = [1,2,3,4]
            //mListRedoAdjust = [5,7]
            val temp = mListRedoAdjust[0]//5
            mListRedoAdjust.removeAt(0)
            //mListUndoAdjust = [1,2,3,4]
            //mListRedoAdjust = [7]
            mListUndoAdjust.add(temp)
            //mListUndoAdjust = [1,2,3,4,5]
            //mListRedoAdjust = [7]
            processDataUndoRedo(temp)
        }
        setVisibleUndoRedo()
    }

    /**
     * Drops all history and restores the starting values; afterwards both the undo and the redo
     * button are dimmed.
     */
    fun resetAdjustToDefault() {
        mListRedoAdjust.clear()
        mListUndoAdjust.clear()
        processDataUndoRedo(mAdjustModelDefault)

        setVisibleUndoRedo()
    }

    //undoRedo
    private fun processDataUndoRedo(obj: UndoRedoAdjustModel) {
        // Restores a snapshot: for its position it scrolls to the button, selects and highlights
        // it and puts that action's value on the seek bar, then copies all eleven values and
        // reapplies the filters. A position with no matching action leaves no action selected and
        // the seek bar where it was.
        when (obj.position) {
            ACTION_BRIGHTNESS -> {
                scrollView(findViewById(R.id.btnLayoutBrightness))
                currentActionSelect = ACTION_BRIGHTNESS
                mSeekBar.progress = obj.mCurrentBrightnessFilter
                setAlphaBtnSelect(findViewById(R.id.btnLayoutBrightness))
            }

            ACTION_CONTRAST -> {
                scrollView(findViewById(R.id.btnLayoutContrast))
                currentActionSelect = ACTION_CONTRAST
                mSeekBar.progress = obj.mCurrentContrastFilter
                setAlphaBtnSelect(findViewById(R.id.btnLayoutContrast))
            }

            ACTION_HUE -> {
                scrollView(findViewById(R.id.btnLayoutHue))
                currentActionSelect = ACTION_HUE
                mSeekBar.progress = obj.mCurrentHueFilter
                setAlphaBtnSelect(findViewById(R.id.btnLayoutHue))
            }

            ACTION_SATURATION -> {
                scrollView(findViewById(R.id.btnLayoutSaturation))
                currentActionSelect = ACTION_SATURATION
                mSeekBar.progress = obj.mCurrentSaturationFilter
                setAlphaBtnSelect(findViewById(R.id.btnLayoutSaturation))
            }

            ACTION_SHARPEN -> {
                scrollView(findViewById(R.id.btnLayoutSharpen))
                currentActionSelect = ACTION_SHARPEN
                mSeekBar.progress = obj.mCurrentSharpenFilter
                setAlphaBtnSelect(findViewById(R.id.btnLayoutSharpen))
            }


            ACTION_EXPOSURE -> {
                scrollView(findViewById(R.id.btnLayoutExposure))
                currentActionSelect = ACTION_EXPOSURE
                mSeekBar.progress = obj.mCurrentExposureFilter
                setAlphaBtnSelect(findViewById(R.id.btnLayoutExposure))
            }


            ACTION_VIGNETTE -> {
                scrollView(findViewById(R.id.btnLayoutVignette))
                currentActionSelect = ACTION_VIGNETTE
                mSeekBar.progress = obj.mCurrentVignetteFilter
                setAlphaBtnSelect(findViewById(R.id.btnLayoutVignette))
            }

            ACTION_FADE -> {
                scrollView(findViewById(R.id.btnLayoutFade))
                currentActionSelect = ACTION_FADE
                mSeekBar.progress = obj.mCurrentFadeFilters
                setAlphaBtnSelect(findViewById(R.id.btnLayoutFade))
            }

            ACTION_SHADOW -> {
                scrollView(findViewById(R.id.btnLayoutShadow))
                currentActionSelect = ACTION_SHADOW
                mSeekBar.progress = obj.mCurrentShadowFilter
                setAlphaBtnSelect(findViewById(R.id.btnLayoutShadow))
            }

            ACTION_HIGHLIGHT -> {
                scrollView(findViewById(R.id.btnLayoutHighlight))
                currentActionSelect = ACTION_HIGHLIGHT
                mSeekBar.progress = obj.mCurrentHighlightFilter
                setAlphaBtnSelect(findViewById(R.id.btnLayoutHighlight))
            }

            ACTION_TEMP -> {
                scrollView(findViewById(R.id.btnLayoutTemp))
                currentActionSelect = ACTION_TEMP
                mSeekBar.progress = obj.mCurrentTempFilter
                setAlphaBtnSelect(findViewById(R.id.btnLayoutTemp))
            }
            else -> {
                currentActionSelect = 0
            }

        }



        // Copied after the seek bar is set; that progress change is programmatic, so the listener
        // does not overwrite these fields in between.
        mCurrentBrightnessFilter = obj.mCurrentBrightnessFilter
        mCurrentContrastFilter = obj.mCurrentContrastFilter
        mCurrentHueFilter = obj.mCurrentHueFilter
        mCurrentSaturationFilter = obj.mCurrentSaturationFilter
        mCurrentSharpenFilter = obj.mCurrentSharpenFilter
        mCurrentExposureFilter = obj.mCurrentExposureFilter
        mCurrentVignetteFilter = obj.mCurrentVignetteFilter
        mCurrentFadeFilters = obj.mCurrentFadeFilters
        mCurrentShadowFilter = obj.mCurrentShadowFilter
        mCurrentHighlightFilter = obj.mCurrentHighlightFilter
        mCurrentTempFilter = obj.mCurrentTempFilter

        applyFilterToImage()
        // Also fires for a reset, since resetAdjustToDefault goes through here.
        mOnChangeAdjustment?.onUndoRedo()
    }

    //toi vi tri von hien thi
    private fun scrollView(v: View) {
        // Scrolls the button row to the button's left edge, which is measured relative to the
        // button's parent.
        findViewById<HorizontalScrollView>(R.id.adjustHorizontalScrollView).scrollTo(
            v.left,
            v.top
        )
    }

    /**
     * Shows undo and redo at full alpha when their list has entries and at 0.5 when it is empty;
     * only alpha changes here, and getUnDo and getRedo do nothing on an empty list.
     */
    fun setVisibleUndoRedo() {
        if (checkHasUndo()) {
            findViewById<LinearLayout>(R.id.btnAdjustLayoutUndo).alpha = 1.0f
        } else {
            findViewById<LinearLayout>(R.id.btnAdjustLayoutUndo).alpha = 0.5f
        }

        if (checkHasRedo()) {
            findViewById<LinearLayout>(R.id.btnAdjustLayoutRedo).alpha = 1.0f
        } else {
            findViewById<LinearLayout>(R.id.btnAdjustLayoutRedo).alpha = 0.5f

        }
    }

    /**
     * Returns null until setImageUri has set a view; otherwise returns what GPUImageView.capture
     * gives for the filtered image.
     */
    fun getBitmapAdjustment(): Bitmap? {
        return mGPUImageView?.capture()

    }

    /**
     * JvmName keeps this getter from clashing on the JVM with getBitmapAdjustment(), which has the
     * same name and signature.
     */
    val bitmapAdjustment @JvmName("bitmapAdjustmentValue") get() = getBitmapAdjustment()

    /**
     * Same as assigning mOnChangeAdjustment; a later call replaces the earlier listener.
     */
    fun setOnChangeAdjustment(listener: OnChangeAdjustment) {
        mOnChangeAdjustment = listener

    }

    private fun initView() {

    }

    /**
     * Maps a percentage linearly onto start..end without clamping: range(25, 2000f, 8000f) = 6000
     * * 25 / 100 + 2000 = 3500.
     */
    private fun range(percentage: Int, start: Float, end: Float): Float {
        return (end - start) * percentage / 100.0f + start
    }

}
