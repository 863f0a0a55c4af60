package g3.camerag.apdapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide

import g3.camerag.R
import g3.camerag.database.APIFactory
import g3.camerag.database.SkyModel

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

/**
 * One tile per entry of skyModel.list. A tile shows the download icon, the progress view or
 * nothing, from the item's startDownload and downloaded flags.
 */
class SkyAdapter(private val activity: Activity, private val skyModel: SkyModel, private val widthItem: Int, private val heightView: Int) : BaseAdapter() {

    /**
     * Download link of a sky video -> progress text of the tile that shows it.
     */
    val hashMap = HashMap<String, TextView>()

    class ViewHolder(view: View) : BaseViewHolder(view) {
        val txtTitle: TextView = view.findViewById(R.id.txtTitle)
        val rootView: FrameLayout = view.findViewById(R.id.rootView)
        val viewSelect: FrameLayout = view.findViewById(R.id.viewSelect)
        val layoutIconDownload: LinearLayout = view.findViewById(R.id.layoutIconDownload)
        val viewIsDownloading: FrameLayout = view.findViewById(R.id.viewIsDownloading)
        val txtProgressDownload: TextView = view.findViewById(R.id.txtProgressDownload)
        val imageView: ImageView = view.findViewById(R.id.imageView)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.item_sky, viewGroup, false))
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val viewHolder = baseViewHolder as ViewHolder
        val item = skyModel.list!![position]
        viewHolder.rootView.layoutParams.width = widthItem
        viewHolder.rootView.layoutParams.height = heightView
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(viewHolder.rootView, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                onItemClick?.OnItemClick(position)
                // Only a sky that is on the device gets selected; a tap on any other item starts
                // its download.
                if (item.downloaded) {
                    setIndexSelected1(position)
                }
            }
        })

        // For folder "abcd" and index 3 the title reads "ab3".
        val folder = item.folder.toString()
        viewHolder.txtTitle.text = if (folder.length > 2) folder.substring(0, 2) + item.index else ""

        viewHolder.imageView.setImageBitmap(null)
        Glide.with(activity)
            .load(APIFactory.getLinkDownloadSkyCover(skyModel, item, item.index))
            .centerCrop()
            .placeholder(R.drawable.no_image)
            .into(viewHolder.imageView)

        // The recycled progress text no longer belongs to the link it was shown for.
        hashMap.values.remove(viewHolder.txtProgressDownload)
        if (item.downloaded) {
            viewHolder.layoutIconDownload.visibility = View.GONE
            viewHolder.viewIsDownloading.visibility = View.GONE
        } else if (item.startDownload) {
            viewHolder.layoutIconDownload.visibility = View.GONE
            viewHolder.viewIsDownloading.visibility = View.VISIBLE
            viewHolder.txtProgressDownload.text = ""
            hashMap[APIFactory.getLinkDownloadSkyZip(skyModel, item, item.index)] = viewHolder.txtProgressDownload
        } else {
            viewHolder.layoutIconDownload.visibility = View.VISIBLE
            viewHolder.viewIsDownloading.visibility = View.GONE
        }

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
        return skyModel.list!!.size
    }
}
