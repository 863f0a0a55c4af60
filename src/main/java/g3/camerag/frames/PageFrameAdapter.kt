/*
 * Shows a grid of frame cover thumbnails for one frame group, with one cell for each image the
 * group reports. Every cell is sized to the width and height passed in by the caller. Each cover
 * is loaded with Glide from a link built from the two models and a 1-based image number. A touch
 * on a cell is passed to the optional onItemClick listener with the adapter position.
 */
package g3.camerag.frames

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import g3.camerag.R
import g3.camerag.apdapter.BaseViewHolder
import g3.camerag.database.APIFactory
import g3.camerag.database.FrameModel
import g3.camerag.database.ItemFrameModel
import g3.camerag.myinterface.OnItemClickSticker

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class PageFrameAdapter(
    private val activity: FragmentActivity,
    private val itemFrameModel: ItemFrameModel, private val frameModel: FrameModel,
    private val widthItem: Float,
    private val heightView: Float
) : RecyclerView.Adapter<BaseViewHolder>() {
    val tag = "PageFrameAdapter"
    var onItemClick: OnItemClickSticker? = null

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(R.layout.item_page_frame, viewGroup, false)
        )
    }

    /**
     * The cast works because onCreateViewHolder always creates this adapter's own ViewHolder.
     */
    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val viewHolder = baseViewHolder as ViewHolder
        // These assignments overwrite the inflated layout's size so that every recycled cell has
        // the caller's fixed dimensions.
        viewHolder.rootViewItem.layoutParams.width = widthItem.toInt()
        viewHolder.rootViewItem.layoutParams.height = heightView.toInt()

        // Cover numbers are 1-based, so position 0 asks for cover 1 and position 5 asks for cover
        // 6.
        val cover = APIFactory.getLinkCoverFrame(frameModel, itemFrameModel, position + 1)
        // The no_image drawable is shown until the cover finishes loading.
        Glide.with(activity).load(cover).centerCrop().placeholder(R.drawable.no_image).into(viewHolder.imageView)

        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(viewHolder.rootViewItem, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                // The listener is looked up at touch time, so a listener set after binding is
                // still called, and nothing happens while it is null.
                onItemClick?.OnItemClick(position)
            }
        })
    }

    override fun getItemCount(): Int {
        // The item count comes from the group's totalImage, so a value of 0 gives an empty grid.
        return itemFrameModel.totalImage
    }

    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val rootViewItem: LinearLayout = itemView.findViewById(R.id.rootViewItem)
        val cardView: CardView = itemView.findViewById(R.id.cardView)
        val imageView: ImageView = itemView.findViewById(R.id.imageView)
    }


}
