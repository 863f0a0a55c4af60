/*
 * Binds ItemMusicModel entries to fixed-size tiles showing a name, one of three download states
 * and a selection highlight. A tap first reports the bound position to the inherited onItemClick,
 * and only a downloaded track also moves the selection. hashMap lets download code reach the
 * progress text currently showing a track. For this reason each bind unregisters the recycled
 * TextView and registers it again only for a track in progress. The highlight follows
 * indexSelected1, except that indexUnSelect hides it for a single bind.
 */
package g3.camerag.apdapter

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import g3.camerag.R
import g3.camerag.database.ItemMusicModel

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

/**
 * One tile per track in listData, showing its name and download state.
 */
class MusicAdapter(val listData: ArrayList<ItemMusicModel>, private val widthItem: Int, private val heightView: Int) : BaseAdapter() {

    /**
     * Download link of a track -> progress text of the tile that shows it.
     */
    val hashMap = HashMap<String, TextView>()

    class ViewHolder(view: View) : BaseViewHolder(view) {
        val txtTitle: TextView = view.findViewById(R.id.txtTitle)
        val rootView: FrameLayout = view.findViewById(R.id.rootView)
        val viewSelect: FrameLayout = view.findViewById(R.id.viewSelect)
        val layoutIconDownload: LinearLayout = view.findViewById(R.id.layoutIconDownload)
        val viewIsDownloading: FrameLayout = view.findViewById(R.id.viewIsDownloading)
        val txtProgressDownload: TextView = view.findViewById(R.id.txtProgressDownload)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.item_music, viewGroup, false))
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val viewHolder = baseViewHolder as ViewHolder
        val item = listData[position]
        viewHolder.rootView.layoutParams.width = widthItem
        viewHolder.rootView.layoutParams.height = heightView
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(viewHolder.rootView, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                onItemClick?.OnItemClick(position)
                // Only a track that is on the device gets selected; a tap on any other item starts
                // its download.
                if (item.isDownloaded) {
                    setIndexSelected1(position)
                }
            }
        })

        viewHolder.txtTitle.text = item.name

        // The recycled progress text no longer belongs to the link it was shown for.
        hashMap.values.remove(viewHolder.txtProgressDownload)
        // The download states are checked in this order. A downloaded track hides both indicators.
        // A started track shows the progress view with item.percent, so 42 reads "42%". Any other
        // track shows the download icon.
        if (item.isDownloaded) {
            viewHolder.layoutIconDownload.visibility = View.GONE
            viewHolder.viewIsDownloading.visibility = View.GONE
        } else if (item.isStartDownload) {
            viewHolder.layoutIconDownload.visibility = View.GONE
            viewHolder.viewIsDownloading.visibility = View.VISIBLE
            viewHolder.txtProgressDownload.text = "${item.percent}%"
            // The key is linkDownloadMp3, so two tiles with the same link share one entry and the
            // later bind wins.
            hashMap[item.linkDownloadMp3] = viewHolder.txtProgressDownload
        } else {
            viewHolder.layoutIconDownload.visibility = View.VISIBLE
            viewHolder.viewIsDownloading.visibility = View.GONE
        }

        if (indexSelected1 == position) {
            viewHolder.viewSelect.visibility = View.VISIBLE
        } else {
            viewHolder.viewSelect.visibility = View.GONE
        }
        // This runs after the indexSelected1 check, so it overrides the highlight. Resetting to -1
        // makes the hide apply once; later binds of this position follow indexSelected1 again.
        if (indexUnSelect == position) {
            viewHolder.viewSelect.visibility = View.GONE
            indexUnSelect = -1
        }
    }

    override fun getItemCount(): Int {
        return listData.size
    }
}
