/*
 * Adapter for the row of sticker category titles. It shows each category's Vietnamese or default
 * name, and gives the selected title a bottom line and a semibold font. A tap first notifies
 * onItemClick, then moves the selection, redrawing only the old and new rows.
 */
package g3.camerag.sticker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import g3.camerag.R
import g3.camerag.database.ItemStickerModel
import g3.camerag.myinterface.OnItemClickSticker
import mylibsutil.util.ExtraUtils

class TitleLibraryStickerAdapter(private val activity: FragmentActivity, private val list: List<ItemStickerModel>) : RecyclerView.Adapter<TitleLibraryStickerAdapter.ViewHolder>(){
    val tag = "TextStickerAdapter"

    var onItemClick: OnItemClickSticker? = null
    /**
     * JvmName avoids a clash with the setter that the var already generates under the same JVM
     * signature, while Kotlin callers still use setOnItemClick.
     */
    @JvmName("onItemClickValue") fun setOnItemClick(onItemClick: OnItemClickSticker?) { this.onItemClick = onItemClick }

    /**
     * Starts at 0, so the first title is highlighted before any tap. indexUnSelect only holds the
     * previous selection while it is redrawn.
     */
    var indexSelected = 0
    var indexUnSelect = -1

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.item_title_library_exposure, viewGroup, false))
    }

    override fun getItemCount() : Int{
        return list.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder,  position: Int) {
        // Vietnamese locales show nameVi, and all others show name.
        if (ExtraUtils.isLocaleVn()){
            viewHolder.txtTitle.text = list[position].nameVi
        }else{
            viewHolder.txtTitle.text = list[position].name
        }

        // The listener runs before the selection moves, so the owner sees the tap while
        // indexSelected still holds the old value.
        viewHolder.rootView.setOnClickListener {
            onItemClick?.OnItemClick(position)
            setIndexSelected1(position)
        }
        // Both branches set visibility and font, so a recycled row never keeps the look of an
        // earlier title.
        if (position == indexSelected){
            viewHolder.lineBottom.visibility = View.VISIBLE
            viewHolder.txtTitle.typeface = ResourcesCompat.getFont(activity, R.font.segoe_ui_semibold)
        }else{
            viewHolder.lineBottom.visibility = View.GONE
            viewHolder.txtTitle.typeface = ResourcesCompat.getFont(activity, R.font.segoe_ui_regular)
        }
    }
    /**
     * For example, with title 2 selected, tapping 5 sets indexUnSelect to 2 and redraws rows 2 and
     * 5. Tapping the selected row redraws it twice and leaves it selected.
     */
    fun setIndexSelected1(indexSelected: Int) {
        this.indexUnSelect = this.indexSelected
        notifyItemChanged(indexUnSelect)
        this.indexSelected = indexSelected
        notifyItemChanged(this.indexSelected)
    }
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view){

        val txtTitle: TextView = view.findViewById(R.id.txtTitle)
        val rootView: FrameLayout = view.findViewById(R.id.rootView)
        val lineBottom: View = view.findViewById(R.id.lineBottom)
    }
}
