/*
 * Runs the photo editor screen: it takes a file path and a starting function from the launching
 * Intent, decodes the photo, scales it and hands it to the custom drawing views. Startup order
 * matters. onCreate builds the UI and the feature managers, waits for layoutCenter to be measured,
 * then loadPhoto decodes on a background coroutine and switches to the requested function on the
 * main thread. The bottom function buttons show one feature container at a time in
 * layoutContainerBottom, and adjust panels in layoutContainerAdjust sit over it. Saving shows a
 * progress popup while CustomViewMain renders the result, and the render callbacks pause and
 * resume music playback and the surface thread.
 */
package g3.camerag.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.downloader.PRDownloader
import com.downloader.PRDownloaderConfig
import com.orhanobut.hawk.Hawk
import com.zeugmasolutions.localehelper.LocaleAwareCompatActivity

import g3.camerag.R
import g3.camerag.ConfigCameraG
import g3.camerag.activity.support.ManagerCutout
import g3.camerag.activity.support.ManagerNotificationOnButtonFunction
import g3.camerag.adjust.ManagerAdjust
import g3.camerag.cameraFX.ManagerCameraFX
import g3.camerag.customView.CameraGSurfaceView
import g3.camerag.customView.CustomViewCutWithPath
import g3.camerag.customView.CustomViewMain
import g3.camerag.customView.CustomViewTouch
import g3.camerag.database.APIFactory
import g3.camerag.dispersion.ManagerDispersion
import g3.camerag.exposure.ManagerExposure
import g3.camerag.frames.ManagerFrames
import g3.camerag.music.ControllerMusicPlayer
import g3.camerag.music.ManagerMusic
import g3.camerag.myObject.ManagerBitmap
import g3.camerag.myinterface.SaveVideoListener
import g3.camerag.particles.ManagerParticles
import g3.camerag.photoFX.ManagerPhotoFX
import g3.camerag.popup.PopupBackMainEditor
import g3.camerag.popup.PopupLoading
import g3.camerag.popup.PopupProgressRender
import g3.camerag.preset.ManagerPreset
import g3.camerag.shaking.ManagerShaking
import g3.camerag.sky.ManagerSky
import g3.camerag.sticker.ManagerSticker
import g3.camerag.sticker.ManagerTextSticker
import g3.camerag.util.AppUtil
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds

import mylibsutil.util.T

import java.io.File

import jp.co.cyberagent.android.gpuimage.GPUImageView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class MainEditorActivity : LocaleAwareCompatActivity() {
    /**
     * Log tag used by every Log.d call in this class.
     */
    val tag = "MainEditorActivity"
    /**
     * Measured size of layoutCenter, filled by the callback in onCreate before loadPhoto runs;
     * resizeBitmapToFitView divides by these to get the display scale.
     */
    var widthViewLayoutCenter: Int = 0
    var heightViewLayoutCenter: Int = 0
    var managerCutout = ManagerCutout()
    /**
     * Created anew on each saveVideo call; render callbacks null-check it before updating it.
     */
    var popupProgressRender: PopupProgressRender? = null
    var popupLoading: PopupLoading? = null
    var apiFactory: APIFactory? = null
    /**
     * Path from the Intent extra; after toString a missing extra becomes the text "null", not an
     * empty string.
     */
    var pathFile: String = ""


    /**
     * Managers kept in fields are the ones other methods call again later; shaking, camera FX,
     * photo FX and sky managers are created inline in initFunction and not kept.
     */
    private var managerExposure: ManagerExposure? = null
    private var managerSticker: ManagerSticker? = null
    private var managerTextSticker: ManagerTextSticker? = null
    private var managerPreset: ManagerPreset? = null
    private var managerOverlay: ManagerParticles? = null
    private var managerMusic: ManagerMusic? = null
    private var managerFrames: ManagerFrames? = null
    private var managerDispersion: ManagerDispersion? = null
    private var managerAdjust: ManagerAdjust? = null


    /**
     * Each new instance overwrites the two companion callbacks, so they always route through this
     * activity's ad helper; onStartLibrary is lateinit and throws if read before any instance
     * exists.
     */
    init {
        // After an adjust container closes, an interstitial may be shown, gated by
        // InstanceConnectLibWithAds.time90s.
        onCloseAdjustOfContainer = {
            InstanceConnectLibWithAds.showInterstitialWithTime(InstanceConnectLibWithAds.time90s)

        }
        // The caller's continuation is passed into the interstitial call, so onContinue runs from
        // inside that call rather than right away.
        onStartLibrary = { onContinue ->
            InstanceConnectLibWithAds.showInterstitialWithTime({
                onContinue()
            }, InstanceConnectLibWithAds.time90s)
        }

    }

    /**
     * Sets up the editor in a fixed order: views and icons, base services, click handlers,
     * managers, and last the photo load once layoutCenter has a size.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature must be called before setContentView, which is why it comes first
        // here.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_main_editor)
        // The loading popup stays up until loadPhoto's posted block calls hideLoading, or until
        // the activity finishes on a bad path.
        showLoading()
        // The four icon loaders index icon lists by child position, so they run right after
        // setContentView, once the child views exist.
        loadIconForListButtonFunctionBottom()
        loadIconForButtonAdjustShaking()
        loadIconForListButtonTabTextSticker()
        loadIconForButtonAdjustAdjust()
        findViewById<View>(R.id.layoutAdjustAllFunction).visibility = View.VISIBLE
        initBase()
        initOnClickForAllItemInContainer()
        initListenerForButtonMain()
        // Managers get init here and handle later in initFunction; init runs before the photo
        // exists, handle runs only once the path is checked.
        managerSticker = ManagerSticker()
        managerSticker?.init(this)

        managerExposure = ManagerExposure()
        managerExposure?.init(this)

        managerPreset = ManagerPreset()
        managerPreset?.init(this)

        managerOverlay = ManagerParticles()
        managerOverlay?.init(this)

        managerMusic = ManagerMusic()
        managerMusic?.init(this)

        managerFrames = ManagerFrames()
        managerFrames?.init(this)

        managerDispersion = ManagerDispersion()
        managerDispersion?.init(this)

        // managerCutout is set up before the photo loads because resizeBitmapToFitView and
        // handleUriFromMenuActivity both use its customViewCutOut.
        managerCutout.init(this)
        // Loading waits for this size callback because resizeBitmapToFitView needs the real width
        // and height of layoutCenter; calling loadPhoto earlier would scale against zero.
        AppUtil.getWidthHeightView(findViewById(R.id.layoutCenter)) { width, height ->
            widthViewLayoutCenter = width
            heightViewLayoutCenter = height
            loadPhoto()
        }

        InstanceConnectLibWithAds.loadAdsNative(
            findViewById(R.id.layoutAds),
            InstanceConnectLibWithAds.nativeSmall
        )
    }

    /**
     * Re-lays out the surface view and resumes music when the screen comes back to the foreground.
     */
    override fun onResume() {
        super.onResume()
        findViewById<CameraGSurfaceView>(R.id.cameraGSurfaceView).invalidate()
        findViewById<CameraGSurfaceView>(R.id.cameraGSurfaceView).requestLayout()
        ControllerMusicPlayer.onResume()
    }
    /**
     * Checks the path, wires all managers, decodes the photo off the main thread, then opens the
     * requested function. An empty path or a file that does not exist shows a toast and finishes
     * before any decoding. A missing extra becomes the text "null", which fails the exists check
     * rather than the empty check.
     */
    private fun loadPhoto() {
        pathFile = intent.getStringExtra(KEY_PATH_FILE).toString()
        val typeFunctionSelected = intent.getStringExtra(KEY_TYPE_FUNCTION).toString()
        Log.d(tag, "pathFile = $pathFile")
        Log.d(tag, "typeFunctionSelected = $typeFunctionSelected")
        if (pathFile.isEmpty()) {
            T.show(R.string.message_path_file_null)
            this@MainEditorActivity.finish()
            return
        }
        val file = File(pathFile)
        if (!file.exists()) {
            T.show(R.string.message_file_not_found)
            this@MainEditorActivity.finish()
            return
        }
        // initFunction runs only after both checks pass, so a rejected path never wires the
        // managers.
        initFunction()
        // Decoding runs on a GlobalScope worker; handleUriFromMenuActivity hands the view setup to
        // the main thread, and the post after it then runs activeFunction and hideLoading there.
        GlobalScope.launch {
            handleUriFromMenuActivity(pathFile)
            findViewById<CustomViewTouch>(R.id.viewTouch).post {
                activeFunction(typeFunctionSelected)
                hideLoading()
            }
        }
    }

    /**
     * Maps the function name from the Intent to a bottom container and marks its button active
     * with scrolling. SHAKING does nothing here, TEXT only opens the text input without switching
     * containers, and a name that matches no case leaves the screen as initFunction set it.
     * STICKER and DISPERSION also switch CustomViewTouch to the matching mode and show it, because
     * hideAllContainer inside buttonFunctionBottomClick sets it to GONE.
     */
    private fun activeFunction(typeFunctionHome: String) {
        // Names are compared as strings because the Intent carries the enum's toString value, set
        // by startActivityMainEditor.
        if (typeFunctionHome == MenuActivity.TypeFunctionHome.SHAKING.toString()) {
            // shaking đã được chọn sẵn trong initFunction
        } else if (typeFunctionHome == MenuActivity.TypeFunctionHome.CAMERA_FX.toString()) {
            buttonFunctionBottomClick(findViewById<View>(R.id.layoutContainerCameraFx).id)
            setActiveButtonFunctionBottomMain(findViewById<LinearLayout>(R.id.btnCameraFX).id, true)
        } else if (typeFunctionHome == MenuActivity.TypeFunctionHome.PHOTO_FX.toString()) {
            buttonFunctionBottomClick(findViewById<View>(R.id.layoutContainerPhotoFx).id)
            setActiveButtonFunctionBottomMain(findViewById<LinearLayout>(R.id.btnPhotoFX).id, true)
        } else if (typeFunctionHome == MenuActivity.TypeFunctionHome.OVERLAY_FX.toString()) {
            buttonFunctionBottomClick(findViewById<View>(R.id.layoutContainerOverlayFx).id)
            setActiveButtonFunctionBottomMain(
                findViewById<LinearLayout>(R.id.btnOverlayFX).id,
                true
            )
        } else if (typeFunctionHome == MenuActivity.TypeFunctionHome.SKY.toString()) {
            buttonFunctionBottomClick(findViewById<View>(R.id.layoutContainerSky).id)
            setActiveButtonFunctionBottomMain(findViewById<LinearLayout>(R.id.btnSky).id, true)
        } else if (typeFunctionHome == MenuActivity.TypeFunctionHome.STICKER.toString()) {
            buttonFunctionBottomClick(findViewById<View>(R.id.layoutContainerSticker).id)
            setActiveButtonFunctionBottomMain(findViewById<LinearLayout>(R.id.btnSticker).id, true)
            findViewById<CustomViewTouch>(R.id.viewTouch).t =
                findViewById<CustomViewTouch>(R.id.viewTouch).STICKER
            findViewById<CustomViewTouch>(R.id.viewTouch).visibility = View.VISIBLE
        } else if (typeFunctionHome == MenuActivity.TypeFunctionHome.TEXT.toString()) {
            managerTextSticker?.showInputText()
        } else if (typeFunctionHome == MenuActivity.TypeFunctionHome.PRESET.toString()) {
            buttonFunctionBottomClick(findViewById<View>(R.id.layoutContainerPreset).id)
            setActiveButtonFunctionBottomMain(findViewById<LinearLayout>(R.id.btnPreset).id, true)
        } else if (typeFunctionHome == MenuActivity.TypeFunctionHome.EXPOSURE.toString()) {
            buttonFunctionBottomClick(findViewById<View>(R.id.layoutContainerExposure).id)
            setActiveButtonFunctionBottomMain(
                findViewById<LinearLayout>(R.id.btnExposure).id,
                true
            )
        } else if (typeFunctionHome == MenuActivity.TypeFunctionHome.DISPERSION.toString()) {
            buttonFunctionBottomClick(findViewById<View>(R.id.layoutContainerDispersion).id)
            setActiveButtonFunctionBottomMain(
                findViewById<LinearLayout>(R.id.btnDispersion).id,
                true
            )
            // The dispersion central point icon is shown again here because hideAllContainer has
            // just hidden it.
            findViewById<ImageView>(R.id.iconCentralPointDispersion).visibility = View.VISIBLE
            findViewById<CustomViewTouch>(R.id.viewTouch).t =
                findViewById<CustomViewTouch>(R.id.viewTouch).DISPERSION
            findViewById<CustomViewTouch>(R.id.viewTouch).visibility = View.VISIBLE
        } else if (typeFunctionHome == MenuActivity.TypeFunctionHome.MUSIC.toString()) {
            buttonFunctionBottomClick(findViewById<View>(R.id.layoutContainerMusic).id)
            setActiveButtonFunctionBottomMain(
                findViewById<LinearLayout>(R.id.btnMusic).id,
                true
            )
        }
    }


    /**
     * One-time services and the starting visibility of the overlay views.
     */
    private fun initBase() {
        // Hawk is built only once per process, so a second editor does not rebuild it.
        if (!Hawk.isBuilt()) {
            Hawk.init(this).build()
        }

        ConfigCameraG.initFolder(this)
        apiFactory = APIFactory(this)


        // PRDownloader gets 30000 ms read and connect timeouts and its database turned on, before
        // any manager may start a download.
        val configPRD = PRDownloaderConfig.newBuilder()
            .setReadTimeout(30000).setConnectTimeout(30000).setDatabaseEnabled(true).build()
        PRDownloader.initialize(applicationContext, configPRD)

        // The touch layer and the cut path view start hidden; activeFunction and
        // showCustomViewPath make them visible when a function needs them.
        findViewById<CustomViewTouch>(R.id.viewTouch).visibility = View.GONE


        findViewById<CustomViewCutWithPath>(R.id.customViewPath).visibility = View.GONE

        // Both reset-zoom callbacks are set to empty functions, so zoom changes in CustomViewMain
        // trigger no UI here.
        findViewById<CustomViewMain>(R.id.customViewMain).notificationShowButtonResetZoom =
            fun() {

            }
        findViewById<CustomViewMain>(R.id.customViewMain).notificationHideButtonResetZoom =
            fun() {

            }

        // Notification dots are tracked per button id under layoutListButtonFunctionBottom, and
        // each change redraws every dot.
        ManagerNotificationOnButtonFunction.init(findViewById(R.id.layoutListButtonFunctionBottom))
        ManagerNotificationOnButtonFunction.setOnNotificationChange {

            setActiveNotificationButtonFunctionBottomMain()
        }
    }

    /**
     * Wires back, save and play/pause through the library's touch-scale helper, which passes the
     * MotionEvent along with the view.
     */
    private fun initListenerForButtonMain() {
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(findViewById(R.id.btnBack),
            object : OnCustomClickListener {
                override fun OnCustomClick(v: View, event: MotionEvent) {
                    onBackPressed()
                }
            })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(findViewById(R.id.btnSave),
            object : OnCustomClickListener {
                override fun OnCustomClick(v: View, event: MotionEvent) {
                    saveVideo()
                }
            })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(findViewById(R.id.btnPlay),
            object : OnCustomClickListener {
                override fun OnCustomClick(v: View, event: MotionEvent) {
                    // Flips the render thread's pause flag. The !! throws if cameraGThread is
                    // null, so this handler expects the surface thread to exist.
                    findViewById<CameraGSurfaceView>(R.id.cameraGSurfaceView).cameraGThread?.isPause =
                        !findViewById<CameraGSurfaceView>(R.id.cameraGSurfaceView).cameraGThread?.isPause!!
                    // The icon and music follow the new flag: paused shows ic_btn_pause and pauses
                    // music, running shows ic_btn_play and resumes it.
                    if (findViewById<CameraGSurfaceView>(R.id.cameraGSurfaceView).cameraGThread?.isPause!!) {
                        findViewById<ImageView>(R.id.imgIconPlayPause).setImageResource(R.drawable.ic_btn_pause)
                        ControllerMusicPlayer.onPause()
                    } else {
                        findViewById<ImageView>(R.id.imgIconPlayPause).setImageResource(R.drawable.ic_btn_play)
                        ControllerMusicPlayer.onResume()
                    }
                }
            })
    }

    /**
     * Icons are assigned by child position, so the order of this list must match the order of
     * buttons in layoutListButtonFunctionBottom; a layout with more than 13 children would make
     * listIcon[i] throw.
     */
    private fun loadIconForListButtonFunctionBottom() {
        val listIcon: MutableList<Int> = mutableListOf()
        listIcon.add(R.drawable.ic_shaking)
        listIcon.add(R.drawable.ic_photo)
        listIcon.add(R.drawable.ic_camera)
        listIcon.add(R.drawable.ic_praticle)
        listIcon.add(R.drawable.ic_sticker)
        listIcon.add(R.drawable.ic_text)
        listIcon.add(R.drawable.ic_preset)
        listIcon.add(R.drawable.ic_exposure)
        listIcon.add(R.drawable.ic_sky)
        listIcon.add(R.drawable.ic_dispesion)
        listIcon.add(R.drawable.ic_frame)
        listIcon.add(R.drawable.ic_adjustment)
        listIcon.add(R.drawable.ic_music)
        if (findViewById<LinearLayout>(R.id.layoutListButtonFunctionBottom).childCount > 0) {
            for (i in 0 until findViewById<LinearLayout>(R.id.layoutListButtonFunctionBottom).childCount) {
                val v = findViewById<LinearLayout>(R.id.layoutListButtonFunctionBottom).getChildAt(i)
                Glide.with(this@MainEditorActivity).asDrawable().load(listIcon[i])
                    .into(v.findViewById(R.id.icon) as ImageView)
            }
        }
    }

    /**
     * Same position-based icon loading for the 5 shaking adjust buttons; the layout may not have
     * more children than this list.
     */
    private fun loadIconForButtonAdjustShaking() {
        val listIcon: MutableList<Int> = mutableListOf()
        listIcon.add(R.drawable.ic_movex)
        listIcon.add(R.drawable.ic_movey)
        listIcon.add(R.drawable.ic_scalex)
        listIcon.add(R.drawable.ic_scaley)
        listIcon.add(R.drawable.ic_rotate)

        if (findViewById<LinearLayout>(R.id.layoutButtonAdjustShaking).childCount > 0) {
            for (i in 0 until findViewById<LinearLayout>(R.id.layoutButtonAdjustShaking).childCount) {
                val v =
                    findViewById<LinearLayout>(R.id.layoutButtonAdjustShaking).getChildAt(i)
                Glide.with(this@MainEditorActivity).asDrawable().load(listIcon[i])
                    .into(v.findViewById(R.id.icon) as ImageView)
            }
        }
    }

    /**
     * Position-based icons for the 6 text sticker tabs; child order in the layout decides which
     * icon each tab gets.
     */
    private fun loadIconForListButtonTabTextSticker() {
        val listIcon: MutableList<Int> = mutableListOf()
        listIcon.add(R.drawable.ic_edit_ui)
        listIcon.add(R.drawable.ic_fill_color)
        listIcon.add(R.drawable.ic_font)
        listIcon.add(R.drawable.ic_transition)
        listIcon.add(R.drawable.ic_bubble_ui)
        listIcon.add(R.drawable.ic_shadow)

        if (findViewById<LinearLayout>(R.id.layoutListButtonTabTextSticker).childCount > 0) {
            for (i in 0 until findViewById<LinearLayout>(R.id.layoutListButtonTabTextSticker).childCount) {
                val v =
                    findViewById<LinearLayout>(R.id.layoutListButtonTabTextSticker).getChildAt(i)
                Glide.with(this@MainEditorActivity).asDrawable().load(listIcon[i])
                    .into(v.findViewById(R.id.icon) as ImageView)
            }
        }
    }

    /**
     * Position-based icons for the 11 adjust buttons; a twelfth child would make listIcon[i]
     * throw.
     */
    private fun loadIconForButtonAdjustAdjust() {
        val listIcon: MutableList<Int> = mutableListOf()
        listIcon.add(R.drawable.ic_brightness_adjust)
        listIcon.add(R.drawable.ic_constrast_adjust)
        listIcon.add(R.drawable.ic_hue_adjust)
        listIcon.add(R.drawable.ic_saturation_adjust)
        listIcon.add(R.drawable.ic_sharpen_adjust)
        listIcon.add(R.drawable.ic_exposure_adjust)
        listIcon.add(R.drawable.ic_vignette_adjust)
        listIcon.add(R.drawable.ic_fade_adjust)
        listIcon.add(R.drawable.ic_shadow_adjust)
        listIcon.add(R.drawable.ic_hightlight_adjust)
        listIcon.add(R.drawable.ic_temp_adjust)


        if (findViewById<LinearLayout>(R.id.layoutButtonAdjustAdjust).childCount > 0) {
            for (i in 0 until findViewById<LinearLayout>(R.id.layoutButtonAdjustAdjust).childCount) {
                val v =
                    findViewById<LinearLayout>(R.id.layoutButtonAdjustAdjust).getChildAt(i)
                Glide.with(this@MainEditorActivity).asDrawable().load(listIcon[i])
                    .into(v.findViewById(R.id.icon) as ImageView)
            }
        }
    }

    /**
     * Calls handle on every feature manager so each can bind its own views and listeners to this
     * activity. managerTextSticker and managerAdjust are first created here, so anything that
     * reads them earlier sees null. Called from loadPhoto before decoding starts, so handlers
     * exist before the bitmap does.
     */
    private fun initFunction() {
        ManagerShaking().handle(this)
        ManagerCameraFX().handle(this)
        ManagerPhotoFX().handle(this)
        managerOverlay?.handle(this)
        ManagerSky().handle(this)
        managerSticker?.handle(this)
        managerTextSticker = ManagerTextSticker()
        managerTextSticker?.handle(this)
        managerPreset?.handle(this)
        managerExposure?.handle(this)
        // managerAdjust must be created before handleUriFromMenuActivity, which invokes its
        // onInitBitmapOriginForAdjust after resizing.
        managerAdjust = ManagerAdjust()
        managerAdjust?.handle(this)
        managerMusic?.handle(this)
        managerFrames?.handle(this)
        managerDispersion?.handle(this)
        // This block runs on the main thread, since it changes views. The bottom buttons start with
        // shaking marked active and every notification dot hidden.
        GlobalScope.launch(Dispatchers.Main) {
            fitWidthButtonFunctionBottomMain()
            setActiveButtonFunctionBottomMain(
                findViewById<LinearLayout>(R.id.btnShaking).id,
                false
            )
            hideAllNotificationButtonFunctionBottomMain()

        }

    }

    /**
     * Runs on a background coroutine: it decodes the whole file, then passes the shared bitmap to
     * every view on the main thread. openFileDescriptor and the decode result are both forced with
     * !!, so an unreadable or undecodable file throws here instead of returning.
     */
    private fun handleUriFromMenuActivity(pathFile: String) {

        val uri = Uri.fromFile(File(pathFile))
        val type = "r"
        // Mode "r" opens the file read-only.
        val parcelFileDescriptor = contentResolver.openFileDescriptor(uri, type)!!
        val fileDescriptor = parcelFileDescriptor.fileDescriptor
        ManagerBitmap.bitmapOrigin = BitmapFactory.decodeFileDescriptor(fileDescriptor)
        // The descriptor is closed right after decoding because the decoded bitmap no longer needs
        // it.
        parcelFileDescriptor.close()

        // Replaces the decoded bitmap with a mutable copy of the same config, so it can be changed
        // in place later.
        ManagerBitmap.bitmapOrigin = ManagerBitmap.bitmapOrigin!!.copy(
            ManagerBitmap.bitmapOrigin!!.config,
            true
        )

        // The views are set up on the main thread.
        runOnUiThread {
            // Resizing comes first, since every initView call below receives
            // ManagerBitmap.bitmapOrigin and must get the 720-limited version.
            resizeBitmapToFitView()
            managerAdjust?.onInitBitmapOriginForAdjust?.invoke()
            // CustomViewMain gets its surface view reference before initView, and the surface view
            // gets CustomViewMain back at the end, so each can reach the other.
            findViewById<CustomViewMain>(R.id.customViewMain).cameraGSurfaceView =
                findViewById(R.id.cameraGSurfaceView)
            findViewById<CustomViewMain>(R.id.customViewMain).initView(
                ManagerBitmap.bitmapOrigin!!
            )
            findViewById<CustomViewCutWithPath>(R.id.customViewPath).initView (
                ManagerBitmap.bitmapOrigin!!
            )

            findViewById<CustomViewCutWithPath>(R.id.customViewPath).customViewMain =
                findViewById<CustomViewMain>(R.id.customViewMain)
            // customViewCutOut may be null; the safe calls skip cutout wiring in that case.
            managerCutout.customViewCutOut?.initView (
                ManagerBitmap.bitmapOrigin!!
            )
            managerCutout.customViewCutOut?.customViewMain =
                findViewById<CustomViewMain>(R.id.customViewMain)
            // The touch layer shares CustomViewMain's sticker controllers and the dispersion
            // manager, so touch input edits the same objects the main view draws.
            findViewById<CustomViewTouch>(R.id.viewTouch).controllerSticker =
                findViewById<CustomViewMain>(R.id.customViewMain).controllerSticker
            findViewById<CustomViewTouch>(R.id.viewTouch).controllerTextSticker =
                findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker
            findViewById<CustomViewTouch>(R.id.viewTouch).managerDispersion = managerDispersion
            findViewById<CameraGSurfaceView>(R.id.cameraGSurfaceView).customViewMain =
                findViewById<CustomViewMain>(R.id.customViewMain)
        }

    }


    /**
     * Marks one bottom button as active by id: full alpha and bold title, while every other button
     * goes to 0.5 alpha and normal weight. The work is posted to each child so it runs after
     * pending layout, which the scroll needs for a valid v.x. With isScrollToPosition true,
     * layoutMainFunctionBottom scrolls so the active button's x is its left edge.
     */
    fun setActiveButtonFunctionBottomMain(idActive: Int, isScrollToPosition: Boolean = false) {
        if (findViewById<LinearLayout>(R.id.layoutListButtonFunctionBottom).childCount > 0) {
            for (i in 0 until findViewById<LinearLayout>(R.id.layoutListButtonFunctionBottom).childCount) {
                val v =
                    findViewById<LinearLayout>(R.id.layoutListButtonFunctionBottom).getChildAt(i)
                v.post {
                    val txtTitle = v.findViewById<View>(R.id.txtTitle) as TextView
                    if (idActive == v.id) {
                        v.alpha = 1.0f
                        txtTitle.setTypeface(Typeface.DEFAULT, Typeface.BOLD)
                        if(isScrollToPosition){
                            findViewById<View>(R.id.layoutMainFunctionBottom).scrollTo(v.x.toInt(),0)
                        }
                    } else {
                        txtTitle.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)
                        v.alpha = 0.5f
                    }
                }
            }
        }
    }

    /**
     * Sets every bottom button's width to the widest current one: widths of 80, 96 and 120 px all
     * become 120. Only layoutParams.width is changed; this call makes no layout request of its
     * own.
     */
    private fun fitWidthButtonFunctionBottomMain() {
        if (findViewById<LinearLayout>(R.id.layoutListButtonFunctionBottom).childCount > 0) {
            var maxWidth = 0
            for (i in 0 until findViewById<LinearLayout>(R.id.layoutListButtonFunctionBottom).childCount) {
                val v =
                    findViewById<LinearLayout>(R.id.layoutListButtonFunctionBottom).getChildAt(i)
                if (v.width > maxWidth) {
                    maxWidth = v.width
                }
            }
            for (i in 0 until findViewById<LinearLayout>(R.id.layoutListButtonFunctionBottom).childCount) {
                val v =
                    findViewById<LinearLayout>(R.id.layoutListButtonFunctionBottom).getChildAt(i)
                val layoutParams = v.layoutParams
                layoutParams.width = maxWidth
            }
        }
    }

    /**
     * Shows or hides each button's notification dot according to
     * ManagerNotificationOnButtonFunction for that button's id.
     */
    private fun setActiveNotificationButtonFunctionBottomMain() {
        if (findViewById<LinearLayout>(R.id.layoutListButtonFunctionBottom).childCount > 0) {
            for (i in 0 until findViewById<LinearLayout>(R.id.layoutListButtonFunctionBottom).childCount) {
                val v =
                    findViewById<LinearLayout>(R.id.layoutListButtonFunctionBottom).getChildAt(i)
                val iconNotification =
                    v.findViewById<View>(R.id.iconNotification)
                if (ManagerNotificationOnButtonFunction.isShowNotification(v.id)) {
                    iconNotification.visibility = View.VISIBLE
                } else {
                    iconNotification.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Hides every notification dot; the change is posted to each icon, so it applies after that
     * view's pending work.
     */
    private fun hideAllNotificationButtonFunctionBottomMain() {
        if (findViewById<LinearLayout>(R.id.layoutListButtonFunctionBottom).childCount > 0) {
            for (i in 0 until findViewById<LinearLayout>(R.id.layoutListButtonFunctionBottom).childCount) {
                val v =
                    findViewById<LinearLayout>(R.id.layoutListButtonFunctionBottom).getChildAt(i)
                val iconNotification =
                    v.findViewById<View>(R.id.iconNotification)
                iconNotification.post {
                    iconNotification.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Called after a successful render: behind an interstitial gated by time30s, the file is
     * scanned into media and SaveDoneActivity opens with the path.
     */
    fun saveVideoDone(path: String) {
        InstanceConnectLibWithAds.showInterstitialWithTime({
            AppUtil.scanMedia(this@MainEditorActivity, path)
            SaveDoneActivity.startActivitySaveDoneFromMainEditor(this@MainEditorActivity, path)
        }, InstanceConnectLibWithAds.time30s)
    }

    /**
     * Starts a save: shows the progress popup at 0 with the init message, hides both sticker tool
     * overlays, then starts the render 200 ms later. The popup's cancel action only sets
     * cancelSaveVideo on CustomViewMain; the render then reports onCancel. The tools are hidden
     * before rendering starts, so their handles are already off when CustomViewMain begins its
     * render.
     */
    fun saveVideo() {
        popupProgressRender = PopupProgressRender(this) {
            findViewById<CustomViewMain>(R.id.customViewMain).cancelSaveVideo = true
        }
        popupProgressRender?.show()
        popupProgressRender?.updateProgress(0)
        popupProgressRender?.updateMessage(resources.getString(R.string.message_init_render))
        popupProgressRender?.updateTextColor(Color.parseColor("#1D0C3C"))

        findViewById<CustomViewMain>(R.id.customViewMain).controllerSticker.toolsSticker.showTools(
            false
        )
        findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.toolsSticker.showTools(
            false
        )
        // Handler() binds to the calling thread's looper, here the main thread of the click, so
        // startSaveVideoDoBackground is launched from there.
        Handler().postDelayed({ startSaveVideoDoBackground() }, 200)


    }

    /**
     * Runs makeGifOrVideo on a background coroutine and turns its callbacks into popup updates and
     * playback changes. Each end path (done, fail, cancel) goes through cancelVideo, which
     * unpauses the surface thread, dismisses the popup and resumes music.
     */
    private fun startSaveVideoDoBackground() {
        GlobalScope.launch {
            findViewById<CustomViewMain>(R.id.customViewMain).makeGifOrVideo(
                object : SaveVideoListener {
                    override fun onStart() {
                        ControllerMusicPlayer.onPause()
                    }

                    override fun onSendMessage(message: String) {
                        if (popupProgressRender != null) {
                            popupProgressRender?.updateMessage(message)
                        }
                    }

                    override fun onDone(path: String) {
                        cancelVideo()
                        saveVideoDone(path)
                    }

                    override fun onCropVideo() {
                        if (popupProgressRender != null) {
                            popupProgressRender?.updateMessage(resources.getString(R.string.message_wait_one_second));
                        }
                    }

                    // The float percent is truncated, not rounded: 42.9 shows as a progress of 42
                    // and the message "42%".
                    override fun onPercent(percent: Float) {
                        val percentInt = percent.toInt()
                        val msg = percentInt.toString()
                        if (popupProgressRender != null) {
                            popupProgressRender?.updateProgress(percentInt)
                            popupProgressRender?.updateMessage("$msg%")
                        }
                    }

                    override fun onFail() {
                        cancelVideo()
                    }

                    // The cancel flag is reset after cleanup; if it stayed true, the next save
                    // would meet a flag already set.
                    override fun onCancel() {
                        cancelVideo()
                        findViewById<CustomViewMain>(R.id.customViewMain).cancelSaveVideo =
                            false
                    }

                },
                true
            )
        }
    }

    /**
     * Shared end of every render: the surface thread is unpaused, the popup closed if present, and
     * music resumed.
     */
    fun cancelVideo() {
        findViewById<CameraGSurfaceView>(R.id.cameraGSurfaceView).cameraGThread?.isPause =
            false
        if (popupProgressRender != null) popupProgressRender!!.dismiss()
        ControllerMusicPlayer.onResume()
    }

    /**
     * Music stops whenever the activity leaves the foreground; onResume starts it again.
     */
    override fun onPause() {
        super.onPause()
        ControllerMusicPlayer.onPause()
    }

    /**
     * The cut path view appears only while both the shaking list and the shaking container are
     * visible, and it is cleared each time it is shown, so an earlier path never carries over.
     */
    fun showCustomViewPath() {
        if (findViewById<RecyclerView>(R.id.recyclerViewListShaking).visibility == View.VISIBLE) {
            if (findViewById<View>(R.id.layoutContainerShaking).visibility == View.VISIBLE) {
                findViewById<CustomViewCutWithPath>(R.id.customViewPath).visibility = View.VISIBLE
                findViewById<CustomViewCutWithPath>(R.id.customViewPath).clear()
            }
        }
    }

    /**
     * Always hides and clears the path, whatever function is open.
     */
    fun hideCustomViewPath() {
        findViewById<CustomViewCutWithPath>(R.id.customViewPath).visibility = View.GONE
        findViewById<CustomViewCutWithPath>(R.id.customViewPath).clear()
    }

    /**
     * Điều chỉnh scale bitmapOrigin sao cho fit vào màn hinh
     * Tiến hành resize kích thước cho các view khác bằng với scale trên
     */
    private fun resizeBitmapToFitView() {
        // Fits the bitmap inside 720 px on its longer side while keeping the aspect ratio, then
        // finds one scale that fits it into layoutCenter and applies it to every overlay view.
        // Example: 1080x1920 gives height 1920*720/1080=1280, which is over 720, so it becomes
        // 405x720; with layoutCenter 1080x1500, ratio is 1080/405=2.667 and pHeight 1920 exceeds
        // 1500, so scale is 1500/720=2.083. A 4000x3000 photo becomes 720x540. Smaller photos are
        // scaled up to 720 by the same formula.
        val maxSide = 720

        var height = ManagerBitmap.bitmapOrigin!!.height * maxSide.toFloat() / ManagerBitmap.bitmapOrigin!!.width
        var width = maxSide.toFloat()
        if (height > maxSide) {
            height = maxSide.toFloat()
            width = maxSide * ManagerBitmap.bitmapOrigin!!.width.toFloat() / ManagerBitmap.bitmapOrigin!!.height
        }
        ManagerBitmap.bitmapOrigin = Bitmap.createScaledBitmap(
            ManagerBitmap.bitmapOrigin!!,
            width.toInt(),
            height.toInt(),
            true
        )
        // Width-fit is tried first, and height-fit replaces it only when the scaled height would
        // overflow layoutCenter, so the picture is never larger than the area on either side.
        val ratio = widthViewLayoutCenter / ManagerBitmap.bitmapOrigin!!.width.toFloat()
        val pHeight = ManagerBitmap.bitmapOrigin!!.height * ratio
        var scale = ratio
        if (pHeight > heightViewLayoutCenter) {
            scale = heightViewLayoutCenter / ManagerBitmap.bitmapOrigin!!.height.toFloat()
        }
        //resize kích thước của các view
        findViewById<CustomViewMain>(R.id.customViewMain).scaleX = scale // size bitmap
        findViewById<CustomViewMain>(R.id.customViewMain).scaleY = scale


        findViewById<CustomViewCutWithPath>(R.id.customViewPath).scaleX =
            scale // path when cut object
        findViewById<CustomViewCutWithPath>(R.id.customViewPath).scaleY = scale
        // The cutout view is scaled only when it exists; it may be null at this point.
        if (managerCutout.customViewCutOut != null) {
            managerCutout.customViewCutOut!!.scaleX =
                scale // view show object cut
        }
        if (managerCutout.customViewCutOut != null) {
            managerCutout.customViewCutOut!!.scaleY = scale
        }
        // The dispersion layout is sized to the bitmap first, and only then does initIconCentral
        // run, so it works on the new size.
        scaleViewToFit(findViewById(R.id.layoutOnOffCentralDispersion), scale)
        if (managerDispersion != null) {
            managerDispersion?.initIconCentral()
        }
        scaleViewToFit(findViewById(R.id.viewTouch), scale)
        scaleViewToFit(findViewById(R.id.cameraGSurfaceView), scale)
        scaleViewToFit(findViewById(R.id.gpuImage), scale)
        // The GPU image view is sized and scaled like the others but shifted 10000 px sideways, so
        // it keeps its layout but is drawn far from the visible area.
        findViewById<GPUImageView>(R.id.gpuImage).translationX = 10000.0f

        Log.d(tag, "resizeBitmapToFitView bitmapOrigin!!.width = ${ManagerBitmap.bitmapOrigin!!.width}")
        Log.d(tag, "resizeBitmapToFitView bitmapOrigin!!.height = ${ManagerBitmap.bitmapOrigin!!.height}")
    }


    /**
     * Set width height của view bằng bitmapOrigin, set scale rồi requestLayout
     */
    private fun scaleViewToFit(view: View, scale: Float) {
        // Sets the view's layout size to the bitmap's pixel size and its scale to the fit scale;
        // requestLayout is posted so it runs after the current pass.
        view.layoutParams.width = ManagerBitmap.bitmapOrigin!!.width
        view.layoutParams.height = ManagerBitmap.bitmapOrigin!!.height
        view.scaleX = scale
        view.scaleY = scale


        // cập nhật lại layout sau khi đổi kích thước
        view.post { view.requestLayout() }
    }

    /**
     * Switching function: every container closes first, so exactly one bottom container is visible
     * afterwards when idClick matches one of its children.
     */
    fun buttonFunctionBottomClick(idClick: Int) {
        hideAllContainer()
        showContainerBottomById(idClick)
    }

    /**
     * Hides every child of layoutContainerBottom plus all the function overlays: the touch layer,
     * cut path, sticker buttons, cutout tools, dispersion point and sticker tools. Returns true if
     * at least one container was visible before; buttonFunctionBottomClick discards that result.
     */
    private fun hideAllContainer(): Boolean {
        var isShow = false
        if (findViewById<FrameLayout>(R.id.layoutContainerBottom).childCount > 0) {
            var i = 0
            while (i < findViewById<FrameLayout>(R.id.layoutContainerBottom).childCount) {
                val v = findViewById<FrameLayout>(R.id.layoutContainerBottom).getChildAt(i)
                if (v.visibility == View.VISIBLE) {
                    isShow = true
                }
                findViewById<FrameLayout>(R.id.layoutContainerBottom).getChildAt(i).visibility =
                    View.GONE
                i++
            }
        }
        findViewById<CustomViewTouch>(R.id.viewTouch).visibility = View.GONE
        hideCustomViewPath()
        findViewById<LinearLayout>(R.id.btnShowHideTextSticker).visibility = View.GONE
        findViewById<LinearLayout>(R.id.btnShowHideSticker).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layoutCloseAddSticker).visibility = View.GONE
        managerCutout.hideLayoutToolCutout()
        managerCutout.hide()
        findViewById<ImageView>(R.id.iconCentralPointDispersion).visibility = View.GONE
        findViewById<CustomViewMain>(R.id.customViewMain).controllerSticker.toolsSticker.showTools(
            false
        )
        findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.toolsSticker.showTools(
            false
        )
        return isShow
    }

    /**
     * Hides all adjust panels and returns true if any was open, which onBackPressed uses to let
     * back close a panel first. It also calls showCustomViewPath, so the cut path comes back when
     * the shaking list is on screen, and it hides the cutout.
     */
    fun hideAllContainerAdjust(): Boolean {
        var isShow = false
        if (findViewById<FrameLayout>(R.id.layoutContainerAdjust).childCount > 0) {
            var i = 0
            while (i < findViewById<FrameLayout>(R.id.layoutContainerAdjust).childCount) {
                val v = findViewById<FrameLayout>(R.id.layoutContainerAdjust).getChildAt(i)
                if (v.visibility == View.VISIBLE) {
                    isShow = true
                }
                findViewById<FrameLayout>(R.id.layoutContainerAdjust).getChildAt(i).visibility =
                    View.GONE
                i++
            }
        }
        showCustomViewPath()
        managerCutout.hide()
        return isShow
    }

    /**
     * Opens one adjust panel by id after closing all of them; an id that matches no child leaves
     * all panels closed.
     */
    fun showContainerAdjustById(id: Int) {
        hideAllContainerAdjust()
        if (findViewById<FrameLayout>(R.id.layoutContainerAdjust).childCount > 0) {
            for (i in 0 until findViewById<FrameLayout>(R.id.layoutContainerAdjust).childCount) {
                if (id == findViewById<FrameLayout>(R.id.layoutContainerAdjust).getChildAt(i).id) {
                    findViewById<FrameLayout>(R.id.layoutContainerAdjust).getChildAt(i).visibility =
                        View.VISIBLE
                }
            }
        }
    }

    /**
     * Kiểm tra view nào có id đó trong layout
     *
     * @param id
     */
    private fun getChildAtById(parent: ViewGroup, id: Int): View? {
        // Searches only the direct children of parent and returns the first whose id matches, or
        // null if none does or the group is empty.
        if (parent.childCount > 0) {
            for (i in 0 until parent.childCount) {
                val v = parent.getChildAt(i)
                if (id == v.id) {
                    return v
                }
            }
        }
        return null
    }


    /**
     * Hiện container có id đó trong layoutContainerBottom
     *
     * @param id
     */
    private fun showContainerBottomById(id: Int) {
        // Shows the matching child of layoutContainerBottom; the shaking tool bar is shown only
        // for the shaking container and hidden for every other id.
        if (findViewById<FrameLayout>(R.id.layoutContainerBottom).childCount > 0) {
            for (i in 0 until findViewById<FrameLayout>(R.id.layoutContainerBottom).childCount) {
                if (id == findViewById<FrameLayout>(R.id.layoutContainerBottom).getChildAt(i).id) {
                    findViewById<FrameLayout>(R.id.layoutContainerBottom).getChildAt(i).visibility =
                        View.VISIBLE
                }
            }
        }
        if (id == findViewById<View>(R.id.layoutContainerShaking).id) {
            findViewById<LinearLayout>(R.id.layoutToolShaking).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.layoutToolShaking).visibility = View.GONE
        }
        // Opening the sticker container with stickers already placed closes the add panel; with
        // none placed, the add panel opens at once.
        if (id == findViewById<View>(R.id.layoutContainerSticker).id) {
            if(findViewById<CustomViewMain>(R.id.customViewMain).controllerSticker.listItemSticker.size!=0){
                managerSticker?.closeAddSticker()
            }else{
                managerSticker?.showAddStickerWhenListStickerZero()
            }

        }
    }

    /**
     * Each container and adjust panel gets an empty click listener, which makes it clickable, so
     * taps on its blank area are consumed by it and do not reach the views behind.
     */
    private fun initOnClickForAllItemInContainer() {
        if (findViewById<FrameLayout>(R.id.layoutContainerBottom).childCount > 0) {
            for (i in 0 until findViewById<FrameLayout>(R.id.layoutContainerBottom).childCount) {
                val v =
                    findViewById<FrameLayout>(R.id.layoutContainerBottom).getChildAt(i)
                v.setOnClickListener { }
            }
        }

        if (findViewById<FrameLayout>(R.id.layoutContainerAdjust).childCount > 0) {
            for (i in 0 until findViewById<FrameLayout>(R.id.layoutContainerAdjust).childCount) {
                val v =
                    findViewById<FrameLayout>(R.id.layoutContainerAdjust).getChildAt(i)
                v.setOnClickListener { }
            }
        }
    }


    /**
     * Back closes layers in order: an open adjust panel first, then whatever the sticker manager
     * handles, and only then a confirm popup whose action starts a save.
     */
    override fun onBackPressed() {
        if (hideAllContainerAdjust()) return
        if(managerSticker!=null){
            if (managerSticker!!.onBack()) {
                return
            }
        }

        PopupBackMainEditor(this) {
            saveVideo()
        }.show()
    }

    /**
     * Sets the render thread's destroy flag if the thread exists, then releases the music player.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (findViewById<CameraGSurfaceView>(R.id.cameraGSurfaceView).cameraGThread != null) {
            findViewById<CameraGSurfaceView>(R.id.cameraGSurfaceView).cameraGThread?.destroy = true
        }
        ControllerMusicPlayer.releaseMusic()

    }


    /**
     * One loading popup is reused for the activity's lifetime; its callback is empty.
     */
    fun showLoading() {
        if (popupLoading == null) {
            popupLoading = PopupLoading(this) {
            }
        }
        popupLoading?.show()
    }

    /**
     * popupLoading is forced with !!, so this expects showLoading to have run first; onCreate does
     * that.
     */
    fun isShowPopupLoading():Boolean{
        return popupLoading!!.isShowing
    }

    fun hideLoading() {
        popupLoading?.dismiss()
    }

    /**
     * Intent keys and the shared callbacks set by each instance's init block.
     */
    companion object {
        const val KEY_PATH_FILE = "KEY_PATH_FILE"
        const val KEY_TYPE_FUNCTION = "KEY_TYPE_FUNCTION"
        /**
         * Starts as an empty function, so calling it before any editor exists does nothing.
         */
        var onCloseAdjustOfContainer : () -> Unit = {};
        lateinit var onStartLibrary: (onContinue: () -> Unit) -> Unit


        /**
         * Passes the path and the enum's toString value, which activeFunction matches as a string.
         */
        fun startActivityMainEditor(activity: Activity, pathFile: String, function: MenuActivity.TypeFunctionHome) {
            val intent = Intent(activity, MainEditorActivity::class.java)
            intent.putExtra(KEY_PATH_FILE, pathFile)
            intent.putExtra(KEY_TYPE_FUNCTION, function.toString())
            activity.startActivity(intent)
        }

    }

}
