/*
 * Runs the overlay-effect panel of the editor. It fills two horizontal lists, one of effects taken
 * from the main view's overlay controller and one of shape images, wires the panel buttons and two
 * seek bars, and passes each pick to the overlay controller or to ControllerParticles. handle
 * creates shapeOverlayFXAdapter, which most other methods dereference with !!, so it must run
 * first. init registers resultLauncher, which the library button needs. A library pick is kept at
 * index 0 of the shape list, and when the library screen returns, whenResult rebuilds the list and
 * selects the current link again.
 */
package g3.camerag.particles

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.orhanobut.hawk.Hawk
import g3.camerag.R
import g3.camerag.activity.LibraryOverlayActivity
import g3.camerag.activity.MainEditorActivity
import g3.camerag.activity.support.ManagerNotificationOnButtonFunction
import g3.camerag.apdapter.OverlayFXAdapter
import g3.camerag.apdapter.ShapeOverlayAdapter
import g3.camerag.customView.CustomViewMain
import g3.camerag.myinterface.OnItemClickSticker
import g3.camerag.util.AppUtil
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin
import java.io.IOException

class ManagerParticles {
    var tag = "ManagerOverlayFX"
    var overlayFXAdapter: OverlayFXAdapter? = null
    var shapeOverlayFXAdapter: ShapeOverlayAdapter? = null
    /**
     * Index of the effect last clicked, set from the effect adapter's click callback.
     */
    var positionItemOverlayFX = 0
    var activity: MainEditorActivity? = null
    var resultLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * pathItemLibrary is the last item returned from the library screen. isItemLibrary turns true
     * once that item has been inserted at index 0, so later picks overwrite slot 0 instead of
     * adding more items.
     */
    var pathItemLibrary: String = ""
    var isItemLibrary = false

    fun init(activity: MainEditorActivity) {
        this.activity = activity
        // The callback runs whenResult for every result code, including a cancel. The list is
        // rebuilt only after an OK result has been placed at the front. On OK, the !! calls throw
        // if the result carries no data URI.
        resultLauncher = activity.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                pathItemLibrary = result.data!!.dataString!!
                addMoreItemFromLibraryToFirst(pathItemLibrary)
            }
            whenResult()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun addMoreItemFromLibraryToFirst(pathItemLibrary: String) {
        this.pathItemLibrary = pathItemLibrary
        shapeOverlayFXAdapter?.linkCurrent = pathItemLibrary
        if (!isItemLibrary) {
            isItemLibrary = true
            shapeOverlayFXAdapter!!.listShapeOverlay!!.add(0, pathItemLibrary)
            shapeOverlayFXAdapter!!.notifyDataSetChanged()
        } else {
            shapeOverlayFXAdapter!!.listShapeOverlay!!.set(0, pathItemLibrary)
            shapeOverlayFXAdapter!!.notifyItemChanged(0)
        }
        // Selects slot 0 and then calls the same click handler as a tap, so the picked image is
        // loaded into the overlay controller.
        shapeOverlayFXAdapter!!.setIndexSelected1(0, false)
        shapeOverlayFXAdapter!!.onItemClick?.OnItemClick(0)
        activity!!.findViewById<RecyclerView>(R.id.recyclerViewListShapeOverlay)
            .scrollToPosition(0)
    }

    @OptIn(DelicateCoroutinesApi::class)
    @SuppressLint("NotifyDataSetChanged")
    fun handle(activity: MainEditorActivity) {
        this.activity = activity
        val acti = activity
        // Both panels are made visible before the recycler is measured. The size callback hides
        // them again once it has the height.
        acti.findViewById<View>(R.id.layoutContainerOverlayFx).visibility = View.VISIBLE
        acti.findViewById<View>(R.id.layoutAdjustOverlay).visibility = View.VISIBLE
        val recyclerView = acti.findViewById<RecyclerView>(R.id.recyclerViewListOverlayFX)
        AppUtil.getWidthHeightView(recyclerView) { _: Int, height: Int ->
            acti.findViewById<View>(R.id.layoutContainerOverlayFx).visibility = View.GONE
            acti.findViewById<View>(R.id.layoutAdjustOverlay).visibility = View.GONE
            // Each effect item is 4/5 as wide as the list is tall, so a height of 100 gives items
            // 80 wide.
            val widthItem = height * 4 / 5
            val heightItem = height
            overlayFXAdapter = OverlayFXAdapter(
                acti,
                acti.findViewById<CustomViewMain>(R.id.customViewMain).controllerOverlayFX.listFX,
                widthItem,
                heightItem
            )
            overlayFXAdapter!!.setOnItemClick(object : OnItemClickSticker {
                override fun OnItemClick(position: Int) {
                    positionItemOverlayFX = position
                    acti.findViewById<CustomViewMain>(R.id.customViewMain).controllerOverlayFX.setFX(
                        position
                    )
                }
            })
            acti.findViewById<RecyclerView>(R.id.recyclerViewListOverlayFX).adapter = overlayFXAdapter
            acti.findViewById<RecyclerView>(R.id.recyclerViewListOverlayFX).layoutManager =
                LinearLayoutManager(acti, RecyclerView.HORIZONTAL, false)
            overlayFXAdapter!!.setOnShowLayoutAdjust {}

            //for Shape Overlay
            val hShapeOverlay =
                acti.findViewById<RecyclerView>(R.id.recyclerViewListShapeOverlay).height
            val wItem = hShapeOverlay * 4 / 5
            updateWidthHeight(
                acti.findViewById(R.id.btnNoneOverlayFX), wItem,
                hShapeOverlay
            )
            updateWidthHeight(
                acti.findViewById(R.id.btnLibraryOverlayFX),
                wItem,
                hShapeOverlay
            )
            // Starts empty. The coroutine below fills it.
            val list = ArrayList<String>()
            shapeOverlayFXAdapter = ShapeOverlayAdapter(acti, list, wItem, hShapeOverlay)
            shapeOverlayFXAdapter!!.setOnItemClick(object : OnItemClickSticker {
                override fun OnItemClick(position: Int) {
                    val str = shapeOverlayFXAdapter!!.listShapeOverlay!![position]
                    // Memory cache is skipped and all disk caching is used. State changes only
                    // once the bitmap is ready: linkCurrent is set, the controller's bitmap is
                    // swapped, shape drawing is switched on, the None mark is hidden and the
                    // overlay button's notification is pushed. If the load fails, the previous
                    // link stays current.
                    Glide.with(acti).asBitmap().load(str).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(true)
                        .into(object : CustomTarget<Bitmap>() {
                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap>?
                            ) {
                                shapeOverlayFXAdapter?.linkCurrent = str
                                val controllerOverlayFX =
                                    acti.findViewById<CustomViewMain>(R.id.customViewMain).controllerOverlayFX
                                controllerOverlayFX.changeBitmap(resource)
                                controllerOverlayFX.isControlDrawFromShape = true
                                acti.findViewById<View>(R.id.btnNoneOverlayFX).findViewById<View>(R.id.viewSelect).visibility =
                                    View.GONE
                                ManagerNotificationOnButtonFunction.push(acti.findViewById<LinearLayout>(R.id.btnOverlayFX).id)
                            }

                            override fun onLoadCleared(placeholder: Drawable?) {}
                        })
                }
            })
            acti.findViewById<RecyclerView>(R.id.recyclerViewListShapeOverlay).adapter =
                shapeOverlayFXAdapter
            acti.findViewById<RecyclerView>(R.id.recyclerViewListShapeOverlay).layoutManager =
                LinearLayoutManager(acti, RecyclerView.HORIZONTAL, false)
            shapeOverlayFXAdapter!!.setOnShowLayoutAdjust {
                acti.showContainerAdjustById(acti.findViewById<View>(R.id.layoutAdjustOverlay).id)
            }
            // The asset listing and the Hawk read run off the main thread. The result is swapped
            // into the adapter on the UI thread, which replaces the whole list.
            GlobalScope.launch {
                val list1 = initDataListShapeOverlay(acti)
                acti.runOnUiThread {
                    shapeOverlayFXAdapter?.listShapeOverlay = list1
                    shapeOverlayFXAdapter?.notifyDataSetChanged()
                }
            }
        }
        // Opens the overlay container from the bottom bar and marks the overlay button active.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            acti.findViewById<LinearLayout>(R.id.btnOverlayFX),
            object : OnCustomClickListener {
                override fun OnCustomClick(view: View, motionEvent: MotionEvent) {
                    acti.buttonFunctionBottomClick(acti.findViewById<View>(R.id.layoutContainerOverlayFx).id)
                    acti.setActiveButtonFunctionBottomMain(
                        acti.findViewById<LinearLayout>(
                            R.id.btnOverlayFX
                        ).id
                    )
                }
            })
        // Switches shape drawing off, clears the selection with -1, shows the None mark and resets
        // the button notification. It also empties linkCurrent, so whenResult skips reselecting an
        // item.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(acti.findViewById<View>(R.id.btnNoneOverlayFX),
            object : OnCustomClickListener {
                override fun OnCustomClick(view: View, motionEvent: MotionEvent) {
                    acti.findViewById<CustomViewMain>(R.id.customViewMain).controllerOverlayFX.isControlDrawFromShape = (
                        false)
                    shapeOverlayFXAdapter!!.setIndexSelected1(-1, false)
                    acti.findViewById<View>(R.id.btnNoneOverlayFX).findViewById<View>(R.id.viewSelect).visibility =
                        View.VISIBLE
                    ManagerNotificationOnButtonFunction.reset(acti.findViewById<LinearLayout>(R.id.btnOverlayFX).id)
                    shapeOverlayFXAdapter?.linkCurrent = ""
                }
            })
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            acti.findViewById<LinearLayout>(R.id.btnCloseAdjustOverlay),
            object : OnCustomClickListener {
                override fun OnCustomClick(view: View, motionEvent: MotionEvent) {
                    // Hides every adjust container, then calls the activity-wide close hook.
                    acti.hideAllContainerAdjust()
                    MainEditorActivity.onCloseAdjustOfContainer.invoke()
                }
            })
        acti.findViewById<SeekBar>(R.id.seekBarNumberItemShapeOverlay)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, b: Boolean) {
                    var progress = progress
                    // Clamps progress to at least 1, so totalItemDraw never becomes 0. Writing
                    // the value back fires this listener again with 1.
                    if (progress < 1) {
                        progress = 1
                        seekBar!!.progress = progress
                    }
                    // Sets the shared count of items to draw, read by ControllerParticles.
                    ControllerParticles.totalItemDraw = progress
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}
                override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            })
        acti.findViewById<SeekBar>(R.id.seekBarZoomItemShapeOverlay)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, b: Boolean) {
                    // Maps progress to a scale starting at one half. Progress 0 gives 0.5, 50
                    // gives 1.0 and 100 gives 1.5.
                    ControllerParticles.minScale = 1 / 2f + progress / 100f
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}
                override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            })
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            acti.findViewById<View>(R.id.btnLibraryOverlayFX),
            object : OnCustomClickListener {
                override fun OnCustomClick(view: View, motionEvent: MotionEvent) {
                    // Throws if init was not called first, because resultLauncher is still null.
                    LibraryOverlayActivity.startActivityLibraryOverlay(acti, resultLauncher!!)
                }
            })
    }

    /**
     * Resizes the rootView child of the button, not the button itself. requestLayout makes the new
     * params take effect.
     */
    private fun updateWidthHeight(view: View, widthItem: Int, heightView: Int) {
        val viewRoot: FrameLayout = view.findViewById(R.id.rootView)
        viewRoot.layoutParams.width = widthItem
        viewRoot.layoutParams.height = heightView
        viewRoot.invalidate()
        viewRoot.requestLayout()
    }

    /**
     * Favorites come first, then the defaults. One favorite f1 and three assets give [f1, …/1.jpg,
     * …/2.jpg, …/3.jpg]. The defaults are appended onto the list that Hawk returns.
     */
    fun initDataListShapeOverlay(activity: Activity?): ArrayList<String> {
        val list = initListOverlay(activity, "ShapeOverlayDefault")
        val listLibrary =
            if (Hawk.contains(LibraryOverlayActivity.KEY_CACHE_FAVORITE)) Hawk.get<ArrayList<String>>(LibraryOverlayActivity.KEY_CACHE_FAVORITE) else ArrayList()
        listLibrary.addAll(list)
        return listLibrary
    }

    /**
     * The URLs assume the folder holds files named 1.jpg to N.jpg, where N is the entry count.
     * Actual names are never checked. On IOException, whatever list was built so far is returned.
     */
    private fun initListOverlay(activity: Activity?, pathFolder: String?): ArrayList<String> {
        var i = 0
        val listHole = ArrayList<String>()
        try {
            val count = activity!!.assets.list(pathFolder!!)!!.size
            if (count == 0) return listHole
            while (i <= count - 1) {
                val path = "file:///android_asset/$pathFolder/${i + 1}.jpg"
                listHole.add(path)
                i++
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return listHole
    }

    /**
     * Rebuilds the list because favorites may have changed in the library screen. Any missing
     * library item and current link are then put back at the front, and the current link is
     * selected again.
     */
    private fun whenResult() {
        Log.d(tag, "whenResult")
        if (shapeOverlayFXAdapter == null) return
        shapeOverlayFXAdapter!!.listShapeOverlay = initDataListShapeOverlay(activity!!)


        if (isItemLibrary && pathItemLibrary.isNotEmpty() && !shapeOverlayFXAdapter!!.listShapeOverlay!!.contains(
                pathItemLibrary
            )
        ) {
            // The library item is inserted before linkCurrent. If both are missing and differ,
            // linkCurrent ends up at index 0 and the library item at index 1.
            shapeOverlayFXAdapter!!.listShapeOverlay!!.add(0, pathItemLibrary)
        }
        if (shapeOverlayFXAdapter!!.linkCurrent!!.isNotEmpty() && !shapeOverlayFXAdapter!!.listShapeOverlay!!.contains(
                shapeOverlayFXAdapter!!.linkCurrent!!
            )
        ) {
            shapeOverlayFXAdapter!!.listShapeOverlay!!.add(0, shapeOverlayFXAdapter!!.linkCurrent!!)
        }
        shapeOverlayFXAdapter!!.notifyDataSetChanged()
        // Stops when there is no current link or the list is empty, so nothing is selected.
        if (shapeOverlayFXAdapter!!.linkCurrent!!.isEmpty() || shapeOverlayFXAdapter!!.listShapeOverlay!!.size <= 0) return
        var i = 0
        val size = shapeOverlayFXAdapter!!.listShapeOverlay!!.size
        // Linear search for the first match. Since linkCurrent was just ensured to be in the list,
        // a non-empty link always finds a match. It selects the item, replays its click to reload
        // the bitmap, and scrolls to it.
        while (true) {
            if (shapeOverlayFXAdapter!!.listShapeOverlay!![i] == shapeOverlayFXAdapter!!.linkCurrent!!) {
                shapeOverlayFXAdapter!!.setIndexSelected1(i, false)
                shapeOverlayFXAdapter!!.onItemClick?.OnItemClick(i)
                activity!!.findViewById<RecyclerView>(R.id.recyclerViewListShapeOverlay)
                    .scrollToPosition(i)
                return
            }
            // Ends the loop after the last index.
            if (++i >= size) return
        }
    }
}
