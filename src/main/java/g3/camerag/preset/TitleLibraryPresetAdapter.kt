/*
 * Shows a horizontal strip of preset library titles and tracks which single title is selected.
 * Each title uses the Vietnamese or the English name depending on the device locale. The selected
 * row gets a bottom line and a semibold font, while the others get no line and a regular font. A
 * tap first reports the position to OnItemClickSticker and then moves the selection, which redraws
 * only the old row and the new row.
 */
package g3.camerag.preset

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import g3.camerag.R
import g3.camerag.database.ItemPresetLibraryModel
import g3.camerag.myinterface.OnItemClickSticker
import mylibsutil.util.ExtraUtils

class TitleLibraryPresetAdapter(
    private val activity: FragmentActivity,
    private val list: List<ItemPresetLibraryModel>
) : RecyclerView.Adapter<TitleLibraryPresetAdapter.ViewHolder>() {

    val tag = "TextStickerAdapter"

    /**
     * Starts at 0, so the first title is highlighted before any tap.
     */
    var indexSelected : Int = 0
    /**
     * Holds the previously selected position, and is -1 only until the first selection change.
     */
    var indexUnSelect = -1
    var onItemClick: OnItemClickSticker? = null
    @JvmName("onItemClickValue") fun setOnItemClick(onItemClick: OnItemClickSticker?) { this.onItemClick = onItemClick }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_title_library_preset, viewGroup, false)
        )
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        if (ExtraUtils.isLocaleVn()){
            viewHolder.txtTitle.text = list[position].nameVi
        }else{
            viewHolder.txtTitle.text = list[position].nameEn
        }

        // The callback runs before the selection moves, so the listener still sees the old
        // indexSelected.
        viewHolder.rootView.setOnClickListener(View.OnClickListener {
            if (onItemClick != null) {
                onItemClick!!.OnItemClick(position)
            }

            setIndexSelected1(position)
        })

        if (position == indexSelected) {
            viewHolder.lineBottom.visibility = View.VISIBLE
            viewHolder.txtTitle.typeface = ResourcesCompat.getFont(activity, R.font.segoe_ui_semibold)
        }else{
            viewHolder.lineBottom.visibility = View.GONE
            viewHolder.txtTitle.typeface = ResourcesCompat.getFont(activity, R.font.segoe_ui_regular)
        }

    }

    /**
     * The old index is saved and redrawn before indexSelected changes, so that row rebinds as
     * unselected. Tapping the already selected title notifies the same row twice and leaves the
     * selection unchanged.
     */
    fun setIndexSelected1(indexSelected1: Int) {
        indexUnSelect = indexSelected

        notifyItemChanged(indexUnSelect)
        indexSelected = indexSelected1
        notifyItemChanged(indexSelected1)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txtTitle : TextView = view.findViewById(R.id.txtTitle)
        val rootView : FrameLayout = view.findViewById(R.id.rootView)
        val lineBottom : View = view.findViewById(R.id.lineBottom)
    }
}
