/*
 * Builds one composed border overlay for the editor canvas from up to fourteen image pieces loaded
 * by URL, then paints it on request. Call init first to supply the activity and canvas. setFrame
 * then lists the frame's storage folder with Amplify to learn how many pieces exist and starts
 * fourteen Glide loads. Each result is stored in its field and counted by the shared callBack.
 * When all fourteen have reported and the successes match the listed count, the pieces are scaled
 * to the canvas and drawn once into bitmapFrame, which draw paints until none hides it.
 */
package g3.camerag.frames

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.Log

import com.amplifyframework.core.Amplify
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import g3.camerag.R
import g3.camerag.activity.MainEditorActivity

import mylibsutil.util.T

import kotlin.math.roundToInt
import kotlin.math.sqrt

class ControllerFrames {
    val tag = "ControllerFrames"
    var canvas: Canvas? = null
    var linkItemFrame = ""
    /**
     * Assigned in loadPhotoFromLinkItemFrame before any download starts; every Glide result,
     * success or failure, reports to it.
     */
    lateinit var callBack: (Bitmap?) -> (Unit)

    /**
     * Pieces by where makeBitmapFrame puts them: 1, 3, 5 and 7 are the top-left, top-right,
     * bottom-right and bottom-left corners; 2, 4, 6 and 8 are the top, right, bottom and left
     * edges; 9 is centred. A Loop variant is tiled along its edge when the plain edge piece is
     * null.
     */
    var bitmap1          : Bitmap?=null
    var bitmap2          : Bitmap?=null
    var bitmap2Loop      : Bitmap?=null
    var bitmap3          : Bitmap?=null
    var bitmap4          : Bitmap?=null
    var bitmap4Loop      : Bitmap?=null
    var bitmap5          : Bitmap?=null
    var bitmap6          : Bitmap?=null
    var bitmap6Loop      : Bitmap?=null
    var bitmap7          : Bitmap?=null
    var bitmap8          : Bitmap?=null
    var bitmap8Loop      : Bitmap?=null
    var bitmap9          : Bitmap?=null
    var bitmap9Loop      : Bitmap?=null
    var bitmapFrame      : Bitmap?=null

    var centerXCanvas = 0f
    var centerYCanvas = 0f
    var activity : MainEditorActivity?=null
    /**
     * Must equal the number of downloadBitmap calls in startDownload, which is fourteen, or the
     * completion check never fires or fires early.
     */
    var totalPhotoNeedDownload = 14
    /**
     * Number of objects the storage listing returned; a load counts as complete only when exactly
     * this many pieces downloaded.
     */
    var totalPhotoExists = 0
    var canvasBitmapFrame: Canvas?=null
    var countDownloadSuccess = 0
    var countInvoke = 0
    /**
     * Reset to false at the start of each load, so draw shows nothing while a new frame is being
     * fetched.
     */
    var isDownloadDone = false
    var isDraw = true

    fun init(activity: MainEditorActivity, canvas: Canvas) {
        this.activity = activity
        this.canvas = canvas
        centerXCanvas = canvas.width / 2F
        centerYCanvas = canvas.height / 2F
        // The overlay has the canvas size, so draw can paint it at the origin without scaling.
        bitmapFrame = Bitmap.createBitmap(canvas.width, canvas.height, Bitmap.Config.ARGB_8888)
        canvasBitmapFrame = Canvas(bitmapFrame!!)
    }

    fun setFrame(linkItemFrame: String, linkFolderItemFrame: String) {
        this.linkItemFrame = linkItemFrame
        // init must have run before this, since activity is dereferenced here and in the
        // callbacks.
        activity!!.showLoading()
        return loadPhotoFromLinkItemFrame(linkItemFrame, linkFolderItemFrame,
            onSuccess = {
                activity!!.hideLoading()

                isDraw = true
                Log.d(tag, "Download done")
                Log.d(tag, "isDownloadDone = $isDownloadDone isDraw = $isDraw bitmapFrame = $bitmapFrame")
            },
            onFail = {
                activity!!.runOnUiThread {
                    T.show(R.string.download_fail)
                }
                activity!!.hideLoading()
            })
    }

    /**
     * Resets all counters so a second setFrame starts counting from zero instead of adding to the
     * previous run.
     */
    private fun loadPhotoFromLinkItemFrame(linkItemFrame: String, linkFolderItemFrame: String, onSuccess: () -> (Unit), onFail: () -> (Unit)) {
        totalPhotoNeedDownload = 14
        isDownloadDone = false
        countDownloadSuccess = 0
        countInvoke = 0
        totalPhotoExists = 0
        // Runs once per finished load. With fourteen loads, the fourteenth report decides the
        // outcome.
        callBack = {
            countInvoke++
            if (it != null)
                countDownloadSuccess++

            if (countInvoke >= totalPhotoNeedDownload) {
                // Missing pieces are expected, since their loads fail and report null. For
                // example, 9 listed files with 9 successes and 5 failures succeeds, but 9
                // successes against 10 listed calls onFail.
                if (countDownloadSuccess == totalPhotoExists) {
                    calculateForDraw()
                    makeBitmapFrame()

                    isDownloadDone = true
                    isDraw = true
                    onSuccess()

                } else
                    onFail()
            }
        }
        // totalPhotoExists is set before any download starts, so it is already known when the last
        // result arrives.
        Amplify.Storage.list(linkFolderItemFrame, { result ->
            totalPhotoExists = result.items.size
            // Downloads start only after the listing succeeds; a listing error goes straight to
            // onFail and no piece is fetched.
            startDownload(linkItemFrame)

        }, { error -> onFail() })
    }

    /**
     * Each name is the item prefix followed by the piece number, with _loop for the tiled
     * variants. All fourteen loads run concurrently, and their completion order is not fixed.
     */
    private fun startDownload(linkItemFrame: String) {
        downloadBitmap("$linkItemFrame${1}.png") {
            bitmap1 = it
        }
        downloadBitmap("$linkItemFrame${2}.png") {
            bitmap2 = it
        }
        downloadBitmap("${linkItemFrame}${2}_loop.png") {
            bitmap2Loop = it
        }
        downloadBitmap("${linkItemFrame}${3}.png") {
            bitmap3 = it
        }
        downloadBitmap("${linkItemFrame}${4}.png") {
            bitmap4 = it
        }
        downloadBitmap("${linkItemFrame}${4}_loop.png") {
            bitmap4Loop = it
        }
        downloadBitmap("${linkItemFrame}${5}.png") {
            bitmap5 = it
        }
        downloadBitmap("${linkItemFrame}${6}.png") {
            bitmap6 = it
        }
        downloadBitmap("${linkItemFrame}${6}_loop.png") {
            bitmap6Loop = it
        }
        downloadBitmap("${linkItemFrame}${7}.png") {
            bitmap7 = it
        }

        downloadBitmap("${linkItemFrame}${8}.png") {
            bitmap8 = it
        }

        downloadBitmap("${linkItemFrame}${8}_loop.png") {
            bitmap8Loop = it
        }
        downloadBitmap("${linkItemFrame}${9}.png") {
            bitmap9 = it
        }
        downloadBitmap("${linkItemFrame}${9}_loop.png") {
            bitmap9Loop = it
        }


    }

    /**
     * Results are cached on disk but not in memory, so repeated loads of the same URL can skip the
     * network.
     */
    private fun downloadBitmap(url: String, onResult: (Bitmap?) -> (Unit)) {
        Glide.with(activity!!).asBitmap().load(url)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .skipMemoryCache(true)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    // The field is assigned before callBack runs, so when the last report triggers
                    // calculateForDraw every piece is already in place.
                    onResult(resource)
                    if (this@ControllerFrames::callBack.isInitialized)
                        callBack(resource)
                }

                // Nothing is released here; the bitmaps stay referenced by the fields.
                override fun onLoadCleared(placeholder: Drawable?) {
                }

                // A failed load still reports null, so countInvoke reaches fourteen even when
                // pieces are missing.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    onResult(null)
                    if (this@ControllerFrames::callBack.isInitialized)
                        callBack(null)
                }
            })
    }

    private fun calculateForDraw() {
       // Pieces are sized for a 900 px reference. A top or bottom row (1-2-3 or 5-6-7) scales by
       // canvas width, for example 1080 / 900 = 1.2. A side column scales by height. Otherwise the
       // square root of the ratio of the two areas is used.
       val sFrame = 900f
       val sCanvas = if((bitmap1!=null&&bitmap2!=null&&bitmap3!=null)
       ||(bitmap5!=null&&bitmap6!=null&&bitmap7!=null)) {
           canvas!!.width
       }else if(bitmap3!=null &&bitmap4!=null && bitmap5!=null ||bitmap1!=null&&bitmap8!=null&&bitmap7!=null){
           canvas!!.height
       }else {
           // Neither a full row nor a full column is present. For a 1080 by 1920 canvas this gives
           // sqrt(2073600) = 1440, a ratio of 1.6.
           sqrt(canvas!!.width.toFloat() * canvas!!.height).roundToInt()
       }
        val ratioScale = sCanvas.toFloat() / sFrame
        Log.d(tag, "ratioScale = $ratioScale")
        Log.d(tag, "sCanvas = $sCanvas")
        Log.d(tag, "canvas!!.width = ${canvas!!.width}")
        Log.d(tag, "canvas!!.height = ${canvas!!.height}")

        // Each field is replaced by its scaled copy, so calculateForDraw must run only once per
        // download or the pieces would be scaled again.
        bitmap1 = scaleAllBitmapWithRatioScale(ratioScale, bitmap1)
        bitmap2 = scaleAllBitmapWithRatioScale(ratioScale, bitmap2)
        bitmap2Loop = scaleAllBitmapWithRatioScale(ratioScale, bitmap2Loop)
        bitmap3 = scaleAllBitmapWithRatioScale(ratioScale, bitmap3)
        bitmap4 = scaleAllBitmapWithRatioScale(ratioScale, bitmap4)
        bitmap4Loop = scaleAllBitmapWithRatioScale(ratioScale, bitmap4Loop)
        bitmap5 = scaleAllBitmapWithRatioScale(ratioScale, bitmap5)
        bitmap6 = scaleAllBitmapWithRatioScale(ratioScale, bitmap6)
        bitmap6Loop = scaleAllBitmapWithRatioScale(ratioScale, bitmap6Loop)
        bitmap7 = scaleAllBitmapWithRatioScale(ratioScale, bitmap7)
        bitmap8 = scaleAllBitmapWithRatioScale(ratioScale, bitmap8)
        bitmap8Loop = scaleAllBitmapWithRatioScale(ratioScale, bitmap8Loop)
        bitmap9 = scaleAllBitmapWithRatioScale(ratioScale, bitmap9)
        bitmap9Loop = scaleAllBitmapWithRatioScale(ratioScale, bitmap9Loop)
    }

    private fun scaleAllBitmapWithRatioScale(ratioScale: Float, bitmap: Bitmap?) : Bitmap? {
        if(bitmap == null)
            return null
        val newWidth = bitmap.width * ratioScale
        // This keeps the aspect ratio. For example, 300 by 150 at ratio 1.2 becomes 360 by 180.
        val newHeight = bitmap.height * newWidth / bitmap.width
        return Bitmap.createScaledBitmap(bitmap, newWidth.roundToInt(), newHeight.roundToInt(), true)
    }

    /**
     * The order sets the overlap. The four edges are drawn first, then the corners on top of any
     * tile that runs into them, then the centre piece last.
     */
    private fun makeBitmapFrame() {
        Log.d(tag, "makeBitmapFrame")
        val paint = Paint()
        paint.isAntiAlias = true
        // The overlay is cleared to fully transparent so nothing from a previously chosen frame
        // remains.
        canvasBitmapFrame!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

        if(bitmap2 != null) {
            // A single top piece starts right of corner 1, or is centred when that corner is
            // absent.
            canvasBitmapFrame!!.drawBitmap(bitmap2!!, (bitmap1?.width?.toFloat() ?: centerXCanvas - bitmap2!!.width/2), 0f, paint)
        }else if(bitmap2Loop!=null){
            // Tiling needs corners 1 and 3; if either is null, the !! throws a
            // NullPointerException.
            var horizontalLength : Float = bitmap1!!.width.toFloat()
            val widthBitmap2Loop = bitmap2Loop!!.width
            val widthAllLoop = (canvasBitmapFrame!!.width - bitmap3!!.width - horizontalLength)
            val numberLoop = (widthAllLoop / widthBitmap2Loop).roundToInt()
            // The count is rounded up so the tiles reach the far corner. For example, a 1080
            // canvas with 120-wide corners leaves 840; at 100 per tile, 8.4 rounds to 8, and 800 <
            // 840 gives 9 tiles ending at 1020, under corner 3.
            val numberLoopNew : Int = if((numberLoop * widthBitmap2Loop) < widthAllLoop) numberLoop+1 else numberLoop
            if(numberLoopNew > 0) {
                var index = 0
                while (index < numberLoopNew) {
                    canvasBitmapFrame!!.drawBitmap(bitmap2Loop!!, horizontalLength, 0f, paint)
                    horizontalLength += widthBitmap2Loop
                    index++
                }
            }
        }

        // The right edge sits flush to the right side, below corner 3 or vertically centred
        // without it.
        if (bitmap4 != null) {
            canvasBitmapFrame!!.drawBitmap(bitmap4!!, (canvasBitmapFrame!!.width-bitmap4!!.width).toFloat(), bitmap3?.height?.toFloat() ?: (centerYCanvas - bitmap4!!.height/2), paint)
        }else if (bitmap4Loop != null){
            // Same tiling as the top row, but vertical and needing corners 3 and 5. The span runs
            // from the bottom of corner 3 to the top of corner 5.
            var verticalLength = bitmap3!!.height.toFloat()
            val xBitmap4Loop = (canvasBitmapFrame!!.width - bitmap4Loop!!.width).toFloat()
            val heightBitmap4Loop = bitmap4Loop!!.height
            val heightAll = (canvasBitmapFrame!!.height - bitmap5!!.height) - verticalLength
            val numberLoop = (heightAll / bitmap4Loop!!.height).roundToInt()
            val numberLoopNew : Int = if ((heightBitmap4Loop * numberLoop) < heightAll) numberLoop +1 else numberLoop
            if(numberLoopNew > 0) {
                var index = 0
                while (index < numberLoopNew){
                    canvasBitmapFrame!!.drawBitmap(bitmap4Loop!!, xBitmap4Loop, verticalLength, paint)
                    verticalLength += heightBitmap4Loop
                    index++
                }
            }
        }
        // The bottom edge sits flush to the bottom, starting right of corner 7 or centred without
        // it.
        if(bitmap6 != null){
            canvasBitmapFrame!!.drawBitmap(bitmap6!!,(bitmap7?.width?.toFloat() ?: (centerXCanvas - bitmap6!!.width/2)), (canvasBitmapFrame!!.height-bitmap6!!.height).toFloat(), paint)
        }else if(bitmap6Loop != null) {
            // Tiles run rightward from corner 7 toward corner 5; both must be present.
            val bottomHeight = (canvasBitmapFrame!!.height - bitmap6Loop!!.height).toFloat()
            var horizontalPaddingLeft : Float = bitmap7!!.width.toFloat()
            val widthBitmap6Loop = bitmap6Loop!!.width
            val widthAllLoop = (canvasBitmapFrame!!.width - bitmap5!!.width - horizontalPaddingLeft)
            val numberLoop = (widthAllLoop / widthBitmap6Loop).roundToInt()
            val numberLoopNew : Int = if((numberLoop * widthBitmap6Loop) < widthAllLoop) numberLoop+1 else numberLoop
            if(numberLoopNew > 0) {
                var index = 0
                while (index < numberLoopNew) {
                    canvasBitmapFrame!!.drawBitmap(bitmap6Loop!!, horizontalPaddingLeft, bottomHeight, paint)
                    horizontalPaddingLeft += widthBitmap6Loop
                    index++
                }
            }
        }

        // The left edge sits at x = 0, below corner 1 or vertically centred without it.
        if(bitmap8 != null) {
            canvasBitmapFrame!!.drawBitmap(bitmap8!!, 0F, (bitmap1?.height?.toFloat() ?: (centerYCanvas - bitmap8!!.height / 2)), paint)
        }else if(bitmap8Loop!=null) {
            // Tiles run downward from corner 1 to the top of corner 7; both must be present.
            var verticalTopHeight = bitmap1!!.height.toFloat()
            val heightAll = canvasBitmapFrame!!.height - bitmap7!!.height - verticalTopHeight
            val heightBitmap8Loop = bitmap8Loop!!.height
            val numberLoop = (heightAll / heightBitmap8Loop).roundToInt()
            val numberLoopNew : Int = if ((heightBitmap8Loop * numberLoop) < heightAll) numberLoop +1 else numberLoop
            if(numberLoopNew > 0) {
                var index = 0
                while (index < numberLoopNew) {
                    canvasBitmapFrame!!.drawBitmap(bitmap8Loop!!, 0F, verticalTopHeight, paint)
                    verticalTopHeight += heightBitmap8Loop
                    index++
                }
            }
        }
        // The corners are pinned to the four canvas corners regardless of the edge pieces.
        if (bitmap1 != null) {
            canvasBitmapFrame!!.drawBitmap(bitmap1!!, 0f, 0f, paint)
        }
        if (bitmap3 != null) {
            canvasBitmapFrame!!.drawBitmap(bitmap3!!, ((canvasBitmapFrame!!.width.toFloat() - bitmap3!!.width.toFloat())), 0f, paint)
        }
        if (bitmap7 != null) {
            canvasBitmapFrame!!.drawBitmap(bitmap7!!, 0f, (canvasBitmapFrame!!.height-bitmap7!!.height).toFloat(), paint)
        }
        if (bitmap5 != null) {
            canvasBitmapFrame!!.drawBitmap(bitmap5!!, (canvasBitmapFrame!!.width.toFloat() - bitmap5!!.width.toFloat()), (canvasBitmapFrame!!.height.toFloat() - bitmap5!!.height.toFloat()), paint)
        }
        if (bitmap9 != null) {
            // The centre piece is centred on the canvas midpoint computed in init.
            canvasBitmapFrame!!.drawBitmap(bitmap9!!, centerXCanvas-bitmap9!!.width/2f, centerYCanvas-bitmap9!!.height/2f, paint)
        }
    }

    /**
     * Paints the whole prebuilt overlay in one call; no piece is scaled or tiled per frame.
     */
    fun draw(canvas: Canvas, paint: Paint) {
        if (isDownloadDone && isDraw) {
            if (bitmapFrame != null)
                canvas.drawBitmap(bitmapFrame!!, 0f, 0f, paint)

        }
    }

    /**
     * Hides the overlay without discarding the bitmaps. A later successful setFrame sets isDraw
     * back to true.
     */
    fun none() {
        isDraw = false
    }
}
