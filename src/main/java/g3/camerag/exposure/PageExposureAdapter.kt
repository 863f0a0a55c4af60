/*
 * Shows the cover images of one exposure library item as fixed-size cells, one per image up to
 * itemExposureModel.totalImage. For each position it asks APIFactory for a cover link with a
 * one-based image number and loads it with Glide, center-cropped over a placeholder. A touch on a
 * cell reports its zero-based position to onItemClick, which the hosting fragment sets before
 * attaching the adapter.
 */
package g3.camerag.exposure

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
import g3.camerag.database.ExposureModel
import g3.camerag.database.ItemExposureModel
import g3.camerag.myinterface.OnItemClickSticker

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class PageExposureAdapter(
    private val activity: FragmentActivity,
    private val itemExposureModel: ItemExposureModel,
    private val exposureModel: ExposureModel,
    private val widthItem:Float,
    private val heightView:Float) : RecyclerView.Adapter<BaseViewHolder>() {
    val tag: String =  "PageExposureAdapter"
    /**
     * While this is null, touches on cells do nothing.
     */
    var onItemClick: OnItemClickSticker? = null

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_page_exposure, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val viewHolder = baseViewHolder as ViewHolder

        // The float sizes are truncated to whole pixels, so 498.7 becomes 498.
        viewHolder.rootViewItem.layoutParams.width = widthItem.toInt()
        viewHolder.rootViewItem.layoutParams.height = heightView.toInt()

        // Image numbers start at 1, so position 0 asks for image 1. The fragment uses the same
        // offset for the full-size download.
        val link = APIFactory.getLinkDownloadLibraryCoverExposure(exposureModel, itemExposureModel, position + 1)

        Glide.with(activity)
            .load(link)
            .centerCrop()
            .placeholder(R.drawable.no_image)
            .into(viewHolder.imageView)

        // The listener keeps the position of this bind and passes it on unchanged, without the +1.
        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(viewHolder.rootViewItem, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                onItemClick?.let {
                    it.OnItemClick(position)
                }
            }
        })
    }

    override fun getItemCount(): Int {
        return itemExposureModel.totalImage
    }

    /**
     * Holds the cell's root, card and image views, looked up once per holder.
     */
    class ViewHolder(view: View) : BaseViewHolder(view) {
        val rootViewItem: LinearLayout = view.findViewById(R.id.rootViewItem)
        val cardView: CardView = view.findViewById(R.id.cardView)
        val imageView: ImageView = view.findViewById(R.id.imageView)
    }
}
