/*
 * Holds one sticker and renders it onto a caller's canvas each frame. The sticker is either image
 * frames (a numbered folder, a single image file or a GIF) or wrapped text with an optional
 * bubble. init starts a GlobalScope coroutine that loads the frames or builds the text bitmaps,
 * then sets isInit and calls onLoadSuccess, so onLoadSuccess, context, pathFolder and typeSticker
 * must be set first. draw returns early until that work finishes. It then repaints bitmapAnim,
 * copies it into bitmapPhoto and draws that with position, scale, rotation, alpha and modeDraw, or
 * hands drawing to animStickerObjectFX when isDrawAnim is set.
 */
package g3.camerag.sticker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Layout.Alignment
import android.text.StaticLayout
import android.text.TextPaint
import android.util.Log

import com.bumptech.glide.Glide
import com.bumptech.glide.gifdecoder.StandardGifDecoder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.FutureTarget

import g3.camerag.customView.GameThread
import g3.camerag.myObject.ManagerBitmap
import g3.camerag.sky.FindHorizon

import java.io.File

import kotlin.math.pow
import kotlin.math.sqrt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Fields are written by the coroutines started in init and read by draw; isInit is set to true
 * only after the bitmaps, listPhoto and pointF have been assigned.
 */
class ItemSticker() {

    /**
     * Only this canvas's width and height are read, to centre the sticker; draw receives its own
     * target canvas.
     */
    var canvas: Canvas?= null
    var context: Context?= null
    val tag = "ItemSticker"
    /**
     * Must be assigned before init's coroutine finishes, otherwise invoking it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onLoadSuccess: () -> Unit
    var bitmapPhoto: Bitmap? = null
    /**
     * Scratch bitmap that is cleared and repainted on every draw; bitmapPhoto is always created at
     * the same size and receives a copy of it.
     */
    var bitmapAnim: Bitmap?= null
    var canvasBitmapPhoto: Canvas? = null
    var canvasBitmapAnim: Canvas? = null
    /**
     * When true, draw delegates placement to animStickerObjectFX instead of building its own
     * matrix.
     */
    var isDrawAnim = false
    var animStickerObjectFX: AnimStickerObjectFX?= null
    var animTextStickerObjectFX: AnimTextStickerObjectFX?= null
    var isInit = false
    var urlCover = ""
    var titleShow = ""

    // basic attribute
    var typeSticker = TypeSticker.ONE_PHOTO
    /**
     * Number of frames to advance per elapsed 33-unit tick of GameThread.deltaTime.
     */
    var speed = 1
    var alpha = 255
    var scale = 1f
    /**
     * Top-left corner of the sticker on the target canvas; it is set to the centred position once
     * loading finishes.
     */
    var pointF = PointF(0f,0f)
    /**
     * Overwritten on every non-animated draw with the centre of bitmapPhoto in canvas coordinates.
     */
    var pointRotate = PointF(0f,0f)
    /**
     * Degrees, passed to Matrix.postRotate around pointRotate.
     */
    var rotate: Float = 0.toFloat()
    var isLayerFront: Boolean = true
    /**
     * Every image decoded from a file is first scaled to this width, keeping its aspect ratio.
     */
    val WIDTH_MAX = 240

    // attribute photo
    var pathFolder = ""
    /**
     * Folder frames are expected to be named 0.png, 1.png and so on.
     */
    val TYPE_PHOTO = "png"
    val DOT = "."
    var listPhoto = arrayListOf<Bitmap>()
    /**
     * Installed as the xfermode on the caller's paint in draw.
     */
    var modeDraw = PorterDuff.Mode.SRC
    /**
     * Compared case-insensitively, so the upper-case entries only repeat the lower-case ones.
     */
    private val typePhotoSupport = arrayListOf(".jpg", ".png", ".jpeg", ".JPG", ".PNG", ".JPEG")
    /**
     * Accumulates deltaTime between frame advances; only the remainder below 33 is carried over.
     */
    var countDeltaTime = 0f
    var indexFrame = 0

    // attribute text
    var txt = ""
    var alignmentText = Alignment.ALIGN_CENTER
    var textSize = 1f
    /**
     * Expressed in dp and multiplied by display density in initForText.
     */
    var textSizeDefault = 30f
    /**
     * Ink height of the whole txt string's bounds, used as the line step when text is drawn.
     */
    var textHeight = 0f
    /**
     * Wrapped lines produced by getListText at the final textSize.
     */
    var listText = arrayListOf<String>()
    var typeFont: Typeface? = Typeface.DEFAULT
    var color = Color.WHITE
    /**
     * Subtracted from the content rect width to get the layout width for wrapping.
     */
    var padding = 6f
    /**
     * Stays -1 until setAnimTextSticker stores a position.
     */
    var indexTransition = -1
    var colorShadow: Int = Color.BLACK
    var blurShadow: Float = 1f
        set(value) {
            // The shadow setters re-sync the text animation so it picks up the new value.
            field = value
            animTextStickerObjectFX?.initValueCurrent(this)
        }
    var deviationShadow: Float = 1f
        set(value) {
            field = value
            animTextStickerObjectFX?.initValueCurrent(this)
        }
    /**
     * Written as a side effect of every getTextSizeToFitBitmap call; initForText reads it in the
     * shrink test.
     */
    var textHeightTmp = 0f
    var indexColor = 0
    var indexColorShadow = 0
    var indexFont = 0
    var isBgText = false
    var bitmapBubble: Bitmap? = null
    var bitmapMask: Bitmap? = null
    /**
     * Region of bitmapAnim where text is laid out and centred; it is null until makeBitmapText
     * runs.
     */
    var rectContentText: Rect? = null

    /**
     * Either 1 or -1. It is the x scale factor that mirrors frames around their centre.
     */
    var flip = 1f

    /**
     * isInit is cleared first so that draw skips the sticker while it reloads. Only the photo and
     * text types start loading; for any other type isInit stays false and onLoadSuccess is never
     * called.
     */
    fun init(context: Context, canvas: Canvas) {
        this.context = context
        this.canvas = canvas
        isInit = false
        if (typeSticker == TypeSticker.LIST_PHOTO
            || typeSticker == TypeSticker.ONE_PHOTO
        ) {
            loadPhotoInBackground(pathFolder)
        } else if (typeSticker == TypeSticker.TEXT) {
            // makeBitmapText must run before initForText because the latter reads rectContentText.
            // After withContext returns, execution is back on GlobalScope's default dispatcher, so
            // onLoadSuccess is not called on the main thread.
            GlobalScope.launch {
                withContext(Dispatchers.IO) {
                    makeBitmapText()
                    initForText()
                }
                isInit = true
                onLoadSuccess.invoke()
            }
        }
    }


    /**
     * A non-null animation is restarted from the sticker's current transform; null turns animated
     * drawing off.
     */
    fun setAnimSticker(animStickerObjectFX: AnimStickerObjectFX?) {
        this.animStickerObjectFX = animStickerObjectFX
        if (animStickerObjectFX != null) {
            replayAnim()
        } else {
            isDrawAnim = false
        }
        Log.d(tag, animStickerObjectFX.toString())
    }

    fun setAnimTextSticker(animTextStickerObjectFX: AnimTextStickerObjectFX?, position: Int) {
        Log.d(tag, "setAnimTextSticker = $animTextStickerObjectFX")
        this.animTextStickerObjectFX = animTextStickerObjectFX
        this.indexTransition = position
        // Immediately seeds the text animation with this sticker's current text, colours and
        // shadow.
        animTextStickerObjectFX?.initValueCurrent(this)
    }

    /**
     * isDrawAnim stays false while the animation captures pointF, alpha, rotate, pointRotate,
     * scale and bitmapAnim, then it is switched on.
     */
    private fun replayAnim() {
        Log.d(tag, "replayAnim")
        isDrawAnim = false
        animStickerObjectFX!!.isInitCurrent = false
        animStickerObjectFX!!.initValueCurrent(pointF, alpha , rotate, pointRotate, scale, bitmapAnim)
        isDrawAnim = true
    }

    fun resetAnimForSave() {
        animStickerObjectFX?.resetAnimForSave()
        animTextStickerObjectFX?.resetAnimForSave()
    }

    /**
     * A path ending in gif, in any case, goes through Glide; everything else goes through
     * loadAllPhoto. If no frames load, the bitmaps stay null, so draw keeps returning early even
     * though isInit becomes true and onLoadSuccess still fires.
     */
    private fun loadPhotoInBackground(pathFolder: String) {
        GlobalScope.launch {
            Log.d(tag, "Start loadAllPhoto pathFolder = $pathFolder")
            listPhoto = withContext(Dispatchers.IO) {
                val check = pathFolder.uppercase().endsWith("gif".uppercase())
                if (check) {
                    loadPhotoFromGIF(pathFolder, context!!)
                } else {
                    loadAllPhoto(pathFolder)
                }
            }
            Log.d(tag, "End loadAllPhoto")

            if (listPhoto.isNotEmpty()) {
                bitmapAnim = Bitmap.createBitmap(
                    listPhoto[0].width,
                    listPhoto[0].height,
                    Bitmap.Config.ARGB_8888
                );
                canvasBitmapAnim = Canvas(bitmapAnim!!)
                bitmapPhoto =
                    Bitmap.createBitmap(bitmapAnim!!.width, bitmapAnim!!.height, Bitmap.Config.ARGB_8888)
                canvasBitmapPhoto = Canvas(bitmapPhoto!!)
                // Centres the first frame on the canvas. Example: canvas 1080x1920 and frame
                // 400x300 give pointF (340, 810).
                val x = (canvas!!.width / 2f) - (bitmapAnim!!.width/2)
                val y = (canvas!!.height / 2f) - (bitmapAnim!!.height/2)
                pointF = PointF(x, y)
            }

            isInit = true
            onLoadSuccess.invoke()
        }
    }

    /**
     * Frame width is 40% of the diagonal of ManagerBitmap.bitmapOriginForAdjust, which must be
     * non-null even for a single file. Example: 3000x4000 gives diagonal 5000, so the frames are
     * 2000 px wide.
     */
    private fun loadAllPhoto(pathFolder: String): ArrayList<Bitmap> {
        val list = arrayListOf<Bitmap>()
        Log.d(tag, "pathFolder = $pathFolder")
        val fileRoot = File(pathFolder)
        Log.d(tag, "fileRoot.isDirectory = ${fileRoot.isDirectory}")
        val newWidth =
            ((sqrt(
                ManagerBitmap.bitmapOriginForAdjust!!.width.toDouble().pow(2.0)
                        + ManagerBitmap.bitmapOriginForAdjust!!.height.toDouble().pow(2.0)
            ) / 100) * 40).toInt()
        var newHeight = 0

        if (fileRoot.isDirectory) {
            // The loop bound is the total entry count of the folder, so indices are tried from 0
            // to count-1. Names that are missing or fail to decode are skipped.
            val fileCount = fileRoot.listFiles()?.size ?: 0
            for (i in 0..(fileCount - 1)) {
                val bitmap =
                    decodeBitmapWithPathFile(pathFolder + "/" + i + DOT + TYPE_PHOTO) ?: continue
                if (newHeight == 0) {
                    // Height comes from the first decoded frame's aspect ratio and is reused for
                    // every later frame, so all frames end up the same size.
                    newHeight = (bitmap.height * newWidth / bitmap.width)
                }
                list.add(Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true))
            }
        } else if (fileRoot.isFile) {
            // A single file is only scaled to WIDTH_MAX and is not resized to the diagonal-based
            // width.
            val bitmap = decodeBitmapWithPathFile(fileRoot.path) ?: return list
            list.add(bitmap)
        }
        return list
    }

    /**
     * Blocks on futureTarget.get() until Glide has the GIF, so it must run off the main thread; it
     * is called inside Dispatchers.IO. Frames are resized like folder frames, using 40% of the
     * diagonal of bitmapOriginForAdjust.
     */
    private fun loadPhotoFromGIF(
        link: String,
        context: Context,
    ): ArrayList<Bitmap> {
        val listBitmap = arrayListOf<Bitmap>()
        val futureTarget: FutureTarget<GifDrawable> = Glide.with(context)
            .asGif()
            .load(link)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .skipMemoryCache(true)
            .submit()
        val gifDrawable: GifDrawable = futureTarget.get()
        val state = gifDrawable.constantState as Drawable.ConstantState
        // Glide does not expose the decoder, so it is read through reflection
        val frameLoaderField = state::class.java.getDeclaredField("frameLoader")
        frameLoaderField.isAccessible = true
        val frameLoader = frameLoaderField.get(state)
        val gifDecoderField = frameLoader.javaClass.getDeclaredField("gifDecoder")
        gifDecoderField.isAccessible = true
        val gifDecoder: StandardGifDecoder = gifDecoderField.get(frameLoader) as StandardGifDecoder
        val newWidth =
            ((sqrt(
                ManagerBitmap.bitmapOriginForAdjust!!.width.toDouble().pow(2.0)
                        + ManagerBitmap.bitmapOriginForAdjust!!.height.toDouble().pow(2.0)
            ) / 100) * 40).toInt()
        var newHeight = 0

        val frameCount = gifDecoder.frameCount
        var delayMs: Int
        var x = 0
        // Runs at most frameCount times and stops early if the decoder returns no frame.
        while (x < frameCount) {
            x++
            delayMs = gifDecoder.nextDelay
            val bitmap = gifDecoder.nextFrame ?: break
            if (newHeight == 0) {
                newHeight = (bitmap.height * newWidth / bitmap.width)
            }
            val newBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true)
            // repeat the frame once per 33 ms of its delay
            val time = delayMs / 33
            when {
                time == 0 -> {
                    listBitmap.add(newBitmap)
                }
                time > 0 -> {
                    listBitmap.addAll(
                        ArrayList(MutableList(time){
                            newBitmap
                        })
                    )
                }
            }
            gifDecoder.advance()
        }
        // Releases Glide's resources for this request once every frame has been scaled into new
        // bitmaps.
        Glide.with(context).clear(futureTarget)
        return listBitmap
    }

    private fun checkPhotoSupport(pathFile: String) : Boolean {
        typePhotoSupport.forEach {
            if (pathFile.uppercase().endsWith(it.uppercase())) {
                return true
            }
        }
        return false
    }

    /**
     * Returns null for an extension outside typePhotoSupport or an undecodable file. Example:
     * 1000x500 becomes 240x120.
     */
    private fun decodeBitmapWithPathFile(pathFile: String): Bitmap? {
        if (!checkPhotoSupport(pathFile)) return null
        BitmapFactory.decodeFile(pathFile)?.let {
            return Bitmap.createScaledBitmap(it, WIDTH_MAX, it.height * WIDTH_MAX / it.width, true)
        }
        return null
    }

    private fun drawStickerTypePhotoOrListPhoto() {
        countDeltaTime += GameThread.deltaTime.toFloat()
        // Strictly greater than 33, so exactly 33 accumulated units waits for the next call.
        // Several frames can be skipped in one call after a long delta.
        while (countDeltaTime > 33) {
            indexFrame += speed
            // Wraps to 0 instead of taking the modulo. Example: 10 frames, index 9 and speed 2
            // give 11, which becomes 0.
            if (indexFrame >= listPhoto.size) {
                indexFrame = 0
            }
            countDeltaTime -= 33
        }
        val paint = Paint()
        paint.isAntiAlias = true
        val matrix = Matrix()
        val bitmapCenterX = bitmapAnim!!.width / 2f
        val bitmapCenterY = bitmapAnim!!.height / 2f
        matrix.setTranslate(0f, 0f)
        // A flip of -1 mirrors the frame horizontally about the centre of bitmapAnim, so it stays
        // inside the bitmap.
        matrix.postScale(flip, 1f, bitmapCenterX, bitmapCenterY)
        canvasBitmapAnim?.drawBitmap(listPhoto[indexFrame], matrix, paint)
    }

    fun clear() {
        scale = 1f
        rotate = 0f
        pointRotate = PointF(0f, 0f)
    }

    fun flip() {
        flip *= -1f
        Log.d(tag, "flip = $flip")
    }

    /**
     * Padding becomes 6 dp. The start size is textSizeDefault dp, or 200 dp with a bubble.
     * Example: density 2 gives 60 px or 400 px.
     */
    private fun initForText() {
        padding = 6 * context!!.resources.displayMetrics.density
        var textSizeTmp = textSizeDefault * context!!.resources.displayMetrics.density
        if (isBgText) {
            textSizeTmp = 200f * context!!.resources.displayMetrics.density
        }
        textHeightTmp = 0f
        val rectContentTextTmp = rectContentText!!
        val layoutHeight = getTextSizeToFitBitmap(txt, rectContentTextTmp, textSizeTmp)
        // With a bubble the size always goes through the shrink loop. Without one, it shrinks only
        // when the first layout is taller than the rect minus the one-line ink height.
        if (layoutHeight > rectContentTextTmp.height() - textHeightTmp || isBgText) {
            for (i in 0..10000) {
                val layoutHeight =
                    getTextSizeToFitBitmap(txt, rectContentTextTmp, textSizeTmp)
                if (layoutHeight < rectContentTextTmp.height() - textHeightTmp) {
                   break
                }
                // Steps down 0.5 px per try for at most 10001 tries until the layout height fits
                // below rect height minus textHeightTmp.
                textSizeTmp -= 0.5f
            }
        }
        textHeight = textHeightTmp
        // textSize must be assigned before getListText, which wraps using the textSize field and
        // not a parameter.
        textSize = textSizeTmp
        listText = getListText(txt, alignmentText, rectContentTextTmp)
        animTextStickerObjectFX?.initValueCurrent(this)
    }

    /**
     * The content rect defaults to a 360x360 square. With a bubble, the bubble and its mask are
     * scaled to width 360 keeping their ratio, and the rect found in the mask replaces the square.
     * Example: a 500x250 bubble becomes 360x180.
     */
    private fun makeBitmapText(isUpdatePointF: Boolean = true) {
        val w = 360
        var h = 360f
        rectContentText = Rect(0, 0, w, w)
        Log.d(tag, "rectContentText 1 = $rectContentText")
        if (isBgText) {
            val hBubble = (bitmapBubble!!.height * w.toFloat()) / bitmapBubble!!.width
            // The scaled copy replaces bitmapBubble, so later calls rescale the already-scaled
            // image.
            bitmapBubble = Bitmap.createScaledBitmap(bitmapBubble!!, w, hBubble.toInt(), true)
            bitmapMask = Bitmap.createScaledBitmap(bitmapMask!!, w, hBubble.toInt(), true)
            val rect = FindHorizon().getRectMaskContent(bitmapMask)
            // A mask rect of 10 px or less on either side is ignored, so the square rect and
            // height 360 remain.
            if (rect.width() > 10 && rect.height() > 10) {
                rectContentText = rect
                h = hBubble
            }
        }
        bitmapAnim = Bitmap.createBitmap(w, h.toInt(), Bitmap.Config.ARGB_8888)
        canvasBitmapAnim = Canvas(bitmapAnim!!)
        bitmapPhoto = Bitmap.createBitmap(w, h.toInt(), Bitmap.Config.ARGB_8888)
        canvasBitmapPhoto = Canvas(bitmapPhoto!!)
        // setBubble passes false so that adding a bubble keeps the sticker where the user placed
        // it.
        if (isUpdatePointF) {
            val x = (canvas!!.width / 2f) - (bitmapPhoto!!.width/2)
            val y = (canvas!!.height / 2f) - (bitmapPhoto!!.height/2)
            pointF = PointF(x, y)
        }
    }

    /**
     * Returns the layout height of text wrapped to the rect width minus padding at the given size.
     * It also stores the one-line ink height in textHeightTmp.
     */
    private fun getTextSizeToFitBitmap(
        text: String,
        rect: Rect,
        size: Float,
    ): Int {
        val textPaint = TextPaint()
        textPaint.isAntiAlias = true
        textPaint.textSize = size
        textPaint.typeface = typeFont

        var staticLayout: StaticLayout? = null
        textHeightTmp = getTextHeight(text, textPaint)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Layout.Alignment used to set text alignment
            val builder: StaticLayout.Builder =
                StaticLayout.Builder.obtain(text, 0, text.length, textPaint, (rect.width()-padding).toInt())
                    .setAlignment(alignmentText)
                    .setLineSpacing(10f, 1f)
                    .setIncludePad(true)
            staticLayout = builder.build()

        } else {
            staticLayout = StaticLayout(
                text, textPaint, (rect.width()-padding).toInt(), alignmentText, 1.0f, 1.0f, true
            )
        }

        return staticLayout.height
    }

    /**
     * Splits text at the StaticLayout line ends. Each piece keeps its trailing spaces or newline.
     * Example: "hello world" wrapped after the space gives ["hello ", "world"].
     */
    private fun getListText(text: String, alignment: Alignment, rect: Rect): ArrayList<String> {
        val list = arrayListOf<String>()
        val textPaint = TextPaint()
        textPaint.isAntiAlias = true
        textPaint.textSize = textSize
        textPaint.typeface = typeFont

        var staticLayout: StaticLayout? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Layout.Alignment used to set text alignment
            val builder: StaticLayout.Builder =
                StaticLayout.Builder.obtain(text, 0, text.length, textPaint, (rect.width()-padding).toInt())
                    .setAlignment(alignment)
                    .setLineSpacing(1f, 1f)
                    .setIncludePad(true)
            staticLayout = builder.build()

        } else {
            staticLayout = StaticLayout(
                text, textPaint, (rect.width()-padding).toInt(), alignment, 1.0f, 1.0f, true
            )
        }

        var index = 0
        for (i in 0..staticLayout.lineCount - 1) {
            val item = text.subSequence(index, staticLayout.getLineEnd(i)).toString()
            index = staticLayout.getLineEnd(i)
            list.add(item)
        }

        return list
    }

    /**
     * Returns 0 for an empty string. For wrapped text this measures the whole string on one line,
     * not the height of the block.
     */
    fun getTextHeight(text: String, textPaint: TextPaint): Float {
        val textBounds = Rect()
        textPaint.getTextBounds(text, 0, text.length, textBounds)
        return textBounds.height().toFloat()
    }

    fun getTextPaint(): TextPaint {
        val textPaint = TextPaint()
        textPaint.isAntiAlias = true
        // text size in pixels
        textPaint.textSize = textSize
        textPaint.color = color
        textPaint.typeface = typeFont
        // The same deviation is used for both the x and y shadow offsets.
        textPaint.setShadowLayer(blurShadow, deviationShadow, deviationShadow, colorShadow)
        return textPaint
    }

    /**
     * Any bubble is drawn first so the text lands on top. When a text animation is set, the
     * animation draws the text instead of this method.
     */
    private fun drawStickerTypeText() {
        val textPaint = getTextPaint()
        textPaint.textAlign = Paint.Align.LEFT
        textHeight = getTextHeight(txt, textPaint)
        // draw bubble text
        if (bitmapBubble != null) {
            if (isBgText) {
                canvasBitmapAnim!!.drawBitmap(bitmapBubble!!, 0f, 0f, Paint())
            }
        }
        // draw text
        if (animTextStickerObjectFX == null) {
            val heightText = listText.size * textHeight
            // Centres the block on the content rect; the first baseline sits one textHeight below
            // the block top. Example: 3 lines, textHeight 40 and centre 180 give baselines 160,
            // 200 and 240.
            var currentHeight = getCenterHeightRectContent() - heightText / 2 + textHeight
            val textHeightTmp = textHeight
            for (it in listText) {
                val bound = Rect()
                val widths = FloatArray(it.length)
                textPaint.getTextBounds(it, 0, it.length, bound)
                textPaint.getTextWidths(it, 0, it.length, widths)
                val sum = widths.sum()
                // Centres each line horizontally using the summed glyph advances.
                val x = getCenterWidthRectContent() - sum / 2f

                canvasBitmapAnim?.drawText(it, x, currentHeight, textPaint)
                currentHeight += textHeightTmp
            }
        } else {
            animTextStickerObjectFX?.draw()
        }

    }

    /**
     * Recomputes size and wrapping on the caller's thread.
     */
    fun updateText(txt: String) {
        this.txt = txt
        Log.d(tag, "updateText txt = $txt")
        initForText()
    }

    fun updateColor(color: Int, indexColorParam: Int) {
        this.color = color
        this.indexColor = indexColorParam
        animTextStickerObjectFX?.initValueCurrent(this)
    }

    fun updateColorShadow(color: Int, indexColorParam: Int) {
        this.colorShadow = color
        this.indexColorShadow = indexColorParam
        animTextStickerObjectFX?.initValueCurrent(this)
    }

    /**
     * Changing the font requires refitting, because glyph widths change the wrapping and the size
     * that fits.
     */
    fun setTypeFace(typeface: Typeface, indexTypeFace: Int) {
        this.indexFont = indexTypeFace
        typeFont = typeface
        initForText()
    }

    fun getCenterWidthRectContent() : Float {
        // Every rect accessor throws if rectContentText is still null, that is before
        // makeBitmapText has run.
        return rectContentText!!.left + (rectContentText!!.width() / 2f)
    }

    fun getCenterHeightRectContent() : Float {
        return rectContentText!!.top + (rectContentText!!.height() / 2f)
    }

    fun getTopRectContent() : Float {
        return rectContentText!!.top.toFloat()
    }

    fun getLeftRectContent() : Float {
        return rectContentText!!.left.toFloat()
    }

    fun getWidthRectContent() : Float {
        return rectContentText!!.width().toFloat()
    }

    /**
     * These read-only properties would otherwise compile to the same JVM getter names as the
     * functions above, so they are renamed.
     */
    val centerWidthRectContent @JvmName("centerWidthRectContentValue") get() = getCenterWidthRectContent()
    val centerHeightRectContent @JvmName("centerHeightRectContentValue") get() = getCenterHeightRectContent()
    val topRectContent @JvmName("topRectContentValue") get() = getTopRectContent()
    val leftRectContent @JvmName("leftRectContentValue") get() = getLeftRectContent()
    val widthRectContent @JvmName("widthRectContentValue") get() = getWidthRectContent()

    // Java-style accessors used by ControllerSticker and the text animations.
    @JvmName("txtValue") fun getTxt() = txt
    /**
     * The var properties already produce getTxt/setTxt and similar accessors on the JVM, so these
     * explicit functions carry different JVM names to avoid duplicate signatures.
     */
    @JvmName("txtValue") fun setTxt(txt: String) { this.txt = txt }
    @JvmName("pathFolderValue") fun setPathFolder(pathFolder: String) { this.pathFolder = pathFolder }
    @JvmName("urlCoverValue") fun setUrlCover(urlCover: String) { this.urlCover = urlCover }
    @JvmName("titleShowValue") fun setTitleShow(titleShow: String) { this.titleShow = titleShow }
    @JvmName("typeStickerValue") fun setTypeSticker(typeSticker: TypeSticker) { this.typeSticker = typeSticker }
    @JvmName("modeDrawValue") fun setModeDraw(modeDraw: PorterDuff.Mode) { this.modeDraw = modeDraw }
    @JvmName("onLoadSuccessValue") fun setOnLoadSuccess(onLoadSuccess: () -> Unit) { this.onLoadSuccess = onLoadSuccess }
    @JvmName("bitmapAnimValue") fun getBitmapAnim() = bitmapAnim
    @JvmName("canvasBitmapAnimValue") fun getCanvasBitmapAnim() = canvasBitmapAnim
    @JvmName("rectContentTextValue") fun getRectContentText() = rectContentText
    @JvmName("scaleValue") fun getScale() = scale
    @JvmName("scaleValue") fun setScale(scale: Float) { this.scale = scale }
    @JvmName("rotateValue") fun getRotate() = rotate
    @JvmName("rotateValue") fun setRotate(rotate: Float) { this.rotate = rotate }
    @JvmName("pointFValue") fun getPointF() = pointF
    @JvmName("pointFValue") fun setPointF(pointF: PointF) { this.pointF = pointF }
    @JvmName("pointRotateValue") fun getPointRotate() = pointRotate
    @JvmName("speedValue") fun getSpeed() = speed
    @JvmName("speedValue") fun setSpeed(speed: Int) { this.speed = speed }
    @JvmName("alphaValue") fun getAlpha() = alpha
    @JvmName("alphaValue") fun setAlpha(alpha: Int) { this.alpha = alpha }
    @JvmName("blurShadowValue") fun getBlurShadow() = blurShadow
    /**
     * No rename is needed because the Int parameter differs from the Float property setter. The
     * assignment goes through the custom setter, which re-syncs the text animation.
     */
    fun setBlurShadow(blurShadow: Int) { this.blurShadow = blurShadow.toFloat() }
    @JvmName("deviationShadowValue") fun getDeviationShadow() = deviationShadow
    fun setDeviationShadow(deviationShadow: Int) { this.deviationShadow = deviationShadow.toFloat() }
    @JvmName("indexColorValue") fun getIndexColor() = indexColor
    @JvmName("indexColorShadowValue") fun getIndexColorShadow() = indexColorShadow
    @JvmName("indexFontValue") fun getIndexFont() = indexFont
    @JvmName("indexTransitionValue") fun getIndexTransition() = indexTransition
    @JvmName("layerFrontValue") fun isLayerFront() = isLayerFront
    @JvmName("layerFrontValue") fun setLayerFront(isLayerFront: Boolean) { this.isLayerFront = isLayerFront }
    @JvmName("initValue") fun isInit() = isInit
    @JvmName("drawAnimValue") fun setDrawAnim(isDrawAnim: Boolean) { this.isDrawAnim = isDrawAnim }

    /**
     * Renders the current lines into a new bitmap the size of the content rect, with no bubble.
     * Lines are centred on that bitmap's own middle rather than the rect's offset. It also
     * overwrites textHeight.
     */
    fun createBitmapText() : Bitmap {
        val w = rectContentText!!.width()
        val bitmap = Bitmap.createBitmap(w, rectContentText!!.height(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val textPaint = getTextPaint()
        textPaint.textAlign = Paint.Align.LEFT
        textHeight = getTextHeight(txt, textPaint)
        val heightText = listText.size * textHeight
        var currentHeight = (canvas.height / 2 - heightText / 2) + textHeight
        val textHeightTmp = textHeight
        for (it in listText) {
            val bound = Rect()
            val widths = FloatArray(it.length)
            textPaint.getTextBounds(it, 0, it.length, bound)
            textPaint.getTextWidths(it, 0, it.length, widths)
            val sum = widths.sum()
            val x = (canvas.width / 2) - sum / 2f
            canvas.drawText(it, x, currentHeight, textPaint)
            currentHeight += textHeightTmp
        }
        return bitmap
    }

    /**
     * Ignored unless both bitmaps are given.
     */
    fun setBubble(bitmapBubble: Bitmap?, bitmapMask: Bitmap?) {
        if (bitmapBubble != null && bitmapMask != null) {
            isBgText = true
            this.bitmapBubble = bitmapBubble
            this.bitmapMask = bitmapMask
            makeBitmapText(isUpdatePointF = false)
            initForText()
        }
    }

    fun noneBubble() {
        isBgText = false
        // The default argument recentres pointF on the canvas.
        makeBitmapText()
        initForText()
    }

    /**
     * Each call clears bitmapAnim, draws the current frame or text into it, then copies it into a
     * cleared bitmapPhoto before placing it.
     */
    fun draw(canvas: Canvas, paint: Paint) {
        if (!isInit
            || bitmapAnim == null
            || canvasBitmapAnim == null
        ) {
            return
        }
        canvasBitmapAnim!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        if (typeSticker == TypeSticker.LIST_PHOTO
            || typeSticker == TypeSticker.ONE_PHOTO
        ) {
            drawStickerTypePhotoOrListPhoto()
        } else if (typeSticker == TypeSticker.TEXT) {
            drawStickerTypeText()
        }

        val photoPaint = Paint()
        photoPaint.isAntiAlias = true
        canvasBitmapPhoto!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        canvasBitmapPhoto!!.drawBitmap(bitmapAnim!!, 0f, 0f, photoPaint)

        if (!isDrawAnim) {
            val matrix = Matrix()
            matrix.setTranslate(pointF.x, pointF.y)
            val x = pointF.x + (bitmapPhoto!!.width / 2)
            val y = pointF.y + (bitmapPhoto!!.height / 2)
            pointRotate = PointF(x, y)
            // Scale and rotation pivot on the sticker centre in canvas coordinates. Example:
            // pointF (100, 200) and a 360x360 bitmap give pivot (280, 380).
            matrix.postScale(scale, scale, pointRotate!!.x, pointRotate!!.y)
            matrix.postRotate(rotate, pointRotate!!.x, pointRotate!!.y)
            // The caller's paint is modified and keeps this xfermode and alpha after the call.
            paint.xfermode = PorterDuffXfermode(modeDraw)
            paint.alpha = alpha
            canvas.drawBitmap(bitmapPhoto!!, matrix, paint)

        } else {
            // The animation receives the target canvas and the configured paint, and does its own
            // placement.
            animStickerObjectFX?.canvas = canvas
            animStickerObjectFX?.paintModeDraw = paint
            animStickerObjectFX?.draw()
        }
    }
}
