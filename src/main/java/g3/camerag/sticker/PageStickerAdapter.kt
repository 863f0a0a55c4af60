/*
 * Adapter for the sticker grid, with one cell per sticker from 1 to totalImage. Binding only sizes
 * a cell and routes its touch to onItemClick. The GIF load starts when a cell attaches to the
 * window and is cleared when it detaches, so only cells on screen keep their GIFs.
 */
package g3.camerag.sticker

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import g3.camerag.R
import g3.camerag.apdapter.BaseViewHolder
import g3.camerag.database.APIFactory
import g3.camerag.database.ItemStickerModel
import g3.camerag.database.StickerModel
import g3.camerag.myinterface.OnItemClickSticker
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class PageStickerAdapter(
    private val activity: FragmentActivity,
    private val itemStickerModel: ItemStickerModel,
    private val stickerModel: StickerModel,
    private val widthItem: Float,
    private val heightView: Float
) : RecyclerView.Adapter<BaseViewHolder>() {
    val tag = "PageStickerAdapter"

    /**
     * Set by the owner after construction. While it is null, taps do nothing.
     */
    var onItemClick: OnItemClickSticker? = null

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(R.layout.item_page_sticker, viewGroup, false)
        )
    }

    /**
     * The count comes from the model's totalImage, not from a list, so each position stands for a
     * sticker number.
     */
    override fun getItemCount(): Int {
        return itemStickerModel.totalImage
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val viewHolder = baseViewHolder as ViewHolder
        // Every cell gets the fixed size passed in, so the grid keeps the square cells worked out
        // by the fragment.
        viewHolder.rootViewItem.layoutParams.width = widthItem.toInt()
        viewHolder.rootViewItem.layoutParams.height = heightView.toInt()
        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(viewHolder.rootViewItem, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                // The position is the one captured when this cell was bound, and the fragment adds
                // one to it to get the sticker number.
                onItemClick?.OnItemClick(position)

            }
        })
    }

    /**
     * Clearing cancels any pending load for this ImageView and lets Glide free the GIF while the
     * cell is off screen.
     */
    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        val viewHolder = holder as ViewHolder
        Glide.with(activity).clear(viewHolder.imageView)
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        val viewHolder = holder as ViewHolder
        // The index is 1-based to match the numbering used by the download link.
        val index = viewHolder.adapterPosition +1
        val linkDownloadLibrarySticker =
            APIFactory.getLinkDownloadLibrarySticker(stickerModel,itemStickerModel,index)
        // The no_image placeholder shows until the GIF arrives, and centerInside fits the GIF
        // within the cell without cropping.
        Glide.with(activity)
                .asGif()
                .load(linkDownloadLibrarySticker)
                .centerInside()
        .placeholder(R.drawable.no_image)
            .into(viewHolder.imageView)
    }

    /**
     * Looks up the item's views once per inflated layout so that binding does not search for them
     * again.
     */
    class ViewHolder(view: View) : BaseViewHolder(view) {
        val rootViewItem: LinearLayout = view.findViewById(R.id.rootViewItem)
        val cardView: CardView = view.findViewById(R.id.cardView)
        val imageView: ImageView = view.findViewById(R.id.imageView)

    }
}
