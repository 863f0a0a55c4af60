/*
 * Binds ItemSticker entries into fixed-size item_sticker cells, showing each entry's titleShow and
 * an animated cover that Glide loads from urlCover. Selection state lives in BaseAdapter: a tap
 * reports the position to onItemClick and then passes it to setIndexSelected1. Each bind reads
 * indexSelected1 and indexUnSelect to decide whether the viewSelect overlay shows. The list is
 * held by reference, so getItemCount follows its current size.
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
import g3.camerag.sticker.ItemSticker

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class StickerAdapter(
    private val activity: Activity,
    private val list: ArrayList<ItemSticker>,
    private val widthItem: Int,
    private val heightView: Int
) :
    BaseAdapter() {

    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val txtTitle: TextView
        val rootView: FrameLayout
        val viewSelect: FrameLayout
        val layoutIconDownload: LinearLayout
        val layoutIconVip: LinearLayout
        val viewIsDownloading: FrameLayout
        val imageView: ShapeableImageView
        val iconDownload: ImageView


        init {

            txtTitle = itemView.findViewById(R.id.txtTitle)
            rootView = itemView.findViewById(R.id.rootView)
            viewSelect = itemView.findViewById(R.id.viewSelect)
            layoutIconDownload = itemView.findViewById(R.id.layoutIconDownload)
            layoutIconVip = itemView.findViewById(R.id.layoutIconVip)
            viewIsDownloading = itemView.findViewById(R.id.viewIsDownloading)
            imageView = itemView.findViewById(R.id.imageView)
            iconDownload = itemView.findViewById(R.id.iconDownload)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_sticker, viewGroup, false)
        return ViewHolder(itemView)
    }


    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val holder = baseViewHolder as ViewHolder
        // Overwrites the inflated size on every bind, so every cell takes the constructor's
        // widthItem by heightView whatever the layout file declares.
        holder.rootView.layoutParams.width = widthItem
        holder.rootView.layoutParams.height = heightView

        // The callback captures the position from this bind and is told about the tap before
        // setIndexSelected1 receives the same position.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(holder.rootView, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                if (onItemClick != null) {
                    onItemClick!!.OnItemClick(position)
                }
                setIndexSelected1(position)
            }
        })

        holder.txtTitle.text = list[position].titleShow

        // Glide.with(activity) ties the request to the activity's lifecycle; no_image shows until
        // the GIF is decoded.
        Glide.with(activity)
            .asGif()
            .load(list[position].urlCover)
            .fitCenter()
            .placeholder(R.drawable.no_image).into(holder.imageView)

        // Both badges are hidden on every bind whatever the item holds, so no entry shows them.
        holder.layoutIconDownload.visibility = View.GONE
        holder.layoutIconVip.visibility = View.GONE


        if (indexSelected1 == position) {
            holder.viewSelect.visibility = View.VISIBLE
        } else {
            holder.viewSelect.visibility = View.GONE
        }


        // Checked after the selection test so it wins once: if indexSelected1 and indexUnSelect
        // both equal 2, the first rebind of 2 hides the overlay and resets indexUnSelect to -1,
        // and a later rebind shows it again.
        if (indexUnSelect == position) {
            holder.viewSelect.visibility = View.GONE
            indexUnSelect = -1
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

}
