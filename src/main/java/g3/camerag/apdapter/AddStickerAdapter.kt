/*
 * Binds a sticker model's entries into fixed-size RecyclerView cells, each showing a GIF cover
 * from a link built by APIFactory, a short title, and icons for download and VIP state. Taps are
 * forwarded by position to the onItemClick listener inherited from BaseAdapter. Unlike the sibling
 * adapters, this one never tracks or draws a selection, and its select overlay is always hidden.
 */
package g3.camerag.apdapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView

import g3.camerag.R
import g3.camerag.database.APIFactory
import g3.camerag.database.StickerModel

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class AddStickerAdapter(private val activity: Activity,private val stickerModel: StickerModel,private val widthItem: Int,private val heightView: Int) : BaseAdapter() {

    class ViewHolder(view: View) : BaseViewHolder(view) {
        val txtTitle: TextView = view.findViewById(R.id.txtTitle)
        val rootView: FrameLayout = view.findViewById(R.id.rootView)
        val viewSelect: FrameLayout = view.findViewById(R.id.viewSelect)
        val layoutIconDownload: LinearLayout = view.findViewById(R.id.layoutIconDownload)
        val layoutIconVip: LinearLayout = view.findViewById(R.id.layoutIconVip)
        val viewIsDownloading: FrameLayout = view.findViewById(R.id.viewIsDownloading)
        val imageView: ShapeableImageView = view.findViewById(R.id.imageView)
        val iconDownload: ImageView = view.findViewById(R.id.iconDownload)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.item_add_sticker, viewGroup, false))
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val viewHolder = baseViewHolder as ViewHolder
        // Every cell is forced to the width and height passed to the constructor, overriding
        // whatever the inflated layout declared.
        viewHolder.rootView.layoutParams.width = widthItem
        viewHolder.rootView.layoutParams.height = heightView
        // The position captured at bind time is the one reported when the touch callback fires.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(viewHolder.rootView, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                onItemClick?.OnItemClick(position)
            }
        })

        var index = stickerModel.list!![position].index
        var folder = stickerModel.list!![position].folder.toString()
        // The title is the folder's first two characters followed by the entry's index; for
        // example, folder "abcd" and index 5 give "ab5". Folders of two characters or fewer get an
        // empty title.
        if (folder.length > 2) {
            folder = folder.substring(0,2)
            viewHolder.txtTitle.text = folder+index
        } else {
            viewHolder.txtTitle.text = ""
        }

        // The entry's index is passed alongside the entry itself to build the cover link, which
        // Glide decodes as an animated GIF, showing no_image until it arrives.
        var apiDownload = APIFactory.getLinkDownloadStickerCover(stickerModel, stickerModel.list!![position], index)
        Glide.with(activity)
            .asGif()
            .load(apiDownload)
            .fitCenter()
            .placeholder(R.drawable.no_image)
            .into(viewHolder.imageView)


        // There are three download states: downloaded hides both indicators, started shows only
        // the in-progress view, and otherwise only the download icon shows. Each branch sets both
        // views because a recycled holder keeps the previous item's visibility.
        if (stickerModel.list!![position].isDownloaded) {
            viewHolder.layoutIconDownload.visibility = View.GONE
            viewHolder.viewIsDownloading.visibility = View.GONE
        } else {
            if (stickerModel.list!![position].isStartDownload) {
                viewHolder.layoutIconDownload.visibility = View.GONE
                viewHolder.viewIsDownloading.visibility = View.VISIBLE
            } else {
                viewHolder.layoutIconDownload.visibility = View.VISIBLE
                viewHolder.viewIsDownloading.visibility = View.GONE
            }
        }

        if (!stickerModel.list!![position].isVip) {
            viewHolder.layoutIconVip.visibility = View.GONE
        } else {
            viewHolder.layoutIconVip.visibility = View.VISIBLE
        }




        // Always hidden here, since this adapter never consults indexSelected.
        viewHolder.viewSelect.visibility = View.GONE



    }

    /**
     * Requires list to be non-null; the !! throws otherwise.
     */
    override fun getItemCount(): Int {
        return stickerModel.list!!.size
    }
}
