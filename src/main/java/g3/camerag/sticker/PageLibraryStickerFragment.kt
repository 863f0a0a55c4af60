/*
 * Shows one page of library stickers as a two-column grid, and when a sticker is tapped it
 * downloads that sticker as a GIF behind a loading popup. On success it hands the sticker's link,
 * short title and draw mode back to the host activity as a result and closes it. The constructor
 * packs its inputs into the fragment arguments, and the lazy properties read them back when the
 * view is built. It shares the static pageOld and positionOld with LibraryStickerActivity, so
 * reopening the same page scrolls back to the last picked sticker.
 */
package g3.camerag.sticker

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import g3.camerag.R
import g3.camerag.activity.LibraryStickerActivity
import g3.camerag.database.APIFactory
import g3.camerag.database.ItemStickerModel
import g3.camerag.database.StickerModel
import g3.camerag.myinterface.OnItemClickSticker
import g3.camerag.popup.PopupLoading
import g3.camerag.util.AppUtil
import g3.camerag.util.PageLibraryArguments
import mylibsutil.util.ExtraUtils
import mylibsutil.util.T

class PageLibraryStickerFragment() : Fragment(R.layout.fragment_library_sticker) {

    /**
     * Keeping the inputs in arguments, not in fields, lets a fragment that the system recreates
     * through the no-argument constructor still find them.
     */
    constructor(stickerModel: StickerModel, itemStickerModel: ItemStickerModel, positionPage: Int) : this() {
        arguments = PageLibraryArguments.of(stickerModel, itemStickerModel, positionPage)
    }

    /**
     * These are read lazily, at the earliest in onViewCreated, when arguments has already been
     * set.
     */
    private val stickerModel by lazy { PageLibraryArguments.model<StickerModel>(this) }
    private val itemStickerModel by lazy { PageLibraryArguments.item<ItemStickerModel>(this) }
    private val positionPage by lazy { PageLibraryArguments.positionPage(this) }

    var pageStickerAdapter : PageStickerAdapter? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each cell is half the screen width minus 14dp in pixels, and the same value serves as
        // its height, so cells are square. For example, a 1080px screen at density 3 gives 540 -
        // 42 = 498px.
        val widthItem = (AppUtil.getWidthScreen(requireActivity())/2) - ExtraUtils.convertDpToPixel(14F,requireActivity())
        pageStickerAdapter = PageStickerAdapter(requireActivity(), itemStickerModel,stickerModel,widthItem,widthItem)
        pageStickerAdapter?.onItemClick = object : OnItemClickSticker{
            override fun OnItemClick(position: Int) {

                val loading = PopupLoading(requireActivity()){}
                loading.show()
                // Sticker numbers are 1-based, so adapter position 0 downloads sticker 1.
                val linkDownloadLibrarySticker = APIFactory.getLinkDownloadLibrarySticker(stickerModel,itemStickerModel,position+1)
                val index = position +1;
                // Long folder names are shortened to their first two letters plus the sticker number
                var titleShow = itemStickerModel.folder!!
                // For example, folder "abcd" at position 4 gives "ab5", while a folder of two
                // letters or fewer is kept whole with no number. A null folder throws here.
                if(itemStickerModel.folder!!.length > 2){
                    val prefix = itemStickerModel.folder!!.substring(0,2)
                    titleShow = prefix+index
                }
                // "SRC" is the draw mode used when the item has no mode of its own.
                var modeDraw = "SRC"
                if(itemStickerModel.mode != null){
                    modeDraw = itemStickerModel.mode!!
                }
                // The GIF is never shown here, and its arrival only signals that the download
                // worked. DiskCacheStrategy.ALL keeps the file in Glide's disk cache, and the
                // memory cache is skipped.
                Glide.with(requireActivity())
                    .asGif()
                    .load(linkDownloadLibrarySticker)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .into(object : CustomTarget<GifDrawable>() {
                        override fun onResourceReady(
                            resource: GifDrawable,
                            transition: Transition<in GifDrawable>?,
                        ) {
                            loading.dismiss()
                            // Recording the position lets this page scroll back to it the next
                            // time it opens.
                            LibraryStickerActivity.positionOld = position
                            finishAndResult(linkDownloadLibrarySticker, titleShow, modeDraw)
                        }

                        // On failure the popup closes and a toast appears, but the activity stays
                        // open so another sticker can be tried.
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                            loading.dismiss()
                            T.show(R.string.download_fail)
                        }

                        // Nothing is kept from the resource, so there is nothing to release when
                        // Glide clears it.
                        override fun onLoadCleared(placeholder: Drawable?) {}
                    })
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerViewPageSticker).adapter = pageStickerAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerViewPageSticker).layoutManager = GridLayoutManager(requireActivity(), 2)

        // Only the page whose index matches pageOld restores its scroll. Resetting positionOld to
        // -1 makes the restore happen once.
        if (LibraryStickerActivity.pageOld == positionPage){
            if (LibraryStickerActivity.positionOld != -1){
                requireView().findViewById<RecyclerView>(R.id.recyclerViewPageSticker)?.scrollToPosition(LibraryStickerActivity.positionOld)
                LibraryStickerActivity.positionOld = -1
            }
        }
    }


    /**
     * Returns RESULT_OK with the link, title and mode under the activity's KEY_ constants, then
     * finishes the activity, so whoever started it reads these extras.
     */
    private fun finishAndResult(link: String, title: String, modeDraw: String) {
        val intent = Intent()
        intent.putExtra(LibraryStickerActivity.KEY_LINK,link)
        intent.putExtra(LibraryStickerActivity.KEY_TITLE,title)
        intent.putExtra(LibraryStickerActivity.KEY_MODE,modeDraw)
        requireActivity().setResult(Activity.RESULT_OK,intent)
        requireActivity().finish()
    }

}
