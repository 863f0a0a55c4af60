/*
 * Shows a grid of overlay images for one overlay item, where row position p maps to image number p
 * + 1. The image's download link comes from APIFactory, and Glide loads it into a fixed-size card.
 * The same link string is the key for favorites held in LibraryOverlayActivity: binding reads it
 * to pick a light or dark star, and the favorite button toggles it and rebinds that row. Taps on
 * the row go to onItemClick with the position, and the second button calls requiredListener only
 * once it has been assigned.
 */
package g3.camerag.particles

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import g3.camerag.R
import g3.camerag.activity.LibraryOverlayActivity
import g3.camerag.apdapter.BaseViewHolder
import g3.camerag.database.APIFactory
import g3.camerag.database.ItemOverlayModel
import g3.camerag.database.OverlayModel
import g3.camerag.myinterface.OnItemClickSticker
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin
import mylibsutil.util.ExtraUtils

class PageOverlayAdapter(
    private val activity: FragmentActivity,
    private val itemOverlayModel: ItemOverlayModel,
    private val overlayModel: OverlayModel,
    private val widthItem: Float,
    private val heightView: Float
) : RecyclerView.Adapter<BaseViewHolder>() {
    val tag = "PageExposureAdapter"
    /**
     * Receives the adapter position of a tapped row; while null, taps on the row do nothing.
     */
    var onItemClick: OnItemClickSticker? = null
    /**
     * Must be assigned before the button can use it; onBindViewHolder checks isInitialized, so an
     * unset listener is skipped rather than throwing.
     */
    lateinit var requiredListener: () -> Unit

    /**
     * Default star-button action: flips the favorite state of the given link and rebinds only that
     * row so its star icon updates; assigning a new lambda replaces this behaviour.
     */
    var favoriteListener: (link: String, index: Int) -> Unit = { link, index ->
        if (LibraryOverlayActivity.isFavorite(link)) {
            LibraryOverlayActivity.removeFavorite(link)
        } else {
            LibraryOverlayActivity.addFavorite(link)
        }
        notifyItemChanged(index)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_page_overlay, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val holder = baseViewHolder as ViewHolder
        // Every row gets a 10 dp bottom margin, and only the first row also gets 20 dp above it,
        // so the list starts away from the top edge.
        val margins = ExtraUtils.convertDpToPixel(10f, activity).toInt()
        val paddingTop =
            (if (position == 0) ExtraUtils.convertDpToPixel(20f, activity) else 0f).toInt()
        // The cast requires the RecyclerView to use a GridLayoutManager; margins are set on every
        // bind because a recycled view keeps the margins of its previous row.
        val params = holder.rootViewItem.layoutParams as GridLayoutManager.LayoutParams
        params.setMargins(
            0,
            paddingTop,
            0,
            margins
        )
        holder.rootViewItem.layoutParams = params
        // Card size comes from the constructor in pixels, truncated to Int, e.g. 180.7f becomes
        // 180.
        holder.cardView.layoutParams.width = widthItem.toInt()
        holder.cardView.layoutParams.height = heightView.toInt()
        // Image numbers are 1-based: position 0 loads and titles image 1.
        val index = position + 1
        val linkCover: String =
            APIFactory.getLinkDownloadLibraryOverlay(overlayModel, itemOverlayModel, index)
        Glide.with(activity)
            .load(linkCover)
            .centerCrop()
            .placeholder(R.drawable.no_image)
            .into(holder.imageView)
        // Both branches set the drawable because a recycled holder may still show the other star.
        if (LibraryOverlayActivity.isFavorite(linkCover)) {
            holder.imageStar.setImageDrawable(
                ExtraUtils.getDrawable(
                    activity,
                    R.drawable.ic_star_light
                )
            )
        } else {
            holder.imageStar.setImageDrawable(
                ExtraUtils.getDrawable(
                    activity,
                    R.drawable.ic_star_dark
                )
            )
        }
        // Title is the item name, in Vietnamese or the default language, followed by the image
        // number, e.g. the name plus " 3" for position 2.
        if (ExtraUtils.isLocaleVn()) {
            holder.txtTitle.text = itemOverlayModel.getNameVi() + " " + index
        } else {
            holder.txtTitle.text = itemOverlayModel.getName() + " " + index
        }
        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(
            holder.rootViewItem,
            object : OnCustomClickListener {
                override fun OnCustomClick(v: View?, event: MotionEvent?) {
                    onItemClick?.OnItemClick(position)
                }
            })
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            holder.btnFavorite,
            object : OnCustomClickListener {
                override fun OnCustomClick(v: View?, event: MotionEvent?) {
                    // Passes the same link used to load the image, so the favorite key matches
                    // what isFavorite checks on the next bind.
                    favoriteListener.invoke(linkCover, position)
                }
            })
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            holder.btnRequired,
            object : OnCustomClickListener {
                override fun OnCustomClick(v: View?, event: MotionEvent?) {
                    if (::requiredListener.isInitialized) requiredListener.invoke()
                }
            })
    }

    /**
     * Row count is the item's total image count, so links are built for image numbers 1 through
     * that count.
     */
    override fun getItemCount(): Int = itemOverlayModel.getTotalImage()

    class ViewHolder(view: View) : BaseViewHolder(view) {
        val rootViewItem: LinearLayout = view.findViewById(R.id.rootViewItem)
        val cardView: CardView = view.findViewById(R.id.cardView)
        val imageView: ImageView = view.findViewById(R.id.imageView)
        val btnFavorite: LinearLayout = view.findViewById(R.id.btnFavorite)
        val btnRequired: LinearLayout = view.findViewById(R.id.btnRequired)
        val txtTitle: TextView = view.findViewById(R.id.txtTitle)
        val imageStar: ImageView = view.findViewById(R.id.imageStar)
        val imageRequired: ImageView = view.findViewById(R.id.imageRequired)
    }
}
