/*
 * Shows one page of an overlay library as a single-column list and returns the chosen overlay to
 * the calling activity. The page data travels in the fragment's arguments, PageOverlayAdapter
 * renders the items, and a click downloads the image through Glide. A successful download saves
 * the favorites with Hawk, sets the download link as the result and finishes the activity, while a
 * failed one only shows a message. Static fields in LibraryOverlayActivity let a recreated page
 * scroll back to the last choice.
 */
package g3.camerag.particles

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
import com.orhanobut.hawk.Hawk

import g3.camerag.R
import g3.camerag.activity.LibraryOverlayActivity
import g3.camerag.database.APIFactory
import g3.camerag.database.ItemOverlayModel
import g3.camerag.database.OverlayModel
import g3.camerag.myinterface.OnItemClickSticker
import g3.camerag.popup.PopupLoading
import g3.camerag.util.AppUtil
import g3.camerag.util.PageLibraryArguments

import mylibsutil.util.T

class PageLibraryOverlayFragment() : Fragment(R.layout.fragment_library_overlay) {

    /**
     * The values go into arguments so they survive when the system recreates the fragment through
     * the no-argument constructor.
     */
    constructor(overlayModel: OverlayModel, itemOverlayModel: ItemOverlayModel, positionPage: Int) : this() {
        arguments = PageLibraryArguments.of(overlayModel, itemOverlayModel, positionPage)
    }

    private val overlayModel by lazy { PageLibraryArguments.model<OverlayModel>(this) }
    private val itemOverlayModel by lazy { PageLibraryArguments.item<ItemOverlayModel>(this) }
    private val positionPage by lazy { PageLibraryArguments.positionPage(this) }

    var pageOverlayAdapter: PageOverlayAdapter? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each item's side is 15 percent of the screen width, used for both width and height; a
        // 1080-pixel-wide screen gives 162.
        val sizeItem = (AppUtil.getWidthScreen(requireActivity()) / 100.0f) * 15.0f

        pageOverlayAdapter = PageOverlayAdapter(
            activity = requireActivity(),
            itemOverlayModel = itemOverlayModel,
            overlayModel = overlayModel,
            widthItem = sizeItem,
            heightView = sizeItem
        )
        pageOverlayAdapter!!.onItemClick = (object : OnItemClickSticker {
            override fun OnItemClick(position: Int) {
                val loading = PopupLoading(requireActivity()) {}
                loading.show()

                // Adapter positions start at zero, but the link is built from position + 1, so the
                // first item requests number 1.
                val link = APIFactory.getLinkDownloadLibraryOverlay(
                    overlayModel = overlayModel,
                    itemOverlayModel = itemOverlayModel,
                    position = position + 1
                )

                // Download overlay
                Glide.with(requireActivity())
                    .asBitmap()
                    .load(link)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .into(object : CustomTarget<Bitmap>() {
                        // positionOld is set before finishing so this page can scroll back to the
                        // chosen item when it is reopened.
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            // Hide loading
                            loading.dismiss()
                            // Update
                            LibraryOverlayActivity.positionOld = position
                            // Finish
                            finishAndResult(
                                link = link
                            )
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {}

                        // The activity stays open on failure, so the user can pick another item.
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                            // Hide loading
                            loading.dismiss()
                            // Error
                            T.show(R.string.download_fail)
                        }
                    })
            }
        })

        requireView().findViewById<RecyclerView>(R.id.recyclerViewPageOverlay).adapter =
            pageOverlayAdapter
        // Span count 1 lays the items out in one column.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewPageOverlay).layoutManager =
            GridLayoutManager(
                requireActivity(),
                1
            )

        // Scroll back to the last chosen item of this page
        if (LibraryOverlayActivity.pageOld == positionPage && LibraryOverlayActivity.positionOld != -1) {
            requireView().findViewById<RecyclerView>(R.id.recyclerViewPageOverlay)
                ?.scrollToPosition(LibraryOverlayActivity.positionOld)
            // Resetting to -1 makes the restore happen only once for each saved choice.
            LibraryOverlayActivity.positionOld = -1
        }
    }

    /**
     * Ends the library screen by persisting the favorites list and passing the link back as the
     * result Intent's data URI.
     */
    private fun finishAndResult(
        link: String
    ) {
        // Write data
        if (Hawk.isBuilt()) {
            // When Hawk is not built, the favorites are not written.
            Hawk.put(LibraryOverlayActivity.KEY_CACHE_FAVORITE, LibraryOverlayActivity.listFavorite)
        }
        // Result
        val intentResult = Intent().apply {
            data = Uri.parse(link)
        }
        // The result is set before finish, so the caller receives RESULT_OK with the link.
        requireActivity().setResult(Activity.RESULT_OK, intentResult)
        // Finish
        requireActivity().finish()
    }

}
