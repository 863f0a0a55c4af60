/*
 * Shows a row of overlay category titles from a fixed list, in Vietnamese or the default language,
 * and marks one as selected with a bottom line and a semibold font. indexSelected holds the
 * current choice. A tap reports the position to onItemClick and then moves the highlight through
 * setIndexSelected1, which rebinds only the old and new rows.
 */
package g3.camerag.particles

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import g3.camerag.R
import g3.camerag.database.ItemOverlayModel
import g3.camerag.myinterface.OnItemClickSticker
import mylibsutil.util.ExtraUtils

class TitleLibraryOverlayAdapter(
    private val activity: FragmentActivity,
    private val list: List<ItemOverlayModel>
) :
    RecyclerView.Adapter<TitleLibraryOverlayAdapter.ViewHolder>() {
    val tag: String = "TextStickerAdapter"
    var onItemClick: OnItemClickSticker? = null
    /**
     * Starts at 0, so the first title is highlighted before any tap.
     */
    var indexSelected: Int = 0
    /**
     * Holds the previously selected position after a change; -1 until the first change.
     */
    var indexUnSelect: Int = -1

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_title_library_overlay, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        if (ExtraUtils.isLocaleVn()) {
            viewHolder.txtTitle.text = list[position].getNameVi()
        } else {
            viewHolder.txtTitle.text = list[position].getName()
        }

        viewHolder.rootView.setOnClickListener {
            // onItemClick runs before the highlight moves, so a callback reading indexSelected
            // still sees the old choice.
            onItemClick?.OnItemClick(position)
            setIndexSelected1(position)
        }

        // Both branches set visibility and font, since recycled holders carry the last row's
        // state.
        if (position == indexSelected) {
            viewHolder.lineBottom.visibility = View.VISIBLE
            viewHolder.txtTitle.typeface =
                ResourcesCompat.getFont(activity, R.font.segoe_ui_semibold)
        } else {
            viewHolder.lineBottom.visibility = View.GONE
            viewHolder.txtTitle.typeface =
                ResourcesCompat.getFont(activity, R.font.segoe_ui_regular)
        }
    }

    /**
     * Notifying the old index and then the new one redraws just those two rows; e.g. moving from 0
     * to 3 rebinds rows 0 and 3, and tapping the already selected row rebinds it twice.
     */
    fun setIndexSelected1(indexSelectedParam: Int) {
        indexUnSelect = this.indexSelected
        notifyItemChanged(indexUnSelect)
        this.indexSelected = indexSelectedParam
        notifyItemChanged(indexSelectedParam)
    }

    override fun getItemCount() = list.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txtTitle: TextView = view.findViewById(R.id.txtTitle)
        val rootView: FrameLayout = view.findViewById(R.id.rootView)
        val lineBottom: View = view.findViewById(R.id.lineBottom)
    }
}
