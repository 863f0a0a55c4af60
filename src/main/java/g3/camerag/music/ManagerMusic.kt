/*
 * Runs the editor's music panel. It loads a music list from the API, merges it with library
 * favorites and a track picked in the library screen, and shows the result in a horizontal list
 * whose items are played with ControllerMusicPlayer, or downloaded first if their file is missing.
 * For the playing track it lays out a scrollable waveform strip, and the scroll offset becomes the
 * playback start. init must run before handle, because handle relies on the launcher and loader it
 * creates; handle then stores the activity, measures the list height and calls readAPI, which
 * builds the adapter. resizeItemInAdjustMusic computes the layout widths once, and
 * updateWidthHorizontal, makeWave and updateInfoAdjustMusic reuse them.
 */
package g3.camerag.music

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Build
import android.util.DisplayMetrics
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowInsets
import android.view.WindowMetrics
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.downloader.OnDownloadListener

import g3.camerag.ConfigCameraG
import g3.camerag.R
import g3.camerag.activity.LibraryMusicActivity
import g3.camerag.activity.LibraryMusicActivity.ItemFavoriteLibraryMusic
import g3.camerag.activity.MainEditorActivity
import g3.camerag.activity.support.LoadingAndTryNow
import g3.camerag.activity.support.ManagerNotificationOnButtonFunction
import g3.camerag.apdapter.MusicAdapter
import g3.camerag.customView.CustomHorizontalScrollView
import g3.camerag.database.APIFactory
import g3.camerag.database.ItemMusicModel
import g3.camerag.database.MusicModel
import g3.camerag.myinterface.OnItemClickSticker
import g3.camerag.util.AppUtil

import java.io.File
import java.util.ArrayList
import java.util.Collections

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import linc.com.amplituda.Amplituda
import linc.com.amplituda.AmplitudaResult
import linc.com.amplituda.exceptions.AmplitudaException
import linc.com.amplituda.exceptions.io.AmplitudaIOException

import mylibsutil.util.ExtraUtils
import mylibsutil.util.T

/**
 * Mutable state is shared between the UI thread and background callbacks: the download listener,
 * and makeWave launched on GlobalScope, which uses Dispatchers.Default. Every view change they
 * make is routed back through runOnUiThread or View.post.
 */
class ManagerMusic {
   var tag = "ManagerMusic"
   /**
    * Set only by handle. initAdapterMusic, the resize code and the waveform code dereference it
    * with !!, so a readAPI retry that finishes before handle has run would throw.
    */
   var activity: MainEditorActivity? = null

   /**
    * Name of the last tapped track whose file already existed. It is set only on the play path and
    * shown in txtNameMusic.
    */
   var strNameMusicIsPlay = ""
   /**
    * Copy of strNameMusicIsPlay taken when the waveform was last rebuilt, so reopening the adjust
    * panel on the same track does no work.
    */
   private var strNameMusicIsPlayOld = ""

   var musicAdapter: MusicAdapter? = null
   var musicModel: MusicModel? = null
   /**
    * Pixel widths computed once by resizeItemInAdjustMusic. widthLineCenter spans exactly
    * ConfigCameraG.timeVideo ms of music, and pXTranslate is the padding before and after the
    * scrolled waveform.
    */
   var widthScreen = 0
   var widthLineCenter = 0
   var pXTranslate = 0
   /**
    * Scroll range of the waveform strip, derived in updateWidthHorizontal and used as a divisor in
    * updateInfoAdjustMusic.
    */
   private var maxScrollHorizontal = 0

   /**
    * Track returned by the library screen. Empty link or path means none, and validateData inserts
    * it at index 0 only when both are non-empty.
    */
   var itemAddMore: ItemFavoriteLibraryMusic =
      ItemFavoriteLibraryMusic("", "", "")

   /**
    * Measured height of recyclerViewListMusic, 0 until handle's measure callback runs. Item and
    * button widths are 4/5 of it.
    */
   var heightViewListMusic = 0
   var loadingAndTryNow: LoadingAndTryNow? = null
   var resultLauncher: ActivityResultLauncher<Intent>? = null

   /**
    * registerForActivityResult must be called before the activity reaches STARTED, so this must
    * run during activity setup, ahead of handle.
    */
   fun init(activity: MainEditorActivity) {
      /**
       * start result launcher
       */
      resultLauncher = activity.registerForActivityResult(
         ActivityResultContracts.StartActivityForResult()
      ) {
         // Decides which row is selected after the list is rebuilt: row 0 for a new pick,
         // otherwise the row that is already playing.
         val isAddedFromLibrary: Boolean
         if (it.resultCode == Activity.RESULT_OK) {
            // There are no request codes
            val data: Intent? = it.data
            // On RESULT_OK all three extras are required; the !! operators throw if any of them is
            // absent.
            itemAddMore.linkDownloadMp3 = data!!.getStringExtra(PageLibraryMusicFragment.KEY_DOWNLOAD_MP3)!!
            itemAddMore.pathSaveFile = data.getStringExtra(PageLibraryMusicFragment.KEY_PATH_SAVE_MP3)!!
            itemAddMore.nameMp3 = data.getStringExtra(PageLibraryMusicFragment.KEY_PATH_NAME_MP3)!!
            isAddedFromLibrary = true
         } else {
            isAddedFromLibrary = false
            // On cancel, the previous pick is kept only while the player is still using its file.
            // Otherwise it is cleared, so validateData leaves it out.
            if(itemAddMore.pathSaveFile != ControllerMusicPlayer.pathFile) {
               itemAddMore = ItemFavoriteLibraryMusic("", "", "")
            }
         }

         Log.d(tag, "resultLauncher")
         // Rebuilds the whole list from the last API result, so musicModel must already have been
         // set by a successful readAPI.
         val listNew: ArrayList<ItemMusicModel> = validateData(musicModel!!)
         musicAdapter?.listData?.clear()
         musicAdapter?.listData?.addAll(listNew)
         musicAdapter?.notifyDataSetChanged()

         if (!isAddedFromLibrary) {
            val sizeList = musicAdapter?.listData!!.size
            if (sizeList > 0) {
               // Only the first row whose local path equals the player's path is selected and
               // scrolled to. Nothing is selected if the player is not running.
               for (i in 0 until sizeList) { // select the item that is currently playing
                  val object1 = musicAdapter?.listData!![i]
                  val pathFile: String = object1.pathFileLocal
                  if (ControllerMusicPlayer.isRunning) {
                     if (pathFile == ControllerMusicPlayer.pathFile) {
                        musicAdapter?.setIndexSelected1(i, false)
                        // auto scrollto i
                        val recyclerViewListMusic =
                           activity.findViewById<RecyclerView>(R.id.recyclerViewListMusic)
                              ?: return@registerForActivityResult
                        recyclerViewListMusic.scrollToPosition(i)
                        break
                     }
                  }
               }
            }
         } else {
            // select the item added from the library
            musicAdapter?.setIndexSelected1(0, false)
            // auto scrollto 0
            val recyclerViewListMusic =
               activity.findViewById<RecyclerView>(R.id.recyclerViewListMusic)
            recyclerViewListMusic?.scrollToPosition(0)
            // Simulates a tap on row 0, the pick that validateData inserted first, so it plays at
            // once or starts downloading. onItemClick is set in initAdapterMusic.
            musicAdapter!!.onItemClick!!.OnItemClick(0)
         }
      }
      /**
       * end result launcher
       */

      val layoutContainerMusic = activity.findViewById<View>(R.id.layoutContainerMusic)
      val btnLibraryMusic = activity.findViewById<View>(R.id.btnLibraryMusic)
      // The retry action of the loader calls readAPI again.
      loadingAndTryNow = LoadingAndTryNow(activity, layoutContainerMusic, btnLibraryMusic) {
         readAPI(activity)
      }
   }

   /**
    * Shows loading, then on success stores the model, builds the adapter and ends loading; on
    * failure it shows the retry state. If activity.apiFactory is null, no request is made and
    * loading is never ended.
    */
   internal fun readAPI(activity: MainEditorActivity) {
      loadingAndTryNow!!.startLoad()
      activity.apiFactory?.getListMusic({
         this.musicModel = it
         // init list music
         initAdapterMusic(it, heightViewListMusic)
         loadingAndTryNow!!.loadDone()
      }, {
         Log.e(this.tag, "readAPI frame fail")
         loadingAndTryNow!!.loadFail()
      })
   }

   @android.annotation.SuppressLint("ClickableViewAccessibility")
   fun handle(activity: MainEditorActivity) {
      // Must be stored before readAPI, because initAdapterMusic reads this field rather than its
      // caller's activity.
      this.activity = activity

      // show layoutContainerMusic so the list can be measured
      activity.findViewById<View>(R.id.layoutContainerMusic).visibility = View.VISIBLE
      // get width view height music list to update width item
      AppUtil.getWidthHeightView(activity.findViewById<RecyclerView>(R.id.recyclerViewListMusic)) { _, height ->
         // hide layoutContainerMusic
         activity.findViewById<View>(R.id.layoutContainerMusic).visibility = View.GONE

         // The container is shown only long enough to measure the list. With a height of 200 px,
         // the None and Library buttons get 160 px width, the same 4/5 ratio as the list items.
         heightViewListMusic = height
         // init list music
         val width = heightViewListMusic * 4 / 5
         val btnNoneMusic = activity.findViewById<View>(R.id.btnNoneMusic)
         updateWidthHeight(btnNoneMusic, width, heightViewListMusic)
         val btnLibraryMusic = activity.findViewById<View>(R.id.btnLibraryMusic)
         updateWidthHeight(btnLibraryMusic, width, heightViewListMusic)

         // Loaded only after measuring, so the adapter is built with a real item height rather
         // than 0.
         readAPI(activity)
      }
      // The music button opens layoutContainerMusic and marks itself as the active bottom button.
      UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(activity.findViewById<LinearLayout>(R.id.btnMusic),
         object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
               activity.buttonFunctionBottomClick(activity.findViewById<View>(R.id.layoutContainerMusic).id)
               activity.setActiveButtonFunctionBottomMain(
                  activity.findViewById<LinearLayout>(R.id.btnMusic).id
               )
            }
         })
      UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(activity.findViewById<LinearLayout>(R.id.btnCloseAdjustMusic),
         object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
               activity.hideAllContainerAdjust()
               MainEditorActivity.onCloseAdjustOfContainer()
            }
         })

      // The result comes back to the launcher callback registered in init.
      UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(activity.findViewById<View>(R.id.btnLibraryMusic),
         object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
               LibraryMusicActivity.startActivityLibraryMusic(activity, resultLauncher!!)
            }
         })

      ControllerMusicPlayer.setOnUpdateMaxProgressUI {
      }

      ControllerMusicPlayer.setOnUpdateProgressUI {
      }

      // Only playback errors reach the user, as a toast.
      ControllerMusicPlayer.setOnPlayFileError {
         // show message error
         val strMessage = activity.resources.getString(R.string.message_read_file_music_fail)
         T.show(strMessage)
      }

      activity.findViewById<SeekBar>(R.id.seekBarVolumeMusic)
         .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
               // fromUser is ignored, so programmatic progress changes also set the volume.
               ControllerMusicPlayer.updateVolume(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
         })


      UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(activity.findViewById<View>(R.id.btnNoneMusic),
         object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
               // Releases the player, clears the list selection with index -1, marks the None
               // button as selected and resets ManagerNotificationOnButtonFunction for btnMusic.
               ControllerMusicPlayer.releaseMusic()
               musicAdapter?.setIndexSelected1(-1, false)
               // đặt trạng thái cho nút none đang đc chọn
               activity.findViewById<View>(R.id.btnNoneMusic)
                  .findViewById<FrameLayout>(R.id.viewSelect).visibility = View.VISIBLE
               ManagerNotificationOnButtonFunction.reset(
                  activity.findViewById<LinearLayout>(R.id.btnMusic).id
               )
            }
         })

      // The player is seeked only when scrolling ends. During scrolling the listener below just
      // refreshes the time labels.
      activity.findViewById<CustomHorizontalScrollView>(R.id.horizontalScrollViewProgressMusic)
         .setOnScrollEndChange { t, _ ->
            val durationStart = updateInfoAdjustMusic(t)
            Log.d(tag, "durationStart = $durationStart")
            ControllerMusicPlayer.updatePlayStart(durationStart)
         }

      activity.findViewById<CustomHorizontalScrollView>(R.id.horizontalScrollViewProgressMusic)
         .setOnScrollChange { t, oldT ->
            updateInfoAdjustMusic(t)
         }
   }

   /**
    * Builds the displayed list in the order: library pick (if any), then favorites, then network
    * items. The network ItemMusicModel objects are mutated in place, and musicModel.list must be
    * non-null.
    */
   private fun validateData(musicModel: MusicModel): ArrayList<ItemMusicModel> {
      val listData = ArrayList<ItemMusicModel>()
      listData.addAll(musicModel.list!!)
      listData.forEach { item: ItemMusicModel ->
         val pathSaveFile: String =
            ConfigCameraG.pathFolderMusic + "/" + item.name
         val linkDownloadMusic: String =
            APIFactory.getLinkDownloadMusic(musicModel, item)
         item.pathFileLocal = pathSaveFile
         item.linkDownloadMp3 = linkDownloadMusic
         if (File(item.pathFileLocal).exists()) {
            item.isDownloaded = true
         }
      }

      // check from libary
      val listFavoriteLibrary = LibraryMusicActivity.listFavorite1
      val listDataFromInternal = ArrayList<ItemMusicModel>()
      for (favoriteLibraryMusic in listFavoriteLibrary) {
         val myTemplateItem = ItemMusicModel()
         myTemplateItem.pathFileLocal = favoriteLibraryMusic.pathSaveFile
         myTemplateItem.linkDownloadMp3 = favoriteLibraryMusic.linkDownloadMp3
         myTemplateItem.name = favoriteLibraryMusic.nameMp3
         listDataFromInternal.add(myTemplateItem)
      }
      listDataFromInternal.addAll(listData) // then the list from network
      // check from libary
      if (itemAddMore.linkDownloadMp3.isNotEmpty() && itemAddMore.pathSaveFile.isNotEmpty()) {
         // check from add more
         val myTemplateItem = ItemMusicModel()
         myTemplateItem.pathFileLocal = itemAddMore.pathSaveFile
         myTemplateItem.linkDownloadMp3 = itemAddMore.linkDownloadMp3
         myTemplateItem.name = itemAddMore.nameMp3
         // Inserted at the front, which is where the launcher callback expects to find it.
         listDataFromInternal.add(0, myTemplateItem)
         // check from add more
      }
      // Recomputed for every item, so a file deleted since the last build shows as not downloaded
      // again.
      listDataFromInternal.forEach { item: ItemMusicModel ->
         val file = File(item.pathFileLocal)
         item.isDownloaded = (file.exists())
      }
      return listDataFromInternal
   }

   private fun initAdapterMusic(musicModel: MusicModel, heightItem: Int) {
      // Item width is 4/5 of the height, the same ratio used for the None and Library buttons.
      val widthItem = heightItem * 4 / 5

      musicAdapter = MusicAdapter(
         validateData(musicModel), widthItem, heightItem
      )
      // Each call replaces the adapter, so download state kept in the old adapter's items is
      // dropped.
      activity!!.findViewById<RecyclerView>(R.id.recyclerViewListMusic)?.adapter = musicAdapter
      activity!!.findViewById<RecyclerView>(R.id.recyclerViewListMusic)?.layoutManager =
         LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)

      musicAdapter!!.setOnItemClick(object : OnItemClickSticker {
         override fun OnItemClick(position: Int) {
            val linkDownloadMusic = musicAdapter!!.listData[position].linkDownloadMp3
            val pathSaveFile = musicAdapter!!.listData[position].pathFileLocal

            Log.d(tag, "Music linkDownloadMusic = $linkDownloadMusic")
            Log.d(tag, "Music pathSaveFile = $pathSaveFile")

            // File existence alone decides between playing and downloading.
            if (File(pathSaveFile).exists()) {
               // play the downloaded file
               strNameMusicIsPlay = musicAdapter!!.listData[position].name.toString()
               ControllerMusicPlayer.setDataSource(pathSaveFile)
               // đặt trạng thái cho nút none đang đc chọn
               activity!!.findViewById<View>(R.id.btnNoneMusic)
                  .findViewById<FrameLayout>(R.id.viewSelect)
                  .visibility = View.GONE
               ManagerNotificationOnButtonFunction.push(
                  activity!!.findViewById<LinearLayout>(R.id.btnMusic).id
               )
            } else {
               // Blocks a second download of the same row while one is running; the flag is
               // cleared on completion or error.
               if (musicAdapter!!.listData[position].isStartDownload) {
                  return
               }
               musicAdapter!!.listData[position].isStartDownload = true
               musicAdapter!!.listData[position].isDownloaded = false
               activity?.runOnUiThread { musicAdapter!!.notifyItemChanged(position) }

               AppUtil.downloadFile(linkDownloadMusic,
                  ConfigCameraG.pathFolderMusic,
                  musicAdapter!!.listData[position].name!!,
                  { percent ->
                     updateMessage(linkDownloadMusic, percent)
                  },
                  object : OnDownloadListener {
                     override fun onDownloadComplete() {
                        Log.e(tag, "Music OnDownloadListener onDownloadComplete")
                        // Rows are matched by local path instead of position, because the list can
                        // be rebuilt while the download runs. Every row with that path is updated.
                        // The track is not played automatically; it needs another tap.
                        musicAdapter!!.listData.forEachIndexed { index, item ->
                           if (item.pathFileLocal == pathSaveFile) {
                              item.isDownloaded = true
                              activity?.runOnUiThread { musicAdapter!!.notifyItemChanged(index) }
                              item.isStartDownload = false
                           }
                        }
                     }

                     override fun onError(error: com.downloader.Error?) {
                        Log.e(tag, "Music onError error = $error")
                        musicAdapter!!.listData.forEachIndexed { index, item ->
                           if (item.pathFileLocal == pathSaveFile) {
                              // Only the in-progress flag is cleared, so tapping the row again
                              // retries the download.
                              item.isStartDownload = false
                              activity?.runOnUiThread { musicAdapter!!.notifyItemChanged(index) }
                           }
                        }
                     }
                  })
            }
         }
      })


      // The adjust panel opens only while the player is running, and the waveform layout is
      // prepared as it opens.
      musicAdapter!!.setOnShowLayoutAdjust {
         if (ControllerMusicPlayer.isRunning) {
            activity?.showContainerAdjustById(activity!!.findViewById<View>(R.id.layoutAdjustMusic).id)
            resizeItemInAdjustMusic()
         }
      }
   }

   /**
    * Does nothing if no TextView is registered for the link or the view is detached. A non-empty
    * message replaces the percent text, so 42 with no message shows "42%".
    */
   internal fun updateMessage(linkDownload: String, percent: Int, message: String = "") {
      if (musicAdapter?.hashMap!!.containsKey(linkDownload)) {
         val view: TextView = musicAdapter?.hashMap!![linkDownload]!!

         if (view.isAttachedToWindow) {
            view.post {
               if (message.isNotEmpty()) {
                  view.text = message
               } else {
                  view.text = "$percent%"
               }
            }
         }
      }
   }

   /**
    * Sizes the child rootView, not the passed view. The post defers invalidate and requestLayout
    * so the new sizes apply on the next layout pass.
    */
   internal fun updateWidthHeight(view: View, widthItem: Int, heightView: Int) {
      val root = view.findViewById<FrameLayout>(R.id.rootView)
      root.layoutParams.width = widthItem
      root.layoutParams.height = heightView
      root.post {
         root.invalidate()
         root.requestLayout()
      }
   }

   /**
    * Set after the first layout pass has computed the widths. Later openings only refresh the
    * waveform.
    */
   var isResize = false
   private fun resizeItemInAdjustMusic() {
      if (isResize) {
         updateWidthHorizontal()
         return
      }

      // Waits for a layout pass so txtDurationStartMusic has a real width. The listener removes
      // itself first, so the block runs once.
      activity!!.findViewById<TextView>(R.id.txtDurationStartMusic)?.viewTreeObserver?.addOnGlobalLayoutListener(
         object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
               activity!!.findViewById<TextView>(R.id.txtDurationStartMusic)?.viewTreeObserver?.removeOnGlobalLayoutListener(
                  this
               )

               // On API 30 and above this is the window width minus the left and right system-bar
               // insets; below that it is the display's pixel width.
               widthScreen = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                  val windowMetrics: WindowMetrics =
                     activity!!.windowManager.currentWindowMetrics
                  val insetsIgnoringVisibility = windowMetrics.windowInsets.getInsetsIgnoringVisibility(
                     WindowInsets.Type.systemBars()
                  )
                  val bounds = windowMetrics.bounds
                  bounds.width() - insetsIgnoringVisibility.left - insetsIgnoringVisibility.right
               } else {
                  val displayMetrics = DisplayMetrics()
                  @Suppress("DEPRECATION")
                  activity!!.windowManager.defaultDisplay.getMetrics(displayMetrics)
                  displayMetrics.widthPixels
               }

               val wPaddingStartEnd =
                  ExtraUtils.convertDpToPixel(20f, activity).toInt()

               val txtDurationStartMusic: TextView =
                  activity!!.findViewById(R.id.txtDurationStartMusic)!!
               val widthText = txtDurationStartMusic.width

               Log.d(tag, "txtDurationStartMusic padding = $wPaddingStartEnd")
               Log.d(tag, "txtDurationStartMusic widthText = $widthText")
               // Example: width 1080, 20 dp equal to 60 px, text width 100 gives widthLineCenter
               // 1080 - 120 - 100 = 860 and pXTranslate 60 + 50 = 110.
               widthLineCenter =
                  widthScreen - wPaddingStartEnd * 2 - widthText
               activity!!.findViewById<View>(R.id.lineCenter).layoutParams.width =
                  widthLineCenter
               // The centre line starts under the centre of the start label. Equal padding views
               // at both ends of the scroll content mean that scroll 0 puts the waveform start on
               // that line.
               pXTranslate =
                  wPaddingStartEnd + widthText / 2
               activity!!.findViewById<View>(R.id.viewPaddingStart).layoutParams.width =
                  pXTranslate
               activity!!.findViewById<View>(R.id.viewPaddingStart).requestLayout()
               activity!!.findViewById<View>(R.id.viewPaddingEnd).layoutParams.width =
                  pXTranslate
               activity!!.findViewById<View>(R.id.viewPaddingEnd).requestLayout()
               activity!!.findViewById<View>(R.id.alpha30Start).layoutParams.width =
                  pXTranslate
               activity!!.findViewById<View>(R.id.alpha30Start).requestLayout()
               activity!!.findViewById<View>(R.id.alpha30End).layoutParams.width =
                  pXTranslate
               activity!!.findViewById<View>(R.id.alpha30End).requestLayout()
               activity!!.findViewById<View>(R.id.lineCenter).translationX =
                  pXTranslate.toFloat()
               activity!!.findViewById<View>(R.id.lineCenter).requestLayout()
               activity!!.findViewById<View>(R.id.lineStart).translationX =
                  pXTranslate.toFloat()
               activity!!.findViewById<TextView>(R.id.txtDurationStartMusic).translationX =
                  wPaddingStartEnd.toFloat()
               // Places lineEnd so its right edge sits pXTranslate from the right screen edge,
               // mirroring lineStart.
               activity!!.findViewById<View>(R.id.lineEnd).translationX =
                  (widthScreen - pXTranslate - activity!!.findViewById<View>(R.id.lineEnd).width).toFloat()
               // Right-aligns the end label inside the padding: 1080 - 60 - 100 = 920 with the
               // numbers above.
               activity!!.findViewById<TextView>(R.id.txtDurationEndMusic).translationX =
                  (widthScreen - wPaddingStartEnd - widthText / 2 - widthText / 2).toFloat()
               updateWidthHorizontal()
               isResize = true
            }
         })
   }

   fun updateWidthHorizontal() {
      // Rebuilt only when a different track name has been tapped since the last build.
      if (strNameMusicIsPlayOld != strNameMusicIsPlay) {
         strNameMusicIsPlayOld = strNameMusicIsPlay
         Log.d(tag, "ControllerMusic.durationMusic = ${ControllerMusicPlayer.durationMusic}")
         // lineCenter spans one video length, so the waveform width is scaled by durationMusic /
         // timeVideo, both in ms. Example: 60000 ms with timeVideo 15000 and widthLineCenter 860
         // gives 3440 px.
         val widthMusic = ControllerMusicPlayer.durationMusic * widthLineCenter / ConfigCameraG.timeVideo
         activity!!.findViewById<View>(R.id.viewMaxProgress).layoutParams.width = widthMusic
         activity!!.findViewById<View>(R.id.viewMaxProgress).requestLayout()
         // Content width minus screen width. Example: 3440 + 2 * 110 - 1080 = 2580. A track
         // exactly one video long gives 0, and a shorter one gives a negative value.
         maxScrollHorizontal = widthMusic + pXTranslate * 2 - widthScreen
         // Resets the strip to the track start and refreshes the labels for offset 0.
         activity!!.findViewById<CustomHorizontalScrollView>(R.id.horizontalScrollViewProgressMusic).scrollTo(
            0,
            0
         )
         updateInfoAdjustMusic(0)

         activity!!.findViewById<ProgressBar>(R.id.progressBarLoadAmplituda).visibility =
            View.VISIBLE
         // Clears the previous waveform and shows the spinner until makeWave finishes or fails.
         activity!!.findViewById<ImageView>(R.id.viewMaxProgress).setImageBitmap(null)

         // The player's path is read when the coroutine runs, not when it is launched.
         GlobalScope.launch { // draws the waveform off the main thread
            makeWave(ControllerMusicPlayer.pathFile)
         }
      }
   }

   /**
    * Draws the waveform bitmap on a background thread, then installs it in viewMaxProgress on the
    * UI thread. On failure it only hides the spinner, leaving the image empty.
    */
   private fun makeWave(pathFile: String?) {
      Amplituda(activity)
         .processAudio(pathFile)
         .compress(1)
         .get({ result: AmplitudaResult<String> ->
            val amplitudesData = result.amplitudesAsList()
            val duration = result.getAudioDuration(AmplitudaResult.DurationUnit.SECONDS)
            // trim alternately from the end and the start until one value per second is left
            var boolRemoveJustNumber = false
            // Example: 62 values for 60 s. The last value is removed, then the first, leaving 60.
            // Nothing is trimmed when there are no more values than seconds.
            while (amplitudesData.size > duration) {
               if (boolRemoveJustNumber) {
                  amplitudesData.removeAt(0)
               } else {
                  amplitudesData.removeAt(amplitudesData.size - 1)
               }
               boolRemoveJustNumber = !boolRemoveJustNumber
            }

            Log.d(tag, "amplituda amplitudesData = $amplitudesData")
            Log.d(tag, "amplituda amplitudesData.size = ${amplitudesData.size}")
            Log.d(tag, "amplituda duration = $duration")
            // Pixels per second of music, with integer division. Example: 860 / (15000 / 1000) =
            // 57, so 60 s gives a 3420 px bitmap.
            val widthOneAmplituda =
               widthLineCenter / (ConfigCameraG.timeVideo / 1000)
            val widthBitmap = widthOneAmplituda * duration
            Log.d(tag, "amplituda widthOneAmplituda = $widthOneAmplituda")
            Log.d(tag, "amplituda widthBitmap = $widthBitmap")
            Log.d(
               tag,
               "amplituda viewMaxProgress.height = ${activity!!.findViewById<View>(R.id.viewMaxProgress).height}"
            )
            // The bitmap takes viewMaxProgress's current height. Bitmap.createBitmap throws
            // IllegalArgumentException if either size is 0.
            val b = Bitmap.createBitmap(
               widthBitmap.toInt(),
               activity!!.findViewById<View>(R.id.viewMaxProgress).height,
               Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(b)

            val paint = Paint()
            paint.isAntiAlias = true
            paint.color = Color.WHITE

            // Each one-second slot holds five bars, each a tenth of the slot wide, spaced a fifth
            // apart. With 57 px the bars are 5.7 px wide every 11.4 px.
            val wOfBar = widthOneAmplituda / 10f
            val heightCanvas = canvas.height
            // Heights are scaled so the loudest value fills the canvas height. Collections.max
            // throws on an empty list, and a maximum of 0 makes the integer divisions throw.
            val maxAmplituda = Collections.max(amplitudesData)
            Log.d(tag, "amplituda maxAmplituda = " + maxAmplituda)
            for (index in amplitudesData.indices) {
               val amplituda: Int
               var nextAmplituda: Int
               var left = (index * widthOneAmplituda).toFloat()
               var moveLeft = (widthOneAmplituda / 5f)

               // The last value ramps down towards 0.
               if (index + 1 < amplitudesData.size) {
                  nextAmplituda = amplitudesData[index + 1]
                  nextAmplituda *= heightCanvas
                  nextAmplituda /= maxAmplituda
               } else {
                  nextAmplituda = 0
               }

               amplituda = amplitudesData[index]
               val heightStep: Float

               val barHeightStart = amplituda * heightCanvas / maxAmplituda
               // Example: height 100, max 80, value 40 and next value 80 give a start of 50 and a
               // step of 10, so the bars are 50, 60, 70, 80 and 90.
               heightStep = ((nextAmplituda - barHeightStart) / 5f)
               var barHeight = barHeightStart.toFloat()

               // five bars per value, heights stepping towards the next value
               for (i in 0..4) {
                  // Bars are centred vertically, so they grow both up and down from the middle
                  // line.
                  val barTop = (heightCanvas / 2f - barHeight / 2f)
                  val rect = RectF()
                  rect.left = left
                  rect.top = barTop
                  rect.right = left + wOfBar
                  rect.bottom = barTop + barHeight

                  canvas.drawRoundRect(
                     rect,
                     5f,
                     5f,
                     paint
                  )
                  left += moveLeft
                  barHeight += heightStep
               }
            }

            // draw a line at center height
            canvas.drawLine(
               0f,
               canvas.height / 2f,
               canvas.width.toFloat(),
               canvas.height / 2f,
               paint
            )

            // Views may only be changed on the UI thread, and this callback runs on the
            // coroutine's thread.
            activity?.runOnUiThread {
               activity!!.findViewById<ImageView>(R.id.viewMaxProgress).setImageBitmap(b)
               activity!!.findViewById<ProgressBar>(R.id.progressBarLoadAmplituda).visibility =
                  View.GONE
            }
         }, { exception: AmplitudaException? ->
            if (exception is AmplitudaIOException) {
               Log.e(tag, "makeWave exception = " + exception)
            } else {
               Log.e(tag, "makeWave error = " + exception)
            }
            activity?.runOnUiThread {
               activity!!.findViewById<ProgressBar>(R.id.progressBarLoadAmplituda).visibility =
                  View.GONE
            }
         })
   }

   /**
    * Maps the scroll offset to a start time in ms, updates the name and time labels, and returns
    * the start clamped at 0. updatePlayStart seeks to this returned value.
    */
   private fun updateInfoAdjustMusic(scrollXCurrent: Int): Int {
      activity!!.findViewById<TextView>(R.id.txtNameMusic).text = strNameMusicIsPlay

      // maxScrollHorizontal plus the centre line width equals widthMusic. Example: 1720 / (2580 +
      // 860) * 60000 gives 30000 ms.
      val durationStart =
         (scrollXCurrent / (maxScrollHorizontal.toFloat() + activity!!.findViewById<View>(
            R.id.lineCenter
         ).width) * ControllerMusicPlayer.durationMusic).toInt()
      // The window is one video long, and the end label is capped at the track duration: a start
      // of 50000 with timeVideo 15000 on a 60000 ms track shows 60000.
      val durationEnd = durationStart + ConfigCameraG.timeVideo

      var totalTime = durationEnd
      if (totalTime > ControllerMusicPlayer.durationMusic) {
         totalTime = ControllerMusicPlayer.durationMusic
      }

      var lineStartUpdate = durationStart
      if (lineStartUpdate < 0) {
         lineStartUpdate = 0
      }
      activity!!.findViewById<TextView>(R.id.txtDurationStartMusic).text =
         AppUtil.formatSeconds(lineStartUpdate)
      activity!!.findViewById<TextView>(R.id.txtDurationEndMusic).text = AppUtil.formatSeconds(totalTime)

      return lineStartUpdate
   }
}
