/*
 * Runs the sky-replacement panel of the editor. It fetches a sky list from the API, shows it in a
 * horizontal list, downloads a chosen sky video, extracts its frames into a folder and hands that
 * folder to the sky controller of the main custom view. Four seek bars push speed, blur, feather
 * and alpha to the same controller, and the cutout manager edits the sky mask. `handle` must run
 * first because it sets `activity`, which the other methods dereference with `!!`. Startup runs in
 * a fixed order: measure the list, read the API, mark items already on disk, then build the
 * adapter.
 */
package g3.camerag.sky

import android.graphics.Bitmap
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.downloader.OnDownloadListener

import g3.camerag.ConfigCameraG
import g3.camerag.R
import g3.camerag.activity.MainEditorActivity
import g3.camerag.activity.support.LoadingAndTryNow
import g3.camerag.activity.support.ManagerCutout
import g3.camerag.activity.support.ManagerNotificationOnButtonFunction
import g3.camerag.activity.support.ManagerUI
import g3.camerag.apdapter.SkyAdapter
import g3.camerag.customView.CustomViewMain
import g3.camerag.database.APIFactory
import g3.camerag.database.SkyModel
import g3.camerag.myinterface.OnItemClickSticker
import g3.camerag.util.AppUtil
import g3.camerag.util.FFMPEG
import g3.camerag.util.UtilBitmap

import java.io.File

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin


class ManagerSky : ManagerUI() {

    var tag = "ManagerSky"
    /**
     * Null until `handle` runs, and every click handler and helper below depends on it.
     */
    var activity: MainEditorActivity? = null
    /**
     * Tile size for list items and the two fixed buttons; both stay 0 until
     * `updateWidthHeightItem` measures the list, and the adapter is built with whatever values
     * they hold then.
     */
    var widthItem: Int = 0
    var heightItem: Int = 0
    var skyAdapter: SkyAdapter? = null
    /**
     * Replaced on each successful API read; its `list` may be null, and `checkFolderIsDownload`
     * skips the scan in that case.
     */
    var skyModel = SkyModel()
    /**
     * Assigned in `handle`; item clicks call it once a sky's frame folder exists.
     */
    lateinit var onSetSky: (pathFolderSky: String) -> Unit

    /**
     * The mask most recently applied to the sky; after the first brush click it holds the inverted
     * result of each cutout edit.
     */
    var maskSkyCurrent: Bitmap? = null
    /**
     * Set once on the first brush click and never cleared here; below, only whether it is null is
     * read, to tell the first brush click from later ones.
     */
    var maskSkyDefault: Bitmap? = null

    /**
     * Callbacks are chained so the adapter gets the measured tile size and a fresh model. The
     * container stays visible while the list size is read and is hidden again in that callback.
     */
    fun handle(activity: MainEditorActivity) {
        this.activity = activity
        initOnClick()
        activity.findViewById<View>(R.id.layoutContainerSky).visibility = View.VISIBLE
        updateWidthHeightItem {
            activity.findViewById<View>(R.id.layoutContainerSky).visibility = View.GONE
            readAPI {
                checkFolderIsDownload()
                initSkyAdapter()
            }
        }

        // Applying a sky hides the "none" marker, pushes the button badge, loads the controller's
        // current values into the seek bars, sets the frame folder and shows the cutout tool.
        onSetSky = { pathFolderSky ->

            initCutout()

            activity.findViewById<View>(R.id.btnNoneSky)
                .findViewById<FrameLayout>(R.id.viewSelect).visibility = View.GONE

            ManagerNotificationOnButtonFunction.push(activity.findViewById<LinearLayout>(R.id.btnSky).id)

            fillValueCurrent()

            activity.findViewById<CustomViewMain>(R.id.customViewMain).controllerSky.setSky(pathFolderSky)

            activity.managerCutout.showLayoutToolCutout()
        }

        //Remove button Add from library
        activity.findViewById<View>(R.id.btnLibrarySky).visibility = View.GONE

        // A reload repeats the read, disk check and adapter build, but not the measurement, so it
        // reuses the first tile size.
        loadingAndTryNow = LoadingAndTryNow(
            activity, activity.findViewById<View>(R.id.layoutContainerSky),
            btnLibrary = null,
            requireReload = {
                readAPI {
                    checkFolderIsDownload()
                    initSkyAdapter()
                }
            })
    }

    /**
     * The cutout tool is shown only when the adapter has a selection; -1 means none, which the
     * "none" button sets. Each call installs a new listener that replaces the previous one.
     */
    fun initCutout() {
        if (skyAdapter != null) {
            if (skyAdapter!!.indexSelected1 != -1) {
                activity!!.managerCutout.showLayoutToolCutout()
            }
        }

        activity!!.managerCutout.onManagerCutoutListener =
            object : ManagerCutout.OnManagerCutoutListener {
                override fun onApplyMask(mask: Bitmap?) {
                    // Masks from the cutout editor are inverted before reaching the sky
                    // controller. Masks sent to the editor in onBtnBrushClick are inverted too, so
                    // the two sides always use opposite alpha.
                    maskSkyCurrent = UtilBitmap.invertMask(mask!!)
                    activity!!.findViewById<CustomViewMain>(R.id.customViewMain).controllerSky.setMask(
                        maskSkyCurrent
                    )
                }

                // On the first click a copy of the controller's mask becomes both the current and
                // the default mask, so edits never touch the controller's own bitmap. If the
                // controller has no mask yet, nothing opens. Later clicks reopen the editor with
                // the latest applied mask.
                override fun onBtnBrushClick() {
                    if (maskSkyDefault == null) {
                        val maskSky =
                            activity!!.findViewById<CustomViewMain>(R.id.customViewMain).controllerSky.maskSky
                        if (maskSky != null) {
                            maskSkyCurrent =
                                maskSky.copy(maskSky.getConfig(), true)
                            maskSkyDefault = maskSkyCurrent
                            activity!!.managerCutout.show(UtilBitmap.invertMask(maskSkyCurrent!!))
                        }
                    } else {
                        activity!!.managerCutout.show(UtilBitmap.invertMask(maskSkyCurrent!!))
                    }
                }
            }
    }

    /**
     * Every handler looks up its views again through `findViewById` each time it fires.
     */
    private fun initOnClick() {
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            activity!!.findViewById<LinearLayout>(R.id.btnCloseAdjustSky),
            object : OnCustomClickListener {
                override fun OnCustomClick(v: View?, event: MotionEvent?) {
                    // Hides the adjust panels first, then tells listeners through the activity's
                    // static callback.
                    activity!!.hideAllContainerAdjust()
                    MainEditorActivity.onCloseAdjustOfContainer.invoke()
                }
            })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(activity!!.findViewById<LinearLayout>(R.id.btnSetDefaultValueOfItemSky),
            object : OnCustomClickListener {
                override fun OnCustomClick(v: View?, event: MotionEvent?) {
                    // After the reset the seek bars are refilled, so they show the defaults again.
                    activity!!.findViewById<CustomViewMain>(R.id.customViewMain).controllerSky.resetValueToDefault()
                    fillValueCurrent()

                }
            })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            activity!!.findViewById<LinearLayout>(R.id.btnSky),
            object : OnCustomClickListener {
                override fun OnCustomClick(v: View?, event: MotionEvent?) {
                    activity!!.buttonFunctionBottomClick(
                        activity!!.findViewById<View>(R.id.layoutContainerSky).id
                    )
                    activity!!.setActiveButtonFunctionBottomMain(
                        activity!!.findViewById<LinearLayout>(R.id.btnSky).id
                    )

                    // Called after the container opens, so returning to sky mode with a sky
                    // already chosen brings back the cutout tool.
                    initCutout()
                }
            })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(activity!!.findViewById<View>(R.id.btnNoneSky),
            object : OnCustomClickListener {
                override fun OnCustomClick(v: View?, event: MotionEvent?) {
                    // Undoes `onSetSky`: it shows the marker, clears the sky, drops the adapter
                    // selection, resets the badge and hides the cutout tool.
                    activity!!.findViewById<View>(R.id.btnNoneSky)
                        .findViewById<FrameLayout>(R.id.viewSelect).visibility = View.VISIBLE

                    activity!!.findViewById<CustomViewMain>(R.id.customViewMain).controllerSky.none()

                    skyAdapter?.setIndexSelected1(-1, false)

                    ManagerNotificationOnButtonFunction.reset(activity!!.findViewById<LinearLayout>(R.id.btnSky).id)

                    activity!!.managerCutout.hideLayoutToolCutout()
                }
            })

        activity!!.findViewById<SeekBar>(R.id.seekBarSpeedSky).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {
                // Speed has a minimum of 1 and applies on every change. Dragging to 0 sets
                // progress to 1, which re-enters this method and pushes 1; the outer call then
                // reads progress 1 and pushes 1 again.
                if (p1 < 1)
                    activity!!.findViewById<SeekBar>(R.id.seekBarSpeedSky).progress = 1
                activity!!.findViewById<CustomViewMain>(R.id.customViewMain).controllerSky.putSpeed(
                    activity!!.findViewById<SeekBar>(R.id.seekBarSpeedSky).progress
                )
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {

            }

            override fun onStopTrackingTouch(p0: SeekBar?) {
            }
        })


        activity!!.findViewById<SeekBar>(R.id.seekBarBlurSky).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {
            }

            // Blur is applied only when the touch ends, so programmatic `setProgress` calls from
            // `fillValueCurrent` never push it. A value below 1 is raised to 1 first.
            override fun onStopTrackingTouch(p0: SeekBar?) {
                if (activity!!.findViewById<SeekBar>(R.id.seekBarBlurSky).progress < 1)
                    activity!!.findViewById<SeekBar>(R.id.seekBarBlurSky).progress = 1

                activity!!.findViewById<CustomViewMain>(R.id.customViewMain).controllerSky.putBlur(
                    activity!!.findViewById<SeekBar>(R.id.seekBarBlurSky).progress
                )
            }
        })

        activity!!.findViewById<SeekBar>(R.id.seekBarFeatherSky).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {

            }

            // Same rule as blur: applied on release, with a minimum of 1.
            override fun onStopTrackingTouch(p0: SeekBar?) {
                if (activity!!.findViewById<SeekBar>(R.id.seekBarFeatherSky).progress < 1)
                    activity!!.findViewById<SeekBar>(R.id.seekBarFeatherSky).progress = 1
                activity!!.findViewById<CustomViewMain>(R.id.customViewMain).controllerSky.putFeather(
                    activity!!.findViewById<SeekBar>(R.id.seekBarFeatherSky).progress
                )
            }
        })

        activity!!.findViewById<SeekBar>(R.id.seekBarAlphaSky).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            // Alpha applies on every change, including programmatic ones, and has no minimum, so 0
            // passes through.
            override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {
                activity!!.findViewById<CustomViewMain>(R.id.customViewMain).controllerSky.alphaSky =
                    p1
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {

            }

            override fun onStopTrackingTouch(p0: SeekBar?) {

            }
        })
    }

    /**
     * Tiles are 4:5, with width derived from the list height by integer division. A height of 250
     * gives width 200; a height of 123 gives 492 / 5 = 98. The "none" and library buttons get the
     * same size so they match the list items.
     */
    private fun updateWidthHeightItem(onUpdateSuccess: () -> Unit) {
        val view = activity!!.findViewById<RecyclerView>(R.id.recyclerViewListSky)
        AppUtil.getWidthHeightView(view, onView = { w, h ->
            heightItem = h

            widthItem = heightItem * 4 / 5

            updateWidthHeightButton(activity!!.findViewById<View>(R.id.btnNoneSky), widthItem, heightItem)
            updateWidthHeightButton(
                activity!!.findViewById<View>(R.id.btnLibrarySky),
                widthItem,
                heightItem
            )

            onUpdateSuccess()
        })
    }

    private fun updateWidthHeightButton(view: View, widthItem: Int, heightItem: Int) {
        val rootView = view.findViewById<FrameLayout>(R.id.rootView)
        rootView.layoutParams.width = widthItem
        rootView.layoutParams.height = heightItem
        // `requestLayout` is needed because the layout params were changed in place, which does
        // not trigger a new layout by itself.
        rootView.invalidate()
        rootView.requestLayout()
    }

    /**
     * On success the model is replaced and the callback runs before the loading view is dismissed.
     * On failure the previous model is kept and the retry view is shown. If `activity` or
     * `apiFactory` is null, neither callback runs.
     */
    fun readAPI(onFetchSuccess: () -> Unit) {
        loadingAndTryNow!!.startLoad()
        activity?.apiFactory?.getListSky(onSuccess = {
            skyModel = it
            onFetchSuccess()
            loadingAndTryNow!!.loadDone()
        }, onFailure = {
            loadingAndTryNow!!.loadFail()
        })
    }

    /**
     * Each call creates a new adapter and reattaches both callbacks, so a reload drops the old
     * adapter's selection and progress views.
     */
    fun initSkyAdapter() {
        skyAdapter = SkyAdapter(activity!!, skyModel, widthItem, heightItem)
        activity?.findViewById<RecyclerView>(R.id.recyclerViewListSky)?.let { recyclerView ->
            recyclerView.adapter = skyAdapter
            recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        }
        skyAdapter?.onItemClick = object : OnItemClickSticker {
            // Paths come from the item's `index` and `folder`. For folder "abc" and index 7, the
            // video "7.m4v" is saved in the zip folder under "abc", and its frames go to the unzip
            // folder under "abc/7".
            override fun OnItemClick(position: Int) {

                val id = skyModel.list!![position].index

                val nameM4v = "${id}.m4v"

                val linkDownloadM4v =
                    APIFactory.getLinkDownloadSkyZip(skyModel, skyModel.list!![position], id)
                val pathFolderSaveVideo =
                    ConfigCameraG.getPathFolderZipSky() + "/" + skyModel.list!![position].folder
                val pathFileUnZip =
                    ConfigCameraG.getPathFolderUnZipSky() + "/" + skyModel.list!![position].folder + "/" + id
                val linkCover =
                    APIFactory.getLinkDownloadSkyCover(skyModel, skyModel.list!![position], id)

                val folder = skyModel.list!![position].folder.toString()
                if (folder.length > 2) {
                    folder.substring(0, 2) + id
                }

                Log.d(tag, "=============")
                Log.d(tag, "linkDownloadZip = ${linkDownloadM4v}")
                Log.d(tag, "pathSaveFolderZip = ${pathFolderSaveVideo}")
                Log.d(tag, "pathFileUnZip = ${pathFileUnZip}")
                Log.d(tag, "linkCover = ${linkCover}")

                val folderUnzip = File(pathFileUnZip)

                // An existing frame folder counts as downloaded, so the sky is applied at once
                // with no network call.
                if (folderUnzip.isDirectory) {
                    Log.d(tag, "${position} Is downloaded")

                    updateInfoItem(position, pathFileUnZip)

                    onSetSky(pathFileUnZip)
                } else {
                    Log.d(tag, "${position} Start download")

                    // `startDownload` and the row refresh let the adapter show progress; progress
                    // text is routed through `updateMessage` by the download URL.
                    skyModel.list!![position].startDownload = true
                    skyAdapter?.notifyItemChanged(position)

                    AppUtil.downloadFile(urlDownload = linkDownloadM4v,
                        folderToSave = pathFolderSaveVideo,
                        fileName = nameM4v,
                        onDownloadUpdateProgress = {
                            updateMessage(linkDownloadM4v, it)
                        },
                        onDownloadListener = object : OnDownloadListener {
                            override fun onDownloadComplete() {
                                // The text switches to "Init..." during frame extraction; the 0
                                // percent is ignored because a message is given.
                                updateMessage(linkDownloadM4v,0, message = "Init...")

                                val pathFileM4v = "${pathFolderSaveVideo}/${nameM4v}"

                                Log.d(tag, "onDownloadComplete pathFileM4v = ${pathFileM4v}")

                                val folder = File(pathFileUnZip)

                                // The output folder must exist before frames are written into it.
                                if (!folder.exists()) {
                                    folder.mkdirs()
                                }

                                // When extraction finishes, the row is marked downloaded and the
                                // video is deleted, leaving only the frames. The sky is not
                                // applied here; a later tap finds the folder and applies it.
                                FFMPEG.extractBitmapFromVideo(pathFileM4v, pathFileUnZip, {
                                    updateInfoItem(position, pathFileUnZip)

                                    File(pathFileM4v).delete()
                                })

                            }

                            // Clears the flag so the row leaves its progress state, then refreshes
                            // the row and shows the toast on the UI thread.
                            override fun onError(error: com.downloader.Error) {
                                Log.d(tag, "onError position = ${position}")
                                skyModel.list!![position].startDownload = false
                                activity?.runOnUiThread {
                                    skyAdapter?.notifyItemChanged(position)
                                    Toast.makeText(activity, R.string.download_fail, Toast.LENGTH_SHORT).show()
                                }
                            }
                        })
                }
            }
        }

        // Opens the sky adjust panel when the adapter asks for it.
        skyAdapter?.onShowLayoutAdjust = {
            activity?.showContainerAdjustById(activity!!.findViewById<View>(R.id.layoutAdjustSky).id)
        }
    }

    /**
     * Updates the adapter's progress view for one download URL. Nothing happens if no view is
     * registered for that URL or the view is detached. The write is posted to the view, so
     * download callbacks may call this method. A non-empty message wins over the percent: percent
     * 42 with no message shows "42%".
     */
    fun updateMessage(
        linkDownloadM4v: String,
        percent: Int,
        message: String = ""
    ) {
        val hashMap = skyAdapter?.hashMap!!
        if (hashMap.containsKey(linkDownloadM4v)) {
            val tvProgress = hashMap[linkDownloadM4v]

            if (tvProgress!!.isAttachedToWindow)
                tvProgress.post {
                    if (message.length > 0) {
                        tvProgress.text = "$message"
                    } else {
                        tvProgress.text = "$percent%"
                    }
                }
        }
    }

    /**
     * Marks the item downloaded, clears its `startDownload` flag, stores the frame folder and
     * refreshes the row.
     */
    fun updateInfoItem(position: Int, pathFileUnZip: String) {
        skyModel.list!![position].downloaded = true
        skyModel.list!![position].startDownload = false
        skyModel.list!![position].pathFileLocal = pathFileUnZip

        skyAdapter?.notifyItemChanged(position)
    }

    /**
     * Runs before the adapter is built, so the first bind already shows which items are on disk.
     * It only ever sets `downloaded` to true, never false.
     */
    fun checkFolderIsDownload() {
        if (skyModel!!.list != null) {
            for (i in 0..skyModel!!.list!!.lastIndex) {
                val pathFileUnZip =
                    ConfigCameraG.getPathFolderUnZipSky() + "/" + skyModel!!.list!![i].folder + "/" + skyModel!!.list!![i].index

                val folderUnzip = File(pathFileUnZip)

                if (folderUnzip.isDirectory) {
                    skyModel!!.list!![i].downloaded = true
                }
            }
        }
    }

    /**
     * Setting progress fires the speed and alpha listeners when the value changes, so those two
     * are pushed back to the controller; a stored speed of 0 comes back as 1. Blur and feather
     * listeners act only on touch release, so they push nothing here.
     */
    private fun fillValueCurrent() {
        activity!!.findViewById<SeekBar>(R.id.seekBarSpeedSky)
            .setProgress(activity!!.findViewById<CustomViewMain>(R.id.customViewMain).controllerSky.speed)
        activity!!.findViewById<SeekBar>(R.id.seekBarBlurSky)
            .setProgress(activity!!.findViewById<CustomViewMain>(R.id.customViewMain).controllerSky.blurSky)
        activity!!.findViewById<SeekBar>(R.id.seekBarAlphaSky)
            .setProgress(activity!!.findViewById<CustomViewMain>(R.id.customViewMain).controllerSky.alphaSky)
        activity!!.findViewById<SeekBar>(R.id.seekBarFeatherSky)
            .setProgress(activity!!.findViewById<CustomViewMain>(R.id.customViewMain).controllerSky.featherSky)
    }
}
