/*
 * Runs the editor's frames panel: it wires the bottom-bar buttons, measures the frame list's row
 * height to size every cell, loads frame data through the activity's API factory and fills a
 * horizontal list with frames. The order of calls matters: init must come before handle, because
 * handle's measurement callback calls readAPI, which uses loadingAndTryNow, and the library button
 * uses resultLauncher. Picking a list item, or getting a pick back from the library screen, turns
 * the item into links and passes them to the main view's frame controller. The None button clears
 * the frame instead.
 */
package g3.camerag.frames

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import g3.camerag.R
import g3.camerag.activity.LibraryFrameActivity
import g3.camerag.activity.MainEditorActivity
import g3.camerag.activity.support.LoadingAndTryNow
import g3.camerag.activity.support.ManagerNotificationOnButtonFunction
import g3.camerag.activity.support.ManagerUI
import g3.camerag.customView.CustomViewMain
import g3.camerag.database.APIFactory
import g3.camerag.database.FrameModel
import g3.camerag.database.ItemFrameModel
import g3.camerag.myinterface.OnItemClickSticker
import g3.camerag.util.AppUtil
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class ManagerFrames : ManagerUI(), OnItemClickSticker{
    var tag = "ManagerFrames"

    var activity : MainEditorActivity? = null

    /**
     * Replaced on each successful readAPI. Both OnItemClick and the library result read the latest
     * value.
     */
    var frameModel: FrameModel = FrameModel()
    /**
     * Zero until getWidthHeightItem measures the list. widthItem is derived from this value.
     */
    var heightItem = 0
    var widthItem = 0
    var frameAdapter: FrameAdapter? = null
    /**
     * Built once from frameModel.listDefault and reused afterwards. A later readAPI does not
     * rebuild it while it is non-empty.
     */
    var listDataDefault = ArrayList<ItemFrameModel>()
    /**
     * The last "folder/index" string returned by the library screen. An empty string means nothing
     * was picked, so no extra item is shown.
     */
    var strDataFromLibrary = ""
    var resultLauncher: ActivityResultLauncher<Intent>? = null


    fun init(activity: MainEditorActivity) {
        this.activity = activity
        // registerForActivityResult has to run before the activity is started, so init must be
        // called early in the activity's lifecycle.
        resultLauncher = this.activity!!.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK && it.data != null && it.data!!.dataString!=null) {
                strDataFromLibrary = it.data!!.dataString.toString()
                Log.d(tag, "strDataFromLibrary = $strDataFromLibrary")
                // Rebuilds the list with the picked frame at position 0, followed by the defaults.
                val listDataTmp = validateData(frameModel)
                frameAdapter?.listData!!.clear()
                frameAdapter?.listData!!.addAll(listDataTmp)
                frameAdapter?.notifyDataSetChanged()
                // Selects, scrolls to and applies position 0 through the same handler a tap uses,
                // so the picked frame shows at once.
                frameAdapter?.setIndexSelected1(0, false)
                activity.findViewById<RecyclerView>(R.id.recyclerViewListFrames)?.scrollToPosition(0)
                frameAdapter?.onItemClick?.OnItemClick(0)
            }
        }
        // The trailing lambda re-runs readAPI whenever LoadingAndTryNow invokes it.
        loadingAndTryNow = LoadingAndTryNow(activity,
            activity.findViewById(R.id.layoutContainerFrames),
            activity.findViewById(R.id.btnLibraryFrames),
        ) {
            readAPI(activity)
        }
    }
    fun handle(activity: MainEditorActivity) {
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(activity.findViewById<LinearLayout>(R.id.btnFrames), object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                activity.buttonFunctionBottomClick(activity.findViewById<View>(R.id.layoutContainerFrames).id)
                activity.setActiveButtonFunctionBottomMain(activity.findViewById<LinearLayout>(R.id.btnFrames).id)
            }
        })
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(activity.findViewById<View>(R.id.btnNoneFrames), object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                // Clears the frame from the canvas, marks None as selected, resets the Frames
                // button's notification and deselects every list item with index -1.
                activity.findViewById<CustomViewMain>(R.id.customViewMain).controllerFrames.none()
                activity.findViewById<View>(R.id.btnNoneFrames).findViewById<FrameLayout>(R.id.viewSelect).visibility = View.VISIBLE
                ManagerNotificationOnButtonFunction.reset(activity.findViewById<LinearLayout>(R.id.btnFrames).id)
                frameAdapter?.setIndexSelected1(-1, false)
            }
        })
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(activity.findViewById<View>(R.id.btnLibraryFrames), object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                // resultLauncher is only set in init.
                LibraryFrameActivity.startActivityLibraryFrame(activity, resultLauncher!!)
            }
        })
        // The measurement callback also starts the first API read.
        getWidthHeightItem(activity)
    }
    private fun getWidthHeightItem(activity: MainEditorActivity) {
        // The container is shown briefly so the list can be laid out and measured. The callback
        // hides it again.
        activity.findViewById<View>(R.id.layoutContainerFrames).visibility = View.VISIBLE
        AppUtil.getWidthHeightView(activity.findViewById<RecyclerView>(R.id.recyclerViewListFrames)) { _, height ->
            activity.findViewById<View>(R.id.layoutContainerFrames).visibility = View.GONE
            heightItem = height
            // Cells use a 4:5 ratio with integer division. For example, a height of 201 gives 804
            // / 5 = 160.
            widthItem = heightItem * 4 / 5
            // The None and Library buttons get the same size as the list cells.
            updateWidthHeight(activity.findViewById(R.id.btnNoneFrames), widthItem, heightItem)
            updateWidthHeight(activity.findViewById(R.id.btnLibraryFrames), widthItem, heightItem)
            readAPI(activity)
        }
    }
    internal fun readAPI(activity: MainEditorActivity) {
        loadingAndTryNow!!.startLoad()
        activity.apiFactory?.getFrame({ frameModel ->
            this.frameModel = frameModel
            // Each success builds a new adapter that replaces the previous one.
            initAdapter(activity, frameModel)
            loadingAndTryNow!!.loadDone()
        }, {
            Log.e(tag, "readAPI frame fail")
            loadingAndTryNow!!.loadFail()
        })
    }
    private fun initAdapter(activity: MainEditorActivity, frameModel: FrameModel) {
        frameAdapter = FrameAdapter(activity, frameModel, validateData(frameModel), widthItem, heightItem)
        frameAdapter!!.onItemClick = this
        activity.findViewById<RecyclerView>(R.id.recyclerViewListFrames)?.adapter = frameAdapter
        activity.findViewById<RecyclerView>(R.id.recyclerViewListFrames)?.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
    }
    /**
     * Puts the library pick first, then the defaults. For example, "frames/3" gives folder
     * "frames" and index 3, and any segments after the second are ignored. A non-numeric second
     * segment makes toInt throw NumberFormatException.
     */
    private fun validateData(frameModel: FrameModel) : ArrayList<ItemFrameModel> {
        val listTmp = ArrayList<ItemFrameModel>()
        if (strDataFromLibrary.isNotEmpty()){
            // the frame picked in the library comes first, as "folder/index"
            val cover = frameModel.listItemFrame!![0].cover
            val items = strDataFromLibrary.split("/")
            if (items.size>=2){
                listTmp.add(ItemFrameModel().apply {
                    folder = items[0]
                    index = items[1].toInt()
                    this.cover = cover
                })
            }
        }
        // Defaults are built lazily. If listDefault yields no valid entries, they are rebuilt on
        // every call.
        if (listDataDefault.size == 0) {
            makeListDefault(frameModel)
        }
        listTmp.addAll(listDataDefault)
        return listTmp
    }
    private fun makeListDefault(frameModel: FrameModel) {
        listDataDefault.clear()
        // A null listItemFrame leaves the defaults empty.
        frameModel.listItemFrame ?: return
        val listDefault = frameModel.listDefault
        val cover = frameModel.listItemFrame!![0].cover
        listDefault?.forEach {
            val items = it.split("/")
            if (items.size>=2){
                listDataDefault.add(ItemFrameModel().apply {
                    folder = items[0]
                    index = items[1].toInt()
                    this.cover = cover
                })
            }
        }
    }
    /**
     * Resizes the rootView child, not the view itself. requestLayout makes the new params take
     * effect.
     */
    internal fun updateWidthHeight(view: View, widthItem: Int, heightView: Int) {
        view.findViewById<FrameLayout>(R.id.rootView).run {
            layoutParams.width = widthItem
            layoutParams.height = heightView
            invalidate()
            requestLayout()
        }
    }



    override fun OnItemClick(position: Int) {
        // The position indexes the adapter's current list, so after a library pick the defaults
        // are shifted by one.
        val linkItemFrame = APIFactory.getLinkItemFrame(frameModel, frameAdapter!!.listData[position], frameAdapter!!.listData[position].index)
        val linkFolderItemFrame = APIFactory.getLinkFolderItemFrame(
            frameModel,
            frameAdapter!!.listData[position],
            frameAdapter!!.listData[position].index
        )
        activity!!.findViewById<CustomViewMain>(R.id.customViewMain).run {
            controllerFrames.setFrame(linkItemFrame, linkFolderItemFrame)
        }
        // Hides the None marker and raises the notification on the Frames button while a frame is
        // applied.
        activity!!.findViewById<View>(R.id.btnNoneFrames).findViewById<FrameLayout>(R.id.viewSelect).visibility = View.GONE
        ManagerNotificationOnButtonFunction.push(activity!!.findViewById<LinearLayout>(R.id.btnFrames).id)
    }
}
