/*
 * Shows a grid or strip of square sticker bitmaps held in listItemShaking. Each bind sets the cell
 * to a square of side heightItemShaking and shows that item's bitmap. A tap on the image reports
 * the position through onItemClickSticker. Unlike the other adapters, it has no selection state.
 */
package g3.camerag.apdapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import g3.camerag.R
import g3.camerag.myinterface.OnItemClickSticker
import g3.camerag.shaking.ItemShaking
import java.util.ArrayList

class ShakingAdapter(
    private val listItemShaking: ArrayList<ItemShaking>,
    private val heightItemShaking: Int
) : RecyclerView.Adapter<ShakingAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView = view.findViewById(R.id.imageView) as ImageView
        val rootView = view.findViewById(R.id.rootView) as FrameLayout
    }


    /**
     * Inflates one item_shaking row; its size is set later, at bind time.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ShakingAdapter.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(viewGroup!!.context).inflate(R.layout.item_shaking, viewGroup, false)
        )
    }

    override fun onBindViewHolder(viewHolder: ShakingAdapter.ViewHolder, position: Int) {

        // Width is also set to heightItemShaking, so every cell is a square.
        viewHolder.rootView.layoutParams.width = heightItemShaking
        viewHolder.rootView.layoutParams.height = heightItemShaking

        viewHolder.imageView.setImageBitmap(listItemShaking[position].bitmap)
        // Only the image takes taps, not the surrounding frame. Taps do nothing while
        // onItemClickSticker is null.
        viewHolder.imageView.setOnClickListener {
            if (onItemClickSticker != null) {
                onItemClickSticker!!.OnItemClick(
                    position
                )
            }
        }


    }


    override fun getItemCount(): Int {
        return listItemShaking.size
    }


    /**
     * Assigned by the owner after construction; until then, taps are ignored.
     */
    var onItemClickSticker: OnItemClickSticker? = null


}
