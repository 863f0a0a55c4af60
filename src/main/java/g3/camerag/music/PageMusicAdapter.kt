/*
 * Shows the library's audio tracks as grid cards, each with a cycled default thumbnail, a
 * duration, a title, a favourite star and a download or add button. The init block filters the
 * passed list in place by selected mood, so the caller's own list object is changed too. Binding
 * checks for the track's file under ConfigCameraG.pathFolderMusic. While a download has started,
 * it registers the row's percent label in PageLibraryMusicFragment.managerDownload, and it hands
 * the play layout of the playing track to ControllerMusicPlayerForLibrary. Taps leave through
 * onItemClick, requiredListener and favoriteListener.
 */
package g3.camerag.music

import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import g3.camerag.ConfigCameraG
import g3.camerag.R
import g3.camerag.activity.LibraryMusicActivity
import g3.camerag.apdapter.BaseViewHolder
import g3.camerag.database.APIFactory
import g3.camerag.database.ItemAudio
import g3.camerag.database.LibraryMusicModel
import g3.camerag.myinterface.OnItemClickSticker
import g3.camerag.util.AppUtil

import java.io.File

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import mylibsutil.util.ExtraUtils
import mylibsutil.util.T
import mylibsutil.util.UtilLib

class PageMusicAdapter(
    private val activity: FragmentActivity,
    private val libraryMusicModel: LibraryMusicModel?,
    private val listData: ArrayList<ItemAudio>?,
    private val widthItem: Float,
    private val heightView: Float
) : RecyclerView.Adapter<BaseViewHolder>() {
    val tag:String = "PageMusicAdapter"
    var onItemClick: OnItemClickSticker? = null
    /**
     * The JvmName keeps this explicit setter from clashing on the JVM with the setter Kotlin
     * generates for the var property of the same name.
     */
    @JvmName("onItemClickValue") fun setOnItemClick(onItemClick: OnItemClickSticker?) { this.onItemClick = onItemClick }
    /**
     * Stays uninitialised until setRequiredListener is called; until then, taps on the required
     * button are ignored by the isInitialized check in onBindViewHolder.
     */
    lateinit var requiredListener: (Int, String) -> Unit
    @JvmName("requiredListenerValue") fun setRequiredListener(requiredListener: (Int, String) -> Unit) { this.requiredListener = requiredListener }
    /**
     * Default handler toggles the favourite keyed by the download link: it removes an existing one
     * or adds a new entry. It then rebinds only row i, so the star icon redraws.
     */
    var favoriteListener: (String, String, String, Int) -> Unit = { linkDownloadMp3, pathSave, nameMp3, i ->
        val musicLibrary = LibraryMusicActivity.ItemFavoriteLibraryMusic(linkDownloadMp3, pathSave, nameMp3)
        if (LibraryMusicActivity.isFavorite(linkDownloadMp3)) {
            LibraryMusicActivity.removeFavorite(linkDownloadMp3)
        } else {
            LibraryMusicActivity.addFavorite(musicLibrary)
        }
        notifyItemChanged(i)
    }

    /**
     * The four default thumbnails, reused in turn by position.
     */
    private val listThumbMusicDefault: ArrayList<Int> = ArrayList()
    init {
        listThumbMusicDefault.add(R.drawable.thumb_music_1)
        listThumbMusicDefault.add(R.drawable.thumb_music_2)
        listThumbMusicDefault.add(R.drawable.thumb_music_3)
        listThumbMusicDefault.add(R.drawable.thumb_music_4)

        // filter mood
        val list = ArrayList<ItemAudio>()
        // Throws if listData is null; keeps only tracks whose musicMood is in the selected mood
        // filter, so with no mood selected the list ends up empty.
        for (audio in listData!!){
            if(LibraryMusicActivity.listFilterMoodSelect.contains(audio.musicMood)){
                list.add(audio)
            }
        }
        // Clears and refills the same list instance rather than replacing it, so getItemCount and
        // every bind see the filtered contents.
        listData.clear()
        listData.addAll(list)

        Log.d(tag,"init")
    }
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_page_music, viewGroup, false)
        )
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val viewHolder = baseViewHolder as ViewHolder
        val marginBottom = ExtraUtils.convertDpToPixel(10f, activity).toInt()

        var paddingTop = 0
        // Only the first row gets a 20dp top margin; the default of 0 resets recycled holders that
        // were once row 0.
        if (position == 0) {
            paddingTop = ExtraUtils.convertDpToPixel(20f, activity).toInt()
        }
        //set margin item
        val params = viewHolder.rootViewItem.getLayoutParams() as GridLayoutManager.LayoutParams

        // The cast assumes the RecyclerView uses a GridLayoutManager and throws otherwise.
        params.setMargins(0, paddingTop, 0, marginBottom)
        viewHolder.rootViewItem.setLayoutParams(params)

        // Card size comes from the constructor, truncated to whole pixels.
        viewHolder.cardView.layoutParams.width = widthItem.toInt()
        viewHolder.cardView.layoutParams.height = heightView.toInt()

        // For example, position 5 gives 5 % 4 = 1, so thumb_music_2 is shown.
        val indexThumb = position % listThumbMusicDefault.size
        viewHolder.imageView.setImageResource(listThumbMusicDefault[indexThumb])

        // Assumes every track has a non-null duration.
        viewHolder.txtDuration.text = AppUtil.formatSeconds(listData!![position].duration!!)

        // Holders are recycled, so the button icon and percent label are reset first. Any map
        // entry still pointing at this label, compared by identity, is dropped so a previous
        // track's progress stops writing to it.
        viewHolder.imageRequired.visibility = View.VISIBLE
        viewHolder.txtPercentMusicLibrary.visibility = View.GONE
        PageLibraryMusicFragment.managerDownload.values.removeAll { it === viewHolder.txtPercentMusicLibrary }

        // get link download mp3
        val linkDownloadMp3 = APIFactory.getLinkDownloadLibraryMusic(libraryMusicModel!!, listData, position)

        // The local file is named after the track's keyId inside the music folder.
        val pathSaveMp3 = "${ConfigCameraG.pathFolderMusic}/${listData[position].keyId}"

        // check xem file mp3 tồn tại chưa
        val fileMp3 = File(pathSaveMp3)
        val isExitsFile = fileMp3.exists()
        // An existing file marks the track downloaded with the add icon. Otherwise, a started
        // download shows "0%" and maps the link to this label so progress reaches the row; a track
        // not yet started shows the download icon and loses any mapping.
        if (isExitsFile) {
            viewHolder.imageRequired.setImageResource(R.drawable.ic_required_add)
            listData[position].downloaded = true
        } else {
            if (listData[position].isStartDownload) {
                viewHolder.imageRequired.visibility = View.GONE
                viewHolder.txtPercentMusicLibrary.text = "0%"
                viewHolder.txtPercentMusicLibrary.visibility = View.VISIBLE
                PageLibraryMusicFragment.managerDownload[linkDownloadMp3] = viewHolder.txtPercentMusicLibrary
            } else {
                viewHolder.imageRequired.setImageResource(R.drawable.ic_required_download)
                PageLibraryMusicFragment.managerDownload.remove(linkDownloadMp3)
            }
            listData[position].downloaded = false
        }

        Log.d(tag, "ControllerMusicPlayerForLibrary.pathFile = " + ControllerMusicPlayerForLibrary.pathFile);
        Log.d(tag, "linkMp3 = " + linkDownloadMp3)

        // The player's current path is matched against both the remote link and the local absolute
        // path. On a match, the controller gets this row's play layout and position so it can
        // drive that row.
        if (ControllerMusicPlayerForLibrary.pathFile == linkDownloadMp3 || ControllerMusicPlayerForLibrary.pathFile == fileMp3.absolutePath) {
            viewHolder.layoutPlay.visibility = View.VISIBLE
            ControllerMusicPlayerForLibrary.layoutPlay = viewHolder.layoutPlay
            ControllerMusicPlayerForLibrary.positionInAdapter = position
        } else {
            viewHolder.layoutPlay.visibility = View.GONE
        }

        if (LibraryMusicActivity.isFavorite(linkDownloadMp3)) {
            viewHolder.imageStar.setImageDrawable(ExtraUtils.getDrawable(activity, R.drawable.ic_star_light))
        } else {
            viewHolder.imageStar.setImageDrawable(ExtraUtils.getDrawable(activity, R.drawable.ic_star_dark))
        }

        viewHolder.txtTitle.text = listData[position].audioName.toString()

        // listener

        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther( viewHolder.rootViewItem, object : OnCustomClickListener {
            override fun OnCustomClick(view: View, motionEvent: MotionEvent) {
                // Without a network connection the tap only shows a message and onItemClick is not
                // called.
                if (!UtilLib.getInstance().haveNetworkConnection(activity)) {
                    T.show(R.string.message_network_not_available)
                    return
                }
                if (onItemClick != null) {
                    onItemClick!!.OnItemClick(position)
                }
            }
        })
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(viewHolder.btnFavorite, object : OnCustomClickListener {
            override fun OnCustomClick(view: View, motionEvent: MotionEvent) {
                // The keyId is passed as the name, and the non-null assertion throws if it is
                // missing.
                favoriteListener.invoke(linkDownloadMp3, pathSaveMp3, listData[position].keyId!!, position)
            }
        })
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(viewHolder.btnRequired, object : OnCustomClickListener {
            override fun OnCustomClick(view: View, motionEvent: MotionEvent) {
                // Guards against the lateinit property being read before a listener was set.
                if (this@PageMusicAdapter::requiredListener.isInitialized) {
                    requiredListener.invoke(position, linkDownloadMp3)
                }
            }
        })
    }

    override fun getItemCount(): Int {
        // Counts the mood-filtered list, not the original contents.
        return listData!!.size
    }

    /**
     * Looks up every child view of item_page_music once per holder so binding does no further
     * lookups.
     */
    class ViewHolder(view: View) : BaseViewHolder(view) {
        val rootViewItem: LinearLayout = view.findViewById(R.id.rootViewItem)
        val cardView: CardView = view.findViewById(R.id.cardView)
        val imageView: ImageView = view.findViewById(R.id.imageView)
        val btnFavorite: LinearLayout = view.findViewById(R.id.btnFavorite)
        val btnRequired: FrameLayout = view.findViewById(R.id.btnRequired)
        val txtTitle: TextView = view.findViewById(R.id.txtTitle)
        val txtDuration: TextView = view.findViewById(R.id.txtDuration)
        val imageStar: ImageView = view.findViewById(R.id.imageStar)
        val imageRequired: ImageView = view.findViewById(R.id.imageRequired)
        val txtPercentMusicLibrary: TextView = view.findViewById(R.id.txtPercentMusicLibrary)
        val layoutPlay: LinearLayout = view.findViewById(R.id.layoutPlay)
        val imageViewIconPlayPause: ImageView = view.findViewById(R.id.imageViewIconPlayPause)
        val seekBarMusicLibrary: SeekBar = view.findViewById(R.id.seekBarMusicLibrary)
        val durationPlayMusicLibrary: TextView = view.findViewById(R.id.durationPlayMusicLibrary)
    }
}
