/*
 * Draws a base bitmap centered in the view and blends a mask bitmap over it, also centered, using
 * modeDraw and alphaDraw. Callers set bitmap directly, then call loadFile, which fetches the mask
 * with Glide, scales it and invalidates the view. onDraw draws nothing until both bitmaps are set.
 */
package g3.camerag.customView

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class ItemPresetCustomView(context: Context,attrs: AttributeSet?,defStyleAttr:Int) : View(context, attrs,defStyleAttr) {
    constructor(context: Context) : this(context,null,0)
    constructor(context: Context,attrs: AttributeSet?) : this(context,attrs,0)

    val tag = "ItemPresetCustomView"

    /**
     * Clamped to 0..255 on assignment, so 300 becomes 255 and -5 becomes 0. The default of 178 is
     * used as the alpha of the mask paint.
     */
    var alphaDraw = 178
        set(value) {
            if (value > 255)  field = 255
            else if (value<0 ) field = 0
            else field = value
        }
    var bitmap : Bitmap? = null
    var bitmapMask : Bitmap? = null
    var modeDraw = PorterDuff.Mode.OVERLAY

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        Log.d(tag, "widthSize = $widthSize")
        Log.d(tag, "heightSize = $heightSize")
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (bitmap!=null && bitmapMask!=null){
            val paint = Paint()
            paint.isAntiAlias = true
            // Centers the base bitmap: in a 200x200 view, a 100x60 bitmap gets left 50 and top 70.
            // A bitmap larger than the view gets negative offsets and is cropped.
            val left = (width / 2.0f) - bitmap!!.width / 2.0f
            val top = (height / 2.0f) - bitmap!!.height / 2.0f
            canvas?.drawBitmap(bitmap!!,left,top,paint)

            // The mask reuses the same paint, so antialiasing carries over. It is drawn after the
            // base, so modeDraw blends it onto what the base already drew.
            paint.xfermode = PorterDuffXfermode(modeDraw)
            paint.alpha = alphaDraw
            canvas?.drawBitmap(bitmapMask!!,(width / 2f)-bitmapMask!!.width/2f,(height / 2f)-bitmapMask!!.height/2f,paint)
        }
    }

    override fun draw(canvas: Canvas?) {
        super.draw(canvas)
    }

    fun loadFile(pathFile: String) {
        Glide.with(context).asBitmap().load(pathFile).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(object : CustomTarget<Bitmap>(){
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                // The mask is scaled to a square whose side is the longer edge of the base bitmap,
                // e.g. 100x60 gives 100x100, so bitmap must already be set when the load
                // completes.
                val maxSize = bitmap!!.width.coerceAtLeast(bitmap!!.height)
                bitmapMask = resource
                bitmapMask = Bitmap.createScaledBitmap(bitmapMask!!, maxSize, maxSize, true)
                invalidate()
            }

            override fun onLoadCleared(placeholder: Drawable?) {
            }

        })
    }
}
