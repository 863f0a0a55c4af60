/*
 * Binds each image link in listShapeOverlay to a fixed-size tile loaded by Glide, with a selection
 * highlight. Every tap reports the bound position to the inherited onItemClick and selects it. At
 * bind time, indexSelected1 and a one-shot indexUnSelect decide the highlight. linkCurrent is kept
 * for callers and is not read inside this adapter.
 */
package g3.camerag.apdapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.bumptech.glide.Glide

import g3.camerag.R

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

/**
 * One tile per image link in listShapeOverlay (asset defaults and library favourites).
 */
class ShapeOverlayAdapter(private val activity: Activity, list: ArrayList<String>, private val widthItem: Int, private val heightView: Int) : BaseAdapter() {

    /**
     * Both getItemCount and onBindViewHolder dereference this with !!, so it must stay non-null
     * while the list is shown. A replacement list needs a notify call to appear.
     */
    var listShapeOverlay: ArrayList<String>? = list

    /**
     * Link of the shape in use; empty when none is.
     */
    var linkCurrent: String? = ""

    class ViewHolder(view: View) : BaseViewHolder(view) {
        val rootView: FrameLayout = view.findViewById(R.id.rootView)
        val viewSelect: FrameLayout = view.findViewById(R.id.viewSelect)
        val imageView: ImageView = view.findViewById(R.id.imageView)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.item_shape_overlay, viewGroup, false))
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val viewHolder = baseViewHolder as ViewHolder
        viewHolder.rootView.layoutParams.width = widthItem
        viewHolder.rootView.layoutParams.height = heightView
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(viewHolder.rootView, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                onItemClick?.OnItemClick(position)
                setIndexSelected1(position)
            }
        })

        // Clears the bitmap left by the previous binding before Glide starts the new load.
        viewHolder.imageView.setImageBitmap(null)
        Glide.with(activity)
            .load(listShapeOverlay!![position])
            .centerCrop()
            .placeholder(R.drawable.no_image)
            .into(viewHolder.imageView)

        // The highlight follows indexSelected1. An indexUnSelect equal to this position overrides
        // it for this one bind and is then reset to -1.
        if (indexSelected1 == position) {
            viewHolder.viewSelect.visibility = View.VISIBLE
        } else {
            viewHolder.viewSelect.visibility = View.GONE
        }
        if (indexUnSelect == position) {
            viewHolder.viewSelect.visibility = View.GONE
            indexUnSelect = -1
        }
    }

    override fun getItemCount(): Int {
        return listShapeOverlay!!.size
    }
}
