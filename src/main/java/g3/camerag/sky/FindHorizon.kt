package g3.camerag.sky

import android.graphics.Bitmap
import android.graphics.Rect
import g3.camerag.util.UtilBitmap

/**
 * Mask utilities for sky replacement and cut-outs: the rectangle of a mask's content, a test for
 * content, and the feathered and blurred versions of a mask.
 */
class FindHorizon {

    /**
     * Bounding box of the pixels that are not fully transparent; an empty Rect for a null or
     * empty mask.
     */
    fun getRectMaskContent(mask: Bitmap?): Rect {
        if (mask == null) return Rect()
        val width = mask.width
        val height = mask.height
        val pixels = IntArray(width * height)
        mask.getPixels(pixels, 0, width, 0, 0, width, height)
        var left = width
        var top = height
        var right = -1
        var bottom = -1
        for (y in 0 until height) {
            for (x in 0 until width) {
                if ((pixels[y * width + x] ushr 24) != 0) {
                    if (x < left) left = x
                    if (x > right) right = x
                    if (y < top) top = y
                    if (y > bottom) bottom = y
                }
            }
        }
        if (right < 0) return Rect()
        return Rect(left, top, right + 1, bottom + 1)
    }

    /**
     * True when more than threshold percent of the pixels carry alpha (are not fully
     * transparent), i.e. the mask really holds content and not just a few stray pixels.
     * ControllerSky's only call (`!hasContent` -> PopupNoSky) needs this meaning.
     */
    fun hasContent(bitmap: Bitmap, threshold: Int): Boolean {
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        var count = 0
        for (pixel in pixels) {
            if ((pixel ushr 24) != 0) count++
        }
        return count * 100L > threshold.toLong() * pixels.size
    }

    /**
     * Softens the mask's edge over about `feather` pixels: only the alpha is blurred, the colour
     * stays.
     */
    fun feather(mask: Bitmap?, feather: Int): Bitmap? {
        if (mask == null) return null
        val width = mask.width
        val height = mask.height
        val pixels = IntArray(width * height)
        mask.getPixels(pixels, 0, width, 0, 0, width, height)
        UtilBitmap.boxBlur(pixels, width, height, feather, false)
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        result.setPixels(pixels, 0, width, 0, 0, width, height)
        return result
    }

    /**
     * Blurred copy of the mask (radius `blur`); 0 gives an unblurred copy.
     */
    fun blur(mask: Bitmap?, blur: Int): Bitmap? {
        if (mask == null) return null
        return UtilBitmap.blurBitmap(null, mask, blur)
    }
}
