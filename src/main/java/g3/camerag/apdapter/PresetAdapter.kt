/*
 * Shows preset thumbnails from download links built by APIFactory. The item count is
 * presetModel.totalImage. An optional library image, set through setPathItemLibrary, takes the
 * first slot. Binding sizes the card and attaches a touch callback that reports the position and
 * calls setIndexSelected1. It loads the thumbnail with a no_image placeholder and applies the base
 * adapter's selection state. It also hides the download and VIP icons on every bind.
 */
package g3.camerag.apdapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.bumptech.glide.Glide
import g3.camerag.R
import g3.camerag.database.APIFactory
import g3.camerag.database.PresetModel
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class PresetAdapter(
    private val activity: Activity,
    private val presetModel: PresetModel,
    private val widthItem: Int,
    private val heightView: Int
) : BaseAdapter() {

    /**
     * An empty string means no library image, and then every position maps to its own preset link.
     */
    var pathItemLibrary = ""
    /**
     * Setting the var already creates a JVM setter named setPathItemLibrary, so this function is
     * renamed on the JVM to keep the two signatures apart. Java callers see it as
     * pathItemLibraryValue.
     */
    @JvmName("pathItemLibraryValue") fun setPathItemLibrary(pathItemLibrary: String) { this.pathItemLibrary = pathItemLibrary }

    class ViewHolder(view: View) : BaseViewHolder(view) {
        val txtTitle = view.findViewById(R.id.txtTitle) as TextView
        val rootView = view.findViewById(R.id.rootView) as CardView
        val viewSelect = view.findViewById(R.id.viewSelect) as FrameLayout
        val layoutIconDownload = view.findViewById(R.id.layoutIconDownload) as LinearLayout
        val layoutIconVip = view.findViewById(R.id.layoutIconVip) as LinearLayout
        val progressBarDownload = view.findViewById(R.id.progressBarDownload) as ProgressBar
        val imageView = view.findViewById(R.id.imageView) as ImageView
        val iconDownload = view.findViewById(R.id.iconDownload) as ImageView
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(viewGroup!!.context).inflate(R.layout.item_preset, viewGroup, false)
        )
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val holder = baseViewHolder as ViewHolder

        holder.rootView.layoutParams.width = widthItem
        holder.rootView.layoutParams.height = heightView


        // The callback passed here is what reports a tap to onItemClick and then calls
        // setIndexSelected1.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(holder.rootView, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                if (onItemClick != null) {
                    onItemClick!!.OnItemClick(position)
                }
                setIndexSelected1(position)
            }

        })

        holder.txtTitle.text = "PR" + (position + 1)

        // Preset links are numbered from 1. Without a library image, position 3 asks for preset 4.
        var pathItem = APIFactory.getLinkDownloadPreset(presetModel, position + 1)

        // With a library image set, it takes the first slot and the preset images shift by one
        if (pathItemLibrary.length > 0) {

           // With a library image, position 0 shows that image and position 3 asks for preset 3
           // instead of 4.
           pathItem =
                if (position == 0) {
                    pathItemLibrary
                } else {
                    APIFactory.getLinkDownloadPreset(presetModel, position)
                }

        }

        // Clears any image left from a recycled holder. The placeholder then shows until Glide
        // delivers the new one.
        holder.imageView.setImageBitmap(null)
        Glide.with(activity)
            .load(pathItem)
            .centerCrop()
            .placeholder(R.drawable.no_image)
            .into(holder.imageView)



        // The frame is set on every bind because holders are reused across positions.
        if (indexSelected1 == position) {
            holder.viewSelect.visibility = View.VISIBLE
        } else {
            holder.viewSelect.visibility = View.GONE
        }


        if (indexUnSelect == position) {
            holder.viewSelect.visibility = View.GONE
            indexUnSelect = -1
        }




        // The download and VIP badges are never shown by this adapter, whatever the preset is.
        holder.layoutIconDownload.visibility = View.GONE
        holder.layoutIconVip.visibility = View.GONE

    }

    override fun getItemCount(): Int {
        // The count comes from the model and does not change when a library image is set.
        return presetModel.totalImage
    }


}
