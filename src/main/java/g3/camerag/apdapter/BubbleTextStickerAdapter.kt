/*
 * Shows a strip of bubble cover images numbered from one up to the model's totalFile, loading each
 * cover from a link built by APIFactory. Tapping a cell notifies the listener and then moves the
 * shared selection in BaseAdapter. Its indexSelected and indexUnSelect decide whether the select
 * overlay shows on rebind.
 */
package g3.camerag.apdapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide

import g3.camerag.R
import g3.camerag.database.APIFactory
import g3.camerag.database.BubbleModel

import mylibsutil.util.ExtraUtils

class BubbleTextStickerAdapter(private val activity: Activity, private val bubbleModel: BubbleModel, private val widthItem: Int, private val heightView: Int) :
    BaseAdapter() {

    class ViewHolder(view: View) : BaseViewHolder(view) {
        val txtTitle: TextView = view.findViewById(R.id.txtTitle)
        val rootView: FrameLayout = view.findViewById(R.id.rootView)
        val viewSelect: FrameLayout = view.findViewById(R.id.viewSelect)
        val rootViewItemBubble: LinearLayout = view.findViewById(R.id.rootViewItemBubble)
        val imageView: ImageView = view.findViewById(R.id.imageView)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.item_bubble_text_sticker, viewGroup, false))
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val viewHolder = baseViewHolder as ViewHolder
        // Each cell gets 6 dp on its right; the first also gets 6 dp on its left so the strip
        // starts with the same gap.
        if (position == 0) {
            viewHolder.rootViewItemBubble.setPadding(ExtraUtils.convertDpToPixel(6f, activity).toInt(), 0, ExtraUtils.convertDpToPixel(6f, activity).toInt(), 0)
        } else {
            viewHolder.rootViewItemBubble.setPadding(0, 0, ExtraUtils.convertDpToPixel(6f, activity).toInt(), 0)
        }
        viewHolder.rootView.layoutParams.width = widthItem
        viewHolder.rootView.layoutParams.height = heightView
        // Covers are numbered from one, so position 0 requests cover 1.
        val apiDownload = APIFactory.getLinkDownloadCoverBubble(bubbleModel, position + 1)

        // Clearing the recycled image first keeps the previous bubble from showing while Glide
        // loads.
        viewHolder.imageView.setImageBitmap(null)
        Glide.with(activity).load(apiDownload).centerInside().placeholder(R.drawable.no_image).into(viewHolder.imageView)

        viewHolder.txtTitle.text = "Bb" + (position + 1)
        viewHolder.rootView.setOnClickListener {
            onItemClick?.OnItemClick(position)
            setIndexSelected1(position)
        }

        if (getIndexSelected1() == position) {
            viewHolder.viewSelect.visibility = View.VISIBLE

        } else {
            viewHolder.viewSelect.visibility = View.GONE
        }

        // indexUnSelect is consumed by the first rebind of the deselected row and reset to -1, so
        // later binds rely only on indexSelected.
        if (indexUnSelect == position) {
            viewHolder.viewSelect.visibility = View.GONE
            indexUnSelect = -1
        }



    }

    override fun getItemCount(): Int {
        return bubbleModel.totalFile
    }
}
