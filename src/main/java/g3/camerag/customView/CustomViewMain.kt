/*
 * Builds an editing preview and its animated export from a stack of offscreen bitmaps that all
 * have the size of ManagerBitmap.bitmapOriginForAdjust. initView allocates these layers and their
 * canvases and hands the canvases to the effect controllers. Each genFrames call then lets the
 * controllers paint their layers and merges origin, photo FX, shaking items, sky, exposure,
 * stickers, the cut-out person, overlay, preset, dispersion and frames into bitmapDraw;
 * bitmapFinal receives the camera-FX layer. Touches either go to the selected shaking item or pan
 * and pinch-zoom the preview through matrixBitmapDraw. makeGifOrVideo renders a fixed number of
 * frames on a background thread into a video or GIF encoder and reports progress to a
 * SaveVideoListener.
 */
package g3.camerag.customView

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import g3.camerag.ConfigCameraG
import g3.camerag.activity.MainEditorActivity
import g3.camerag.cameraFX.ControllerCameraFX
import g3.camerag.dispersion.ControllerDispersion
import g3.camerag.frames.ControllerFrames
import g3.camerag.myObject.ManagerBitmap
import g3.camerag.myinterface.SaveVideoListener
import g3.camerag.particles.ControllerParticles
import g3.camerag.photoFX.ControllerPhotoFX
import g3.camerag.shaking.ItemShaking
import g3.camerag.sky.ControllerSky
import g3.camerag.sticker.ControllerSticker
import g3.camerag.util.AnimatedGifEncoder
import g3.camerag.util.EncoderVideo
import g3.camerag.util.FFMPEG
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.jvm.internal.Ref
import kotlin.math.sqrt
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import nv.module.changebackgroundsdk.activity.imageseg.CutBodySDK

class CustomViewMain @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr), View.OnTouchListener {
    var tag = "CustomViewMain"
    var widthView: Int = 0
    var heightView: Int = 0

    /**
     * Each canvas draws into the bitmap with the same suffix. setBitmap creates both together, so
     * they stay null until initView has run.
     */
    var canvasDraw: Canvas? = null
    var canvasCameraFX: Canvas? = null
    var canvasFinal: Canvas? = null
    var canvasOverlay: Canvas? = null
    var canvasPhotoFX: Canvas? = null
    var canvasSky: Canvas? = null
    /**
     * Person cut-out delivered by CutBodySDK in getPeople. It is drawn as its own layer and also
     * serves as the DST_IN mask when the person-with-exposure cache is built.
     */
    var bitmapPeople: Bitmap? = null
    private var bitmapDraw: Bitmap? = null
    var bitmapCameraFX: Bitmap? = null
    var bitmapFinal: Bitmap? = null
    var bitmapOverlay: Bitmap? = null
    var bitmapPhotoFX: Bitmap? = null
    var bitmapSky: Bitmap? = null
    private var bitmapPreset: Bitmap? = null
    private var bitmapExposure: Bitmap? = null
    /**
     * Cache of the person with the exposure blend already applied. drawFrames reads it only under
     * the same condition that makeBitmapPeopleWithExposure uses to build it.
     */
    var bitmapPeopleWithExposure: Bitmap? = null
    var isPeopleOfExposure: Boolean = false//trạng thái đang làm hiện người
    fun getBitmapDraw(): Bitmap? {
        return bitmapDraw
    }

    fun setBitmapDraw(bitmapDraw: Bitmap?) {
        this.bitmapDraw = bitmapDraw
    }

    fun getBitmapPreset(): Bitmap? {
        return bitmapPreset
    }

    fun setBitmapPreset(value: Bitmap?) {
        if (ManagerBitmap.bitmapOriginForAdjust != null) {
            // scale so that the preset covers the origin, then crop its center
            val sizeCover = ManagerBitmap.bitmapOriginForAdjust!!.width
                .coerceAtLeast(ManagerBitmap.bitmapOriginForAdjust!!.height)
            // The shorter side is scaled to sizeCover, the larger origin side, so both scaled
            // sides reach at least the origin's and the centre crop stays inside. Example: origin
            // 800x600 gives sizeCover 800; a 1000x500 preset becomes 1600x800, left = 800 - 400 =
            // 400, top = 400 - 300 = 100, and an 800x600 crop is kept. A square value takes the
            // else branch and becomes sizeCover x sizeCover.
            val scaledBitmap = if (value!!.width > value.height) {
                Bitmap.createScaledBitmap(value, value.width * sizeCover / value.height, sizeCover, true)
            } else {
                Bitmap.createScaledBitmap(value, sizeCover, value.height * sizeCover / value.width, true)
            }
            val left = scaledBitmap.width / 2 - ManagerBitmap.bitmapOriginForAdjust!!.width / 2
            val top = scaledBitmap.height / 2 - ManagerBitmap.bitmapOriginForAdjust!!.height / 2
            bitmapPreset = Bitmap.createBitmap(
                scaledBitmap,
                left,
                top,
                ManagerBitmap.bitmapOriginForAdjust!!.width,
                ManagerBitmap.bitmapOriginForAdjust!!.height
            )
            return
        }
        bitmapPreset = value
    }

    fun getBitmapExposure(): Bitmap? {
        return bitmapExposure
    }

    fun setBitmapExposure(value: Bitmap?) {
        if (ManagerBitmap.bitmapOriginForAdjust != null) {
            // scale so that the exposure covers the origin, then crop its center
            val sizeCover = ManagerBitmap.bitmapOriginForAdjust!!.width
                .coerceAtLeast(ManagerBitmap.bitmapOriginForAdjust!!.height)
            val scaledBitmap = if (value!!.width > value.height) {
                Bitmap.createScaledBitmap(value, value.width * sizeCover / value.height, sizeCover, true)
            } else {
                Bitmap.createScaledBitmap(value, sizeCover, value.height * sizeCover / value.width, true)
            }
            val left = (scaledBitmap.width - ManagerBitmap.bitmapOriginForAdjust!!.width) / 2
            val top = (scaledBitmap.height - ManagerBitmap.bitmapOriginForAdjust!!.height) / 2
            bitmapExposure = Bitmap.createBitmap(
                scaledBitmap,
                left,
                top,
                ManagerBitmap.bitmapOriginForAdjust!!.width,
                ManagerBitmap.bitmapOriginForAdjust!!.height
            )
            // Only this branch rebuilds the person-with-exposure cache. With no origin set, the
            // value is stored as given and nothing is rebuilt.
            makeBitmapPeopleWithExposure()
            return
        }
        bitmapExposure = value
    }

    val cameraFX = ControllerCameraFX()
    val controllerPhotoFX = ControllerPhotoFX()
    val controllerOverlayFX = ControllerParticles()
    val controllerSky = ControllerSky()
    val controllerSticker = ControllerSticker()
    /**
     * A second ControllerSticker that gets the same canvas and view as controllerSticker. It is
     * drawn right after it in every sticker pass, so its items lie above.
     */
    @JvmField
    val controllerTextSticker = ControllerSticker()
    val controllerFrames = ControllerFrames()
    val controllerDispersion = ControllerDispersion()
    /**
     * When this index is inside listShaking, onTouch hands every event to that item and skips pan
     * and zoom.
     */
    var positionItemSelected = -1//vị trí của item đang chọn
    var paint = Paint()
    /**
     * Written by onTouch and resetZoom. It is applied only when bitmapDraw is copied into the
     * camera-FX layer, so zoom and pan change that path and not the layers composited inside
     * bitmapDraw.
     */
    var matrixBitmapDraw = Matrix()
    var matrixCameraFX = Matrix()
    var matrixFinal = Matrix()
    var matrixPhotoFX = Matrix()
    var matrixOverlay = Matrix()
    var matrixSky = Matrix()
    /**
     * Its cameraGThread is paused when a save starts and while a shaking item is being removed.
     */
    var cameraGSurfaceView: CameraGSurfaceView? = null

    init {
        Log.d(tag, "CustomViewMain init")
        // listSortLayerSticker lives in the companion object, so creating any instance empties the
        // list that every instance shares.
        listSortLayerSticker = ArrayList()
        paint.isAntiAlias = true
        setOnTouchListener(this)
    }

    /**
     * Needs initView first. Before that drawFrames returns at once, bitmapFinal is still null and
     * the !! throws.
     */
    fun update(): Bitmap {
        genFrames()
        return bitmapFinal!!
    }

    /**
     * The view takes the bitmap's pixel size, which requires layoutParams to be present already.
     * The layers are sized from bitmapOriginForAdjust, not from this argument.
     */
    fun initView(bitmap: Bitmap) {
        widthView = bitmap.width
        heightView = bitmap.height
        layoutParams.width = widthView
        layoutParams.height = heightView
        // Posting defers the relayout to a later turn of the main loop, after the new layoutParams
        // sizes are in place.
        post {
            requestLayout()
        }

        setBitmap()
        this.setOnTouchListener(this)
    }

    /**
     * All six layers share the origin's size, so they can be composited at 0,0 without scaling.
     * Each call allocates new bitmaps and canvases that replace the earlier ones.
     */
    private fun setBitmap() {
        val widthBitmapOrigin = ManagerBitmap.bitmapOriginForAdjust!!.width//lấy width ảnh gốc
        val heightBitmapOrigin = ManagerBitmap.bitmapOriginForAdjust!!.height//lấy height ảnh gốc
        bitmapDraw = createBitmapTran(widthBitmapOrigin, heightBitmapOrigin)//ảnh holder draw
        canvasDraw = Canvas(bitmapDraw!!)
        bitmapCameraFX = createBitmapTran(widthBitmapOrigin, heightBitmapOrigin)//ảnh holder camera FX
        canvasCameraFX = Canvas(bitmapCameraFX!!)
        bitmapFinal = createBitmapTran(widthBitmapOrigin, heightBitmapOrigin)//ảnh final được lưu hoặc trả về
        canvasFinal = Canvas(bitmapFinal!!)
        bitmapOverlay = createBitmapTran(widthBitmapOrigin, heightBitmapOrigin)//ảnh vẽ các hiệu ứng Overlay
        canvasOverlay = Canvas(bitmapOverlay!!)
        bitmapPhotoFX = createBitmapTran(widthBitmapOrigin, heightBitmapOrigin)//ảnh vẽ các hiệu ứng ảnh
        canvasPhotoFX = Canvas(bitmapPhotoFX!!)
        bitmapSky = createBitmapTran(widthBitmapOrigin, heightBitmapOrigin)//ảnh vẽ bầu trời
        canvasSky = Canvas(bitmapSky!!)

        // The cast throws a ClassCastException unless the view's context is a MainEditorActivity.
        // Frames, dispersion and both sticker controllers all draw on canvasDraw.
        controllerFrames.init(context as MainEditorActivity, canvasDraw!!)//khởi tạo frames ảnh
        controllerDispersion.init(context as MainEditorActivity, canvasDraw!!)

        cameraFX.setBitmapOrigin(matrixCameraFX)

        // Photo FX, overlay and sky each get a canvas of their own. drawFrames later merges those
        // layers into bitmapDraw.
        controllerPhotoFX.init(context, canvasPhotoFX, widthBitmapOrigin, heightBitmapOrigin)
        controllerOverlayFX.init(context, canvasOverlay, widthBitmapOrigin, heightBitmapOrigin)
        controllerSky.init(context as MainEditorActivity, canvasSky, widthBitmapOrigin, heightBitmapOrigin)

        controllerSticker.init(
            context,
            canvasDraw!!,
            this
        )
        controllerTextSticker.init(
            context,
            canvasDraw!!,
            this
        )

    }

    // removes one 0 marker when isCheck, otherwise adds one
    fun updateListSortLayerSticker(isCheck: Boolean) {
        // The list holds only zeros and only its size is read. A non-zero size means stickers
        // exist, and drawFrames then redraws the person above the first sticker pass. remove(0)
        // removes one element equal to 0, not the element at index 0.
        if (isCheck) {
            if (listSortLayerSticker.size != 0) {
                listSortLayerSticker.remove(0)
            }
        } else {
            listSortLayerSticker.add(0)
        }
        // The cache is rebuilt only when a cut-out exists, because the build reads bitmapPeople.
        if (bitmapPeople != null) makeBitmapPeopleWithExposure()
    }


    private fun createBitmapTran(widthBitmapOrigin: Int, heightBitmapOrigin: Int): Bitmap {
        return Bitmap.createBitmap(
            widthBitmapOrigin,
            heightBitmapOrigin,
            Bitmap.Config.ARGB_8888
        )
    }

    /**
     * Measurement is left to View. The size comes from the layoutParams that initView sets.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }


    private fun genFrames() {
        drawFrames()
    }

    /**
     * The statement order below is the z-order of the composite. Each later draw lands on top of
     * the earlier ones in bitmapDraw.
     */
    private fun drawFrames() {
        if (canvasDraw == null) return
        /*Create FX Camera Frame*/

        //run Camera FX
        cameraFX.draw()
        //Overlay
        controllerOverlayFX.draw()

        controllerPhotoFX.draw()//vẽ ảnh photo FX

        //Sky
        controllerSky.draw()
        //Vẽ ảnh hiệu ứng camera ra ảnh final
        val paintFinal = Paint()
        paintFinal.isAntiAlias = true
        // bitmapCameraFX reaches bitmapFinal before bitmapDraw is copied into it further down. So
        // what bitmapFinal shows is bitmapDraw as it stood after the previous call.
        canvasFinal!!.drawBitmap(bitmapCameraFX!!, matrixCameraFX, paintFinal)

        //final ảnh final để nó làm ảnh nền hiệu ứng camera
        val paintCameraFx = Paint()
        paintCameraFx.isAntiAlias = true
        // The draw layer goes in under the zoom and pan matrix, so bitmapFinal shows the zoomed
        // view while bitmapDraw itself stays unscaled.
        canvasCameraFX!!.drawBitmap(bitmapDraw!!, matrixBitmapDraw, paintCameraFx)

        /*Create Frame Draw*/
        val paintDraw = Paint()
        paintDraw.isAntiAlias = true
        // The origin has the layer's exact size, so drawing it at 0,0 first repaints the whole
        // area before the other layers stack on it.
        canvasDraw!!.drawBitmap(
            ManagerBitmap.bitmapOriginForAdjust!!,
            0f,
            0f,
            paintDraw
        )//render origin To Draw

        canvasDraw!!.drawBitmap(
            bitmapPhotoFX!!,
            matrixPhotoFX,
            paintDraw
        )//render PhotoFX To Draw

        // Shaking items are drawn in list order, so a later-added item covers earlier ones. The
        // size is read once before the loop.
        val size = listShaking.size
        val paintItemShaking = Paint()
        paintItemShaking.isAntiAlias = true
        var i = 0
        while (i <= size - 1) {
            val itemShaking = listShaking[i]
            itemShaking.draw(canvasDraw!!, paintItemShaking)
            i++
        }

        val paint = Paint()
        paint.isAntiAlias = true
        // The sky layer lies above the shaking items, and its overlay is drawn next through the
        // controller.
        canvasDraw!!.drawBitmap(bitmapSky!!, matrixSky, paint)

        controllerSky.drawOverlaySky(canvasDraw!!, paintDraw)//vẽ Overlay sky

        //vẽ Exposure
        if (bitmapExposure != null && isExposure) {
            // Centres the exposure on the canvas. When setBitmapExposure has cropped it to the
            // origin's size, the translation is 0,0. An uncropped 1000x500 exposure on an 800x600
            // canvas is shifted by (-100, 50).
            val ox = canvasDraw!!.width / 2.toFloat()
            val mx = ox - bitmapExposure!!.width / 2f
            val oy = canvasDraw!!.height / 2.toFloat()
            val my = oy - bitmapExposure!!.height / 2f
            matrixExposure.setTranslate(mx, my)
            // paintDraw keeps this mode and alpha afterwards. The drawBefore and drawAfter sticker
            // calls receive it that way until the overlay step resets it.
            paintDraw.xfermode = PorterDuffXfermode(modeExposure)//tạo chế độ hoà trộn
            paintDraw.alpha = alphaExposure//set độ trong suốt
            canvasDraw!!.drawBitmap(
                bitmapExposure!!,
                matrixExposure,
                paintDraw
            )//render Exposure To Draw
        }


        controllerSticker.drawBefore(canvasDraw!!, paintDraw)
        controllerTextSticker.drawBefore(canvasDraw!!, paintDraw)


        // When the exposure is on, stickers exist and the person preview is off, the cached person
        // with exposure is drawn, or nothing if it has not been built. Otherwise the plain cut-out
        // is drawn when the preview is on or stickers exist. Either way the person sits between
        // the drawBefore and drawAfter sticker passes.
        if (bitmapExposure != null && isExposure && listSortLayerSticker.size != 0 && !isPeopleOfExposure) {
            if (bitmapPeopleWithExposure != null) {
                val paintWithExposure = Paint()
                paintWithExposure.isAntiAlias = true
                canvasDraw!!.drawBitmap(
                    bitmapPeopleWithExposure!!,
                    0f,
                    0f,
                    paintWithExposure
                )//vẽ người lên hiệu ứng đã được exposure
            }
        } else {//vẽ bình thường
            if (bitmapPeople != null && (isPeopleOfExposure //nếu mà đang chỉnh exposure
                        || listSortLayerSticker.size != 0//nếu có sticker thì sẽ cho vẽ lại người
                        )) {
                val paintPeople = Paint()
                paintPeople.isAntiAlias = true
                canvasDraw!!.drawBitmap(
                    bitmapPeople!!,
                    0f,
                    0f,
                    paintPeople
                )//paint người
            }
        }

        controllerSticker.drawAfter(canvasDraw!!, paintDraw)
        controllerTextSticker.drawAfter(canvasDraw!!, paintDraw)

        //render OverLay To Draw
        paintDraw.alpha = 255
        // The overlay is blended with SCREEN at full alpha, so it can only lighten what lies
        // below.
        paintDraw.xfermode = PorterDuffXfermode(PorterDuff.Mode.SCREEN)//tạo chế độ hoà trộn
        canvasDraw!!.drawBitmap(bitmapOverlay!!, matrixOverlay, paintDraw)


        //vẽ Preset
        if (bitmapPreset != null && isPreset) {
            val ox = canvasDraw!!.width / 2.toFloat()
            val mx = ox - bitmapPreset!!.width / 2f
            val oy = canvasDraw!!.height / 2.toFloat()
            val my = oy - bitmapPreset!!.height / 2f
            matrixPreset.setTranslate(mx, my)
            paintDraw.xfermode = PorterDuffXfermode(modePreset)//tạo chế độ hoà trộn
            paintDraw.alpha = alphaPreset//set độ trong suốt
            canvasDraw!!.drawBitmap(
                bitmapPreset!!,
                matrixPreset,
                paintDraw
            )//render Preset To Draw
        }


        /*render FX to Origin*/
        paintDraw.alpha = 255
        // Resets the shared paint to plain source-over at full alpha, so dispersion does not
        // inherit the preset or overlay blend.
        paintDraw.xfermode = null
        controllerDispersion.draw(canvasDraw!!, paintDraw)
        /*Create Draw Frame*/
        paintDraw.alpha = 255
        // Resets again so the frames start from normal blending whatever the dispersion call left
        // on the shared paint.
        paintDraw.xfermode = null
        controllerFrames.draw(canvasDraw!!, paintDraw)

        controllerSticker.drawTools()
        controllerTextSticker.drawTools()


    }


    /**
     * Set to 0 on ACTION_DOWN. A value of 0 marks the next ZOOM move as the first of the gesture.
     */
    var scaleOffset = 0f


    @JvmField
    var isExposure = false
    /**
     * Changing the alpha or the mode rebuilds the cached person-with-exposure. isExposure has no
     * setter, so assigning it directly rebuilds nothing; setExposure rebuilds it.
     */
    @get:JvmName("alphaExposureProperty")
    @set:JvmName("alphaExposureProperty")
    var alphaExposure = 127
        set(value) {
            field = value
            makeBitmapPeopleWithExposure()
        }

    /**
     * Recomputed on every frame in drawFrames and holds only a centring translation.
     */
    var matrixExposure = Matrix()
    @set:JvmName("modeExposureProperty")
    var modeExposure = PorterDuff.Mode.OVERLAY
        set(value) {
            field = value
            makeBitmapPeopleWithExposure()
        }

    /**
     * The condition must stay identical to the one in drawFrames that reads
     * bitmapPeopleWithExposure. bitmapPeople must already be set whenever the condition holds.
     */
    private fun makeBitmapPeopleWithExposure() {
        // The exposure is blended over a copy of the origin, and DST_IN with the cut-out then
        // keeps only the pixels where the person is opaque, scaled by the person's alpha. The
        // result is the person region with the exposure applied, ready to lay over the unblended
        // background.
        if (bitmapExposure != null && isExposure && listSortLayerSticker.size != 0 && !isPeopleOfExposure) {
            val widthBitmapOrigin = ManagerBitmap.bitmapOriginForAdjust!!.width //lấy width ảnh gốc
            val tmpBitmap = Bitmap.createBitmap(
                widthBitmapOrigin,
                ManagerBitmap.bitmapOriginForAdjust!!.height,
                Bitmap.Config.ARGB_8888
            )
            val tmpCanvas = Canvas(tmpBitmap)
            val paintBitmapOrigin = Paint()
            paintBitmapOrigin.isAntiAlias = true
            tmpCanvas.drawBitmap(
                ManagerBitmap.bitmapOriginForAdjust!!,
                0f,
                0f,
                paintBitmapOrigin
            )//render origin To tmp

            // mx1 and my1 are both zero (width/2 - width/2), so the exposure goes in at 0,0. This
            // matches the centring in drawFrames only when the exposure has the canvas size, as
            // the crop in setBitmapExposure gives it.
            val ox1 = tmpCanvas.width / 2.toFloat()
            val mx1 = ox1 - tmpCanvas.width / 2f
            val oy1 = tmpCanvas.height / 2.toFloat()
            val my1 = oy1 - tmpCanvas.height / 2f
            val matrixProduce = Matrix()
            matrixProduce.setTranslate(mx1, my1)

            paintBitmapOrigin.xfermode = PorterDuffXfermode(modeExposure)//tạo chế độ hoà trộn
            paintBitmapOrigin.alpha = alphaExposure//set độ trong suốt
            tmpCanvas.drawBitmap(
                bitmapExposure!!,
                matrixProduce,
                paintBitmapOrigin
            )//render Exposure To tmp

            paintBitmapOrigin.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)//cắt bitmap
            paintBitmapOrigin.alpha = 255 //không dùng alpha
            tmpCanvas.drawBitmap(
                bitmapPeople!!,
                0f,
                0f,
                paintBitmapOrigin
            )
            // Replaces the cache. When the condition above fails, the previous cache is kept
            // unchanged.
            bitmapPeopleWithExposure = tmpBitmap
        }
    }

    /**
     * A mutable copy of the origin goes to CutBodySDK. Its result is copied into bitmapPeople, the
     * exposure cache is rebuilt and then the caller's listener runs.
     */
    fun getPeople(onPersonDetectedListener: () -> Unit) {
        val tmpBitmap =
            ManagerBitmap.bitmapOriginForAdjust!!.copy(ManagerBitmap.bitmapOriginForAdjust!!.config, true)

        CutBodySDK(
            context!!
        ) {
            bitmapPeople = it.copy(it.config, true)
            makeBitmapPeopleWithExposure()
            onPersonDetectedListener()
        }.onCreate(tmpBitmap)
    }

    /**
     * The flag is set before detection starts. Once the cut-out arrives, drawFrames then draws the
     * plain person and the cache build in getPeople is skipped.
     */
    fun showPeopleForExposure(onSuccess: () -> Unit) {
        isPeopleOfExposure = true
        getPeople(onSuccess)
    }

    /**
     * Clears only the flag. bitmapPeople is kept and the exposure cache is not rebuilt here.
     */
    fun hidePeopleForExposure() {
        isPeopleOfExposure = false
    }

    /**
     * Both save loops check it after each encoded frame. When set, the encoder is still finished,
     * and onCancel replaces the completion step.
     */
    var cancelSaveVideo = false


    /**
     * Crops the encoded video to rectVideo, so it relies on makeGifOrVideo having computed that
     * rectangle. Any earlier output at the fixed name is deleted first.
     */
    internal fun cropVideo(
        pathVideoInput: String,
        saveVideoListener: SaveVideoListener
    ) {
        saveVideoListener.onCropVideo()
        val pathVideoOut =
            ConfigCameraG.pathFolderHide + "/" + "videoCrop.mp4"
        Log.d(tag, "cropVideo pathVideoInput = $pathVideoInput")
        Log.d(tag, "cropVideo pathVideoOut = $pathVideoOut")
        val mFileVideoOutTmp = File(pathVideoOut)
        if (mFileVideoOutTmp.exists()) {
            mFileVideoOutTmp.delete()
        }

        FFMPEG.cropVideo(
            pathVideoInput,
            pathVideoOut,
            rectVideo,
            CustomViewMainCropVideoDone(pathVideoOut, this, saveVideoListener, pathVideoInput),
            CustomViewMainCropVideoFail(saveVideoListener)
        )

    }


    /**
     * Plain integer touch states. mode starts as MOVE, and onTouch switches it to DRAG, ZOOM and
     * NONE.
     */
    var NONE = 0
    var MOVE = 1
    var DRAG = 2
    var ZOOM = 3
    var mode = MOVE
    /**
     * scale is the zoom committed when a finger lifts; newScale is the live value during a gesture
     * and is kept between 1 and 10.
     */
    var scale = 1f
    var newScale = 1f
    var distanceDragX = 0f
    var distanceDragY = 0f
    var disL = 0f
    var disT = 0f
    var disB = 0f
    var disR = 0f
    /**
     * Edges of the scaled frame inside the video container. makeGifOrVideo sets it to even
     * coordinates, and cropVideo uses it.
     */
    var rectVideo = Rect()

    /**
     * Returns at once before initView. Otherwise picks the output file and the container size,
     * waits on the calling thread for the sky controller, and encodes the frames on a new thread.
     */
    fun makeGifOrVideo(saveVideoListener: SaveVideoListener, isVideo: Boolean) {
        if (bitmapDraw == null) return

        // The camera thread is paused so that it does not run during the export.
        val threadCamera = cameraGSurfaceView?.cameraGThread
        threadCamera?.isPause = true

        // Integer division drops partial seconds. For example, timeVideo 5500 with FPS 30 gives 5
        // * 30 = 150 frames.
        val totalFrames = (ConfigCameraG.timeVideo / 1000) * ConfigCameraG.FPS
        val videoName = ConfigCameraG.nameFileVideoTmp + System.currentTimeMillis()
        var mFileVideoOut: File
        val rootFolder = File(ConfigCameraG.pathFolderHide)
        // mkdir creates only the last path level. If it fails, the next check falls back to the
        // app's private filesDir.
        if (rootFolder.isDirectory) {
            Log.d(tag, "Root folder tồn tại rootFolder = ${ConfigCameraG.pathFolderHide}")
        } else {
            Log.d(tag, "Root folder chưa được tạo rootFolder = ${ConfigCameraG.pathFolderHide}")
            val isCreateRootFolder = rootFolder.mkdir()
            Log.d(tag, "Tạo rootFolder isCreateRootFolder = $isCreateRootFolder")
        }
        val rootSD = File(ConfigCameraG.pathFolderHide)
        if (rootSD.isDirectory) {
            mFileVideoOut = if (isVideo) {
                File(rootSD, "/$videoName${ConfigCameraG.formatVideo}")
            } else {
                File(rootSD, "/$videoName${ConfigCameraG.formatGif}")
            }
        } else {
            Log.d(tag, "Không thể tạo rootFolder = ${ConfigCameraG.pathFolderHide}")
            Log.d(tag, "Thay thế rootFolder bằng cách lưu Private")
            val rootPrivate = context.filesDir.absolutePath
            val rootFolderPrivate = File(rootPrivate)
            if (!rootFolderPrivate.isDirectory) {
                val isCreateRootFolder = rootFolderPrivate.mkdirs()
                Log.d(tag, "Tạo rootFolder makeFolderPrivate = $isCreateRootFolder")
            }


            mFileVideoOut = if (isVideo) {
                File(rootPrivate, "/$videoName${ConfigCameraG.formatVideo}")
            } else {
                File(rootPrivate, "/$videoName${ConfigCameraG.formatGif}")
            }
        }
        // Any file of the same name is replaced by a new empty one. The result of createNewFile is
        // only logged.
        if (mFileVideoOut.exists()) {
            mFileVideoOut.delete()
        }
        val isMakeFile = mFileVideoOut.createNewFile()
        Log.d(tag, "makeGifOrVideo mFileVideoOut  isMakeFile= $isMakeFile")
        Log.d(tag, "Create file mFileVideoOut = ${mFileVideoOut.absolutePath}")

        var widthContainer = 0
        var heightContainer = 0
        var newW = widthContainer
        var newH = heightContainer
        var posX = 0f
        var posY = 0f
        // Landscape drawings use a 1280x720 container, portrait 720x1280 and square 1280x1280. The
        // frame is then fitted inside it keeping its aspect ratio. Example: 1000x800 gives newH =
        // 1280*800/1000 = 1024, which exceeds 720, so newH = 720 and newW = 720*1000/800 = 900.
        // That yields posX = 640 - 450 = 190 and posY = 0.
        if (bitmapDraw!!.width > bitmapDraw!!.height) {//video ngang
            widthContainer = 1280
            heightContainer = 720
        } else if (bitmapDraw!!.width < bitmapDraw!!.height) {
            widthContainer = 720
            heightContainer = 1280
        } else {
            widthContainer = 1280
            heightContainer = 1280
        }
        newW = widthContainer
        newH = (newW * bitmapDraw!!.height) / bitmapDraw!!.width
        if (newH > heightContainer) {
            newH = heightContainer
            newW = (newH * bitmapDraw!!.width) / bitmapDraw!!.height
        }

        posX = ((widthContainer / 2f) - (newW / 2f))
        posY = ((heightContainer / 2f) - (newH / 2f))


        // The edges are forced to even values. Continuing the example, left = 191 becomes 192 and
        // top = 1 becomes 2; right = 900 + 192 - 1 = 1091 becomes 1090 and bottom = 721 becomes
        // 720. The crop is Rect(192, 2, 1090, 720), 898 by 718 pixels.
        var left = posX.toInt() + 1
        var top = posY.toInt() + 1
        if (left != 0 && (left) % 2 != 0) {
            left += 1
        }
        if (top != 0 && (top) % 2 != 0) {
            top += 1
        }
        var right = newW + left - 1
        var bottom = newH + top - 1
        if (right % 2 != 0) {
            right -= 1
        }
        if (bottom % 2 != 0) {
            bottom -= 1
        }

        if (right > widthContainer) {
            right = widthContainer
        }
        if (bottom > heightContainer) {
            bottom = heightContainer
        }

        rectVideo = Rect(left, top, right, bottom)

        Log.d(tag, "rectVideo = $rectVideo")
        Log.d(tag, "newW = $newW")
        Log.d(tag, "newH = $newH")
        Log.d(tag, "rectVideo.width = ${rectVideo.width()}")
        Log.d(tag, "rectVideo.height = ${rectVideo.height()}")

        // One container bitmap is reused for every video frame and cleared before each draw.
        // stream collects the GIF bytes in memory.
        val BG = Bitmap.createBitmap(widthContainer, heightContainer, Bitmap.Config.ARGB_8888)
        val cBG = Canvas(BG)
        val stream = ByteArrayOutputStream()

        // The file is wrapped in a Ref so the completion callback reads it through the same
        // holder.
        val fileVideoOut = Ref.ObjectRef<File>()
        fileVideoOut.element = mFileVideoOut
        // The GIF bytes exist only in memory until the encoder has finished, so they are written
        // to the file only in this step; a video gets the playing music and is cropped.
        val makeVideoGifDone = CustomViewMainOnMakeVideoGifDone(isVideo, fileVideoOut, this, saveVideoListener, stream)
        // Resets the sky's save index, then spins on the calling thread without sleeping until
        // isReadySave is true. onSendMessage is called on each pass.
        saveVideoListener.onStart()
        controllerSky.resetIndexForSave()
        // for save Sky
        while (!controllerSky.isReadySave) {
            Log.d(tag, "Save: Block main thread wait for Sky is ready")

            saveVideoListener.onSendMessage(
                "wait for Sky is ready"
            )
        }

        // Encoding runs off the calling thread. genFrames is called from here, so the layers are
        // redrawn on this thread during the save.
        val threadVideo = Thread {
            var encoderVideo: EncoderVideo? = null
            var encoderGif: AnimatedGifEncoder? = null
            if (isVideo) {
                encoderVideo = EncoderVideo(
                    mFileVideoOut,
                    widthContainer,
                    heightContainer,
                    ConfigCameraG.FPS,
                    ConfigCameraG.timeVideo
                )
            } else {
                encoderGif = AnimatedGifEncoder()
                encoderGif.setDelay(30)
                encoderGif.setRepeat(0)
                encoderGif.start(stream)
            }
            Log.d(tag, "totalFrames = $totalFrames")
            Thread.sleep(1000)
            // Each iteration renders a fresh composite. Video frames are scaled to newW x newH and
            // placed at posX, posY on the cleared container; GIF frames use bitmapFinal at full
            // size.
            for (i in 1..totalFrames) {
                genFrames()
                if (isVideo) {
                    //resize lại bitmap final để cho ra video
                    val tmpBitmapFinal1 = Bitmap.createScaledBitmap(bitmapFinal!!, newW, newH, true)//scale bitmap to Video
                    cBG.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)//Xoá canvas BG
                    cBG.drawBitmap(tmpBitmapFinal1, posX, posY, Paint())//Add bitmap to Video

                    encoderVideo!!.encodeFrame(BG)

                } else {//truong hop Gif

                    encoderGif!!.addFrame(bitmapFinal)
                }

                // For example, frame 75 of 150 reports 50.
                val percentEncode = (i.toFloat() / totalFrames) * 100
                Log.d(tag, "Percent = $percentEncode")
                saveVideoListener.onPercent(percentEncode)
                // The i == totalFrames test stops on the last pass, which the range would end
                // anyway. cancelSaveVideo can end the loop early.
                if (cancelSaveVideo || i == totalFrames) {
                    break
                }
            }
            if (isVideo)
                encoderVideo!!.finish()
            else
                encoderGif!!.finish()
            if (!cancelSaveVideo) {
                makeVideoGifDone.invoke()
            } else {
                saveVideoListener.onCancel()
            }
        }
        threadVideo.start()
    }


    /**
     * The delete runs in a GlobalScope coroutine, so the caller does not wait for it.
     */
    internal fun deleteFileTmp(mFileVideoOut: File) {
        GlobalScope.launch {
            if (mFileVideoOut.exists()) {
                mFileVideoOut.delete()
            }
        }
    }

    /* --- Shaking --- */

    @Volatile
    var listShaking = ArrayList<ItemShaking>()//danh sách các item

    /**
     * Adds the item at the rect's left and top without checking checkLimitItemShaking. When set,
     * the callback receives the new index and the new size, for example (2, 3) for the third item.
     */
    fun addShaking(bitmap: Bitmap, rect: Rect) {
        listShaking.add(
            ItemShaking(bitmap, rect.left, rect.top)
        )
        if (this::onListShakingAddItem.isInitialized) {
            this.onListShakingAddItem.invoke(listShaking.size - 1, listShaking.size)
        }
    }

    @Synchronized
    fun removeItemShaking(
        position: Int//index của nhãn dán bị xoá
    ) {
        if (!(position >= 0 && position < listShaking.size)) return
        val threadCamera = cameraGSurfaceView?.cameraGThread
        threadCamera?.isPause = true
        // After 100 ms the index is read again. An index that is no longer valid by then throws
        // inside the try and is only printed, and the camera thread is resumed in both cases.
        Handler().postDelayed({
            Log.d(tag, "removeSticker position = $position")
            try {
                val itemShaking = listShaking[position]
                itemShaking.bitmap = null
                listShaking.removeAt(position)

                if (this@CustomViewMain::onListShakingRemoveItem.isInitialized) {
                    onListShakingRemoveItem.invoke(position, listShaking.size)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            cameraGSurfaceView?.cameraGThread?.isPause = false
        }, 100)
    }

    /**
     * Both callbacks are optional: each use checks isInitialized first.
     */
    lateinit var onListShakingRemoveItem: (Int, Int) -> Unit
    lateinit var onListShakingAddItem: (Int, Int) -> Unit

    /**
     * A selected shaking item takes the whole event stream. Otherwise, with a drawing present, one
     * finger pans the zoomed view and two fingers pinch-zoom around their midpoint.
     */
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        if (positionItemSelected > -1 && positionItemSelected < listShaking.size) {
            listShaking[positionItemSelected].onTouch(view, event)
            return true
        }
        if (bitmapDraw == null) return false
        // Masking drops the pointer-index bits, so secondary-pointer actions match
        // ACTION_POINTER_DOWN and ACTION_POINTER_UP.
        val TOUCH = event!!.action and MotionEvent.ACTION_MASK
        when (TOUCH) {
            MotionEvent.ACTION_DOWN //第一个手指接触到屏幕
            -> {
                // Index-assignment syntax calls PointF.set(x, y) and stores where the gesture
                // started.
                start[event.x] = event.y
                scaleOffset = 0f
                mode = DRAG
            }
            // Zoom starts only when the fingers are more than 10 px apart, which keeps oldDist
            // away from zero as a divisor. mid is updated only here, so a later one-finger drag
            // still uses the last pinch midpoint.
            MotionEvent.ACTION_POINTER_DOWN // 第二个手指接触到屏幕 后面继发生的事件
            -> {
                oldDist = spacing(event)
                Log.d(tag, "oldDist=$oldDist")
                if (oldDist > 10f) {
                    midPoint(mid, event)
                    mode = ZOOM
                }
            }

            MotionEvent.ACTION_MOVE //非第一个事件的里面都会发生（第一个手指滑动）
            -> {
                // Panning is allowed only while zoomed in. pointXYCurrent adds the offset
                // committed by earlier gestures.
                if ((mode == DRAG) && scale > 1f) {
                    distanceDragX =
                        event.x - start.x + pointXYCurrent.x
                    distanceDragY =
                        event.y - start.y + pointXYCurrent.y
                } else if (mode == ZOOM) {
                    val newDist = spacing(event)
                    if (newDist > 10f) {
                        // On the first ZOOM move after ACTION_DOWN, scaleOffset is set so that
                        // scaleNew starts at exactly 1 and the image does not jump. Example:
                        // oldDist 100, first newDist 120 gives scaleOffset -0.2. A later newDist
                        // of 150 then gives scaleNew 1.3, so newScale = scale + 0.3.
                        val distanceRatio = newDist / oldDist
                        val isFirstZoomMove = scaleOffset == 0f
                        if (isFirstZoomMove) {
                            scaleOffset = 1 - distanceRatio
                        }
                        val scaleNew = distanceRatio + scaleOffset
                        if (scaleNew > 1) {
                            newScale = scale + (scaleNew - 1)
                        } else {
                            newScale = scale - (1 - scaleNew)
                        }

                        if (newScale < 1f) {
                            newScale = 1f
                        } else if (newScale > 10f) {
                            newScale = 10f
                        }
                    }
                }

                // The limits let the scaled image move only until an edge reaches the view border.
                // Example: width 1000, newScale 2, mid.x 250 gives disL = 1000 * 0.25 = 250 and
                // disR = 750, so distanceDragX is clamped to the range from -750 to 250.
                val newWidth = bitmapDraw!!.width * newScale
                val newHeight = bitmapDraw!!.height * newScale
                disL = (newWidth - bitmapDraw!!.width) * (mid.x / bitmapDraw!!.width)
                disR = newWidth - bitmapDraw!!.width - disL
                disT = (newHeight - bitmapDraw!!.height) * (mid.y / bitmapDraw!!.height)
                disB = newHeight - bitmapDraw!!.height - disT

                if ((distanceDragX - disL) > 0) {
                    distanceDragX = disL
                } else if (distanceDragX < -disR) {
                    distanceDragX = -disR
                }

                if ((distanceDragY - disT) > 0) {
                    distanceDragY = disT
                } else if (distanceDragY < -disB) {
                    distanceDragY = -disB
                }



                // The scale pivots on the pinch midpoint, and the clamped drag offset is applied
                // after it.
                matrixBitmapDraw.setScale(newScale, newScale, mid.x, mid.y)
                matrixBitmapDraw.postTranslate(distanceDragX, distanceDragY)
                // newScale never drops below 1, so this runs at exactly 1. It clears the drag, and
                // setTranslate(0, 0) replaces the scale, leaving an identity matrix.
                if (newScale <= 1) {
                    distanceDragX = 0f
                    distanceDragY = 0f
                    matrixBitmapDraw.setTranslate(distanceDragX, distanceDragY)
                }
            }

            // Lifting any finger ends the gesture and commits the scale and offset. Both
            // notification callbacks must be assigned by then: they are invoked without an
            // isInitialized check.
            MotionEvent.ACTION_UP, //第一个手指离开屏幕
            MotionEvent.ACTION_POINTER_UP //第二个手指离开屏幕	后面继发生的事件
            -> {
                mode = NONE
                scale = newScale
                pointXYCurrent = PointF(distanceDragX, distanceDragY)
                val isShowButtonResetZoom = scale > 1f
                if (isShowButtonResetZoom) {
                    notificationShowButtonResetZoom.invoke()
                } else if (scale == 1f) {
                    notificationHideButtonResetZoom.invoke()
                }
            }
        }
        return true
    }

    lateinit var notificationShowButtonResetZoom: () -> Unit
    lateinit var notificationHideButtonResetZoom: () -> Unit
    /* --- Drag Zoom --- */
    // first finger touches screen
    var start = PointF(0f, 0f)
    /**
     * Pivot for zoom, set by midPoint when a second finger touches down.
     */
    var mid = PointF(0f, 0f)

    var oldDist = 0f

    /**
     * Clears scale, drag and limits. setScale(1, 1, 0, 0) with a zero translation leaves
     * matrixBitmapDraw at identity, and the reset-button callbacks are not called here.
     */
    fun resetZoom() {
        scale = 1f
        newScale = 1f
        distanceDragX = 0f
        distanceDragY = 0f
        disL = 0f
        disT = 0f
        disB = 0f
        disR = 0f

        matrixBitmapDraw.setScale(1f, 1f, 0f, 0f)
        matrixBitmapDraw.postTranslate(distanceDragX, distanceDragY)
    }

    /**
     * True once 10 items exist. addShaking does not consult it, so callers check it before adding.
     */
    fun checkLimitItemShaking(): Boolean {
        return listShaking.size >= LIMIT_ITEM_SHAKING
    }

    /**
     * Reads pointers 0 and 1, so the event must carry at least two pointers. onTouch calls it only
     * on a second-finger event or in ZOOM mode.
     */
    fun spacing(event: MotionEvent): Float { //两指评价距离
        val x = event.getX(0) - event.getX(1)
        val y = event.getY(0) - event.getY(1)
        return sqrt(x * x + y * y)
    }

    /**
     * Writes the midpoint of the first two pointers into point through PointF.set.
     */
    fun midPoint(point: PointF, event: MotionEvent) {
        point[(event.getX(0) + event.getX(1)) / 2] = (event.getY(0) + event.getY(1)) / 2
    }

    /**
     * Drag offset committed when a finger lifts and added to the next drag.
     */
    var pointXYCurrent = PointF(0f, 0f)
    /**
     * Only a centring translation, recomputed in drawFrames whenever a preset is drawn.
     */
    var matrixPreset = Matrix()
    @JvmField
    var alphaPreset = 120
    @JvmField
    var modePreset = PorterDuff.Mode.SCREEN
    @JvmField
    var isPreset = false

    /**
     * Unlike the exposure setters, the preset setters rebuild nothing. The preset is not part of
     * the cached person, so the change shows on the next frame.
     */
    fun setAlphaPreset(value: Int) {
        alphaPreset = value
    }

    fun setModePreset(value: PorterDuff.Mode) {
        modePreset = value
    }

    fun setPreset(value: Boolean) {
        isPreset = value
    }

    /**
     * The rebuild is skipped without a cut-out, because building reads bitmapPeople.
     */
    fun setExposure(value: Boolean) {
        isExposure = value
        if (bitmapPeople != null) makeBitmapPeopleWithExposure()
    }

    fun getAlphaExposure(): Int {
        return alphaExposure
    }

    fun setAlphaExposure(value: Int) {
        alphaExposure = value
    }

    fun setModeExposure(value: PorterDuff.Mode) {
        modeExposure = value
    }

    fun getControllerTextSticker(): ControllerSticker {
        return controllerTextSticker
    }

    /**
     * Restores the default alpha and blend mode. isPreset is left as it is.
     */
    fun resetPreset() {
        alphaPreset = 120
        modePreset = PorterDuff.Mode.SCREEN
    }

    /**
     * The alpha and mode assignments each rebuild the cache through their setters while
     * isPeopleOfExposure still has its old value. Clearing the flag afterwards triggers no
     * rebuild.
     */
    fun resetExposure() {
        alphaExposure = 127
        modeExposure = PorterDuff.Mode.OVERLAY
        isPeopleOfExposure = false
    }

    /**
     * LIMIT_ITEM_SHAKING caps the shaking list at 10 through checkLimitItemShaking.
     */
    companion object {
        private const val LIMIT_ITEM_SHAKING = 10
        /**
         * Shared by every instance and emptied when a new view is created. Only its size is read.
         */
        var listSortLayerSticker = ArrayList<Int>()

        /**
         * A save run (the work makeGifOrVideo's thread does): renders frameCount frames; for
         * video each is drawn scaled by scaleX/scaleY at startX/startY on canvas, which draws into
         * bitmap, and bitmap is encoded into fileVideoOut (endX/endY receive the right and bottom
         * edge of the drawn frame); for GIF the frame is added to bos. Then the encoder is
         * finished and onFinish runs, or listener.onCancel if the save was cancelled.
         */
        fun runLambda(
            isVideo: Boolean, fileVideoOut: Ref.ObjectRef<File?>, startXRef: Ref.IntRef, startYRef: Ref.IntRef,
            bos: ByteArrayOutputStream, main: CustomViewMain, frameCount: Int, endXRef: Ref.IntRef,
            endYRef: Ref.IntRef, canvas: Canvas, scaleXRef: Ref.FloatRef, scaleYRef: Ref.FloatRef,
            bitmap: Bitmap, listener: SaveVideoListener, onFinish: () -> Unit
        ) {
            var encoderVideo: EncoderVideo? = null
            var encoderGif: AnimatedGifEncoder? = null
            // The video encoder takes its size from bitmap, the container, not from the rendered
            // frame.
            if (isVideo) {
                encoderVideo = EncoderVideo(fileVideoOut.element!!, bitmap.width, bitmap.height, ConfigCameraG.FPS, ConfigCameraG.timeVideo)
            } else {
                encoderGif = AnimatedGifEncoder()
                encoderGif.setDelay(30)
                encoderGif.setRepeat(0)
                encoderGif.start(bos)
            }
            val matrix = Matrix()
            for (i in 1..frameCount) {
                main.genFrames()
                val frame = main.bitmapFinal!!
                if (isVideo) {
                    // Scale first, then move. Example: scale 0.5 with start (10, 20) and an
                    // 800x600 frame sets the end to (410, 320).
                    matrix.setScale(scaleXRef.element, scaleYRef.element)
                    matrix.postTranslate(startXRef.element.toFloat(), startYRef.element.toFloat())
                    endXRef.element = startXRef.element + (frame.width * scaleXRef.element).toInt()
                    endYRef.element = startYRef.element + (frame.height * scaleYRef.element).toInt()
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                    canvas.drawBitmap(frame, matrix, Paint())
                    encoderVideo!!.encodeFrame(bitmap)
                } else {
                    encoderGif!!.addFrame(frame)
                }
                listener.onPercent((i.toFloat() / frameCount) * 100)
                // This loop leaves early only on cancel; otherwise the range ends it after
                // frameCount frames.
                if (main.cancelSaveVideo) {
                    break
                }
            }
            if (isVideo)
                encoderVideo!!.finish()
            else
                encoderGif!!.finish()
            if (!main.cancelSaveVideo) {
                onFinish()
            } else {
                listener.onCancel()
            }
        }
    }
}
