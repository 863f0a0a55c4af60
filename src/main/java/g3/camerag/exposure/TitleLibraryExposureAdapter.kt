/*
 * Shows the names of exposure library items as selectable titles, using the Vietnamese name when
 * ExtraUtils reports a Vietnamese locale. The adapter keeps the selected index itself. A click
 * reports the position to onItemClick and then moves the selection, rebinding the old and new
 * titles, so only the selected one shows its bottom line and a semibold font.
 */
package g3.camerag.exposure

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import g3.camerag.R
import g3.camerag.database.ItemExposureModel
import g3.camerag.myinterface.OnItemClickSticker

import mylibsutil.util.ExtraUtils

class TitleLibraryExposureAdapter (private val activity: FragmentActivity, private val list: List<ItemExposureModel>) : RecyclerView.Adapter<TitleLibraryExposureAdapter.ViewHolder>() {
    val tag: String =  "TextStickerAdapter"
    var onItemClick: OnItemClickSticker? = null
    /**
     * JvmName gives this function a different JVM name, so it does not clash with the setter that
     * the onItemClick property already generates.
     */
    @JvmName("onItemClickValue") fun setOnItemClick(onItemClick: OnItemClickSticker?) { this.onItemClick = onItemClick }
    /**
     * Starts at 0, so the first title shows as selected before any click.
     */
    var indexSelected: Int = 0
    /**
     * Stays -1 until the first selection change, then holds the previously selected index.
     */
    var indexUnSelect: Int = -1

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_title_library_exposure, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        if(ExtraUtils.isLocaleVn()){
            viewHolder.txtTitle.text = list[position].nameVi
        }
        else{
            viewHolder.txtTitle.text = list[position].name
        }

        // The click handler keeps the position of this bind. The listener is called even when the
        // title is already selected.
        viewHolder.rootView.setOnClickListener {
            onItemClick?.let {
                it.OnItemClick(position)
            }

            setIndexSelected1(position)
        }

        // check_selected
        if(indexSelected == position){
            viewHolder.lineBottom.visibility = View.VISIBLE
            viewHolder.txtTitle.typeface = ResourcesCompat.getFont(activity, R.font.segoe_ui_semibold);
        }
        else {
            viewHolder.lineBottom.visibility = View.GONE
            viewHolder.txtTitle.typeface = ResourcesCompat.getFont(activity, R.font.segoe_ui_regular);
        }
    }

    /**
     * Rebinds the old title, then the new one. From selection 2, a click on 5 sets indexUnSelect
     * to 2, redraws 2 in regular, then redraws 5 as selected. Picking the current index redraws
     * the same item twice.
     */
    fun setIndexSelected1(index: Int) {
        indexUnSelect = indexSelected
        notifyItemChanged(indexUnSelect)
        indexSelected = index
        notifyItemChanged(indexSelected)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txtTitle: TextView = view.findViewById(R.id.txtTitle)
        val rootView: FrameLayout = view.findViewById(R.id.rootView)
        val lineBottom: View = view.findViewById(R.id.lineBottom)
    }
}
