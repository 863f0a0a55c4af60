/*
 * Shows a horizontal-style list of frame group titles that works like tabs. Exactly one index is
 * highlighted with an underline and a semibold font. A tap notifies the optional listener first.
 * Then setIndexSelected1 moves the highlight by rebinding both the old row and the new row. Titles
 * come from nameVi when the device locale is Vietnamese and from name otherwise.
 */
package g3.camerag.frames

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import g3.camerag.R
import g3.camerag.database.ItemFrameModel
import g3.camerag.myinterface.OnItemClickSticker

import mylibsutil.util.ExtraUtils

class TitleLibraryFrameAdapter(
    private val activity: FragmentActivity, private val list: List<ItemFrameModel>,
) : RecyclerView.Adapter<TitleLibraryFrameAdapter.ViewHolder>() {
    val tag = "TextStickerAdapter"
    var onItemClick: OnItemClickSticker? = null
    /**
     * A custom JVM name is needed because the property's own setter would have the same JVM
     * signature and the declarations would clash.
     */
    @JvmName("onItemClickValue") fun setOnItemClick(onItemClick: OnItemClickSticker?) { this.onItemClick = onItemClick }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
        val rootView: FrameLayout = itemView.findViewById(R.id.rootView)
        val lineBottom: View = itemView.findViewById(R.id.lineBottom)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_title_library_exposure, viewGroup, false)
        )
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        if (ExtraUtils.isLocaleVn()) {
            viewHolder.txtTitle.text = list[position].nameVi
        } else {
            viewHolder.txtTitle.text = list[position].name
        }


        // The listener is notified before the highlight moves, so its code runs while
        // indexSelected still holds the previous tab.
        viewHolder.rootView.setOnClickListener {
            onItemClick?.OnItemClick(position)
            setIndexSelected1(position)
        }

        // The highlight is set in both branches, because recycled rows may still show the look of
        // another position.
        if (position == indexSelected) {
            viewHolder.lineBottom.visibility = View.VISIBLE
            viewHolder.txtTitle.typeface = ResourcesCompat.getFont(activity, R.font.segoe_ui_semibold)
        } else {
            viewHolder.lineBottom.visibility = View.GONE
            viewHolder.txtTitle.typeface = ResourcesCompat.getFont(activity, R.font.segoe_ui_regular)
        }

    }

    /**
     * This starts at 0, so the first title is highlighted before any tap.
     */
    var indexSelected = 0
    var indexUnSelect = -1

    // Refreshes the previously selected item and the newly selected one
    fun setIndexSelected1(indexSelected: Int) {
        // this.indexSelected is needed because the parameter hides the field. The old value is
        // saved before it is replaced.
        indexUnSelect = this.indexSelected
        notifyItemChanged(indexUnSelect)
        this.indexSelected = indexSelected
        // Both notifyItemChanged calls only schedule rebinds, so both rows are bound with the new
        // index. Moving from 2 to 5 unhighlights row 2 and highlights row 5.
        notifyItemChanged(indexSelected)
    }

    override fun getItemCount(): Int {
        return list.size
    }


}
