/*
 * Shows a list of photo effect previews, much like the overlay adapter, but without edge padding.
 * Each bind sizes the CardView to widthItem by heightView. It loads the GIF asset numbered
 * position + 1, titles the item Pt plus that number, and shows viewSelect according to the base
 * adapter's indexSelected1 and indexUnSelect. listPhotoFX supplies only the item count.
 */
package g3.camerag.apdapter

import android.app.Activity
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.bumptech.glide.Glide
import g3.camerag.R
import g3.camerag.myObject.ObjectFX
import java.util.ArrayList

class PhotoFXAdapter(
    private val activity: Activity,
    private val listPhotoFX: ArrayList<ObjectFX>,
    private val widthItem: Int,
    private val heightView: Int
) : BaseAdapter() {

    class ViewHolder(view: View) : BaseViewHolder(view) {
        val txtTitle = view.findViewById(R.id.txtTitle) as TextView
        val rootView = view.findViewById(R.id.rootView) as CardView
        val viewSelect = view.findViewById(R.id.viewSelect) as FrameLayout
        val imageView = view.findViewById(R.id.imageView) as ImageView
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(R.layout.item_photofx, viewGroup, false)
        )
    }

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        val holder = viewHolder as ViewHolder

        // Each cell gets the same fixed size from the constructor, whatever its inflated layout
        // asks for.
        holder.rootView.layoutParams.width = widthItem
        holder.rootView.layoutParams.height = heightView

        // The position is reported to the listener before setIndexSelected1 is called, so the
        // listener runs first.
        holder.rootView.setOnClickListener {
            if (onItemClick != null) {
                onItemClick!!.OnItemClick(position)
            }
            setIndexSelected1(position)

        }

        // Position 2, for example, loads photo/3.gif and is titled Pt3.
        val pathItem = "file:///android_asset/photo/${(position + 1)}.gif"

        Glide.with(activity)
            .asGif()
            .load(Uri.parse(pathItem))
            .fitCenter()
            .into(holder.imageView)

        holder.txtTitle.text = "Pt" + (position + 1)

        if (indexSelected1 == position) {
            holder.viewSelect.visibility = View.VISIBLE
        } else {
            holder.viewSelect.visibility = View.GONE
        }


        // This overrides the check above for a single bind, then clears indexUnSelect to -1.
        if (indexUnSelect == position) {
            holder.viewSelect.visibility = View.GONE
            indexUnSelect = -1
        }

    }

    override fun getItemCount(): Int {
        return listPhotoFX.size
    }

}
