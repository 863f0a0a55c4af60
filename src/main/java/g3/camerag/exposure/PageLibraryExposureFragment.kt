/*
 * Shows one page of an exposure library as a two-column grid. When a cell is picked, it downloads
 * the full image, then returns its link to the calling activity as the result. The secondary
 * constructor stores the models and page index in arguments, and lazy properties read them back,
 * so they are still there after the fragment is recreated through its no-argument constructor.
 * onViewCreated builds the PageExposureAdapter, sets its click listener and attaches it. When this
 * page matches pageOld, it restores the scroll position kept in LibraryExposureActivity's shared
 * positionOld.
 */
package g3.camerag.exposure

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import g3.camerag.R
import g3.camerag.activity.LibraryExposureActivity
import g3.camerag.database.APIFactory
import g3.camerag.database.ExposureModel
import g3.camerag.database.ItemExposureModel
import g3.camerag.myinterface.OnItemClickSticker
import g3.camerag.popup.PopupLoading
import g3.camerag.util.AppUtil
import g3.camerag.util.PageLibraryArguments

import mylibsutil.util.ExtraUtils
import mylibsutil.util.T

class PageLibraryExposureFragment() : Fragment(R.layout.fragment_library_exposure) {

    constructor(exposureModel: ExposureModel, itemExposureModel: ItemExposureModel, positionPage: Int) : this() {
        arguments = PageLibraryArguments.of(exposureModel, itemExposureModel, positionPage)
    }

    /**
     * Read on first use, which is after arguments were set.
     */
    private val exposureModel by lazy { PageLibraryArguments.model<ExposureModel>(this) }
    private val itemExposureModel by lazy { PageLibraryArguments.item<ItemExposureModel>(this) }
    private val positionPage by lazy { PageLibraryArguments.positionPage(this) }

    var pageExposureAdapter: PageExposureAdapter? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Half the screen width less 14dp per cell. On a 1080 px screen at density 3 this is 540 -
        // 42 = 498 px.
        val widthItem = AppUtil.getWidthScreen(requireActivity()) / 2 - ExtraUtils.convertDpToPixel(14f, requireActivity())

        // Width and height are both widthItem, so every cell is square.
        pageExposureAdapter = PageExposureAdapter(requireActivity(), itemExposureModel, exposureModel, widthItem.toFloat(), widthItem.toFloat())

        // The listener is set before the adapter is attached, so the first touch already reaches
        // it.
        pageExposureAdapter!!.onItemClick = object: OnItemClickSticker {
            override fun OnItemClick(position: Int) {
                // The popup blocks the page until the download ends, either way.
                val popupLoading = PopupLoading(requireActivity()) {  }
                popupLoading.show()
                // Uses the same one-based image number as the cover the user touched.
                val link = APIFactory.getLinkDownloadLibraryExposure(exposureModel, itemExposureModel, position + 1)

                // The bitmap is only fetched so the file is downloaded and kept in Glide's disk
                // cache. skipMemoryCache keeps the full-size bitmap out of the memory cache, and
                // only the link is passed on.
                Glide.with(requireActivity())
                    .asBitmap()
                    .load(link)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            popupLoading.dismiss()
                            // Kept in the shared positionOld so a later showing of this page can
                            // scroll back to the picked cell.
                            LibraryExposureActivity.positionOld = position
                            finishAndResult(link)
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {}

                        // On failure the activity stays open and only a toast is shown.
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                            popupLoading.dismiss()
                            T.show(R.string.download_fail)
                        }
                    })
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerViewPageExposure)
            .adapter = pageExposureAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerViewPageExposure)
            .layoutManager = GridLayoutManager(requireActivity(), 2)

        // The saved position is restored only on the page it came from. It is then reset to -1 so
        // other pages and later views start at the top.
        if(LibraryExposureActivity.pageOld == positionPage) {
            if (LibraryExposureActivity.positionOld != -1) {
                requireView().findViewById<RecyclerView>(R.id.recyclerViewPageExposure)
                    ?.scrollToPosition(LibraryExposureActivity.positionOld)
                LibraryExposureActivity.positionOld = -1
            }
        }
    }

    /**
     * Hands the link back as the intent's data URI with RESULT_OK, then closes the host activity.
     */
    fun finishAndResult(link: String) {
        val intent = Intent()
        intent.data = Uri.parse(link)
        requireActivity().setResult(Activity.RESULT_OK, intent)
        requireActivity().finish()
    }
}
