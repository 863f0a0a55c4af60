/*
 * Binds each hex string in AppUtil.listColor to a fixed-size swatch cell, fills a CircleView with
 * the parsed color, and shows a selection frame on the selected cell. Selection state lives in
 * BaseAdapter. A click reports the position to onItemClick and then passes it to
 * setIndexSelected1. Binding compares indexSelected1 and indexUnSelect with the position to decide
 * whether the frame shows. The ViewHolder records the layout's original padding so recycled cells
 * can be reset after serving as the last item.
 */
package g3.camerag.apdapter

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import g3.camerag.R
import g3.camerag.customView.CircleView
import g3.camerag.util.AppUtil

import mylibsutil.util.ExtraUtils

class ColorAdapter(private val activity: Activity, private val widthItem: Int, private val heightView: Int) : BaseAdapter() {

    init {
        super.setIndexSelected(0)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.item_color, viewGroup, false))
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val viewHolder = baseViewHolder as ViewHolder
        // The last cell gets 6dp on the left and right and no vertical padding. Every other cell
        // has its inflated padding restored, because a recycled holder may still carry the last
        // cell's padding.
        if (position == AppUtil.listColor.size - 1) {
            viewHolder.rootItemColor.setPadding(ExtraUtils.convertDpToPixel(6f, activity).toInt(), 0, ExtraUtils.convertDpToPixel(6f, activity).toInt(), 0)
        } else {
            viewHolder.rootItemColor.setPadding(viewHolder.defaultPaddingLeft, viewHolder.defaultPaddingTop, viewHolder.defaultPaddingRight, viewHolder.defaultPaddingBottom)
        }
        viewHolder.rootView.layoutParams.width = widthItem
        viewHolder.rootView.layoutParams.height = heightView
        viewHolder.rootView.setOnClickListener {
            if (onItemClick != null) {
                onItemClick!!.OnItemClick(position)
            }
            super@ColorAdapter.setIndexSelected1(position)
        }
        // Entries are stored without the leading '#', so "FF8800" becomes "#FF8800". A string that
        // Color.parseColor cannot read throws here.
        val parseColor = Color.parseColor("#" + AppUtil.listColor[position])
        viewHolder.circleView.setCircleColor(parseColor)
        if (indexSelected1 == position) {
            viewHolder.viewSelect.visibility = View.VISIBLE
        } else {
            viewHolder.viewSelect.visibility = View.GONE
        }
        // indexUnSelect hides the frame even on the selected position, then resets to -1 so it
        // affects only one bind.
        if (indexUnSelect == position) {
            viewHolder.viewSelect.visibility = View.GONE
            indexUnSelect = -1
        }
    }

    override fun getItemCount(): Int {
        return AppUtil.listColor.size
    }

    class ViewHolder(view: View) : BaseViewHolder(view) {
        val circleView: CircleView = itemView.findViewById<View>(R.id.circleView) as CircleView
        val rootView: FrameLayout = itemView.findViewById<View>(R.id.rootView) as FrameLayout
        val viewSelect: FrameLayout = itemView.findViewById<View>(R.id.viewSelect) as FrameLayout
        val rootItemColor: LinearLayout = itemView.findViewById<View>(R.id.rootItemColor) as LinearLayout
        val defaultPaddingLeft: Int = rootItemColor.paddingLeft
        val defaultPaddingTop: Int = rootItemColor.paddingTop
        val defaultPaddingRight: Int = rootItemColor.paddingRight
        val defaultPaddingBottom: Int = rootItemColor.paddingBottom
    }

}
