/*
 * Shows a list of animated overlay previews. onCreateViewHolder inflates item_overlayfx, and
 * onBindViewHolder sizes each cell to widthItem by heightView, loads a bundled GIF with Glide,
 * labels it, and wires its click. Selection state is held in the base adapter. A click reports the
 * position through onItemClick and then calls setIndexSelected1. Each bind shows viewSelect for
 * indexSelected1, unless indexUnSelect names the same position. The list passed in only sets the
 * item count.
 */
package g3.camerag.apdapter

import android.app.Activity
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import g3.camerag.R
import g3.camerag.myObject.ObjectOverlayFX
import mylibsutil.util.ExtraUtils
import java.util.ArrayList

class OverlayFXAdapter(
    private val activity: Activity,
    private val listOverlayFX: ArrayList<ObjectOverlayFX>,
    private val widthItem: Int,
    private val heightView: Int
) : BaseAdapter() {

    /**
     * Looks up the views of one item_overlayfx row once, so later binds do not search the layout
     * again.
     */
    class ViewHolder(view: View) : BaseViewHolder(view) {
        val txtTitle = view.findViewById(R.id.txtTitle) as TextView
        val rootView = view.findViewById(R.id.rootView) as FrameLayout
        val viewSelect = view.findViewById(R.id.viewSelect) as FrameLayout
        val rootViewItemOverlay = view.findViewById(R.id.rootViewItemOverlay) as LinearLayout
        val imageView = view.findViewById(R.id.imageView) as ImageView
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(viewGroup!!.context).inflate(R.layout.item_overlayfx, viewGroup, false)
        )
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val holder = baseViewHolder as ViewHolder

        // The first cell gets 6dp on both sides and every later cell gets 6dp only on its right,
        // so each gap between cells and each outer edge is 6dp wide.
        if (position == 0) {
            holder.rootViewItemOverlay.setPadding(
                ExtraUtils.convertDpToPixel(6f, activity).toInt(),
                0,
                ExtraUtils.convertDpToPixel(6f, activity).toInt(),
                0
            )

        } else {
            holder.rootViewItemOverlay.setPadding(
                0,
                0,
                ExtraUtils.convertDpToPixel(6f, activity).toInt(),
                0
            )
        }


        // Assets are numbered from 1, so position 0 loads overlay/1.gif and is titled An1,
        // whatever the list element holds.
        val pathItem = "file:///android_asset/overlay/${(position + 1)}.gif"

        // Clears the image left by a recycled holder so it does not show while the new GIF loads.
        holder.imageView.setImageBitmap(null)
        Glide.with(activity)
            .asGif()
            .load(Uri.parse(pathItem))
            .fitCenter()
            .into(holder.imageView)

        holder.rootView.layoutParams.width = widthItem
        holder.rootView.layoutParams.height = heightView

        holder.rootView.setOnClickListener {
            if (onItemClick != null) {
                onItemClick!!.OnItemClick(position)
            }
            setIndexSelected1(position)

        }


        holder.txtTitle.text = "An" + (position + 1)

        // Binding decides the frame each time because recycled holders may still show another
        // position's selection state.
        if (indexSelected1 == position) {
            holder.viewSelect.visibility = View.VISIBLE
        } else {
            holder.viewSelect.visibility = View.GONE
        }


        // indexUnSelect hides the frame even for the selected position, and it is reset to -1 so
        // this applies to one bind only.
        if (indexUnSelect == position) {
            holder.viewSelect.visibility = View.GONE
            indexUnSelect = -1
        }


    }


    override fun getItemCount(): Int {
        return listOverlayFX.size
    }

    /**
     * Runs at construction, so 0 has been passed to setIndexSelected1 before any item is bound.
     */
    init {

        setIndexSelected1(0)

    }


}
