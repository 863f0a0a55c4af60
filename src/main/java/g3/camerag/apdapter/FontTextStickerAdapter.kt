/*
 * Shows one fixed-size sample text per Typeface, drawing the sample in that face, and marks the
 * selected one with a frame. The constructor copies listParam into listData and passes 0 to
 * setIndexSelected. listData drives both the count and the binding, and getListData hands it out.
 * Clicks report the position to onItemClick and then to setIndexSelected1, while binding reads
 * indexSelected1 and indexUnSelect from BaseAdapter. The ViewHolder saves the inflated padding so
 * recycled cells can drop the extra spacing of the last cell.
 */
package g3.camerag.apdapter

import android.app.Activity
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import g3.camerag.R

import mylibsutil.util.ExtraUtils

class FontTextStickerAdapter(private val activity: Activity, private  val listParam:ArrayList<Typeface>, private val widthItem: Int, private val heightView: Int) : BaseAdapter() {
    var listData: ArrayList<Typeface> = ArrayList()
    /**
     * The JvmName avoids a clash with the getter Kotlin generates for listData, which has the same
     * JVM signature.
     */
    @JvmName("listDataValue") fun getListData() = listData
    init {
        super.setIndexSelected(0)
        // Copies into a separate list, so adding to or removing from listParam later does not
        // change what is shown, and the reverse.
        listData.clear()
        listData.addAll(listParam)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.item_font_text_sticker, viewGroup, false))
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val viewHolder = baseViewHolder as ViewHolder
        // Only the last typeface gets 6dp side padding and zero top and bottom. The others get
        // their saved padding back.
        if (position == listData.size - 1) {
            viewHolder.rootItemFontTextSticker.setPadding(ExtraUtils.convertDpToPixel(6f, activity).toInt(), 0, ExtraUtils.convertDpToPixel(6f, activity).toInt(), 0)
        } else {
            viewHolder.rootItemFontTextSticker.setPadding(viewHolder.defaultPaddingLeft, viewHolder.defaultPaddingTop, viewHolder.defaultPaddingRight, viewHolder.defaultPaddingBottom)
        }
        viewHolder.rootView.layoutParams.width = widthItem
        viewHolder.rootView.layoutParams.height = heightView
        viewHolder.rootView.setOnClickListener {
            if (onItemClick != null) {
                onItemClick!!.OnItemClick(position)
            }
            super@FontTextStickerAdapter.setIndexSelected1(position)
        }

        viewHolder.txtView.typeface = listData[position]

        if (indexSelected1 == position) {
            viewHolder.viewSelect.visibility = View.VISIBLE
        } else {
            viewHolder.viewSelect.visibility = View.GONE
        }
        // indexUnSelect hides the frame for one bind and is then reset to -1.
        if (indexUnSelect == position) {
            viewHolder.viewSelect.visibility = View.GONE
            indexUnSelect = -1
        }
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    class ViewHolder(view: View) : BaseViewHolder(view) {
        val txtView: TextView = itemView.findViewById<View>(R.id.txtView) as TextView
        val rootView: FrameLayout = itemView.findViewById<View>(R.id.rootView) as FrameLayout
        val viewSelect: FrameLayout = itemView.findViewById<View>(R.id.viewSelect) as FrameLayout
        val rootItemFontTextSticker: LinearLayout = itemView.findViewById<View>(R.id.rootItemFontTextSticker) as LinearLayout
        val defaultPaddingLeft: Int = rootItemFontTextSticker.paddingLeft
        val defaultPaddingTop: Int = rootItemFontTextSticker.paddingTop
        val defaultPaddingRight: Int = rootItemFontTextSticker.paddingRight
        val defaultPaddingBottom: Int = rootItemFontTextSticker.paddingBottom
    }

}
