/*
 * Shows the files of one folder as fixed-size tiles, each with a thumbnail and a delete button.
 * listPath is the only data the adapter shows: the constructor fills it once through loadListPath,
 * and resume fills it again and rebinds every tile. A tile click reports its adapter position to
 * the OnItemClickSticker, and getPathByPosition maps that position back to a file. A delete
 * removes the file and its entry, and fires the empty-list listener when nothing is left.
 */
package g3.camerag.apdapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import g3.camerag.R
import g3.camerag.myinterface.OnItemClickSticker
import g3.camerag.popup.PopupDelete
import java.io.File

/**
 * Lists the files saved in pathFolder (newest first) with a video thumbnail and a delete button.
 */
class GalleryAdapter(
    private val activity: Activity,
    private val pathFolder: String,
    private val widthItem: Int,
    private val heightItem: Int
) : RecyclerView.Adapter<GalleryAdapter.ViewHolder>() {
    /**
     * Absolute paths in display order. Every position given to a callback indexes into this list.
     */
    private val listPath = ArrayList<String>()
    private var onItemClick: OnItemClickSticker? = null
    private var galleryAdapterShowTabCreateNowGalleryListener: (() -> Unit)? = null

    init {
        loadListPath()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rootItemGallery: ViewGroup = view.findViewById(R.id.rootItemGallery)
        val imgThumbItemGallery: ImageView = view.findViewById(R.id.imgThumbItemGallery)
        val btnDeleteItemGallery: ImageView = view.findViewById(R.id.btnDeleteItemGallery)
    }

    fun setOnItemClick(onItemClick: OnItemClickSticker) {
        this.onItemClick = onItemClick
    }

    /**
     * Called after a delete leaves the folder empty.
     */
    fun setGalleryAdapterShowTabCreateNowGalleryListener(listener: () -> Unit) {
        galleryAdapterShowTabCreateNowGalleryListener = listener
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 until getItemCount.
     */
    fun getPathByPosition(position: Int): String {
        return listPath[position]
    }

    /**
     * Re-reads the folder, e.g. after a new video was saved.
     */
    fun resume() {
        loadListPath()
        notifyDataSetChanged()
    }

    private fun loadListPath() {
        listPath.clear()
        // listFiles returns null when the folder is missing or unreadable. The list then stays
        // empty and the adapter shows nothing.
        val arrayFile = File(pathFolder).listFiles() ?: return
        // Sub-folders are skipped. Of two files modified at 10:00 and 10:05, the 10:05 one comes
        // first.
        arrayFile.filter { it.isFile }.sortedByDescending { it.lastModified() }
            .forEach { listPath.add(it.absolutePath) }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_gallery, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.rootItemGallery.layoutParams.width = widthItem
        viewHolder.rootItemGallery.layoutParams.height = heightItem
        // Glide decodes a frame of a local video file as its thumbnail.
        Glide.with(activity).load(File(listPath[position])).into(viewHolder.imgThumbItemGallery)
        viewHolder.rootItemGallery.setOnClickListener {
            // Uses adapterPosition rather than the bound position because removals shift later
            // items without rebinding them. NO_POSITION means the tile is being removed.
            val index = viewHolder.adapterPosition
            if (index != RecyclerView.NO_POSITION) onItemClick?.OnItemClick(index)
        }
        viewHolder.btnDeleteItemGallery.setOnClickListener {
            val index = viewHolder.adapterPosition
            if (index == RecyclerView.NO_POSITION) return@setOnClickListener
            // The path is captured before the popup opens, so the confirmation deletes this file
            // even if positions shift meanwhile. delete looks the path up again by value.
            val path = listPath[index]
            PopupDelete(activity, activity) {
                delete(path)
            }.show()
        }
    }

    private fun delete(path: String) {
        // Looking the path up again turns a second confirmation for the same file into a no-op.
        val index = listPath.indexOf(path)
        if (index < 0) return
        File(path).delete()
        listPath.removeAt(index)
        // notifyItemRemoved animates the removal and leaves the other tiles bound.
        notifyItemRemoved(index)
        if (listPath.isEmpty()) {
            galleryAdapterShowTabCreateNowGalleryListener?.invoke()
        }
    }

    override fun getItemCount() = listPath.size
}
