/*
 * Binds a list of home-menu function items to a RecyclerView, alternating two item layouts by
 * position parity, each with a title, icon, still image and a VideoView of the same size. Every
 * bound holder is kept in listVideoView so playVideo and releaseVideo, called with an adapter
 * position, can find the holder now showing that position; a position not yet bound is ignored.
 * Playback prefers a locally cached .m4v copy of the item's video link and otherwise uses the link
 * itself. For non-VIP users a native ad container is built and loaded once, at construction.
 */
package g3.camerag.apdapter

import android.app.Activity
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.VideoView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import g3.camerag.ConfigCameraG
import g3.camerag.InApp
import g3.camerag.R
import g3.camerag.activity.MenuActivity
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds

import java.io.File

import mylibsutil.util.UtilLib

class FunctionHomeAdapter(private val activity : Activity , private val arrayListFunctionHome:ArrayList<MenuActivity.ItemFunctionHome>,  private val widthItem: Int, private val heightView : Int) : RecyclerView.Adapter<FunctionHomeAdapter.ViewHolder>() {
    /**
     * Left unset until setOnClickItem is called; the bind step checks isInitialized, so clicks
     * made before that are dropped.
     */
    lateinit var onClickItem: (View) -> Unit

    /**
     * The lateinit property already generates a JVM setter named setOnClickItem with the same
     * signature, so this function needs another JVM name to avoid the clash.
     */
    @JvmName("setOnClickItemListener")
    fun setOnClickItem(onClickItem: (View) -> Unit) {
        this.onClickItem = onClickItem
    }
    /**
     * Holders stay in this list after they scroll away, so lookups match on adapterPosition rather
     * than on list index.
     */
    var listVideoView = ArrayList<ViewHolder>()
    var layoutAds : LinearLayout ?= null
    /**
     * Square icon side derived from the item width, e.g. widthItem 330 gives 330 / 5.5 = 60 px.
     */
    var whIcon = (widthItem/5.5f).toInt()
    /**
     * A single LayoutParams instance is shared by every bound icon.
     */
    var pIcon : LinearLayout.LayoutParams? = LinearLayout.LayoutParams(whIcon, whIcon)

    /**
     * The ad view is created only for non-VIP users, so layoutAds stays null for VIP users.
     */
    init{
        if(!InApp.isVip()) {
            layoutAds = LinearLayout(activity)
            val paramItem = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutAds?.orientation = LinearLayout.VERTICAL
            layoutAds?.layoutParams = paramItem
            InstanceConnectLibWithAds.loadAdsNative(
                layoutAds, InstanceConnectLibWithAds.native180
            )
        }
    }
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rootView: LinearLayout = view.findViewById(R.id.rootView)
        val txtTitle: TextView = view.findViewById(R.id.txtTitle)
        val icon: ImageView = view.findViewById(R.id.icon)
        val imageView: ImageView = view.findViewById(R.id.imageView)
        val videoView: VideoView = view.findViewById(R.id.videoView)
        val progressBar: ProgressBar = view.findViewById(R.id.progressBar)
        val layoutAdsItemFunction: LinearLayout = view.findViewById(R.id.layoutAdsItemFunction)
        val cardViewAds: CardView = view.findViewById(R.id.cardViewAds)
        var path = ""
    }

    /**
     * viewType 0 inflates the left layout, any other value the right one.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val viewHolder :ViewHolder
        if (viewType == 0) {
            val view =
                LayoutInflater.from(viewGroup.context).inflate(R.layout.layout_function_left, viewGroup, false)
            viewHolder = ViewHolder(view)
        } else {
            val view =
                LayoutInflater.from(viewGroup.context).inflate(R.layout.layout_function_right, viewGroup, false)
            viewHolder = ViewHolder(view)
        }
        return viewHolder
    }

    /**
     * Even positions give 0 (left layout) and odd positions give 1 (right layout), so rows
     * alternate.
     */
    override fun getItemViewType(position: Int): Int {
        return position % 2
    }


    /**
     * Fades the still image out and then sets it to GONE, leaving the video beneath it visible.
     */
    private fun anim(imageView : ImageView) {
            val anim = AnimationUtils.loadAnimation(
                activity,
                R.anim.anim_fade_out_mylibutils
            );
            imageView.startAnimation(anim);
            anim!!.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(p0: Animation?) {}
                override fun onAnimationEnd(p0: Animation?) {
                    imageView.visibility = View.GONE
                }

                override fun onAnimationRepeat(p0: Animation?) {}

            });
    }

    fun playVideo(position: Int) {
        // The holder currently bound to this adapter position is looked up in listVideoView.
        val holder = listVideoView.firstOrNull { it.adapterPosition == position } ?: return
        holder.videoView.clearFocus();
        // Cached copy name: pathFolderHide + "/" + md5 of the link + ".m4v". If that file exists
        // it is played; otherwise the link is parsed and used directly.
        val pathSave = ConfigCameraG.pathFolderHide + "/" + UtilLib.getInstance().md5(holder.path) + ".m4v"
        val f = File(pathSave)
        if (f.exists()) {
            holder.videoView.setVideoURI(Uri.fromFile(f));
        }else {
            holder.videoView.setVideoURI(Uri.parse(holder.path));
        }
        // The still image is faded only once the video is prepared, so it covers the view until
        // playback can start.
        holder.videoView.setOnPreparedListener { mp ->
            run {
                holder.videoView.start()
                anim(holder.imageView)
            }
        }
        // Restarting on completion makes the video loop.
        holder.videoView.setOnCompletionListener { mp -> holder.videoView.start() }
    }


    fun releaseVideo(position: Int) {
        val holder = listVideoView.firstOrNull { it.adapterPosition == position } ?: return
        // Playback is stopped whether the holder is playing, preparing or buffering.
        holder.videoView.clearFocus();
        holder.videoView.pause()
        holder.videoView.stopPlayback();
        holder.videoView.setVideoURI(null);
        // The still image is shown again so it covers the stopped view, and the next playVideo
        // fades it out again.
        holder.imageView.visibility = View.VISIBLE
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // The function type is stored in the root view's tag, so the click callback can identify
        // the item from the view alone.
        viewHolder.rootView.tag = arrayListFunctionHome.get(position).typeFunctionHome
        // Video and still image get the same width and height so they overlap exactly.
        viewHolder.videoView.layoutParams.width = widthItem
        viewHolder.videoView.layoutParams.height = heightView

        viewHolder.imageView.layoutParams.width = widthItem
        viewHolder.imageView.layoutParams.height = heightView

        // Each holder is kept once; rebinds of recycled holders do not add another entry.
        listVideoView.remove(viewHolder)
        listVideoView.add(viewHolder)
        viewHolder.icon.layoutParams = pIcon

        viewHolder.rootView.setOnClickListener {
            if (this::onClickItem.isInitialized) {
                onClickItem.invoke(viewHolder.rootView)
            }
        }

        viewHolder.txtTitle.setText(arrayListFunctionHome.get(position).title)
        Glide.with(activity).asDrawable().load(arrayListFunctionHome.get(position).drawableId).into(viewHolder.icon)
        Glide.with(activity).asDrawable().load(arrayListFunctionHome.get(position).imgId).into(viewHolder.imageView);
        // Stored for a later playVideo call, which reads the link from the holder rather than from
        // the list.
        viewHolder.path = arrayListFunctionHome.get(position).linkVideo
        viewHolder.progressBar.visibility = View.GONE
        if(position == -1 && layoutAds != null && !InApp.isVip()){
            viewHolder.cardViewAds.visibility = View.VISIBLE
            viewHolder.layoutAdsItemFunction.removeAllViews();
            // A view can have only one parent, so the shared ad view is detached from whichever
            // holder held it before it is added here.
            val parent: ViewParent? = layoutAds?.getParent()
            if(parent != null) {
                ( parent as ViewGroup).removeAllViews();
            }
            viewHolder.layoutAdsItemFunction.addView(layoutAds);
        }else{
            viewHolder.cardViewAds.visibility = View.GONE
        }

    }

    override fun getItemCount() = arrayListFunctionHome.size

}
