/*
 * Shows one genre page of a music library as a list of tracks drawn from every mood in that genre,
 * and lets the user play, pause, resume or pick a track. onCreate flattens the moods' audio lists
 * into itemAudioData, which onViewCreated hands to PageMusicAdapter and which every click handler
 * indexes by adapter position. Tapping a row drives the shared ControllerMusicPlayerForLibrary,
 * whose pathFile decides whether the tap is a new track or a toggle of the current one. Picking a
 * track first downloads it if no file exists under ConfigCameraG.pathFolderMusic, and once it
 * exists returns its link, path and key to the host activity and finishes it.
 */
package g3.camerag.music

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.downloader.OnDownloadListener
import com.orhanobut.hawk.Hawk
import g3.camerag.ConfigCameraG
import g3.camerag.R
import g3.camerag.activity.LibraryMusicActivity
import g3.camerag.database.APIFactory
import g3.camerag.database.ItemAudio
import g3.camerag.database.ItemGenre
import g3.camerag.database.ItemMood
import g3.camerag.database.LibraryMusicModel
import g3.camerag.myinterface.OnItemClickSticker
import g3.camerag.util.AppUtil
import g3.camerag.util.PageLibraryArguments
import java.io.File

class PageLibraryMusicFragment() : Fragment(R.layout.fragment_library_music)
{
    /**
     * Stores the model and page index in arguments rather than fields, so the no-argument
     * constructor used when the fragment is recreated still finds them through the lazy properties
     * below.
     */
    constructor(libraryMusicModel: LibraryMusicModel?, positionPage: Int) : this() {
        arguments = PageLibraryArguments.of(libraryMusicModel, null, positionPage)
    }

    private val libraryMusicModel by lazy { PageLibraryArguments.model<LibraryMusicModel?>(this) }
    private val positionPage by lazy { PageLibraryArguments.positionPage(this) }
    var pageMusicAdapter : PageMusicAdapter? = null
    var TAG = "CMPFL"
    var itemAudioData : ArrayList<ItemAudio>? = ArrayList<ItemAudio>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every step here is force-unwrapped, so a model with no data, genres or moods throws, as
        // does a positionPage past the genre list. Example: moods holding 3 and 2 tracks give
        // itemAudioData 5 entries, in mood order.
        val listGenre : List<ItemGenre> = libraryMusicModel!!.data!!.listGenre!!
        val listMood : List<ItemMood> = listGenre.get(positionPage).listMood!!
        for (i in listMood.indices)
        {
            itemAudioData!!.addAll(listMood[i].listAudio!!)
        }
    }

    companion object{
        const val KEY_DOWNLOAD_MP3 = "KEY_DOWNLOAD_MP3"
        const val KEY_PATH_SAVE_MP3 = "KEY_PATH_SAVE_MP3"
        const val KEY_PATH_NAME_MP3 = "KEY_PATH_NAME_MP3"
        /**
         * Shared by all pages: maps a download link to the TextView that shows its progress;
         * downloadMusic only reads it.
         */
        val managerDownload : HashMap<String, TextView> = HashMap()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        // Item size is 15% of screen width, e.g. 1080 px gives 162 px, used for both width and
        // height.
        val widthItem = AppUtil.getWidthScreen(requireActivity()) / 100f * 15f
        pageMusicAdapter = PageMusicAdapter(requireActivity(), libraryMusicModel, itemAudioData, widthItem, widthItem)
        pageMusicAdapter!!.setOnItemClick(object : OnItemClickSticker{
            override fun OnItemClick(position: Int)
            {
                //startAudioPlay
                var linkDownloadMusic = APIFactory.getLinkDownloadLibraryMusic(libraryMusicModel!!, itemAudioData!!, position) //link download
                val pathSaveFileProject = ConfigCameraG.pathFolderMusic + "/" + itemAudioData!![position].keyId //path save file
                val fileMusic = File(pathSaveFileProject)
                // Once the track is saved under its keyId, the local path replaces the remote
                // link, both for comparing with the player's pathFile and for playback.
                if (fileMusic.exists())
                {
                    linkDownloadMusic = fileMusic.absolutePath
                }
                val pathFile = ControllerMusicPlayerForLibrary.pathFile
                // A source other than the player's current one means a new track: pathFile is
                // cleared and the old positionInAdapter row refreshed before setDataSource starts
                // the new source, whose callback refreshes the tapped row.
                if (linkDownloadMusic != pathFile)
                {
                    Log.d(TAG, "New play")
                    ControllerMusicPlayerForLibrary.pathFile = ""
                    pageMusicAdapter?.notifyItemChanged(ControllerMusicPlayerForLibrary.positionInAdapter)
                    ControllerMusicPlayerForLibrary.setDataSource(activity!!, linkDownloadMusic, {
                        Log.d(TAG, "Notifi")
                        pageMusicAdapter?.notifyItemChanged(position)
                    })
                    return
                }
                // Same track: pauses if playing, otherwise resumes, which includes the case of a
                // null player.
                if (ControllerMusicPlayerForLibrary.mediaPlayer!=null && ControllerMusicPlayerForLibrary.mediaPlayer!!.isPlaying)
                {
                    Log.d(TAG, "Pause")
                    ControllerMusicPlayerForLibrary.onPause()
                    ControllerMusicPlayerForLibrary.imageViewIconPlayPause?.setImageResource(R.drawable.ic_pause)
                    return
                }
                Log.d(TAG,"Resume")
                ControllerMusicPlayerForLibrary.onResume()
                ControllerMusicPlayerForLibrary.imageViewIconPlayPause?.setImageResource(R.drawable.ic_play)
            }
        })
        // Select action: a missing file is downloaded and its row refreshed, so the user must
        // select again to return it; an existing file returns at once, with its position saved in
        // positionOld.
        pageMusicAdapter?.setRequiredListener { position, linkMp3 ->
            val pathFolderMusic = ConfigCameraG.pathFolderMusic+"/"+itemAudioData!![position].keyId
            val file = File(pathFolderMusic)
            if (!file.exists())
            {
                downloadMusic(position, {
                    pageMusicAdapter?.notifyItemChanged(position)
                })
            }
            else
            {
                LibraryMusicActivity.positionOld = position
                val keyMp3 = itemAudioData!![position].keyId!!
                finishAndResult(linkMp3, pathFolderMusic, keyMp3)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerViewPageMusic).adapter =
            pageMusicAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerViewPageMusic).layoutManager =
            GridLayoutManager(requireActivity(), 1)
        // Scrolls back to the row last picked on this page, then resets positionOld to -1 so this
        // happens only once.
        if (LibraryMusicActivity.pageOld == positionPage)
        {
            if (LibraryMusicActivity.positionOld != -1)
            {
                this.view?.findViewById<RecyclerView>(R.id.recyclerViewPageMusic)?.scrollToPosition(LibraryMusicActivity.positionOld)
                LibraryMusicActivity.positionOld = -1
            }
        }
    }
    /**
     * Saves the favorite list to Hawk only if Hawk is built, then returns link, local path and key
     * as a RESULT_OK intent and finishes the host activity.
     */
    private fun finishAndResult(link : String, pathSave : String, nameMp3 : String)
    {
        if (Hawk.isBuilt())
        {
            Hawk.put(LibraryMusicActivity.KEY_CACHE_FAVORITE, LibraryMusicActivity.listFavorite)
        }
        val intent = Intent()
        intent.putExtra(KEY_DOWNLOAD_MP3, link)
        intent.putExtra(KEY_PATH_SAVE_MP3, pathSave)
        intent.putExtra(KEY_PATH_NAME_MP3, nameMp3)
        requireActivity().setResult(Activity.RESULT_OK, intent)
        requireActivity().finish()
    }
    /**
     * Saves the track under pathFolderMusic named by its keyId, calling OnDownloadSuccess when
     * done, or at once if the file already exists.
     */
    private fun downloadMusic(position : Int, OnDownloadSuccess: () -> Unit)
    {
        val linkDownloadMusic = APIFactory.getLinkDownloadLibraryMusic(libraryMusicModel!!, itemAudioData!!, position)
        val pathSaveFileProject = ConfigCameraG.pathFolderMusic + "/" + itemAudioData!![position].keyId

        val fileMusic = File(pathSaveFileProject)
        if (fileMusic.exists())
        {
            OnDownloadSuccess()
            return
        }
        Log.d(TAG, "Music linkDownloadMusic = "+linkDownloadMusic)
        Log.d(TAG, "Music pathSaveFile = "+pathSaveFileProject)
        // startDownload marks the row as downloading while the transfer runs; it is cleared on
        // error or completion.
        itemAudioData!![position].startDownload = true
        pageMusicAdapter?.notifyItemChanged(position)
        AppUtil.downloadFile(linkDownloadMusic, ConfigCameraG.pathFolderMusic, itemAudioData!![position].keyId!!, { percent ->
            Log.d(TAG, "Download percent = $percent")
            // Progress is written as text such as "42%" to the TextView registered for this link,
            // skipped if none is registered or it is not attached to a window.
            if (managerDownload.size>0)
            {
                if (managerDownload.containsKey(linkDownloadMusic))
                {
                    val tvTime = managerDownload[linkDownloadMusic]
                    if (tvTime!=null && tvTime.isAttachedToWindow)
                    {
                        tvTime.text = "$percent%"
                    }
                }
            }
        }, object : OnDownloadListener{
            override fun onError(error: com.downloader.Error?)
            {
                Log.e(TAG, "Music onError error = "+error)
                // The flag is cleared before the row refresh is posted to the UI thread.
                itemAudioData!![position].startDownload = false
                activity?.runOnUiThread {
                    pageMusicAdapter?.notifyItemChanged(position)}
            }
            override fun onDownloadComplete()
            {
                activity?.runOnUiThread {
                    OnDownloadSuccess()}
                itemAudioData!![position].startDownload = false
            }
        })
    }

}
