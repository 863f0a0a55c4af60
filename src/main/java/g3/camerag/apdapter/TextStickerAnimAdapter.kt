/*
 * Shows one cell per AnimTextStickerObjectFX, previewing it with a bundled GIF asset picked by
 * position and titling it "Tr" plus the 1-based position. Each holder remembers its root layout's
 * inflated padding, so the extra side padding given to the last cell can be undone when the holder
 * is reused elsewhere. Clicks go to onItemClick and then setIndexSelected1. The viewSelect overlay
 * follows indexSelected1 unless indexUnSelect names the same position.
 */
package g3.camerag.apdapter

import android.app.Activity
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide

import g3.camerag.R
import g3.camerag.sticker.AnimTextStickerObjectFX

import mylibsutil.util.ExtraUtils

/**
 * Previews come from bundled GIF assets chosen by position; listAnimTextSticker only sets the
 * item count.
 */
class TextStickerAnimAdapter(
    private val activity: Activity,
    private val listAnimTextSticker: ArrayList<AnimTextStickerObjectFX>,
    private val widthItem: Int,
    private val heightView: Int
) :
    BaseAdapter() {

    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val txtTitle: TextView
        val rootView: FrameLayout
        val viewSelect: FrameLayout
        val rootItemTextStickerAnim: LinearLayout
        val imageView: ImageView


        init {
            txtTitle = itemView.findViewById(R.id.txtTitle)
            rootView = itemView.findViewById(R.id.rootView)
            viewSelect = itemView.findViewById(R.id.viewSelect)
            rootItemTextStickerAnim = itemView.findViewById(R.id.rootItemTextStickerAnim)
            imageView = itemView.findViewById(R.id.imageView)
        }
        /**
         * Kotlin runs initializers and init blocks in declaration order, so
         * rootItemTextStickerAnim is already assigned here. These values capture the padding
         * before any bind changes it.
         */
        val defaultPaddingLeft: Int = rootItemTextStickerAnim.paddingLeft
        val defaultPaddingTop: Int = rootItemTextStickerAnim.paddingTop
        val defaultPaddingRight: Int = rootItemTextStickerAnim.paddingRight
        val defaultPaddingBottom: Int = rootItemTextStickerAnim.paddingBottom
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_text_sticker_anim, viewGroup, false)
        return ViewHolder(itemView)
    }


    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        val holder = viewHolder as ViewHolder

        // Adds 6 dp of horizontal padding when position equals the last index of
        // listAnimTextSticker; every other bind restores the layout padding.
        if (position == listAnimTextSticker.size - 1) {
            // Top and bottom also become 0, dropping any vertical padding from the layout. With 10
            // items only position 9 takes this branch, and an empty list never binds.
            holder.rootItemTextStickerAnim.setPadding(
                ExtraUtils.convertDpToPixel(6f, activity).toInt(),
                0,
                ExtraUtils.convertDpToPixel(6f, activity).toInt(),
                0
            )
        } else {
            // Holders are recycled, so without this a holder last bound as the final item would
            // carry the 6 dp padding to another position.
            holder.rootItemTextStickerAnim.setPadding(holder.defaultPaddingLeft, holder.defaultPaddingTop, holder.defaultPaddingRight, holder.defaultPaddingBottom)
        }

        holder.rootView.layoutParams.width = widthItem
        holder.rootView.layoutParams.height = heightView

        // Asset names are 1-based: position 0 loads AnimTextSticker/1.gif, so the folder needs a
        // file for each position up to the list size.
        val pathItem: String = "file:///android_asset/AnimTextSticker/" + (position + 1) + ".gif"
        Glide.with(activity)
            .asGif()
            .load(Uri.parse(pathItem))
            .fitCenter()
            .into(holder.imageView)


        holder.rootView.setOnClickListener {
            if (onItemClick != null) {
                onItemClick!!.OnItemClick(position)
            }
            setIndexSelected1(position)
        }

        holder.txtTitle.text = "Tr" + (position + 1)

        if (indexSelected1 == position) {
            holder.viewSelect.visibility = View.VISIBLE
        } else {
            holder.viewSelect.visibility = View.GONE
        }


        // Runs after the selection check so it overrides it once, then resets indexUnSelect to -1.
        if (indexUnSelect == position) {
            holder.viewSelect.visibility = View.GONE
            indexUnSelect = -1
        }
    }

    override fun getItemCount(): Int {
        return listAnimTextSticker.size
    }

}
