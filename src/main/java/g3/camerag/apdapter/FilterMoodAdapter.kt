/*
 * Shows a list of mood names, each with a radio icon, and lets the user tick or untick several of
 * them. Selection is kept in listFilterMoodSelect, a separate list seeded from
 * LibraryMusicActivity.listFilterMoodSelect when the adapter is built, so toggles here change only
 * this adapter's list. A tap reports the position to onItemClick first. It then flips the name's
 * membership and its icon in place, without notifying the adapter.
 */
package g3.camerag.apdapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import g3.camerag.R
import g3.camerag.activity.LibraryMusicActivity
import g3.camerag.myinterface.OnItemClickSticker

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class FilterMoodAdapter(private val activity: Activity, private val listData: List<String>) : RecyclerView.Adapter<BaseViewHolder>() {
    var onItemClick: OnItemClickSticker? = null
    /**
     * Named with JvmName so it does not collide with the setter Kotlin generates for the property.
     */
    @JvmName("onItemClickValue") fun setOnItemClick(onItemClick: OnItemClickSticker?) { this.onItemClick = onItemClick }
    val tag = "FilterMoodAdapter"

    var listFilterMoodSelect: ArrayList<String> = ArrayList()

    init {
        listFilterMoodSelect.addAll(LibraryMusicActivity.listFilterMoodSelect)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.item_filter_mood, viewGroup, false))
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val viewHolder = baseViewHolder as ViewHolder

        // Selection is matched by string value, so duplicate names in listData share one state.
        if (listFilterMoodSelect.contains(listData[position])) {
            viewHolder.iconRadio.setImageResource(R.drawable.ic_radio_pick)
        } else {
            viewHolder.iconRadio.setImageResource(R.drawable.radio_no_tick)
        }

        viewHolder.title.text = listData[position]

        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(viewHolder.rootViewItem, object : OnCustomClickListener {
            // onItemClick runs before the toggle, so a listener reading listFilterMoodSelect sees
            // the state before this tap.
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                if (onItemClick != null) {
                    onItemClick!!.OnItemClick(position)
                }

                if (listFilterMoodSelect.contains(listData[position])) {
                    viewHolder.iconRadio.setImageResource(R.drawable.radio_no_tick)
                    // remove takes out only the first equal entry, and add appends, so the list
                    // keeps tap order.
                    listFilterMoodSelect.remove(listData[position])
                } else {
                    viewHolder.iconRadio.setImageResource(R.drawable.ic_radio_pick)
                    listFilterMoodSelect.add(listData[position])
                }
            }
        })
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    class ViewHolder(view: View) : BaseViewHolder(view) {
        val rootViewItem: LinearLayout = itemView.findViewById<View>(R.id.rootViewItem) as LinearLayout
        val title: TextView = itemView.findViewById<View>(R.id.title) as TextView
        val iconRadio: ImageView = itemView.findViewById<View>(R.id.iconRadio) as ImageView
    }

}
