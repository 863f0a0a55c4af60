// Replacement for GPUImage's GPUImageView (a fork with setOnLoadBitmap), without OpenGL: an
// ImageView that shows the image with the colour part of the current filter as a ColorMatrix, and
// whose capture() returns the image's pixels with that matrix applied.
package jp.co.cyberagent.android.gpuimage

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.ColorMatrixColorFilter
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.ImageView
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

class GPUImageView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {
    private val mainHandler = Handler(Looper.getMainLooper())
    private var image: Bitmap? = null
    private var filter: GPUImageFilter? = null
    private var onLoadBitmap: (() -> Unit)? = null
    private var loadPending = false

    fun setImage(uri: Uri) {
        val bitmap = if (uri.scheme == null || uri.scheme == "file") {
            BitmapFactory.decodeFile(uri.path)
        } else {
            context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        }
        if (bitmap != null) setImage(bitmap)
    }

    fun setImage(bitmap: Bitmap) {
        image = bitmap
        setImageBitmap(bitmap)
        loadPending = true
        mainHandler.post { notifyLoaded() }
    }

    /** The callback runs once on the main looper after the image is loaded (also when set just after setImage). */
    fun setOnLoadBitmap(onLoad: () -> Unit) {
        onLoadBitmap = onLoad
        mainHandler.post { notifyLoaded() }
    }

    private fun notifyLoaded() {
        val onLoad = onLoadBitmap ?: return
        if (loadPending) {
            loadPending = false
            onLoad()
        }
    }

    fun setFilter(filter: GPUImageFilter) {
        this.filter = filter
        setColorFilter(filter.colorMatrix()?.let { ColorMatrixColorFilter(it) })
    }

    fun capture(): Bitmap {
        val source = image ?: return Bitmap.createBitmap(maxOf(width, 1), maxOf(height, 1), Bitmap.Config.ARGB_8888)
        val m = filter?.colorMatrix()?.array ?: return source.copy(Bitmap.Config.ARGB_8888, true)
        val w = source.width
        val h = source.height
        val pixels = IntArray(w * h)
        source.getPixels(pixels, 0, w, 0, 0, w, h)
        for (i in pixels.indices) {
            val p = pixels[i]
            val a = Color.alpha(p).toFloat()
            val r = Color.red(p).toFloat()
            val g = Color.green(p).toFloat()
            val b = Color.blue(p).toFloat()
            pixels[i] = Color.argb(
                channel(m[15] * r + m[16] * g + m[17] * b + m[18] * a + m[19]),
                channel(m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4]),
                channel(m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9]),
                channel(m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14])
            )
        }
        val result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        result.setPixels(pixels, 0, w, 0, 0, w, h)
        return result
    }

    private fun channel(value: Float) = value.toInt().coerceIn(0, 255)
}
