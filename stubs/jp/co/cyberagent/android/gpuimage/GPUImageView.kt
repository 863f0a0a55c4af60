// Replacement for GPUImage's GPUImageView (a fork with setOnLoadBitmap), without OpenGL: an
// ImageView that shows the image with the colour part of the current filter as a ColorMatrix, and
// whose capture() returns the image's pixels run through the whole filter.
package jp.co.cyberagent.android.gpuimage

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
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
        loadPending = true
        // setImage may come from a worker thread (GPUImage queues it for its GL thread): the view
        // itself is touched on the main looper only.
        mainHandler.post {
            setImageBitmap(bitmap)
            notifyLoaded()
        }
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
        val filter = filter ?: return source.copy(Bitmap.Config.ARGB_8888, true)
        val w = source.width
        val h = source.height
        val pixels = IntArray(w * h)
        source.getPixels(pixels, 0, w, 0, 0, w, h)
        filter.apply(pixels, w, h)
        val result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        result.setPixels(pixels, 0, w, 0, 0, w, h)
        return result
    }
}
