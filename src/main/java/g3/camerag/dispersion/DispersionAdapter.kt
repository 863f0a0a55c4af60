/*
 * Shows dispersion thumbnails, one per index from zero to dispersionModel.total minus one, each
 * loaded by Glide from a link APIFactory builds for that index. Each bind sizes the item to the
 * constructor's width and height, labels it with a one-based name and sets its selection overlay
 * from selection state held in BaseAdapter. A touch on an item reports its index to onItemClick
 * only when it differs from indexSelected, then passes it to setIndexSelected1.
 */
package g3.camerag.dispersion

import android.app.Activity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide

import g3.camerag.R
import g3.camerag.apdapter.BaseAdapter
import g3.camerag.apdapter.BaseViewHolder
import g3.camerag.database.APIFactory
import g3.camerag.database.DispersionModel

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class DispersionAdapter (private val activity: Activity, private val dispersionModel: DispersionModel, private val widthItem:Int, private val heightView:Int) : BaseAdapter() {
    val TAG: String =  "DispersionAdapter"

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_dispersion, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val viewHolder = baseViewHolder as ViewHolder

        // Every item gets the same fixed size from the constructor, whatever the layout file sets.
        viewHolder.rootView.layoutParams.width = widthItem
        viewHolder.rootView.layoutParams.height = heightView

        // The listener keeps the position of this bind. setIndexSelected1 runs even when
        // onItemClick is null or the item is already selected.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(viewHolder.rootView
            , object : OnCustomClickListener {
                override fun OnCustomClick(v: View?, event: MotionEvent?) {
                    onItemClick?.let {
                        if(indexSelected != position){
                            it.OnItemClick(position)
                        }
                    }
                    setIndexSelected1(position)
                }
            })

        val link = APIFactory.getLinkDispersion(dispersionModel, position)

        Glide.with(activity)
            .load(link)
            .centerInside()
            .placeholder(R.drawable.no_image)
            .into(viewHolder.imageView)

        // The label is one-based, so position 0 shows "Di1".
        viewHolder.txtTitle.text = "Di${position + 1}"

        // check_selected
        if(indexSelected1 == position){
            viewHolder.viewSelect.visibility = View.VISIBLE
        }
        else {
            viewHolder.viewSelect.visibility = View.GONE
        }

        // This runs after the check above and wins over it. It hides the overlay for indexUnSelect
        // once, then resets it to -1 so later binds of that item are unaffected.
        if(indexUnSelect == position){
            viewHolder.viewSelect.visibility = View.GONE
            indexUnSelect = -1
        }
    }

    override fun getItemCount(): Int {
        return dispersionModel.total
    }

    /**
     * Looks up its child views once, when the holder is created, so binds only set their content.
     */
    class ViewHolder(view: View) : BaseViewHolder(view) {
        val txtTitle: TextView = view.findViewById(R.id.txtTitle)
        val rootView: FrameLayout = view.findViewById(R.id.rootView)
        val viewSelect: FrameLayout = view.findViewById(R.id.viewSelect)
        val viewIsDownloading: FrameLayout = view.findViewById(R.id.viewIsDownloading)
        val imageView: ImageView = view.findViewById(R.id.imageView)
    }
}
