/*
 * Runs the sticker panel of MainEditorActivity. It wires the panel's buttons, seek bars and layer
 * switch to the controllerSticker of CustomViewMain, and keeps the list of placed stickers and the
 * animation list in step with that controller through its listener. It also offers a catalogue of
 * downloadable sticker packs. init must have run before handle's fetch starts, because init
 * registers the activity-result launcher and creates loadingAndTryNow. handle then stores the
 * activity, measures the lists, fetches the catalogue into stickerModel and sets onAddSticker. A
 * tapped pack that is already unzipped under the ConfigCameraG paths goes to onAddSticker;
 * otherwise it is downloaded and unzipped first.
 */
package g3.camerag.sticker

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.SeekBar
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.downloader.Error
import com.downloader.OnDownloadListener
import g3.camerag.ConfigCameraG
import g3.camerag.R
import g3.camerag.activity.LibraryStickerActivity
import g3.camerag.activity.MainEditorActivity
import g3.camerag.activity.support.LoadingAndTryNow
import g3.camerag.activity.support.ManagerNotificationOnButtonFunction
import g3.camerag.activity.support.ManagerUI
import g3.camerag.apdapter.AddStickerAdapter
import g3.camerag.apdapter.StickerAdapter
import g3.camerag.apdapter.StickerAnimAdapter
import g3.camerag.customView.CustomViewMain
import g3.camerag.customView.CustomViewTouch
import g3.camerag.database.APIFactory
import g3.camerag.database.StickerModel
import g3.camerag.myinterface.ControllerStickerListener
import g3.camerag.myinterface.OnItemClickSticker
import g3.camerag.util.AppUtil
import g3.module.creativeframemagic.ui.utils.ExtractFile
import lib.mylibutils.UtilLibAnimKotlin
import java.io.File

class ManagerSticker: ManagerUI() {
    /**
     * Log tag for most messages in this class; the layer, seek-bar and initViewSticker paths log
     * under literal tags instead.
     */
    var tag = "ManagerSticker"
    /**
     * Only handle sets this, not init. Every method that dereferences it with !! needs handle to
     * have run first, or it throws a NullPointerException.
     */
    var activity: MainEditorActivity?= null
    /**
     * Catalogue of sticker packs, replaced whole on each successful fetch. Its list entries carry
     * the per-item download flags that AddStickerAdapter shows.
     */
    var stickerModel = StickerModel()
    /**
     * Catalogue item size in pixels. It stays 0 until updateWidthHeightItem measures the add list,
     * and the width is then four fifths of the height.
     */
    var widthItem = 0
    var heightItem = 0
    var addStickerAdapter: AddStickerAdapter?=null
    var stickerAdapter:StickerAdapter?= null
    var stickerAnimAdapter:StickerAnimAdapter?= null
    /**
     * Starts LibraryStickerActivity from the library button and receives its result; registered in
     * init.
     */
    var resultLauncher: ActivityResultLauncher<Intent>? = null

    fun init(activity: MainEditorActivity){
        // registerForActivityResult has to be called before the activity reaches STARTED, so this
        // happens in init and not on click. A RESULT_OK intent must carry KEY_LINK, KEY_TITLE and
        // KEY_MODE; if any one is missing, its !! throws.
        resultLauncher =
            activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
                if (result.resultCode == Activity.RESULT_OK) {
                    val data = result.data!!
                    val link = data.getStringExtra(LibraryStickerActivity.KEY_LINK)!!
                    val title = data.getStringExtra(LibraryStickerActivity.KEY_TITLE)!!
                    val modeDraw = data.getStringExtra(LibraryStickerActivity.KEY_MODE)!!
                    addMoreItem(link, title, modeDraw)
                }
            }
        // The callback given to LoadingAndTryNow repeats the fetch-then-build sequence that handle
        // uses, with whatever item size has already been measured.
        loadingAndTryNow = LoadingAndTryNow(activity, activity.findViewById(R.id.layoutContainerSticker), activity.findViewById(R.id.btnLibrarySticker)) {
            fetchDataFromUrl{
                checkFolderIsDownload()
                initAddStickerAdapter()
            }
        }
    }

    /**
     * A library pick has only a link, so the link serves both as the sticker path and as its
     * cover. onAddSticker is lateinit, so this throws if handle has not run yet.
     */
    private fun addMoreItem(link: String, title: String, modeDraw: String){
        onAddSticker(link, link, title, modeDraw)
    }


    /**
     * Opens the add panel with its close bar over the editor. The empty click listeners make both
     * layouts clickable, so taps on them are consumed and do not reach the views underneath.
     */
    fun showAddSticker(){
        activity!!.findViewById<LinearLayout>(R.id.layoutAddSticker).visibility = View.VISIBLE
        activity!!.findViewById<LinearLayout>(R.id.layoutCloseAddSticker).visibility = View.VISIBLE
        activity!!.findViewById<LinearLayout>(R.id.layoutAddSticker).setBackgroundColor(Color.parseColor("#1D0C3C"))
        activity!!.findViewById<LinearLayout>(R.id.layoutAddSticker).setOnClickListener {
            //none
        }
        activity!!.findViewById<LinearLayout>(R.id.layoutCloseAddSticker).setOnClickListener {
            //none
        }
    }
    /**
     * Same panel, for when no stickers are placed. The close bar is hidden, so onBack will not
     * dismiss it, and a darker background is used.
     */
    fun showAddStickerWhenListStickerZero(){
        activity!!.findViewById<LinearLayout>(R.id.layoutAddSticker).visibility = View.VISIBLE
        activity!!.findViewById<LinearLayout>(R.id.layoutCloseAddSticker).visibility = View.GONE
        activity!!.findViewById<LinearLayout>(R.id.layoutAddSticker).setBackgroundColor(Color.parseColor("#09001A"))
        activity!!.findViewById<LinearLayout>(R.id.layoutAddSticker).setOnClickListener {
            //none
        }
        activity!!.findViewById<LinearLayout>(R.id.layoutCloseAddSticker).setOnClickListener {
            //none
        }
    }
    /**
     * Hides the add panel, then updates the show/hide button from the current sticker count.
     */
    fun closeAddSticker(){
        activity!!.findViewById<LinearLayout>(R.id.layoutAddSticker).visibility = View.GONE
        activity!!.findViewById<LinearLayout>(R.id.layoutCloseAddSticker).visibility = View.GONE
        showHideBtnSticker()
    }

    /**
     * The show/hide button is visible only while controllerSticker holds at least one sticker.
     */
    fun showHideBtnSticker(){
        if(activity!!.findViewById<CustomViewMain>(R.id.customViewMain).controllerSticker.listItemSticker.size != 0){
            activity!!.findViewById<LinearLayout>(R.id.btnShowHideSticker).visibility =  View.VISIBLE
        }else{
            activity!!.findViewById<LinearLayout>(R.id.btnShowHideSticker).visibility =  View.GONE
        }
    }

    /**
     * Adds a sticker to the controller as TypeSticker.LIST_PHOTO and then closes the add panel. It
     * is assigned in handle and called from the catalogue click and from the library result.
     */
    lateinit var onAddSticker:  (path: String, urlCover: String, title: String, modeDraw: String) -> Unit

    /**
     * Order matters here. activity is stored before initViewSticker and initOnClick, which
     * dereference it. The catalogue fetch waits until the add list has been measured, so
     * AddStickerAdapter gets a non-zero item size.
     */
    fun handle(activity: MainEditorActivity) {
        this.activity = activity
        initViewSticker()
        initOnClick()
        activity.findViewById<LinearLayout>(R.id.layoutAddSticker).visibility = View.VISIBLE
        activity.findViewById<LinearLayout>(R.id.layoutAddSticker).setOnClickListener {
            //none
        }
        updateWidthHeightItem {
            fetchDataFromUrl{
                checkFolderIsDownload()
                initAddStickerAdapter()
            }
        }
        onAddSticker = { pathFolder, urlCover, titleShow, modeDraw ->
            activity.findViewById<CustomViewMain>(R.id.customViewMain).controllerSticker.addSticker(pathFolder, urlCover, titleShow, TypeSticker.LIST_PHOTO, modeDraw)
            closeAddSticker()
            showHideBtnSticker()
        }

    }

    /**
     * Binds the controls of the sticker panel. Each listener looks its views up through activity
     * again when the event fires, rather than caching them.
     */
    private fun initOnClick() {
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(activity!!.findViewById<LinearLayout>(R.id.btnCloseAdjustSticker)) { view: View?, event: MotionEvent? ->
            activity!!.hideAllContainerAdjust()
            MainEditorActivity.onCloseAdjustOfContainer()
        }
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(activity!!.findViewById<View>(R.id.btnNoneAnimSticker)) { view: View?, event: MotionEvent? ->
            activity!!.findViewById<CustomViewMain>(R.id.customViewMain).controllerSticker.noneAnim()
            stickerAnimAdapter?.setIndexSelected1(-1, false)
        }
        // buttonFunctionBottomClick decides the container's new visibility, and the check below
        // reads that result. The touch overlay is switched to STICKER mode only when the panel
        // ends up visible; otherwise the overlay is hidden.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(activity!!.findViewById<LinearLayout>(R.id.btnSticker)) { view: View?, event: MotionEvent? ->
            activity!!.buttonFunctionBottomClick(activity!!.findViewById<View>(R.id.layoutContainerSticker).id)
            activity!!.setActiveButtonFunctionBottomMain(activity!!.findViewById<LinearLayout>(R.id.btnSticker).id)
            if(activity!!.findViewById<View>(R.id.layoutContainerSticker).visibility == VISIBLE){
                Log.d(tag, "Set touch for sticker")
                activity!!.findViewById<CustomViewTouch>(R.id.viewTouch).setT(activity!!.findViewById<CustomViewTouch>(R.id.viewTouch).STICKER)
                activity!!.findViewById<CustomViewTouch>(R.id.viewTouch).visibility = VISIBLE
            }else{
                Log.d(tag, "Hide touch for sticker")
                activity!!.findViewById<CustomViewTouch>(R.id.viewTouch).visibility = GONE
            }
        }
        // After controllerSticker.none(), the button's alpha follows isDraw(): fully opaque when
        // it returns true, half transparent when it returns false.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(activity!!.findViewById<LinearLayout>(R.id.btnShowHideSticker)) { view: View?, event: MotionEvent? ->
            activity!!.findViewById<CustomViewMain>(R.id.customViewMain).controllerSticker.none()
            activity!!.hideAllContainerAdjust()
            if(activity!!.findViewById<CustomViewMain>(R.id.customViewMain).controllerSticker.isDraw()){
                activity!!.findViewById<LinearLayout>(R.id.btnShowHideSticker).alpha = 1f
            }else{
                activity!!.findViewById<LinearLayout>(R.id.btnShowHideSticker).alpha = 0.5f
            }
        }

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(activity!!.findViewById<LinearLayout>(R.id.btnCloseAddSticker)) { view: View?, event: MotionEvent? ->
            closeAddSticker()
        }

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(activity!!.findViewById<LinearLayout>(R.id.btnAddSticker)) { view: View?, event: MotionEvent? ->
            showAddSticker()
        }

        // A shared listener object, so that fillSeekbarSticker can detach it and reattach it.
        activity!!.findViewById<RadioGroup>(R.id.switchLayerSticker).setOnCheckedChangeListener(onCheckedChangeListener)

        activity!!.findViewById<SeekBar>(R.id.seekBarSpeedSticker).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            // Progress 0 is clamped to 1. Setting progress fires this listener again, and the
            // controller is given the value read back, so this listener never passes 0 to
            // putSpeed. Example: a drag to 0 sets progress to 1, then putSpeed(1) is called.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, byUser: Boolean) {
                if(progress < 1){
                    activity!!.findViewById<SeekBar>(R.id.seekBarSpeedSticker).progress = 1
                }
                activity!!.findViewById<CustomViewMain>(R.id.customViewMain).controllerSticker.putSpeed(activity!!.findViewById<SeekBar>(R.id.seekBarSpeedSticker).progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        activity!!.findViewById<SeekBar>(R.id.seekBarAlphaSticker).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            // Same clamp as for speed: alpha below 1 is raised to 1 before putAlpha is called.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, byUser: Boolean) {
                if(progress < 1){
                    activity!!.findViewById<SeekBar>(R.id.seekBarAlphaSticker).progress = 1
                }
                activity!!.findViewById<CustomViewMain>(R.id.customViewMain).controllerSticker.putAlpha(activity!!.findViewById<SeekBar>(R.id.seekBarAlphaSticker).progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        // The library screen's answer comes back through the resultLauncher registered in init.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(activity!!.findViewById<View>(R.id.btnLibrarySticker)) { view: View?, event: MotionEvent? ->
            LibraryStickerActivity.startActivityLibrarySticker(activity!!, resultLauncher!!)
        }

    }

    /**
     * Maps the switch to controllerSticker.layer: true only for afterSticker, false for any other
     * checked id.
     */
    private val onCheckedChangeListener = RadioGroup.OnCheckedChangeListener { _, id ->
        if (id == R.id.afterSticker) {
            activity!!.findViewById<CustomViewMain>(R.id.customViewMain).controllerSticker.layer = true
            Log.d("ControllerSticker", "R.id.afterSticker")
        } else {
            activity!!.findViewById<CustomViewMain>(R.id.customViewMain).controllerSticker.layer = false
            Log.d("ControllerSticker", "R.id.beforeSticker")
        }
    }

    /**
     * Returns true when back was used up by closing the add panel. The close bar's visibility
     * tells the dismissible panel apart from the one shown when no stickers exist.
     */
    fun onBack(): Boolean {
        if(activity!!.findViewById<LinearLayout>(R.id.layoutCloseAddSticker).visibility== VISIBLE) {
            closeAddSticker()
            return true
        }
        return false
    }

    /**
     * Sizes catalogue items from the measured list height and ignores the width. Height 250 gives
     * width 4*250/5 = 200; integer division truncates, so height 101 gives 80. The library button
     * is resized to match before the callback runs.
     */
    private fun updateWidthHeightItem(onUpdateSuccess: () -> Unit){
        AppUtil.getWidthHeightView(activity!!.findViewById<RecyclerView>(R.id.recyclerViewListAddSticker)){
                width: Int, height: Int ->
            heightItem = height
            widthItem = 4*heightItem/5
            updateWidthHeightButtonLibrary(widthItem, heightItem)
            onUpdateSuccess()
        }
    }

    /**
     * Applies the size to the library button's inner rootView; requestLayout is needed for the
     * changed layout params to take effect.
     */
    private fun updateWidthHeightButtonLibrary(mWidth: Int, mHeight: Int){
        val rootView = activity!!.findViewById<View>(R.id.btnLibrarySticker).findViewById<FrameLayout>(R.id.rootView)
        rootView.layoutParams.width = mWidth
        rootView.layoutParams.height = mHeight
        rootView.invalidate()
        rootView.requestLayout()
    }

    /**
     * Starts the loading UI. On success it replaces stickerModel and runs the callback before
     * loadDone, so the adapter is built before loading ends. On failure only loadFail is called.
     */
    private fun fetchDataFromUrl(onFetchSuccess: () -> Unit) {
        loadingAndTryNow!!.startLoad()
        activity?.apiFactory?.getListSticker({ responseUrl ->
            stickerModel = responseUrl
            onFetchSuccess()
            loadingAndTryNow!!.loadDone()
        }) {
            loadingAndTryNow!!.loadFail()
        }
    }

    fun initAddStickerAdapter(){
        addStickerAdapter = AddStickerAdapter(activity!!, stickerModel, widthItem, heightItem)
        activity?.findViewById<RecyclerView>(R.id.recyclerViewListAddSticker)?.adapter = addStickerAdapter
        activity?.findViewById<RecyclerView>(R.id.recyclerViewListAddSticker)?.layoutManager =
            LinearLayoutManager(activity!!, RecyclerView.HORIZONTAL, false)
        addStickerAdapter?.setOnItemClick(object : OnItemClickSticker {
            override fun OnItemClick(position: Int) {
                // Paths for one pack: the zip is saved as <zip root>/<folder>/<index>.zip and
                // unzipped into <unzip root>/<folder>. The pack counts as downloaded when <unzip
                // root>/<folder>/<index> is a directory. Example: folder "abc" with index 7 gives
                // .../abc/7.zip and .../abc/7.
                val id = stickerModel.list!![position].index
                val nameZip = "$id.zip"
                val linkDownloadZip = APIFactory.getLinkDownloadStickerZip(stickerModel, stickerModel.list!![position], id)
                val pathSaveFolderZip = ConfigCameraG.pathFolderZipSticker + "/" + stickerModel.list!![position].folder
                val pathSaveFolderUnZip = ConfigCameraG.pathFolderUnZipSticker + "/" + stickerModel.list!![position].folder
                val pathFileUnZip = ConfigCameraG.pathFolderUnZipSticker + "/" + stickerModel.list!![position].folder + "/"+  id
                val linkCover = APIFactory.getLinkDownloadStickerCover(stickerModel, stickerModel.list!![position], id)
                // The title is the first two characters of folder plus index, so "abc" and 7 give
                // "ab7". A folder of two characters or fewer gives an empty title.
                var title =stickerModel.list!![position].folder.toString()
                if(title.length>2){
                    title = title.substring(0, 2) + id
                }else{
                    title =""
                }
                Log.d(tag,"=============")
                Log.d(tag,"linkDownloadZip = $linkDownloadZip")
                Log.d(tag,"pathSaveFolderZip = $pathSaveFolderZip")
                Log.d(tag,"pathSaveFolderUnZip = $pathSaveFolderUnZip")
                Log.d(tag,"pathFileUnZip = $pathFileUnZip")
                Log.d(tag,"linkCover = $linkCover")
                // Already unzipped: mark the item and add the sticker at once, with mode "SRC".
                if (File(pathFileUnZip).isDirectory) {
                    Log.d(tag, "$position Is downloaded")
                    updateInfoItem(position, pathFileUnZip)
                    onAddSticker(pathFileUnZip, linkCover, title, "SRC")
                } else {
                    // Not on disk: set startDownload so the adapter can show the row as in
                    // progress, then download the zip, unzip it, delete the zip and mark the item.
                    // This path only updates the item; the sticker is added on a later tap, which
                    // takes the branch above.
                    Log.d(tag, "$position Start download")
                    stickerModel.list!![position].startDownload = true
                    addStickerAdapter?.notifyItemChanged(position)
                    AppUtil.downloadFile(linkDownloadZip, pathSaveFolderZip, nameZip,
                        { percent: Int ->
                            Log.d(tag, "$position percent = $percent")
                        }, object : OnDownloadListener {
                            override fun onDownloadComplete() {
                                val pathFileZip = "$pathSaveFolderZip/$nameZip"
                                // The ExtractFile callback gets the unzip folder. The zip is
                                // deleted only after extraction, and updateInfoItem records the
                                // expected pack directory.
                                ExtractFile { pathFolderSave: String ->
                                    Log.d(tag, "pathSaveFolderUnZip = $pathFolderSave")
                                    val fileZip = File(pathFileZip)
                                    if (fileZip.isFile) {
                                        val isDelete: Boolean = fileZip.delete()
                                        Log.d(tag, "delete file zip sticker isDelete = $isDelete")
                                    }
                                    updateInfoItem(position, pathFileUnZip)
                                }.unzip(pathFileZip, pathSaveFolderUnZip)
                            }

                            // Clears startDownload so the item can be tapped again; downloaded
                            // stays false.
                            override fun onError(error: Error?) {
                                Log.d(tag, "$position download error = $error")
                                stickerModel.list!![position].startDownload = false
                                addStickerAdapter?.notifyItemChanged(position)
                            }
                        })
                }
            }
        })
    }

    /**
     * Marks an item downloaded, stores its local directory and redraws that row. Both the
     * already-on-disk path and the after-unzip path use it.
     */
    fun updateInfoItem(position: Int, pathFileUnZip: String){
        stickerModel.list!![position].downloaded = true
        stickerModel.list!![position].startDownload = false
        stickerModel.list!![position].pathFileLocal = pathFileUnZip
        addStickerAdapter?.notifyItemChanged(position)
    }

    // Check and update downloaded
    fun checkFolderIsDownload(){
        // Uses the same folder/index directory test as the click handler. It only ever sets
        // downloaded to true, never back to false, and does nothing when the list is null.
        if(stickerModel.list!=null){
            for(i in 0..<stickerModel.list!!.size){
                val pathFileUnZip = ConfigCameraG.pathFolderUnZipSticker + "/" + stickerModel.list!![i].folder.toString()+ "/"+  stickerModel.list!![i].index
                if (File(pathFileUnZip).isDirectory) {
                    stickerModel.list!![i].downloaded = true
                }
            }
        }
    }

    /**
     * Both containers are made visible first so the lists get a real size. The measurement
     * callback hides them again and reads the heights left by the last layout pass.
     */
    private fun initViewSticker() {
        activity!!.findViewById<View>(R.id.layoutContainerSticker).visibility = VISIBLE
        activity!!.findViewById<View>(R.id.layoutAdjustSticker).visibility = VISIBLE
        AppUtil.getWidthHeightView(activity!!.findViewById<RecyclerView>(R.id.recyclerViewListSticker)){
                width: Int, height: Int ->
            activity!!.findViewById<View>(R.id.layoutContainerSticker).visibility = GONE
            activity!!.findViewById<View>(R.id.layoutAdjustSticker).visibility = GONE
            // Placed-sticker items use the same four-fifths width rule as the catalogue, taken
            // from this list's own height.
            val mHeight = activity!!.findViewById<RecyclerView>(R.id.recyclerViewListSticker)!!.height
            val mWidth = 4 * mHeight/5
            stickerAdapter = StickerAdapter(activity!!, activity!!.findViewById<CustomViewMain>(R.id.customViewMain).controllerSticker.listItemSticker, mWidth, mHeight)
            stickerAdapter!!.setOnItemClick(object : OnItemClickSticker {
                override fun OnItemClick(position: Int) {
                    activity!!.findViewById<CustomViewMain>(R.id.customViewMain).controllerSticker.setSticker(position)
                }
            })
            activity!!.findViewById<RecyclerView>(R.id.recyclerViewListSticker)?.adapter = stickerAdapter
            activity!!.findViewById<RecyclerView>(R.id.recyclerViewListSticker)?.layoutManager =
                LinearLayoutManager(activity!!, RecyclerView.HORIZONTAL, false)

            Log.d("initViewSticker", "height = ${activity!!.findViewById<RecyclerView>(R.id.recyclerViewListAnimSticker).height}")
            // The none-animation button is sized like an animation item: a height of 120 gives a
            // width of 96.
            val heightAnimSticker = activity!!.findViewById<RecyclerView>(R.id.recyclerViewListAnimSticker).height
            val widthAnimSticker = 4 * heightAnimSticker/5
            val rootView = activity!!.findViewById<View>(R.id.btnNoneAnimSticker).findViewById<FrameLayout>(R.id.rootView)
            rootView.layoutParams.width = widthAnimSticker
            rootView.layoutParams.height = heightAnimSticker
            rootView.invalidate()
            rootView.requestLayout()

            stickerAnimAdapter = StickerAnimAdapter(activity!!.findViewById<CustomViewMain>(R.id.customViewMain).controllerSticker.listAnimSticker,widthAnimSticker, heightAnimSticker)
            stickerAnimAdapter!!.setOnItemClick(object : OnItemClickSticker {
                override fun OnItemClick(position: Int) {
                    // Choosing an animation hides the selection mark on the none-animation button.
                    // The none button's handler in initOnClick does the reverse and clears the
                    // adapter's selection.
                    activity!!.findViewById<CustomViewMain>(R.id.customViewMain).controllerSticker.setAnim(position, TypeSticker.LIST_PHOTO)
                    activity!!.findViewById<View>(R.id.btnNoneAnimSticker).findViewById<FrameLayout>(R.id.viewSelect).visibility =  View.GONE
                }
            })
            activity!!.findViewById<RecyclerView>(R.id.recyclerViewListAnimSticker)?.adapter = stickerAnimAdapter
            activity!!.findViewById<RecyclerView>(R.id.recyclerViewListAnimSticker)?.layoutManager =
                LinearLayoutManager(activity!!, RecyclerView.HORIZONTAL, false)

            // Opening the adjust container reloads the speed, alpha and layer controls from the
            // controller.
            stickerAdapter!!.setOnShowLayoutAdjust{
                activity!!.showContainerAdjustById(activity!!.findViewById<View>(R.id.layoutAdjustSticker).id)
                Log.d("ControllerSticker", "onShowLayoutAdjust")
                fillSeekbarSticker()
            }
        }

        // Registered at once, outside the measurement callback, so events can arrive before
        // stickerAdapter exists; in that case the ?. calls skip the adapter updates.
        activity!!.findViewById<CustomViewMain>(R.id.customViewMain).controllerSticker.setOnControllerStickerListener(object :
            ControllerStickerListener {
            // A new sticker is inserted and scrolled to, and the sticker button's notification
            // count goes up by 1.
            override fun onAddItem(indexItem: Int) {
                stickerAdapter?.notifyItemInserted(indexItem)
                activity!!.findViewById<RecyclerView>(R.id.recyclerViewListSticker)?.scrollToPosition(indexItem)
                ManagerNotificationOnButtonFunction.push(1, activity!!.findViewById<LinearLayout>(R.id.btnSticker).id)
            }
            // Removal lowers the button's count by 1, clears the selection, and rebinds rows from
            // indexItem onward so their positions stay current. Once the list is empty, the add
            // panel opens without its close bar.
            override fun onDeleteItem(indexItem: Int, size: Int) {
                ManagerNotificationOnButtonFunction.push(-1, activity!!.findViewById<LinearLayout>(R.id.btnSticker).id)
                activity!!.hideAllContainerAdjust()
                stickerAdapter?.setIndexSelected1(-1, false)
                stickerAdapter?.notifyItemRemoved(indexItem)
                stickerAdapter?.notifyItemRangeChanged(indexItem, size)
                showHideBtnSticker()
                if(activity!!.findViewById<CustomViewMain>(R.id.customViewMain).controllerSticker.listItemSticker.size==0){
                    showAddStickerWhenListStickerZero()
                }
            }
            override fun onEditText(indexItem: Int, str: String) {
            }
            // Deselection closes the adjust container and clears the list's highlight.
            override fun onUnSelect() {
                activity!!.hideAllContainerAdjust()
                stickerAdapter?.setIndexSelected1(-1, false)
            }
            // Posted to the UI thread. Rows from the smaller index to the larger are rebound: a
            // move from 5 to 2 refreshes rows 2 to 5, a count of 4. The new position is then
            // selected and the adjust controls are reloaded.
            override fun onMovedItem(indexStart: Int, indexEnd: Int) {
                activity?.runOnUiThread{
                    stickerAdapter?.setIndexSelected1(-1, false)
                    stickerAdapter?.notifyItemRangeChanged(minOf(indexStart, indexEnd), Math.abs(indexEnd - indexStart) + 1)
                    stickerAdapter?.setIndexSelected1(indexEnd, false)
                    activity!!.findViewById<RecyclerView>(R.id.recyclerViewListSticker)?.scrollToPosition(indexEnd)
                    Log.d("ControllerSticker", "onMovedItem")
                    fillSeekbarSticker()
                }
            }
            override fun onSortLayerChange(isAfterOrBefore: Boolean) {
                activity!!.findViewById<CustomViewMain>(R.id.customViewMain).updateListSortLayerSticker(isAfterOrBefore)
            }
        })
    }

    /**
     * Copies the controller's speed, alpha and layer into the controls. When a value changes, the
     * seek-bar listeners fire on these assignments and write it back, clamped to at least 1. The
     * radio listener is detached around check, so setting the switch does not write layer back to
     * the controller, and it is reattached afterwards.
     */
    fun fillSeekbarSticker(){
        activity!!.findViewById<SeekBar>(R.id.seekBarSpeedSticker).progress = activity!!.findViewById<CustomViewMain>(R.id.customViewMain).controllerSticker.speed
        activity!!.findViewById<SeekBar>(R.id.seekBarAlphaSticker).progress = activity!!.findViewById<CustomViewMain>(R.id.customViewMain).controllerSticker.alpha

        activity!!.findViewById<RadioGroup>(R.id.switchLayerSticker).setOnCheckedChangeListener(null)
        if (activity!!.findViewById<CustomViewMain>(R.id.customViewMain).controllerSticker.layer) {
            Log.d("ControllerSticker", "fillSeekbarSticker set afterSticker")
            activity!!.findViewById<RadioGroup>(R.id.switchLayerSticker).check(R.id.afterSticker)
        } else {
            Log.d("ControllerSticker", "fillSeekbarSticker set beforeSticker")
            activity!!.findViewById<RadioGroup>(R.id.switchLayerSticker).check(R.id.beforeSticker)
        }
        activity!!.findViewById<RadioGroup>(R.id.switchLayerSticker).setOnCheckedChangeListener(onCheckedChangeListener)

    }

}
