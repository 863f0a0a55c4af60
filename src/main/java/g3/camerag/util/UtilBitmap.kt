package g3.camerag.util

import android.content.Context
import android.graphics.Bitmap

/**
 * Bitmap helpers: mask inversion and a blur written in plain Kotlin.
 */
object UtilBitmap {

    /**
     * Inverts the mask's alpha (opaque becomes transparent and back), so inverting twice gives
     * the mask back. The sky controller keeps the non-sky part opaque, the cut-out editor the sky.
     */
    fun invertMask(mask: Bitmap): Bitmap {
        val width = mask.width
        val height = mask.height
        val pixels = IntArray(width * height)
        mask.getPixels(pixels, 0, width, 0, 0, width, height)
        for (i in pixels.indices) {
            val alpha = 255 - (pixels[i] ushr 24)
            pixels[i] = alpha shl 24
        }
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        result.setPixels(pixels, 0, width, 0, 0, width, height)
        return result
    }

    /**
     * Returns a blurred copy (two box-blur passes of the given radius, close to a gaussian); the
     * input is left unchanged.
     */
    fun blurBitmap(context: Context?, bitmap: Bitmap, radius: Int): Bitmap? {
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        boxBlur(pixels, width, height, radius, true)
        boxBlur(pixels, width, height, radius, true)
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        result.setPixels(pixels, 0, width, 0, 0, width, height)
        return result
    }

    /**
     * One horizontal and one vertical box-blur pass over ARGB pixels, in place. With
     * allChannels false only the alpha is blurred and the colour is kept.
     */
    fun boxBlur(pixels: IntArray, width: Int, height: Int, radius: Int, allChannels: Boolean) {
        if (radius < 1) return
        val tmp = IntArray(pixels.size)
        blurLine(pixels, tmp, width, height, radius, 1, width, allChannels)
        blurLine(tmp, pixels, height, width, radius, width, 1, allChannels)
    }

    // Blurs `lines` lines of `length` pixels; step is the distance between neighbours in a line,
    // lineStep the distance between the first pixels of two lines.
    private fun blurLine(
        src: IntArray, dst: IntArray, length: Int, lines: Int, radius: Int,
        step: Int, lineStep: Int, allChannels: Boolean
    ) {
        val window = radius * 2 + 1
        for (line in 0 until lines) {
            val first = line * lineStep
            var sumA = 0
            var sumR = 0
            var sumG = 0
            var sumB = 0
            // window around position 0, edges repeated
            for (k in -radius..radius) {
                val c = src[first + k.coerceIn(0, length - 1) * step]
                sumA += c ushr 24
                sumR += (c shr 16) and 0xff
                sumG += (c shr 8) and 0xff
                sumB += c and 0xff
            }
            for (x in 0 until length) {
                val index = first + x * step
                val alpha = sumA / window
                dst[index] = if (allChannels) {
                    (alpha shl 24) or ((sumR / window) shl 16) or ((sumG / window) shl 8) or (sumB / window)
                } else {
                    (alpha shl 24) or (src[index] and 0xffffff)
                }
                val cOut = src[first + (x - radius).coerceIn(0, length - 1) * step]
                val cIn = src[first + (x + radius + 1).coerceIn(0, length - 1) * step]
                sumA += (cIn ushr 24) - (cOut ushr 24)
                sumR += ((cIn shr 16) and 0xff) - ((cOut shr 16) and 0xff)
                sumG += ((cIn shr 8) and 0xff) - ((cOut shr 8) and 0xff)
                sumB += (cIn and 0xff) - (cOut and 0xff)
            }
        }
    }
}
