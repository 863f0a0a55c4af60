/*
 * Shows one genre title per row and tracks which row is selected. A tap reports the position to
 * onItemClick, then moves the selection; setIndexSelected1 asks the RecyclerView to rebind the old
 * and new rows, and onBindViewHolder draws the underline and the semibold font from indexSelected.
 * The row count comes from listGenreEn, while Vietnamese names are read from data.listGenre at the
 * same position, so that list must be at least as long.
 */
package g3.camerag.music

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import g3.camerag.R
import g3.camerag.database.LibraryMusicModel
import g3.camerag.myinterface.OnItemClickSticker

import mylibsutil.util.ExtraUtils

/**
 * One title per genre page of the music library, in the order of listGenreEn.
 */
class TitleLibraryMusicAdapter(private val activity: FragmentActivity, private val libraryMusicModel: LibraryMusicModel) : RecyclerView.Adapter<TitleLibraryMusicAdapter.ViewHolder>() {
    var onItemClick: OnItemClickSticker? = null
    /**
     * Starts at 0, so the first row shows as selected before any tap.
     */
    var indexSelected: Int = 0
    /**
     * Only written here, never read by onBindViewHolder; -1 until the first selection change.
     */
    var indexUnSelect: Int = -1

    /**
     * A var property already gets a JVM setter named setOnItemClick with this signature, so this
     * method needs another JVM name to avoid a clash.
     */
    @JvmName("onItemClickValue")
    fun setOnItemClick(onItemClick: OnItemClickSticker?) {
        this.onItemClick = onItemClick
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_title_library_exposure, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        // Vietnamese locales show the genre's Vietnamese name and every other locale the English one.
        if (ExtraUtils.isLocaleVn()) {
            viewHolder.txtTitle.text = libraryMusicModel.data!!.listGenre!![position].genreNameVi
        } else {
            viewHolder.txtTitle.text = libraryMusicModel.listGenreEn!![position]
        }

        viewHolder.rootView.setOnClickListener {
            // The listener runs before the selection moves, so at that moment indexSelected still
            // holds the previous row.
            onItemClick?.OnItemClick(position)

            setIndexSelected1(position)
        }

        if (indexSelected == position) {
            viewHolder.lineBottom.visibility = View.VISIBLE
            viewHolder.txtTitle.typeface = ResourcesCompat.getFont(activity, R.font.segoe_ui_semibold)
        } else {
            viewHolder.lineBottom.visibility = View.GONE
            viewHolder.txtTitle.typeface = ResourcesCompat.getFont(activity, R.font.segoe_ui_regular)
        }
    }

    /**
     * Refreshes the previous row and the new row, so exactly one row shows the underline.
     */
    fun setIndexSelected1(index: Int) {
        indexUnSelect = indexSelected
        // With row 2 selected and a tap on row 5, rows 2 and 5 are rebound: 2 loses the underline
        // and 5 gains it. Tapping the selected row just rebinds it twice.
        notifyItemChanged(indexUnSelect)
        indexSelected = index
        notifyItemChanged(indexSelected)
    }

    override fun getItemCount(): Int {
        return libraryMusicModel.listGenreEn!!.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txtTitle: TextView = view.findViewById(R.id.txtTitle)
        val rootView: FrameLayout = view.findViewById(R.id.rootView)
        val lineBottom: View = view.findViewById(R.id.lineBottom)
    }
}
