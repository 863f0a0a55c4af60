/*
 * Plays a folder of numbered JPEG frames as an animated sky on a shared canvas, and cuts away the
 * non-sky part of the edited photo so the animation shows only in the sky. init keeps the canvas
 * and sizes, allocates bitmapAlphaSky at the size of bitmapOriginForAdjust, and asks CutSkySDK for
 * a sky mask. The mask is blurred or feathered off the main thread and handed to
 * updateBitmapAlphaSky, which sets bitmapSky and rebuilds bitmapAlphaSky. setSky starts a
 * coroutine that decodes frames through loadAllPhoto, and draw, called each game tick, steps
 * through them and layers the frame, the mask cut-out and bitmapAlphaSky. State is shared between
 * coroutine threads and the drawing thread, and draw, setSky, none and updateBitmapAlphaSky lock
 * on the same instance.
 */
package g3.camerag.sky

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.Log

import g3.camerag.activity.MainEditorActivity
import g3.camerag.customView.GameThread
import g3.camerag.myObject.ManagerBitmap.bitmapOriginForAdjust
import g3.camerag.popup.PopupNoSky
import g3.camerag.util.UtilBitmap

import java.io.File

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import nv.module.changebackgroundsdk.activity.imageseg.CutSkySDK

class ControllerSky {

    companion object {
        /**
         * Stored in typeBlur by putFeather and putBlur respectively.
         */
        const val TYPE_BLUR_BORDER = 0
        const val TYPE_BLUR_BLUR = 1

        /**
         * Start values that resetValueToDefault copies; alpha is a percentage, so 40 becomes 40 *
         * 2.55 = 102 of 255 in draw.
         */
        var FEATHER_SKY_DEFAULT = 0
        var BLUR_SKY_DEFAULT = 20
        var ALPHA_SKY_DEFAULT = 40
        var SPEED_DEFAULT = 1
    }

    val tag = "ControllerSky"
    var mainEditorActivity: MainEditorActivity? = null
    var canvas: Canvas? = null
    var widthCanvas: Int = 0
    var heightCanvas: Int = 0

    var listPhoto: ArrayList<Bitmap> = ArrayList()
    var listBlurPhoto: ArrayList<Bitmap> = ArrayList()
    /**
     * Current frame in listPhoto, advanced by speed in draw and wrapped back to 0.
     */
    var indexFrame = 0
    /**
     * Accumulates GameThread.deltaTime; each time it passes 33, the frame advances once.
     */
    var countDeltaTime = 0f
    private val typePhoto = "jpg"
    private val dot = "."
    /**
     * Folder of the frames shown or loading; loadAllPhoto compares against it to stop a superseded
     * load, and none empties it so the same folder can be chosen again.
     */
    var pathFolder = "";


    var speed: Int = 0
    var typeBlur = 0
    var alphaSky: Int = 0
    var featherSky: Int = 0
    var blurSky: Int = 0
    /**
     * Size every frame is scaled to, taken from the first decoded frame while widthBitmap is 0 and
     * then kept for later folders too.
     */
    var widthBitmap = 0
    var heightBitmap = 0
    var isDraw = false
    /**
     * Out of 255, applied to the paint in drawOverlaySky.
     */
    private val alphaOverlaySky: Int = 50

    // mask sky
    var maskSky: Bitmap? = null

    // sky for apply
    var bitmapSky: Bitmap? = null
    /**
     * Same size as bitmapOriginForAdjust; allocated in init and redrawn by updateBitmapAlphaSky.
     */
    var bitmapAlphaSky: Bitmap? = null

    // job
    var jobScope: Job? = null
    /**
     * False from setSky until its load coroutine finishes; none sets it back to true.
     */
    var isReadySave = true

    // job overlay sky
    private var bitmapOverlaySky: Bitmap? = null // for overlay

    /**
     * Built once from the first overlay frame and the canvas size, then reused.
     */
    private var matrixBitmapOverlaySky: Matrix? = null
    /**
     * Set while an overlay blur job runs, so at most one runs at a time.
     */
    private var isLoadBitmapOverlaySky = false


    /**
     * bitmapOriginForAdjust must be set before this call. bitmapAlphaSky is allocated before
     * getSky because the mask callback leads to updateBitmapAlphaSky, which draws into it.
     */
    fun init(
        mainEditorActivity: MainEditorActivity,
        canvas: Canvas?,
        widthCanvas: Int,
        heightCanvas: Int
    ) {
        this.mainEditorActivity = mainEditorActivity
        this.canvas = canvas
        this.widthCanvas = widthCanvas
        this.heightCanvas = heightCanvas
        // Its calculateBlur does nothing here unless a mask is already present.
        resetValueToDefault()

        bitmapAlphaSky =
            Bitmap.createBitmap(
                bitmapOriginForAdjust!!.width,
                bitmapOriginForAdjust!!.height,
                Bitmap.Config.ARGB_8888
            )
        getSky()
    }

    @Synchronized
    fun draw() {
        if (!isDraw) {
            return
        }

        // khi bắt đầu load và click những bầu trời khác -> listPhoto.size = 0
        if (listPhoto.size == 0) {
            return
        }

        // Example: with a delta of 16 per tick the count goes 16, 32, 48, then steps once and
        // keeps 15 toward the next step.
        countDeltaTime += GameThread.deltaTime.toFloat()
        if (countDeltaTime > 33) {
            countDeltaTime -= 33

            indexFrame += speed
            // Wraps to 0 instead of taking a remainder: with speed 3 and 34 frames, index 33 goes
            // to 36 and then to 0.
            if (indexFrame >= listPhoto.size) {
                indexFrame = 0
            }
        }

        val paint = Paint()
        paint.isAntiAlias = true

        val matrixDraw = Matrix()
        // Centres the scaled frame; a 1080x2400 frame on a 1080x1920 canvas is shifted by (0,
        // -240).
        matrixDraw.setTranslate(
            widthCanvas / 2f - widthBitmap / 2f,
            heightCanvas / 2f - heightBitmap / 2f
        )
        canvas!!.drawBitmap(listPhoto[indexFrame], matrixDraw, paint)


        if (bitmapSky != null) {
            // DST_OUT erases the frame wherever bitmapSky is opaque; this mask is drawn at the
            // origin, not centred like the frame.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
            canvas!!.drawBitmap(bitmapSky!!, 0f, 0f, paint)
        }

        // fix sky
        if (bitmapAlphaSky != null) {
            val paintSky = Paint()
            paintSky.isAntiAlias = true
            // Turns the percentage into 0..255.
            paintSky.alpha = (alphaSky * 2.55f).toInt()
            canvas!!.drawBitmap(bitmapAlphaSky!!, 0f, 0f, paintSky)

        }

    }

    @Synchronized
    fun setSky(pathFolderParam: String) {
        // Choosing the folder already set does nothing.
        if (pathFolderParam == pathFolder) {
            return
        }

        pathFolder = pathFolderParam

        Log.d(tag, "pathFolder = " + pathFolderParam)

        // stop last content (listPhoto)
        isDraw = false

        // reset trạng thái của controller rồi load phototừ đầu
        isReadySave = false
        putSpeed(1)

        // make loading follow this path
        mainEditorActivity?.showLoading()

        // cancel last work
        if (jobScope != null) {
            // Loops until the old job is no longer active, so two loads never fill the list at
            // once.
            jobScope!!.cancel(
                ""
            )
            while (jobScope!!.isActive) {
                Log.d(tag, "while for jobScope cancel complete")
            }
        }

        // Started only once assigned: loadAllPhoto reads jobScope from the worker thread.
        jobScope = GlobalScope.launch(start = CoroutineStart.LAZY) {
            // Replaces listPhoto with the full list; loadAllPhoto may already have published the
            // same list early, after its 34th frame.
            listPhoto = withContext(Dispatchers.IO) {
                loadAllPhoto()
            }
            // The popup is still shown only when the early start in loadAllPhoto did not happen,
            // for example with fewer than 34 frames, so the animation is reset here instead.
            if (mainEditorActivity!!.isShowPopupLoading()) {
                indexFrame = 0
                countDeltaTime = 0f
                mainEditorActivity?.hideLoading()
            }
            isReadySave = true
            isDraw = true
        }
        jobScope!!.start()


        // check rect
        if (maskSky != null && !isShowMessageNoSky) {
            isShowMessageNoSky = true
            val maskSkyInverted = UtilBitmap.invertMask(maskSky!!)
            val findHorizon = FindHorizon()
            val rect = findHorizon.getRectMaskContent(maskSkyInverted)

            Log.d(tag, "rect = $rect")

            // Both sides must be under 50 px to count as no sky; the popup then shows and the crop
            // is skipped.
            if(rect.width() < 50 && rect.height() < 50) {
                PopupNoSky(mainEditorActivity!!) {}.show()
                return
            }

            val bitmapTmp = Bitmap.createBitmap(
                maskSkyInverted,
                rect.left,
                rect.top,
                rect.width(),
                rect.height()
            )

            Log.d(tag, "bitmapTmp.width = ${bitmapTmp.width}")
            Log.d(tag, "bitmapTmp.height = ${bitmapTmp.height}")


            // check if no sky
            if (!findHorizon.hasContent(bitmapTmp, 5)) {
                PopupNoSky(mainEditorActivity!!) {}.show()
            }
        }
    }

    @Synchronized
    fun none() {
        isDraw = false
        isReadySave = true
        pathFolder = ""
        jobScope?.cancel(
            ""
        )

        canvas!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }


    /**
     * Cuts the sky mask from a mutable copy of the photo. When the cut fails or is skipped,
     * maskSky stays null and draw shows frames without the cut-out.
     */
    private fun getSky() {
        Log.e(tag, "getSky")
        if (bitmapOriginForAdjust == null) {
            return
        }

        if (mainEditorActivity == null) {
            return
        }

        val bitmapOrigin = bitmapOriginForAdjust!!.copy(bitmapOriginForAdjust!!.config, true)


        Log.d(tag, "getSky bitmapOrigin.width = ${bitmapOrigin.width} ")
        Log.d(tag, "getSky bitmapOrigin.height = ${bitmapOrigin.height} ")

        // the sky is not cut from images shorter than 350 px, only logged
        if (bitmapOriginForAdjust!!.height < 350) {
            Log.e(tag, "============")
            Log.e(tag, "getSky bitmapOriginForAdjust.height = ${bitmapOriginForAdjust!!.height}")
            Log.e(tag, "Không cắt được với bầu trời khi size chiều cao nhỏ hơn 350")
            Log.e(tag, "============")
        } else {
            try {
                // The callback keeps its own copy of the returned mask and starts the blur that
                // leads to updateBitmapAlphaSky.
                val cutSkySDK = CutSkySDK(mainEditorActivity!!) {
                    // get mask
                    maskSky = it.copy(it.config, true)
                    calculateBlur()
                }
                cutSkySDK.create(bitmapOrigin)
            } catch (e: Exception) {
                Log.e(tag, "getSky e = $e")
            }
        }
    }




    /**
     * Decodes 1.jpg, 2.jpg and so on up to the number of entries in the folder, scaling each one
     * to cover the canvas.
     */
    internal fun loadAllPhoto(): ArrayList<Bitmap> {

        val listBitmap = ArrayList<Bitmap>()

        val path = pathFolder
        val folder = File(path)

        if (folder.isDirectory()) {
            val list_file = folder.listFiles()
            if (list_file != null) {

                // fill with a placeholder so frames can be set by index
                val placeholder = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
                for (i in list_file.indices) {
                    listBitmap.add(placeholder)
                }

                for (i in list_file.indices) {
                    // A cancelled or superseded load returns the frames decoded so far.
                    if (jobScope!!.isCancelled || path != pathFolder) {
                        return listBitmap
                    }

                    // test
                    val timeStart = System.currentTimeMillis()

                    val bitmap = BitmapFactory.decodeFile(path + "/" + (i + 1) + dot + typePhoto)

                    // test
                    Log.d(tag, "time load a bitmap = " + (System.currentTimeMillis() - timeStart))


                    if (bitmap != null) {
                        // Cover fit, integer maths. A 720x1280 frame on 1080x1920 becomes
                        // 1080x1920; a 1280x720 frame first gives height 607, which is under 1920,
                        // so it becomes 3413x1920.
                        if (widthBitmap == 0) {
                            var bitmapWidth = widthCanvas
                            var bitmapHeight = bitmap.height * bitmapWidth / bitmap.width
                            if (bitmapHeight < heightCanvas) {
                                bitmapWidth = bitmap.width * heightCanvas / bitmap.height
                                bitmapHeight = heightCanvas
                            }

                            widthBitmap = bitmapWidth
                            heightBitmap = bitmapHeight
                        }

                        listBitmap[i] = Bitmap.createScaledBitmap(
                            bitmap, widthBitmap,
                            heightBitmap, true
                        )
                    }


                    // After the 34th frame, the list still being filled is published so the
                    // animation starts while the rest decode, but only if the folder is still
                    // current.
                    if (i == 33 && path == pathFolder) {
                        listPhoto = listBitmap
                        indexFrame = 0
                        countDeltaTime = 0f
                        isDraw = true
                        mainEditorActivity?.hideLoading()
                        Log.d(tag, "loadAllPhoto start draw now")
                    }
                }
            }
        }

        return listBitmap
    }


    // feather
    fun putFeather(i: Int) {
        featherSky = i
        typeBlur = TYPE_BLUR_BORDER

        GlobalScope.launch {
            Log.d(tag, "GlobalScope.launch putFeather")
            withContext(Dispatchers.IO) {
                calculateFeather()
            }
        }
    }

    // blur
    fun putBlur(i: Int) {
        blurSky = i
        typeBlur = TYPE_BLUR_BLUR

        GlobalScope.launch {
            Log.d(tag, "GlobalScope.launch putBlur")
            withContext(Dispatchers.IO) {
                calculateBlur()
            }
        }
    }

    /**
     * Runs on the caller's thread and does nothing until a mask exists.
     */
    fun calculateFeather() {
        if (maskSky != null) {
            val findHorizon = FindHorizon()
            updateBitmapAlphaSky(findHorizon.feather(maskSky, featherSky))
        }
    }

    /**
     * Returns at once; the blur and the update of bitmapAlphaSky run in a new coroutine.
     */
    fun calculateBlur() {
        if (maskSky != null) {
            GlobalScope.launch {
                withContext(Dispatchers.IO) {
                    val findHorizon = FindHorizon()
                    updateBitmapAlphaSky(findHorizon.blur(maskSky, blurSky))
                }
            }
        }
    }


    /**
     * A null mask is ignored and keeps the current one.
     */
    fun setMask(_maskSky: Bitmap?) {
        if (_maskSky != null) {
            maskSky = _maskSky
            calculateBlur()
        }
    }

    // lấy bitmapOrigin trừ đi bầu trời -> bitmap alphaSky
    // sử dụng khi apply mask
    // The new sky is set and alphaSky redrawn under the lock that draw holds, so a frame never
    // reads them half-made; the sky itself is computed before the lock is taken.
    @Synchronized
    internal fun updateBitmapAlphaSky(bitmapSky: Bitmap?) {
        this.bitmapSky = bitmapSky
        val bitmapOrigin = bitmapOriginForAdjust!!.copy(bitmapOriginForAdjust!!.config, true)
        // Draws the photo, then XORs the sky mask over it, so pixels that are opaque in both
        // become transparent and the photo remains only outside the sky.
        val canvas = Canvas(bitmapAlphaSky!!)
        val paint = Paint()
        canvas.drawBitmap(bitmapOrigin, 0f, 0f, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
        canvas.drawBitmap(bitmapSky!!, 0f, 0f, paint)
    }


    // ==========
    // method share
    // ==========

    fun putSpeed(_speed: Int) {
        speed = _speed
    }

    /**
     * Restarts at the first frame; countDeltaTime is left as it is.
     */
    fun resetIndexForSave() {
        indexFrame = 0
    }

    /**
     * Also recomputes the blur when a mask is already present.
     */
    fun resetValueToDefault() {
        speed = SPEED_DEFAULT
        alphaSky = ALPHA_SKY_DEFAULT
        featherSky = FEATHER_SKY_DEFAULT
        blurSky = BLUR_SKY_DEFAULT

        calculateBlur()
    }


    private var isShowMessageNoSky = false


    // ==========
    // Over lay sky on background image
    // ==========
    fun drawOverlaySky(canvasDraw: Canvas, paintA: Paint) {
        // Starts a blur job only when none is running; the canvas gets the last finished blur, so
        // the overlay can lag the current frame by one job.
        if (!isDraw) return
        paintA.xfermode = PorterDuffXfermode(PorterDuff.Mode.OVERLAY)
        paintA.alpha = alphaOverlaySky

        if (!isLoadBitmapOverlaySky) {
            isLoadBitmapOverlaySky = true
            GlobalScope.launch {
                if (indexFrame < 0 || indexFrame >= listPhoto.size) {
                    isLoadBitmapOverlaySky = false
                    return@launch
                }
                val bitmapFrame = listPhoto[indexFrame]
                val matrixU: Matrix?
                val w = (bitmapFrame.width * 0.20F).toInt()
                val h = bitmapFrame.height * w / bitmapFrame.width
                val bitmap = Bitmap.createScaledBitmap(
                    bitmapFrame,
                    w,
                    h,
                    true
                )

                if (matrixBitmapOverlaySky == null) {
                    matrixBitmapOverlaySky = Matrix()
                    // Cover scale: the height check is bitmap.height * scale against the canvas
                    // height, and the larger fitting scale is chosen.
                    var scale = canvasDraw.width.toFloat() / bitmap.width
                    val scaledHeight = bitmap.width * scale * bitmap.height / bitmap.width
                    if (scaledHeight < canvasDraw.height) {
                        scale = canvasDraw.height.toFloat() / bitmap.height
                    }
                    // Centres the small bitmap, then scales it about its own centre.
                    val tx = (canvasDraw.width - bitmap.width) / 2F
                    val ty = (canvasDraw.height - bitmap.height) / 2F
                    matrixU = matrixBitmapOverlaySky
                    matrixU?.setTranslate(tx, ty)
                    matrixU?.postScale(
                        scale,
                        scale,
                        tx + bitmap.width / 2,
                        ty + bitmap.height / 2
                    )
                }
                // Radius 24; if the blur returns null, the previous overlay stays.
                bitmapOverlaySky = UtilBitmap.blurBitmap(mainEditorActivity, bitmap, 24) ?: bitmapOverlaySky
                isLoadBitmapOverlaySky = false
            }
        }

        if (bitmapOverlaySky != null && matrixBitmapOverlaySky != null) {
            canvasDraw.drawBitmap(bitmapOverlaySky!!, matrixBitmapOverlaySky!!, paintA)
        }
    }


}
