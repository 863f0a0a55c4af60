/*
 * Lists the images of one ExposureModel as fixed-size thumbnails titled EX1, EX2 and so on,
 * loading each through Glide from a link built by APIFactory. The item count is
 * exposureModel.totalImage. When pathItemLibrary is set, the first cell shows that path and the
 * remaining cells move one index down. Clicks go to onItemClick and then to setIndexSelected1.
 * Binding shows the selection frame from indexSelected1 and indexUnSelect, both held in
 * BaseAdapter.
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

import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView

import g3.camerag.R
import g3.camerag.database.APIFactory
import g3.camerag.database.ExposureModel

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class ExposureAdapter(private val activity: Activity, private val exposureModel: ExposureModel, private val widthItem: Int, private val heightView: Int) : BaseAdapter() {

    var pathItemLibrary: String = ""
    /**
     * The JvmName keeps this function from clashing with the setter Kotlin generates for the
     * property, which has the same JVM signature.
     */
    @JvmName("pathItemLibraryValue") fun setPathItemLibrary(pathItemLibrary: String) { this.pathItemLibrary = pathItemLibrary }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.item_exposure, viewGroup, false))
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val viewHolder = baseViewHolder as ViewHolder
        viewHolder.rootView.layoutParams.width = widthItem
        viewHolder.rootView.layoutParams.height = heightView
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(viewHolder.rootView, object : OnCustomClickListener {
            override fun OnCustomClick(v: View, event: MotionEvent) {
                if (onItemClick != null) {
                    onItemClick!!.OnItemClick(position)
                }
                setIndexSelected1(position)
            }
        })
        viewHolder.txtTitle.text = "EX" + (position + 1)
        // By default position p asks for index p + 1, so position 0 loads index 1. With a library
        // path, position 0 loads the path and position p loads index p, so position 2 loads index
        // 2 instead of 3. The count stays totalImage, so index totalImage is then not requested.
        var linkDownloadExposure = APIFactory.getLinkDownloadExposure(exposureModel, position + 1)
        if (pathItemLibrary.isNotEmpty()) {
            linkDownloadExposure = if (position == 0) pathItemLibrary else {
                APIFactory.getLinkDownloadExposure(exposureModel, position)
            }
        }
        Glide.with(activity).load(linkDownloadExposure).centerCrop().placeholder(R.drawable.no_image).into(viewHolder.imageView)
        if (indexSelected1 == position) {
            viewHolder.viewSelect.visibility = View.VISIBLE
        } else {
            viewHolder.viewSelect.visibility = View.GONE
        }
        // A pending indexUnSelect overrides the selected state for this single bind, then resets
        // to -1.
        if (indexUnSelect == position) {
            viewHolder.viewSelect.visibility = View.GONE
            indexUnSelect = -1
        }
        // Download and VIP badges are hidden for every cell, whatever its state.
        viewHolder.layoutIconDownload.visibility = View.GONE
        viewHolder.layoutIconVip.visibility = View.GONE
    }

    override fun getItemCount(): Int {
        return exposureModel.totalImage
    }

    class ViewHolder(view: View) : BaseViewHolder(view) {
        val txtTitle: TextView = itemView.findViewById<View>(R.id.txtTitle) as TextView
        val rootView: FrameLayout = itemView.findViewById<View>(R.id.rootView) as FrameLayout
        val viewSelect: FrameLayout = itemView.findViewById<View>(R.id.viewSelect) as FrameLayout
        val layoutIconDownload: LinearLayout = itemView.findViewById<View>(R.id.layoutIconDownload) as LinearLayout
        val layoutIconVip: LinearLayout = itemView.findViewById<View>(R.id.layoutIconVip) as LinearLayout
        val progressBarDownload: ProgressBar = itemView.findViewById<View>(R.id.progressBarDownload) as ProgressBar
        val imageView: RoundedImageView = itemView.findViewById<View>(R.id.imageView) as RoundedImageView
        val iconDownload: ImageView = itemView.findViewById<View>(R.id.iconDownload) as ImageView
    }

}
