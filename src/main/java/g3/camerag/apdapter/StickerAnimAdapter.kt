/*
 * Shows one fixed-size item_sticker_anim cell per AnimStickerObjectFX, labelled "PR" plus the
 * 1-based position. The viewSelect overlay is driven by BaseAdapter's indexSelected1 and
 * indexUnSelect. A click reports the position to onItemClick and then hands it to
 * setIndexSelected1.
 */
package g3.camerag.apdapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import g3.camerag.R
import g3.camerag.sticker.AnimStickerObjectFX

/**
 * Cells are labelled by position only; listAnimSticker supplies just the item count.
 */
class StickerAnimAdapter(
    private val listAnimSticker: ArrayList<AnimStickerObjectFX>,
    private val widthItem: Int,
    private val heightView: Int
) :
    BaseAdapter() {

    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val txtTitle: TextView
        val rootView: FrameLayout
        val viewSelect: FrameLayout


        init {
            txtTitle = itemView.findViewById(R.id.txtTitle)
            rootView = itemView.findViewById(R.id.rootView)
            viewSelect = itemView.findViewById(R.id.viewSelect)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_sticker_anim, viewGroup, false)
        return ViewHolder(itemView)
    }


    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        val holder = viewHolder as ViewHolder
        // Every bind forces the root to widthItem by heightView, overriding the layout file's
        // size.
        holder.rootView.layoutParams.width = widthItem
        holder.rootView.layoutParams.height = heightView

        holder.rootView.setOnClickListener {
            if (onItemClick != null) {
                onItemClick!!.OnItemClick(position)
            }
            setIndexSelected1(position)
        }

        // Position 0 shows "PR1" and position 4 shows "PR5".
        holder.txtTitle.text = "PR" + (position + 1)

        if (indexSelected1 == position) {
            holder.viewSelect.visibility = View.VISIBLE
        } else {
            holder.viewSelect.visibility = View.GONE
        }


        // Runs after the selection test so it overrides it. The matching cell hides its overlay
        // once, and indexUnSelect returns to -1 so later binds fall back to indexSelected1.
        if (indexUnSelect == position) {
            holder.viewSelect.visibility = View.GONE
            indexUnSelect = -1
        }
    }

    override fun getItemCount(): Int {
        return listAnimSticker.size
    }

}
