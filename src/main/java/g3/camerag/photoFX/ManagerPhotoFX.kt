/*
 * Wires the photo effect picker in the editor screen to the canvas controller. handle builds the
 * adapter over the controller's own effect list once a size callback delivers the list's width and
 * height, so a tapped position goes straight to setPhotoFX. The bottom button opens the picker.
 * The none button clears the effect and the adapter selection and resets the button notification.
 */
package g3.camerag.photoFX

import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import g3.camerag.R
import g3.camerag.activity.MainEditorActivity
import g3.camerag.activity.support.ManagerNotificationOnButtonFunction
import g3.camerag.apdapter.PhotoFXAdapter
import g3.camerag.customView.CustomViewMain
import g3.camerag.myinterface.OnItemClickSticker
import g3.camerag.util.AppUtil
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin.Companion.setOnCustomTouchViewScaleNotOther

class ManagerPhotoFX {
    var tag = "ManagerPhotoFX"
    var activity: MainEditorActivity? = null
    var photoFXAdapter: PhotoFXAdapter? = null

    fun handle(activity: MainEditorActivity) {
        this.activity = activity
        // The container is made visible before the size callback and set back to GONE inside it,
        // so it ends up hidden once the list has been sized.
        activity.findViewById<View>(R.id.layoutContainerPhotoFx).visibility = View.VISIBLE

        AppUtil.getWidthHeightView(
            activity.findViewById<RecyclerView>(R.id.recyclerViewListPhotoFX),
            { w, h ->

                activity.findViewById<View>(R.id.layoutContainerPhotoFx).visibility = View.GONE
                // Items are 4/5 as wide as the list is high, so h = 150 gives 120 x 150. The none
                // and library buttons get the same size so they match the items.
                updateWidthHeight(
                    activity.findViewById<View>(R.id.btnNonePhotoFX),
                    h * 4 / 5,
                    h
                )
                updateWidthHeight(
                    activity.findViewById<View>(R.id.btnLibraryPhotoFX),
                    h * 4 / 5,
                    h
                )

                photoFXAdapter = PhotoFXAdapter(
                    activity,
                    activity.findViewById<CustomViewMain>(R.id.customViewMain).controllerPhotoFX.listPhotoFX,
                    h * 4 / 5,
                    h
                )
                photoFXAdapter!!.setOnItemClick(object : OnItemClickSticker {
                    override fun OnItemClick(position: Int) {
                        // The adapter position is used directly as the controller index. This only
                        // works because the adapter was built over that same list.
                        activity.findViewById<CustomViewMain>(R.id.customViewMain).controllerPhotoFX.setPhotoFX(
                            position
                        )
                        activity.findViewById<View>(R.id.btnNonePhotoFX).findViewById<FrameLayout>(R.id.viewSelect).visibility =
                            View.GONE
                        ManagerNotificationOnButtonFunction.push(activity.findViewById<LinearLayout>(R.id.btnPhotoFX).id)

                    }
                })
                activity.findViewById<RecyclerView>(R.id.recyclerViewListPhotoFX)
                    .setAdapter(photoFXAdapter)
                activity.findViewById<RecyclerView>(R.id.recyclerViewListPhotoFX)
                    .setLayoutManager(LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL
                        ,false))

                photoFXAdapter!!.setOnShowLayoutAdjust { }

            })


        activity.findViewById<LinearLayout>(R.id.btnPhotoFX).setOnCustomTouchViewScaleNotOther(object :
            OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                activity.buttonFunctionBottomClick(activity.findViewById<View>(R.id.layoutContainerPhotoFx).id)
                activity.setActiveButtonFunctionBottomMain(activity.findViewById<LinearLayout>(R.id.btnPhotoFX).id)
            }
        })

        activity.findViewById<View>(R.id.btnNonePhotoFX).setOnCustomTouchViewScaleNotOther(object :
            OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                activity.findViewById<CustomViewMain>(R.id.customViewMain).controllerPhotoFX.none()
                // photoFXAdapter is only set inside the size callback, so this handler needs that
                // callback to have run first. Passing -1 clears the adapter's selected item.
                photoFXAdapter!!.setIndexSelected1(-1, false)
                activity.findViewById<View>(R.id.btnNonePhotoFX).findViewById<FrameLayout>(
                    R.id.viewSelect
                ).visibility = View.VISIBLE

                ManagerNotificationOnButtonFunction.reset(activity.findViewById<LinearLayout>(R.id.btnPhotoFX).id)
            }
        })
    }

    /**
     * Resizes the view's rootView child through its existing layout params. requestLayout makes
     * the new width and height take effect, and invalidate redraws it.
     */
    fun updateWidthHeight(view: View, widthItem: Int, heightView: Int) {
        val rootView = view.findViewById<FrameLayout>(R.id.rootView)
        rootView.layoutParams.width = widthItem
        rootView.layoutParams.height = heightView
        rootView.invalidate()
        rootView.requestLayout()
    }
}
