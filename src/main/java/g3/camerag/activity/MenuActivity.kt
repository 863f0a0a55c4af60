/*
 * Runs the home menu: a splash overlay that may end with an open-app or full-screen native ad, a
 * scrolling list of feature cards whose preview videos are cached and played two at a time by
 * scroll position, and a gallery tab of saved outputs. Picking a feature stores its
 * TypeFunctionHome in typeFunctionSelected, checks the storage read grant (deferring through
 * onRequestPermissionSuccessListener when it is missing) and starts MainPickImageActivity with
 * request code 110. onActivityResult then opens MainEditorActivity with the first picked path and
 * the stored type. Which card positions are playing is kept in arrayListPositionIsPlay, so each
 * play pass first releases the previous one. Both adapters are built inside view-measurement
 * callbacks, so code that reads them runs after those callbacks.
 */
package g3.camerag.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.downloader.OnDownloadListener
import com.github.florent37.viewanimator.ViewAnimator
import com.makeramen.roundedimageview.RoundedImageView
import com.zeugmasolutions.localehelper.LocaleAwareCompatActivity

import g3.camerag.AppOpenManager
import g3.camerag.ConfigCameraG
import g3.camerag.ControlMoreApp
import g3.camerag.GlobalApplication
import g3.camerag.InApp
import g3.camerag.R
import g3.camerag.apdapter.FunctionHomeAdapter
import g3.camerag.apdapter.GalleryAdapter
import g3.camerag.myinterface.OnItemClickSticker
import g3.camerag.popup.PopupBackMenu
import g3.camerag.popup.PopupSetting
import g3.camerag.popup.PopupVip
import g3.camerag.util.AdsUtils
import g3.camerag.util.AppUtil
import g3.camerag.util.UtilActivity
import g3.camerag.util.UtilViewOpenApp
import g3.module.permissionutils.utils.PermissionAppUtils
import g3.module.permissionutils.utils.PermissionConstants
import g3.module.permissionutils.utils.PermissionResultListener
import g3.module.permissionutils.utils.RequestPermissionListener
import g3.module.permissionutils.utils.handleOnRequestPermissionResult
import g3.module.permissionutils.utils.requestPermissionsActivity
import g3.moduleadsmanager.AdsManager
import g3.moduleadsmanager.DialogNativeAdsFullScreen
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds

import java.io.File

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import lib.admob.OnContinueListener
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin
import lib.mylibutils.UtilLibKotlin

import mylibsutil.util.ExtraUtils
import mylibsutil.util.UtilLib

class MenuActivity : LocaleAwareCompatActivity(), OnCustomClickListener {
    val tag: String = "MenuActivity"
    var popupVip: PopupVip? = null
    /**
     * Feature cards in display order; the list index is the adapter position used by the
     * scroll-visibility math and by playVideo and releaseVideo.
     */
    private val arrayListFunctionHome: ArrayList<ItemFunctionHome> = ArrayList()
    /**
     * Visible height of the tabToolsBoxHome scroll view, written by a measurement callback and
     * used as the viewport height when deciding which cards are fully on screen.
     */
    var heightToolsBoxHome = 0
    var functionHomeAdapter: FunctionHomeAdapter? = null
    var galleryAdapter: GalleryAdapter? = null
    /**
     * Width of the gallery RecyclerView, set when the gallery adapter is built; item height is
     * derived from it.
     */
    var widthItemGallery = 0
    /**
     * Feature passed to the editor after a photo is picked; it is set before each pick and read
     * back in onActivityResult.
     */
    var typeFunctionSelected: TypeFunctionHome = TypeFunctionHome.SHAKING
    /**
     * Handler() binds to the looper of the thread that constructs the activity, so the scroll
     * debounce runnables run on that thread.
     */
    private val myHandler = Handler()
    /**
     * The playback runnable most recently posted from the scroll listener, kept so the next scroll
     * event can cancel it before posting its own.
     */
    var workRunnable: Runnable? = null


    /**
     * NONE is not used by any card built in initFunctionHome; the other eleven values each match
     * one card.
     */
    enum class TypeFunctionHome {
        NONE, SHAKING, CAMERA_FX, PHOTO_FX, OVERLAY_FX, SKY, STICKER, TEXT, PRESET, EXPOSURE, DISPERSION, MUSIC
    }

    /**
     * One home card: its feature type, localized title, remote preview video, icon drawable and
     * preview image drawable.
     */
    class ItemFunctionHome(
        var typeFunctionHome: TypeFunctionHome, var title: String, var linkVideo: String, var drawableId: Int, var imgId: Int) {
    }

    /**
     * CODE_PERMISSION is used both when requesting permissions and when matching the result in
     * onRequestPermissionsResult.
     */
    companion object {
        const val CODE_PERMISSION = 2001
        /**
         * Set just before the picker opens and read in onResume, so returning from the picker
         * rebuilds the card list and restarts its previews; it is shared by all instances because
         * it lives in the companion.
         */
        var isPauseActivityWhenPickImage = false
        val LIST_PERMISSION = PermissionConstants.listPermissionsCamera

    }

    /**
     * Order matters: setContentView must run before any findViewById in the init calls, and
     * checkOpenApp fixes splash visibility before initSplash and showAdsOpenApp animate or hide
     * it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilActivity.requestFullScreen(this)
        setContentView(R.layout.activity_menu)
        ConfigCameraG.initFolder(this)
        // Runtime permission requests exist from API 23; onRequestPermissionSuccessListener is not
        // yet set here, so a grant from this request runs no follow-up action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestMultiplePermissionWithListener(CODE_PERMISSION, LIST_PERMISSION)
        }
        popupVip = PopupVip(this, this)
        checkOpenApp()
        initSplash()
        loadAds()
        showAdsOpenApp()
        initTop()
        initFunctionHome()
        initBottom()
        Log.d(tag, "onCreate")
    }

    /**
     * After 2800 ms, and only when isPolicyFolder3 is true, ends the splash by one of these
     * routes: no AppOpenManager means hide at once; an available open-app ad is shown and the
     * splash is hidden when it continues; otherwise, if the splash is still up and ads are
     * enabled, a full-screen native dialog is shown and hides the splash when dismissed; with ads
     * disabled the splash is hidden. When isPolicyFolder3 is false nothing is posted, so this
     * method does not hide the splash.
     */
    private fun showAdsOpenApp() {
        val runnable1 = Runnable {
            if (AppOpenManager.getInstance() == null) {
                hideLoading()
            } else {
                if (AppOpenManager.getInstance()!!.isAdAvailable()) {
                    AppOpenManager.getInstance()!!
                        .showAdIfAvailable(object : OnContinueListener {
                            override fun onContinue() {
                                hideLoading()
                            }

                        })
                } else {
                    // Once hideLoading has finished fading the splash, no dialog is shown.
                    if (!isHideLoading) {
                        if (AdsManager.getInstance().getAdsControl().isAds) {
                            val dl =
                                DialogNativeAdsFullScreen(this) { this.hideLoading() }
                            // The dialog asks for house ads through this callback, which fills the
                            // supplied layout via ControlMoreApp with the nativeFull id.
                            dl.setCallBackLoadHouseAds { layout: LinearLayout? ->
                                ControlMoreApp.loadNative(
                                    this,
                                    layout,
                                    GlobalApplication.nativeFull
                                )
                            }
                            dl.show()
                        } else {
                            hideLoading()
                        }
                    }
                }
            }
        }
        val handler = Handler(Looper.myLooper()!!)
        if (UtilViewOpenApp.isPolicyFolder3()) {
            handler.postDelayed(runnable1, 2800)
        }
    }

    /**
     * Turns true only after the splash fade-out animation ends, which is 500 ms delay plus 500 ms
     * of fading after hideLoading is called.
     */
    var isHideLoading = false
    fun hideLoading() {
        AppUtil.delay(500) {
            val rootSplash = findViewById<LinearLayout>(R.id.rootSplash)
            UtilLibKotlin.hideViewWithAnimationAlpha(
                rootSplash, 500
            ) { isHideLoading = true }
        }
    }

    /**
     * The splash is shown only when both folder1 and folder2 policy flags are set; the flags are
     * read before pushDataPolicy runs, so a push made in this call does not change visibility
     * here.
     */
    private fun checkOpenApp() {
        if (UtilViewOpenApp.isPolicyFolder1() && UtilViewOpenApp.isPolicyFolder2()) {
            findViewById<LinearLayout>(R.id.rootSplash).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.rootSplash).visibility = View.GONE
        }
        pushDataPolicy()
    }

    /**
     * Passes to pushFolder the first of folder1, folder2 and folder3 whose flag is not set, and at
     * most one per call; when all three are set nothing is pushed.
     */
    private fun pushDataPolicy() {
        if (!UtilViewOpenApp.isPolicyFolder1()) {
            UtilViewOpenApp.pushFolder(true, "folder1")
            return
        }
        if (!UtilViewOpenApp.isPolicyFolder2()) {
            UtilViewOpenApp.pushFolder(true, "folder2")
            return
        }
        if (!UtilViewOpenApp.isPolicyFolder3()) {
            UtilViewOpenApp.pushFolder(true, "folder3")
        }
    }

    /**
     * Waits for the title view to be measured, then scales and fades the logo in over 1500 ms;
     * after that delay the title slides right by its own measured width over 1000 ms.
     */
    private fun initSplash() {
        AppUtil.getWidthHeightView(findViewById(R.id.viewTitleSplash)) { width: Int, _: Int ->
            ViewAnimator.animate(findViewById<RoundedImageView>(R.id.imgLogoOpen))
                .scale(0f, 1f) // scaleX and scaleY
                .alpha(0f, 1f).duration(1500).start()
            ViewAnimator.animate(findViewById<RoundedImageView>(R.id.imgLogoOpen))
                .scale(0f, 1f) // scaleX and scaleY
                .alpha(0f, 1f).duration(1500).start()
            AppUtil.delay(1500) {
                ViewAnimator.animate(findViewById<View>(R.id.viewTitleSplash))
                    .translationX(0f, width.toFloat())
                    .duration(1000)
                    .start()
            }
        }
    }

    /**
     * Fills llAdsMenu with a large native ad through the ads connector library.
     */
    private fun loadAds() {
        InstanceConnectLibWithAds.loadAdsNative(
            findViewById(R.id.llAdsMenu),
            InstanceConnectLibWithAds.nativeLager
        )
    }

    /**
     * VIP users do not see the VIP button; both top buttons report taps to this activity's
     * OnCustomClick.
     */
    private fun initTop() {
        if (InApp.isVip) {
            findViewById<ImageView>(R.id.btnVipHome).visibility = View.GONE
        }
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(findViewById(R.id.btnVipHome), this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(findViewById(R.id.btnSettingHome), this)
    }

    /**
     * Compares ids from the g3.onetouch.magicvideo R class; OnCustomClick sends every tapped view
     * here, so ids that do not match are ignored.
     */
    private fun handleClickTop(v: View) {
        when (v.id) {
            g3.onetouch.magicvideo.R.id.btnVipHome -> {
                if (popupVip != null) {
                    popupVip!!.show()
                }
            }

            g3.onetouch.magicvideo.R.id.btnSettingHome -> PopupSetting(this, {}).show()
        }
    }

    /**
     * Rebuilds the card list from scratch, so repeated calls from onResume do not duplicate cards;
     * each call also creates a new adapter and replaces the scroll listener.
     */
    private fun initFunctionHome() {
        arrayListFunctionHome.clear()
        arrayListFunctionHome.add(
            ItemFunctionHome(
                TypeFunctionHome.SHAKING,
                resources.getString(R.string.shaking),
                "https://media.example/home/video_shaking.m4v",
                R.drawable.ic_shaking_home,
                R.drawable.img_shaking
            )
        )
        arrayListFunctionHome.add(
            ItemFunctionHome(
                TypeFunctionHome.CAMERA_FX,
                resources.getString(R.string.camera_fx),
                "https://media.example/home/video_camera.m4v",
                R.drawable.ic_camera_home,
                R.drawable.img_camera
            )
        )
        arrayListFunctionHome.add(
            ItemFunctionHome(
                TypeFunctionHome.PHOTO_FX,
                resources.getString(R.string.photo_fx),
                "https://media.example/home/video_photo.m4v",
                R.drawable.ic_photo_home,
                R.drawable.img_photo
            )
        )
        arrayListFunctionHome.add(
            ItemFunctionHome(
                TypeFunctionHome.OVERLAY_FX,
                resources.getString(R.string.overlay_fx),
                "https://media.example/home/video_overlay.m4v",
                R.drawable.ic_overlay_home,
                R.drawable.img_overlay
            )
        )
        arrayListFunctionHome.add(
            ItemFunctionHome(
                TypeFunctionHome.SKY,
                resources.getString(R.string.sky_fx),
                "https://media.example/home/video_sky.m4v",
                R.drawable.ic_sky_home,
                R.drawable.img_sky
            )
        )
        arrayListFunctionHome.add(
            ItemFunctionHome(
                TypeFunctionHome.STICKER,
                resources.getString(R.string.sticker),
                "https://media.example/home/video_sticker.m4v",
                R.drawable.ic_sticker_home,
                R.drawable.img_sticker
            )
        )
        arrayListFunctionHome.add(
            ItemFunctionHome(
                TypeFunctionHome.TEXT,
                resources.getString(R.string.text),
                "https://media.example/home/video_text.m4v",
                R.drawable.ic_text_home,
                R.drawable.img_text
            )
        )
        arrayListFunctionHome.add(
            ItemFunctionHome(
                TypeFunctionHome.PRESET,
                resources.getString(R.string.preset),
                "https://media.example/home/video_preset.m4v",
                R.drawable.ic_preset_home,
                R.drawable.img_preset
            )
        )
        arrayListFunctionHome.add(
            ItemFunctionHome(
                TypeFunctionHome.EXPOSURE,
                resources.getString(R.string.exposure),
                "https://media.example/home/video_exposure.m4v",
                R.drawable.ic_exposure_home,
                R.drawable.img_exposure
            )
        )
        arrayListFunctionHome.add(
            ItemFunctionHome(
                TypeFunctionHome.DISPERSION,
                resources.getString(R.string.dispersion),
                "https://media.example/home/video_dispersion.m4v",
                R.drawable.ic_dispersion_home,
                R.drawable.img_dispersion
            )
        )
        arrayListFunctionHome.add(
            ItemFunctionHome(
                TypeFunctionHome.MUSIC,
                resources.getString(R.string.music),
                "https://media.example/home/video_music.m4v",
                R.drawable.ic_music_home,
                R.drawable.img_music
            )
        )
        // Downloads are started before the list is measured; a card whose video is not yet on disk
        // is still listed.
        downloadVideoFunctionHome()
        // Records the scroll view height for the visibility test below; the test reads it later,
        // on scroll.
        AppUtil.getWidthHeightView(
            findViewById(R.id.tabToolsBoxHome)
        ) { _: Int, height: Int ->
            heightToolsBoxHome = height
        }
        // itemTmp is a hidden template measured only to get the card width, and it is removed from
        // layout once measured.
        AppUtil.getWidthHeightView(findViewById(R.id.itemTmp)) { widthViewTmp: Int, _: Int ->
            findViewById<View>(R.id.itemTmp).visibility = View.GONE
            // Previews take 66 % of the measured width. With itemTmp at 1000 px, imgWidth is 660
            // and imgHeight is 468 * 660 / 720 = 429. At 3x density heightItem becomes 429 + 60 =
            // 489.
            val imgWidth = (widthViewTmp / 100f * 66).toInt()
            // preview videos are 720 x 468
            val imgHeight = 468 * imgWidth / 720
            // Each card row is the preview height plus 20 dp.
            val heightItem = imgHeight + ExtraUtils.convertDpToPixel(20f, this@MenuActivity)
                .toInt()
            // Non-VIP layouts reserve a 180 dp ads block in the list; for VIP users the block
            // height is 0, so the scroll math ignores it.
            val heightItemAds: Int = if (InApp.isVip) {
                0
            } else {
                ExtraUtils.convertDpToPixel(180f, this@MenuActivity).toInt()
            }
            functionHomeAdapter =
                FunctionHomeAdapter(
                    this@MenuActivity,
                    arrayListFunctionHome,
                    imgWidth,
                    imgHeight
                )
            // Card taps go to onClickFunction, which reads the card's TypeFunctionHome from the
            // view tag.
            functionHomeAdapter?.setOnClickItem { v: View -> onClickFunction.OnCustomClick(v, null) }
            findViewById<RecyclerView>(R.id.recyclerViewListFunctionHome).adapter =
                functionHomeAdapter
            findViewById<RecyclerView>(R.id.recyclerViewListFunctionHome).setLayoutManager(
                LinearLayoutManager(this@MenuActivity, LinearLayoutManager.VERTICAL, false)
            )
            // Each scroll event computes which cards are fully visible, keeps at most two of them
            // and schedules their playback after a 100 ms debounce.
            findViewById<NestedScrollView>(R.id.tabToolsBoxHome).setOnScrollChangeListener(
                NestedScrollView.OnScrollChangeListener { _: NestedScrollView, _: Int, scrollY: Int, _: Int, oldScrollY: Int ->
                    // collect the positions whose item lies fully inside the visible area;
                    // position 1 is also shifted by the ads block
                    val arrayListCanPlayVideo = ArrayList<Int>()
                    val length = arrayListFunctionHome.size
                    if (length > 0) {
                        var current = 0
                        // Walks the card tops, with the ads block before position 1. With
                        // heightItem 489, heightItemAds 540, viewport 2000 and scrollY 0: card 0
                        // spans 0 to 489 and is added; card 1 starts at 489 + 540 and ends at
                        // 1518, so it is added; card 2 starts at 1518 and ends at 2007, beyond
                        // 2000, so it is left out, giving [0, 1].
                        for (i in 0 until length) {
                            if (i == 1) {
                                if (scrollY <= heightItemAds + current && current + heightItem + heightItemAds <= heightToolsBoxHome + scrollY) {
                                    arrayListCanPlayVideo.add(i)
                                }
                            } else {
                                if (scrollY <= current && current + heightItem <= heightToolsBoxHome + scrollY) {
                                    arrayListCanPlayVideo.add(i)
                                }
                            }
                            current += heightItem
                            if (i == 1) {
                                current += heightItemAds
                            }
                        }
                    }
                    // Scrolling down keeps the last two fully visible cards and scrolling up keeps
                    // the first two, so at most two previews play at once. For example, [3, 4, 5]
                    // becomes [4, 5] going down and [3, 4] going up.
                    if (oldScrollY < scrollY) {
                        while (arrayListCanPlayVideo.size > 2) {
                            arrayListCanPlayVideo.removeAt(0)
                        }
                    } else {
                        while (arrayListCanPlayVideo.size > 2) {
                            arrayListCanPlayVideo.removeAt(arrayListCanPlayVideo.size - 1)
                        }
                    }
                    // Cancelling the pending runnable means only the last scroll event within 100
                    // ms changes playback.
                    if (workRunnable != null) {
                        myHandler.removeCallbacks(workRunnable!!)
                    }
                    workRunnable = Runnable { onPositionVideoNeedPlay(arrayListCanPlayVideo, scrollY) }
                    myHandler.postDelayed(workRunnable!!, 100)
                })
            // Starts the first two previews 100 ms after setup, matching what a scroll to 0 with
            // the list above would select.
            findViewById<NestedScrollView>(R.id.tabToolsBoxHome).postDelayed({
                val list = arrayListOf(0, 1)
                onPositionVideoNeedPlay(
                    list, 0
                )
            }, 100)

        }

    }

    /**
     * For each card, looks for a cached file named from the MD5 of its link plus .m4v in
     * pathFolderHide and downloads it when missing. The same link always maps to the same file, so
     * a video already on disk is not fetched again. The loop itself runs on the UI thread through
     * runOnUiThread.
     */
    private fun downloadVideoFunctionHome() {
        GlobalScope.launch {
            runOnUiThread {
                for (itemFunctionHome: ItemFunctionHome in arrayListFunctionHome) {
                    val name = UtilLib.getInstance()
                        .md5(itemFunctionHome.linkVideo) + ".m4v"
                    val pathSave = ConfigCameraG.pathFolderHide + "/" + name
                    Log.d(tag, "pathSave = $pathSave")
                    val fileVideo = File(pathSave)
                    if (!fileVideo.exists()) {
                        AppUtil.downloadFile(itemFunctionHome.linkVideo, ConfigCameraG.pathFolderHide, name,
                            {},
                            object : OnDownloadListener {
                                override fun onDownloadComplete() {
                                    Log.d(tag, "onDownloadComplete pathSave video = $pathSave")
                                }

                                // Download errors are dropped; the video is requested again on a
                                // later call only if no file exists at pathSave.
                                override fun onError(error: com.downloader.Error) {}
                            })
                    }
                }

            }
        }

    }

    /**
     * Adapter positions started by the last play pass, kept so the next pass can release them.
     */
    private val arrayListPositionIsPlay: ArrayList<Int> = ArrayList()
    /**
     * Stops every preview from the previous pass, then plays each requested position and records
     * it. The adapter exists by the time this runs, because it is built before the scroll listener
     * and the initial post that call this.
     */
    private val onPositionVideoNeedPlay =
        { arrayListCanPlayVideo: ArrayList<Int>, scrollPosition: Int ->
            releaseAllVideoIsPlay()
            for (position in arrayListCanPlayVideo) {
                functionHomeAdapter!!.playVideo(position)
                Log.d(tag, "play $position")
                arrayListPositionIsPlay.add(position)
            }
        }

    /**
     * With an empty list the adapter is not dereferenced, so pickImages may call this before any
     * preview has played.
     */
    private fun releaseAllVideoIsPlay() {
        for (position in arrayListPositionIsPlay) {
            functionHomeAdapter!!.releaseVideo(position)
            Log.d(tag, "releaseVideo $position")
        }
        arrayListPositionIsPlay.clear()
    }

    /**
     * Deferred action run after a permission grant; it is assigned only in choosePhoto, and both
     * grant callbacks check isInitialized before calling it, so grants before the first
     * choosePhoto do nothing.
     */
    lateinit var onRequestPermissionSuccessListener: () -> Unit


    /**
     * Remembers the chosen feature for onActivityResult and starts the permission check and photo
     * pick.
     */
    internal fun nextActivityMainEditor(typeFunctionHome: TypeFunctionHome) {
        typeFunctionSelected = typeFunctionHome
        choosePhoto()
    }

    /**
     * Opens the picker at once if storage read is granted. Otherwise it stores the action and
     * requests the permissions; the action runs when a grant callback from that request arrives.
     */
    private fun choosePhoto() {
        // check permission
        val permission = Manifest.permission.READ_EXTERNAL_STORAGE
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            ConfigCameraG.initFolder(this)
            pickImages()
        } else {
            // Kept after it runs, so any later grant reported to either callback opens the picker
            // again.
            onRequestPermissionSuccessListener = {
                ConfigCameraG.initFolder(this)
                pickImages()
            }
            requestMultiplePermissionWithListener(CODE_PERMISSION, LIST_PERMISSION)
        }
    }

    /**
     * Bottom buttons report taps to OnCustomClick; the tools tab starts as the active tab.
     */
    private fun initBottom() {
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(findViewById(R.id.btnToolsBox), this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(findViewById(R.id.btnCreate), this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(findViewById(R.id.btnGallery), this)
        tabToolsBoxActive()
    }

    /**
     * The active tab is drawn at full alpha with a semibold title and the other at 0.5 alpha with
     * a regular title.
     */
    private fun tabToolsBoxActive() {
        findViewById<LinearLayout>(R.id.btnToolsBox).setAlpha(1f)
        findViewById<LinearLayout>(R.id.btnGallery).setAlpha(0.5f)
        findViewById<LinearLayout>(R.id.btnToolsBox).findViewById<TextView>(R.id.txtTitle)
            .setTypeface(
                ResourcesCompat.getFont(
                    this, R.font.segoe_ui_semibold
                )
            )
        findViewById<LinearLayout>(R.id.btnGallery).findViewById<TextView>(R.id.txtTitle)
            .setTypeface(
                ResourcesCompat.getFont(
                    this, R.font.segoe_ui_regular
                )
            )
    }

    private fun tabGalleryActive() {
        findViewById<LinearLayout>(R.id.btnToolsBox).setAlpha(0.5f)
        findViewById<LinearLayout>(R.id.btnGallery).setAlpha(1f)
        findViewById<LinearLayout>(R.id.btnToolsBox).findViewById<TextView>(R.id.txtTitle)
            .setTypeface(
                ResourcesCompat.getFont(
                    this, R.font.segoe_ui_regular
                )
            )
        findViewById<LinearLayout>(R.id.btnGallery).findViewById<TextView>(R.id.txtTitle)
            .setTypeface(ResourcesCompat.getFont(this, R.font.segoe_ui_semibold))
        // Each switch to the gallery tab rechecks the gallery folder, so files saved since the
        // last visit are picked up.
        initGallery()
    }

    /**
     * Gallery and tools tabs are switched by showing or hiding the tabGalleryHome overlay rather
     * than by swapping activities.
     */
    private fun handleClickBottom(v: View) {
        when (v.id) {
            g3.onetouch.magicvideo.R.id.btnToolsBox -> {
                findViewById<View>(R.id.tabGalleryHome).visibility = View.GONE
                tabToolsBoxActive()
            }

            g3.onetouch.magicvideo.R.id.btnCreate -> {
                typeFunctionSelected = TypeFunctionHome.SHAKING
                choosePhoto()
            }

            g3.onetouch.magicvideo.R.id.btnGallery -> {
                // An empty click listener makes the overlay clickable, so taps on it are not
                // passed to the tools list beneath.
                findViewById<View>(R.id.tabGalleryHome).setOnClickListener { }
                findViewById<View>(R.id.tabGalleryHome).visibility = View.VISIBLE
                tabGalleryActive()
            }
        }
    }

    /**
     * Wires the create-now button shown when the gallery is empty, then decides between that
     * button and the list.
     */
    private fun initGallery() {
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            findViewById(R.id.btnCreateNowGallery),
            this
        )
        checkShowCreateNowGallery()
    }

    /**
     * Does nothing if the gallery folder is not a directory. The adapter is created only once, the
     * first time files are found; later the list is shown again with its files reloaded.
     */
    internal fun checkShowCreateNowGallery() {
        val f = File(ConfigCameraG.fullPathFolderGalleryApp)
        if (f.isDirectory) {
            // listFiles returns null when the folder cannot be listed; that case shows the
            // create-now layout the same way as an empty folder does.
            val arrayFile = f.listFiles()
            // show the gallery list only when the folder holds files
            if (arrayFile != null && arrayFile.isNotEmpty()) {
                findViewById<LinearLayout>(R.id.layoutCreateNowGallery).visibility = View.GONE
                // The adapter is built asynchronously inside initAdapterGallery, so galleryAdapter
                // stays null until the list has been measured.
                if (galleryAdapter == null) {
                    initAdapterGallery(ConfigCameraG.fullPathFolderGalleryApp)
                } else {
                    findViewById<RecyclerView>(R.id.recyclerViewListGallery).visibility = View.VISIBLE
                    galleryAdapter!!.resume()
                }
            } else {
                findViewById<RecyclerView>(R.id.recyclerViewListGallery).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layoutCreateNowGallery).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Builds the gallery adapter once the list has a measured width and hooks up item taps and the
     * empty-folder callback.
     */
    private fun initAdapterGallery(pathFolder: String) {
        // The current visibility is saved because the overlay has to be visible for the list to
        // get a width; it is restored in the callback below.
        val visibility = findViewById<View>(R.id.tabGalleryHome).visibility
        findViewById<View>(R.id.tabGalleryHome).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.recyclerViewListGallery).setOnClickListener { }
        findViewById<RecyclerView>(R.id.recyclerViewListGallery).visibility = View.VISIBLE
        AppUtil.getWidthHeightView(
            findViewById(R.id.recyclerViewListGallery)
        ) { width: Int, _: Int ->
            if (visibility != View.VISIBLE) {
                findViewById<View>(R.id.tabGalleryHome).visibility = View.GONE
            }
            widthItemGallery = width
            // Items keep a 320:150 shape; a 1080 px wide list gives items 1080 * 150 / 320 = 506
            // px high.
            val heightItem = widthItemGallery * 150 / 320
            galleryAdapter = GalleryAdapter(
                this@MenuActivity, pathFolder, widthItemGallery, heightItem
            )
            // A tap may show an interstitial gated by the 90 s interval, then opens
            // SaveDoneActivity with the tapped file's path.
            galleryAdapter?.setOnItemClick(object : OnItemClickSticker {
                override fun OnItemClick(position: Int) {
                    InstanceConnectLibWithAds.showInterstitialWithTime(
                        {
                            SaveDoneActivity.startActivitySaveDoneFromMenu(
                                this@MenuActivity,
                                galleryAdapter!!.getPathByPosition(position)
                            )
                        },
                        InstanceConnectLibWithAds.time90s
                    )
                }
            })
            // The adapter calls back here, for example when its file set changes, to recheck
            // whether the folder is empty and switch to the create-now layout.
            galleryAdapter?.setGalleryAdapterShowTabCreateNowGalleryListener {
                checkShowCreateNowGallery()
            }
            findViewById<RecyclerView>(R.id.recyclerViewListGallery).adapter = galleryAdapter
            findViewById<RecyclerView>(R.id.recyclerViewListGallery).setLayoutManager(
                LinearLayoutManager(this@MenuActivity, LinearLayoutManager.VERTICAL, false)
            )
        }
    }

    /**
     * Card views carry their TypeFunctionHome as the view tag, which the cast here depends on.
     */
    val onClickFunction: OnCustomClickListener = object : OnCustomClickListener {
        override fun OnCustomClick(v: View?, event: MotionEvent?) {
            nextActivityMainEditor(v!!.tag as TypeFunctionHome)
        }
    }


    /**
     * One listener serves the top buttons, the bottom buttons and the create-now button; each
     * handler ignores ids it does not match.
     */
    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        if (v != null) {
            handleClickTop(v)
            handleClickBottom(v)
        }
        if (v!!.id == g3.onetouch.magicvideo.R.id.btnCreateNowGallery) {
            choosePhoto()
        }
    }

    /**
     * Stops all previews before leaving and sets the flag that makes onResume rebuild them.
     * Request code 110 is matched in onActivityResult.
     */
    private fun pickImages() {
        releaseAllVideoIsPlay()
        isPauseActivityWhenPickImage = true
        val intent = Intent(this, MainPickImageActivity::class.java)
        intent.putExtra("KEY_PICK_IMAGE", "PICK_A_PHOTO")
        startActivityForResult(intent, 110)
    }

    /**
     * Acts only on RESULT_OK for request code 110; it takes the first path in the KEY_GET_IMAGE
     * list and opens the editor with typeFunctionSelected after the interstitial helper calls
     * back.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            UtilLib.getInstance().handlerDoWork {
                if (requestCode == 110) {
                    val arr = data?.extras?.getStringArrayList("KEY_GET_IMAGE")
                    val path = arr!![0]
                    AdsUtils.showInterstitialIntentActivity {
                        MainEditorActivity.startActivityMainEditor(
                            this,
                            path,
                            typeFunctionSelected
                        )
                    }
                }
            }
        }
    }


    /**
     * requestPermissionsActivity drives the flow: a rationale shows an allow dialog that repeats
     * the request, a permanent denial shows a dialog that can open app settings, and a grant runs
     * the deferred action if one has been set.
     */
    private fun requestMultiplePermissionWithListener(
        requestCode: Int,
        permissions: Array<String>,
    ) {
        requestPermissionsActivity(
            this, permissions, requestCode, object : RequestPermissionListener {
                override fun onPermissionRationaleShouldBeShown(requestPermission: () -> Unit) {
                    PermissionAppUtils.showDialogAllow(this@MenuActivity,
                        { requestPermission() },
                        {})
                }

                override fun onPermissionPermanentlyDenied(openAppSetting: () -> Unit) {
                    PermissionAppUtils.showDialogDenied(this@MenuActivity,
                        { openAppSetting() },
                        {})
                }

                override fun onPermissionGranted() {
                    if (::onRequestPermissionSuccessListener.isInitialized) {
                        onRequestPermissionSuccessListener()
                    }
                }
            })
    }

    /**
     * Results are passed to handleOnRequestPermissionResult, which is given CODE_PERMISSION to
     * match against requestCode; only a grant has an effect here, and rationale and permanent
     * denial are ignored.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        handleOnRequestPermissionResult(this,
            CODE_PERMISSION,
            requestCode,
            permissions,
            grantResults,
            object : PermissionResultListener {
                override fun onPermissionRationaleShouldBeShown() {

                }

                override fun onPermissionGranted() {
                    if (::onRequestPermissionSuccessListener.isInitialized) {
                        onRequestPermissionSuccessListener()
                    }
                }

                override fun onPermissionPermanentlyDenied() {

                }
            })
    }

    /**
     * The card list is rebuilt only on return from the picker after it has been built once,
     * because pickImages released every preview; the flag is then cleared so other resumes leave
     * the list as it is.
     */
    override fun onResume() {
        super.onResume()
        if (functionHomeAdapter != null && isPauseActivityWhenPickImage) {
            initFunctionHome()
        }
        isPauseActivityWhenPickImage = false
        // Lets an existing gallery adapter refresh its data when the activity comes back.
        if (galleryAdapter != null) {
            galleryAdapter!!.resume()
        }
        Log.d(tag, "onResume")
    }

    /**
     * With the gallery overlay open, back closes it and restores the tools tab style; otherwise
     * PopupBackMenu is shown in place of the default back action.
     */
    override fun onBackPressed() {
        if (findViewById<View>(R.id.tabGalleryHome).visibility == View.VISIBLE) {
            findViewById<View>(R.id.tabGalleryHome).visibility = View.GONE
            tabToolsBoxActive()
        } else {
            PopupBackMenu(this).show()
        }
    }


}
