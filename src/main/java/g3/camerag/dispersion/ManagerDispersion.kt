/*
 * Drives the dispersion tool of the editor: it sizes and fills a horizontal list of dispersion
 * shapes from the API, applies a picked shape and a people mask to the controllerDispersion of
 * CustomViewMain, and lets the user tune speed, size, density, mode and a draggable central point.
 * Control runs init, then handle, which measures the list and only then calls readAPI to build the
 * adapter. A list click loads the shape bitmap with Glide and, the first time only, detects people
 * to fill maskPeopleDefault, which the cutout tool can later replace through maskPeopleCurrent.
 * init must run before handle, because readAPI uses the loading helper that init creates.
 * initIconCentral must run before update or onTouch, because both rely on the icon size and the
 * container size it sets.
 */
package g3.camerag.dispersion

import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import g3.camerag.R
import g3.camerag.activity.MainEditorActivity
import g3.camerag.activity.support.LoadingAndTryNow
import g3.camerag.activity.support.ManagerCutout
import g3.camerag.activity.support.ManagerNotificationOnButtonFunction
import g3.camerag.activity.support.ManagerUI
import g3.camerag.customView.CustomViewMain
import g3.camerag.customView.CustomViewTouch
import g3.camerag.database.APIFactory
import g3.camerag.database.DispersionModel
import g3.camerag.myinterface.OnItemClickSticker
import g3.camerag.popup.PopupNoBody
import g3.camerag.sky.FindHorizon
import g3.camerag.util.AppUtil
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class ManagerDispersion : ManagerUI(), OnItemClickSticker, SeekBar.OnSeekBarChangeListener {

    var tag = "ManagerDispersion"

    /**
     * Item size in pixels. Both stay 0 until getWidthHeightItem has measured the list, and both
     * are passed to the adapter and to the None and Library buttons.
     */
    var widthItem = 0
    var heightItem = 0
    /**
     * Stays null until the API answers. An indexSelected1 of -1 means no shape is selected, which
     * is the value the None button sets.
     */
    var dispersionAdapter: DispersionAdapter? = null
    var activity: MainEditorActivity? = null

    /**
     * Replaced by each successful API read. OnItemClick turns a list position into a download link
     * through this model.
     */
    var dispersionModel = DispersionModel()

    /**
     * Copy of the auto-detected people bitmap. While it is null, the next shape pick or brush
     * click runs detection.
     */
    var maskPeopleDefault : Bitmap? = null
    /**
     * Mask currently given to the controller: either the default copy or the bitmap last applied
     * from the cutout tool.
     */
    var maskPeopleCurrent : Bitmap? = null


    /**
     * Handed to the adapter. It opens the dispersion adjust container with the speed button active
     * and the seek bar synced to the static speed.
     */
    var onShowLayoutAdjust : () -> Unit = {
        activity!!.showContainerAdjustById(activity!!.findViewById<View>(R.id.layoutAdjustDispersion).id)
        setActiveButtonFunctionAdjustDispersion(activity!!.findViewById<LinearLayout>(R.id.btnAdjustSpeedDispersion).id)
        activity!!.findViewById<SeekBar>(R.id.seekBarAdjustDispersion).max = ControllerDispersion.MaxSpeedDispersion
        activity!!.findViewById<SeekBar>(R.id.seekBarAdjustDispersion).progress = ControllerDispersion.speed
    }


    /**
     * Draggable marker for the dispersion centre. It is sized and placed by initIconCentral.
     */
    var iconCentralPointDispersion : ImageView? = null
    var widthHeightIconCentral = 0
    var widthViewContainerOfIcon = 0
    var heightViewContainerOfIcon = 0





    /**
     * Stores the activity that every later call dereferences with !!. The loading helper's retry
     * action calls readAPI again, so a failed load can be retried from the UI.
     */
    fun init(activity : MainEditorActivity) {
        this.activity = activity

        activity.runOnUiThread {
            setActiveButtonFunctionAdjustDispersion(activity.findViewById<LinearLayout>(R.id.btnAdjustSpeedDispersion).id)
        }

        iconCentralPointDispersion = activity.findViewById(R.id.iconCentralPointDispersion)

        loadingAndTryNow = LoadingAndTryNow(
            activity,
            activity.findViewById<View>(R.id.layoutContainerDispersion),
            null
        ) {
            readAPI(activity)
        }
    }

    /**
     * Cutout tools are shown only when a shape is selected. The listener then routes masks from
     * the cutout tool into the dispersion controller.
     */
    fun initCutout() {
        if (dispersionAdapter != null) {
            if (dispersionAdapter!!.indexSelected1 != -1) {
                activity!!.managerCutout.showLayoutToolCutout()
            }
        }
        activity!!.managerCutout.setOnManagerCutoutListener(object : ManagerCutout.OnManagerCutoutListener {
            override fun onApplyMask(bmMask: Bitmap?) {
                maskPeopleCurrent = bmMask
                activity!!.findViewById<CustomViewMain>(R.id.customViewMain)
                    .controllerDispersion
                    .setMask(maskPeopleCurrent)
            }


            override fun onBtnBrushClick() {
                // On the first brush click, people are detected and the cutout opens on that fresh
                // mask. After that, it reopens on the current mask, so earlier edits are kept.
                if (maskPeopleDefault == null) {
                    autoGetMask {
                        maskPeopleCurrent = maskPeopleDefault
                        activity!!.managerCutout.show(maskPeopleDefault)
                    }
                } else {
                    activity!!.managerCutout.show(maskPeopleCurrent)
                }
            }
        })
    }

    /**
     * Wires every control of the tool. It ends with getWidthHeightItem, which in turn triggers the
     * first API read.
     */
    fun handle(activity: MainEditorActivity) {

        // Opening the tool shows the centre icon and switches the shared touch view to its
        // DISPERSION value.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(activity!!.findViewById<LinearLayout>(R.id.btnDispersion), object : OnCustomClickListener {
            override fun OnCustomClick(view: View?, event: MotionEvent?) {
                activity!!.buttonFunctionBottomClick(activity.findViewById<View>(R.id.layoutContainerDispersion).id)
                activity!!.setActiveButtonFunctionBottomMain(activity.findViewById<LinearLayout>(R.id.btnDispersion).id)
                iconCentralPointDispersion!!.visibility = View.VISIBLE
                activity!!.findViewById<CustomViewTouch>(R.id.viewTouch)
                    .t = activity!!.findViewById<CustomViewTouch>(R.id.viewTouch).DISPERSION
                activity!!.findViewById<CustomViewTouch>(R.id.viewTouch).visibility = View.VISIBLE
                initCutout()
            }
        })

        // None clears the effect in the controller and deselects the list without a click callback
        // (false). It then marks None as selected, resets the button badge and hides the cutout
        // tools.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(activity!!.findViewById<View>(R.id.btnNoneDispersion), object : OnCustomClickListener {
            override fun OnCustomClick(view: View?, event: MotionEvent?) {
                activity!!.findViewById<CustomViewMain>(R.id.customViewMain).controllerDispersion.none()
                dispersionAdapter?.setIndexSelected1(-1, false)
                activity.findViewById<View>(R.id.btnNoneDispersion).findViewById<FrameLayout>(R.id.viewSelect).visibility = View.VISIBLE
                ManagerNotificationOnButtonFunction.reset(activity.findViewById<LinearLayout>(R.id.btnDispersion).id)
                activity!!.managerCutout.hideLayoutToolCutout()
            }
        })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(activity!!.findViewById<View>(R.id.btnLibraryDispersion), object : OnCustomClickListener {
            override fun OnCustomClick(view: View?, event: MotionEvent?) {
            }
        })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(activity!!.findViewById<LinearLayout>(R.id.btnCloseAdjustDispersion), object : OnCustomClickListener {
            override fun OnCustomClick(view: View?, event: MotionEvent?) {
                activity!!.hideAllContainerAdjust()
                MainEditorActivity.onCloseAdjustOfContainer.invoke()
            }
        })

        // Each adjust button marks itself active with alpha 1 and points the single seek bar at
        // its own static range and value. That alpha is what onStopTrackingTouch reads later.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(activity!!.findViewById<LinearLayout>(R.id.btnAdjustSpeedDispersion), object : OnCustomClickListener {
            override fun OnCustomClick(view: View?, event: MotionEvent?) {
                setActiveButtonFunctionAdjustDispersion(activity.findViewById<LinearLayout>(R.id.btnAdjustSpeedDispersion).id)
                activity!!.findViewById<SeekBar>(R.id.seekBarAdjustDispersion).max = ControllerDispersion.MaxSpeedDispersion
                activity!!.findViewById<SeekBar>(R.id.seekBarAdjustDispersion).progress = ControllerDispersion.speed
            }
        })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(activity!!.findViewById<LinearLayout>(R.id.btnAdjustSizeDispersion), object : OnCustomClickListener {
            override fun OnCustomClick(view: View?, event: MotionEvent?) {
                setActiveButtonFunctionAdjustDispersion(activity.findViewById<LinearLayout>(R.id.btnAdjustSizeDispersion).id)
                activity!!.findViewById<SeekBar>(R.id.seekBarAdjustDispersion).max = ControllerDispersion.MaxScaleDispersion
                activity!!.findViewById<SeekBar>(R.id.seekBarAdjustDispersion).progress = ControllerDispersion.scale

            }
        })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(activity!!.findViewById<LinearLayout>(R.id.btnAdjustDensityDispersion), object : OnCustomClickListener {
            override fun OnCustomClick(view: View?, event: MotionEvent?) {
                setActiveButtonFunctionAdjustDispersion(activity!!.findViewById<LinearLayout>(R.id.btnAdjustDensityDispersion).id)
                activity!!.findViewById<SeekBar>(R.id.seekBarAdjustDispersion).max = ControllerDispersion.MaxDensityDispersion
                activity!!.findViewById<SeekBar>(R.id.seekBarAdjustDispersion).progress = ControllerDispersion.density
            }
        })

        // The controller reports mode switches through this callback.
        activity!!.findViewById<CustomViewMain>(R.id.customViewMain).controllerDispersion.setOnSwitchModeDispersion {
            // Called from the controller's worker: the icon is changed on the UI thread.
            activity.runOnUiThread {
            // IN_OUT shows the "out" icon, and any other mode shows the "in" icon.
            if (ControllerDispersion.mode == ControllerDispersion.IN_OUT) {
                activity!!.findViewById<ImageView>(R.id.iconModeDispersion).setImageResource(R.drawable.ic_mode_out_dispersion)
            }else {
                activity!!.findViewById<ImageView>(R.id.iconModeDispersion).setImageResource(R.drawable.ic_mode_in_dispersion)
            }
            }
        }

        // update(true) asks the controller to switch mode at the current centre. The icon then
        // changes through the switch callback registered above.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(activity!!.findViewById<LinearLayout>(R.id.btnAdjustModeDispersion), object : OnCustomClickListener {
            override fun OnCustomClick(view: View?, event: MotionEvent?) {
                update(true)
            }
        })


        // Of the listener methods, only onStopTrackingTouch acts, so values are applied once, when
        // the drag ends.
        activity!!.findViewById<SeekBar>(R.id.seekBarAdjustDispersion).setOnSeekBarChangeListener(this)


        getWidthHeightItem(activity)
    }


    /**
     * Item height follows the measured list height and width is 4/5 of it. For example, a height
     * of 200 gives a width of 160, since 200 * 4 / 5 = 160 in integer math.
     */
    private fun getWidthHeightItem(activity: MainEditorActivity) {
        // The container is shown briefly so the list can be measured
        activity!!.findViewById<View>(R.id.layoutContainerDispersion).visibility = View.VISIBLE
        val list = activity!!.findViewById<RecyclerView>(R.id.recyclerViewListDispersion)
        AppUtil.getWidthHeightView(list) { width, height ->
            activity!!.findViewById<View>(R.id.layoutContainerDispersion).visibility = View.GONE
            heightItem = height
            widthItem = heightItem * 4 / 5

            var view = activity!!.findViewById<View>(R.id.btnNoneDispersion)
            updateWidthHeight(view , widthItem , heightItem)
            view = activity!!.findViewById<View>(R.id.btnLibraryDispersion)
            updateWidthHeight(view , widthItem , heightItem)

            // The API is read only after sizing, so the adapter never receives a 0 item size from
            // this path.
            readAPI(activity)
        }
    }

    /**
     * On success the model is replaced, a new adapter is built and loading ends. On failure the
     * helper shows its failed state, whose retry calls back into this method.
     */
    fun readAPI(activity : MainEditorActivity) {
        loadingAndTryNow!!.startLoad()
        activity.apiFactory?.getDispersion(
            {
                dispersionModel = it
                initAdapter(activity, it)
                loadingAndTryNow!!.loadDone()
            }
        ) {
            loadingAndTryNow!!.loadFail()
        }
    }

    /**
     * A new adapter is created on every successful read and replaces the list's adapter and layout
     * manager.
     */
    private fun initAdapter(activity: MainEditorActivity, dispersionModel: DispersionModel) {
        dispersionAdapter = DispersionAdapter(activity , dispersionModel, widthItem , heightItem)
        dispersionAdapter!!.setOnItemClick(this)
        if (dispersionAdapter != null) {
            dispersionAdapter!!.setOnShowLayoutAdjust(onShowLayoutAdjust)
        }
        activity.findViewById<RecyclerView>(R.id.recyclerViewListDispersion)?.adapter = dispersionAdapter
        activity.findViewById<RecyclerView>(R.id.recyclerViewListDispersion)?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
    }
    /**
     * Resizes the child with id rootView inside the given view, not the view itself, and then
     * requests a new layout.
     */
    fun updateWidthHeight(view : View , widthItem : Int , heightView : Int){
        val root = view.findViewById<FrameLayout>(R.id.rootView)
        root.layoutParams.width = widthItem
        root.layoutParams.height = heightView
        root.invalidate()
        root.requestLayout()
    }

    /**
     * Where the finger went down. Move deltas are measured from this point.
     */
    var pointTouchStart = PointF(0f , 0f)

    /**
     * Picking the shape that is already selected does nothing. Otherwise the shape bitmap is
     * loaded with disk caching and the memory cache skipped, and everything below runs in the
     * ready callback on the main thread.
     */
    override fun OnItemClick(position: Int) {
        if (position == dispersionAdapter!!.indexSelected1) {
            return
        }
        val link = APIFactory.getLinkDispersion(dispersionModel, position)

        Glide.with(activity!!).asBitmap().load(link)
            .diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true)
            .into(object : CustomTarget<Bitmap>() {
                // Each ready callback deselects None, pushes the badge on the dispersion button
                // and sets the shape. People detection runs only while no default mask exists.
                override fun onResourceReady(maskShape: Bitmap, transition: Transition<in Bitmap>?) {
                    initCutout()
                    activity?.findViewById<View>(R.id.btnNoneDispersion)?.findViewById<FrameLayout>(R.id.viewSelect)?.visibility = View.GONE
                    ManagerNotificationOnButtonFunction.push(activity!!.findViewById<LinearLayout>(R.id.btnDispersion).id)
                    activity!!.findViewById<CustomViewMain>(R.id.customViewMain).controllerDispersion.setMaskShape(maskShape)
                    if (maskPeopleDefault == null) {
                        // Detection starts 100 ms later through a post on the None button, not
                        // inline in this callback.
                        activity?.findViewById<View>(R.id.btnNoneDispersion)?.
                                postDelayed({
                                    autoGetMask {
                                        maskPeopleCurrent = maskPeopleDefault
                                        activity!!.findViewById<CustomViewMain>(R.id.customViewMain)
                                            .controllerDispersion
                                            .setMask(maskPeopleCurrent)
                                        // If the detected mask content is under 50 pixels in both
                                        // width and height, the PopupNoBody popup is shown with an
                                        // empty callback.
                                        val rect = FindHorizon().getRectMaskContent(maskPeopleCurrent)
                                        if (rect.width() < 50 && rect.height() < 50) {
                                            PopupNoBody(activity!!) {

                                            }.show()
                                        }
                                    }
                                } , 100)
                    }
                    activity!!.managerCutout.showLayoutToolCutout()
                }

                override fun onLoadCleared(placeholder: Drawable?) {

                }

            })
    }

    /**
     * The child whose id matches gets alpha 1 and every other child gets 0.5. An empty layout
     * changes nothing.
     */
    fun setActiveButtonFunctionAdjustDispersion(idActive : Int) {
        val layout = activity!!.findViewById<LinearLayout>(R.id.layoutButtonAdjustDispersion)
        val child = layout.childCount
        if (child > 0) {
            for (i in 0 ..  child - 1) {
                if (idActive == activity!!.findViewById<LinearLayout>(R.id.layoutButtonAdjustDispersion).getChildAt(i).id) {
                    activity!!.findViewById<LinearLayout>(R.id.layoutButtonAdjustDispersion).getChildAt(i).alpha = 1f
                }else {
                    activity!!.findViewById<LinearLayout>(R.id.layoutButtonAdjustDispersion).getChildAt(i).alpha = 0.5f
                }
            }
        }
    }


    /**
     * Shows loading while the view detects people. The detected bitmap is copied with its own
     * config into a mutable bitmap, so the default mask does not share pixels with bitmapPeople.
     * Loading is hidden before the callback runs.
     */
    fun autoGetMask(OnGetMaskSuccess : () -> Unit) {
        activity!!.showLoading()
        activity!!.findViewById<CustomViewMain>(R.id.customViewMain).getPeople {
            maskPeopleDefault = activity!!.findViewById<CustomViewMain>(R.id.customViewMain).bitmapPeople!!.copy(
                activity!!.findViewById<CustomViewMain>(R.id.customViewMain).bitmapPeople!!.config ,
                true
            )
            activity!!.hideLoading()
            OnGetMaskSuccess()
        }
    }

    /**
     * Sends the icon centre, not its top-left corner. For example, a position of (500, 700) with
     * size 100 sends (550, 750). The half size uses integer division, so a size of 61 adds 30.
     */
    fun update(isSwitchMode : Boolean) {
        val point = PointF(0f , 0f)
        point.x = positionIconCentral.x + widthHeightIconCentral / 2
        point.y = positionIconCentral.y + widthHeightIconCentral / 2
        activity!!.findViewById<CustomViewMain>(R.id.customViewMain).controllerDispersion
            .updateCentralPoint(
                point ,
                isSwitchMode,
                false
            )
    }



    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    /**
     * Speed and scale are written to the statics and then pushed by resending the centre point.
     * Density goes straight to the controller. If no adjust button has alpha 1, nothing is
     * applied.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // The active adjust button (alpha 1) decides which value the seek bar edits
        if (activity!!.findViewById<LinearLayout>(R.id.btnAdjustSpeedDispersion).alpha == 1f) {
            ControllerDispersion.speed = seekBar!!.progress
            update(false)
        }else if (activity!!.findViewById<LinearLayout>(R.id.btnAdjustSizeDispersion).alpha == 1f) {
            ControllerDispersion.scale = seekBar!!.progress
            update(false)
        }else if (activity!!.findViewById<LinearLayout>(R.id.btnAdjustDensityDispersion).alpha == 1f) {
            activity!!.findViewById<CustomViewMain>(R.id.customViewMain).controllerDispersion.setDensity(seekBar!!.progress)
        }
    }


    /**
     * Candidate icon position during a drag. It is committed to positionIconCentral only on
     * ACTION_UP.
     */
    var pX = 0.0f
    var pY = 0.0f

    /**
     * Top-left translation of the icon inside its container, in container pixels.
     */
    var positionIconCentral = PointF(0f, 0f)

    /**
     * The icon side is a tenth of the container diagonal. For example, a 600x800 container has a
     * diagonal of 1000, so the side is 100. The icon starts in the bottom-right corner at (500,
     * 700), and the controller receives the centre (550, 750).
     */
    fun initIconCentral() {
        widthViewContainerOfIcon = activity!!.findViewById<FrameLayout>(R.id.layoutOnOffCentralDispersion).layoutParams.width
        heightViewContainerOfIcon = activity!!.findViewById<FrameLayout>(R.id.layoutOnOffCentralDispersion).layoutParams.height
        // The sizes come from layoutParams, so the container needs explicit pixel dimensions here,
        // not measured ones.
        widthHeightIconCentral = (Math.sqrt(Math.pow(widthViewContainerOfIcon.toDouble(), 2.0) + Math.pow(heightViewContainerOfIcon.toDouble() , 2.0)) / 10).toInt()
        iconCentralPointDispersion!!.layoutParams.width = widthHeightIconCentral
        iconCentralPointDispersion!!.layoutParams.height = widthHeightIconCentral


        var y = (heightViewContainerOfIcon - widthHeightIconCentral).toFloat()
        var x = (widthViewContainerOfIcon - widthHeightIconCentral).toFloat()
        positionIconCentral = PointF(x, y)

        iconCentralPointDispersion!!.translationX = positionIconCentral.x
        iconCentralPointDispersion!!.translationY = positionIconCentral.y

        // The icon is hidden after the next layout pass. It becomes visible only when the tool is
        // opened.
        iconCentralPointDispersion!!.post {
            iconCentralPointDispersion!!.invalidate()
            iconCentralPointDispersion!!.requestLayout()
            iconCentralPointDispersion!!.visibility = View.GONE
        }

        activity!!.findViewById<CustomViewMain>(R.id.customViewMain).controllerDispersion.setCentralPointF(PointF(x + widthHeightIconCentral / 2, y + widthHeightIconCentral / 2))

    }

    /**
     * Drags the icon relative to where the finger went down, and reports the new centre to the
     * controller when the finger lifts.
     */
    fun onTouch(event: MotionEvent) {
        var deltaX = 0.0f
        var deltaY = 0.0f

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                pointTouchStart.x = event.x
                pointTouchStart.y = event.y
                // Seeding pX and pY here means a tap with no move commits the unchanged position
                // on ACTION_UP.
                pX = positionIconCentral.x
                pY = positionIconCentral.y
            }
            MotionEvent.ACTION_MOVE -> {
                val x: Float = event.x
                val y: Float = event.y

                deltaX = x - pointTouchStart.x
                deltaY = y - pointTouchStart.y

                // The offset is added to the committed position, not to the last frame's position,
                // so moves do not pile up.
                pX = positionIconCentral.x + deltaX
                pY = positionIconCentral.y + deltaY


                // The icon may leave the container by at most half its size
                if (pX < - widthHeightIconCentral / 2) {
                    pX = - widthHeightIconCentral / 2f
                }else if (pX + widthHeightIconCentral / 2 > widthViewContainerOfIcon) {
                    pX = widthViewContainerOfIcon - widthHeightIconCentral / 2f
                }
                if (pY < - widthHeightIconCentral / 2) {
                    pY = - widthHeightIconCentral / 2f
                }else if (pY + widthHeightIconCentral / 2 > heightViewContainerOfIcon) {
                    pY = heightViewContainerOfIcon - widthHeightIconCentral / 2f
                }

                iconCentralPointDispersion!!.translationX = pX
                iconCentralPointDispersion!!.translationY = pY

            }
            MotionEvent.ACTION_UP -> {

                // Third argument true, unlike update, which passes false. The centre is again the
                // top-left corner plus half the icon side.
                positionIconCentral = PointF(pX, pY)
                val point = PointF(
                    positionIconCentral.x + widthHeightIconCentral / 2,
                    positionIconCentral.y + widthHeightIconCentral / 2
                )
                activity!!.findViewById<CustomViewMain>(R.id.customViewMain)
                    .controllerDispersion.updateCentralPoint(point , false, true)
            }
        }
    }
}
