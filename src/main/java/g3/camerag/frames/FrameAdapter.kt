/*
 * Binds a list of frame items to recycler rows. Each row gets a fixed size, a cover image loaded
 * with Glide from a link built from the frame model and the item, and a title based on its
 * position. A touch reports the position to onItemClick and then passes it to setIndexSelected1.
 * The selection marker follows indexSelected1, and indexUnSelect can hide it once.
 */
package g3.camerag.frames

import android.annotation.SuppressLint
import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide

import g3.camerag.R
import g3.camerag.apdapter.BaseAdapter
import g3.camerag.apdapter.BaseViewHolder
import g3.camerag.database.APIFactory
import g3.camerag.database.FrameModel
import g3.camerag.database.ItemFrameModel

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class FrameAdapter(
    private val activity: Activity,
    private val frameModel: FrameModel,
    listDataParam: ArrayList<ItemFrameModel>,
    private val widthItem: Int,
    private val heightView: Int
) :
    BaseAdapter() {
    val TAG: String = "FrameAdapter"
    var listData: ArrayList<ItemFrameModel> = ArrayList()

    /**
     * Copies the caller's items into the adapter's own list, so later adds or removes on
     * listDataParam do not change getItemCount.
     */
    init {
        this.listData.clear()
        this.listData.addAll(listDataParam)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val viewHolder = holder as ViewHolder
        // Every row is forced to the constructor's width and height, overriding the sizes in
        // item_frame.
        viewHolder.rootView.layoutParams.width = widthItem
        viewHolder.rootView.layoutParams.height = heightView
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            viewHolder.rootView,
            object : OnCustomClickListener {
                override fun OnCustomClick(view: View, motionEvent: MotionEvent) {
                    // The callback fires only when the touched position differs from
                    // indexSelected, so touching the same row again does not repeat it.
                    // setIndexSelected1 runs in both cases, using the position captured at bind
                    // time.
                    if (onItemClick != null && indexSelected != position) onItemClick!!.OnItemClick(
                        position
                    )
                    setIndexSelected1(position)
                }
            })

        // The no_image placeholder shows while the cover is loading.
        val linkCover = APIFactory.getLinkCoverFrame(frameModel, listData[position], listData[position].index)
        Log.d(TAG, "linkCover = $linkCover")
        Glide.with(activity).load(linkCover).centerInside()
            .placeholder(R.drawable.no_image).into(
                viewHolder.imageView
            )

        // Titles are one-based: position 0 shows Fr1 and position 4 shows Fr5.
        viewHolder.txtTitle.text = "Fr${position + 1}"

        if (indexSelected1 == position) {
            viewHolder.viewSelect.visibility = View.VISIBLE
        } else {
            viewHolder.viewSelect.visibility = View.GONE
        }
        // A pending unselect hides the marker once and is then cleared
        if (indexUnSelect == position) {
            viewHolder.viewSelect.visibility = View.GONE
            indexUnSelect = -1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_frame, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    /**
     * Looks up the row's views once per inflated row, so each rebind reuses them.
     */
    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
        val rootView: FrameLayout = itemView.findViewById(R.id.rootView)
        val viewSelect: FrameLayout = itemView.findViewById(R.id.viewSelect)
        val viewIsDownloading: FrameLayout = itemView.findViewById(R.id.viewIsDownloading)
        val imageView: ImageView = itemView.findViewById(R.id.imageView)

    }
}
