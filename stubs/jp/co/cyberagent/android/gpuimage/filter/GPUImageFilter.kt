// Replacement for GPUImage's filters (jp.co.cyberagent.android.gpuimage.filter), without OpenGL:
// each filter changes the ARGB pixels that GPUImageView.capture() hands it. The colour filters are
// a plain android ColorMatrix (also used for the on-screen preview); sharpen, vignette, monochrome
// and highlight/shadow work on the pixels themselves.
package jp.co.cyberagent.android.gpuimage.filter

import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.PointF
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

open class GPUImageFilter {
    /** The colour change as a ColorMatrix, or null when it is not a plain colour change. */
    internal open fun colorMatrix(): ColorMatrix? = null

    /** Changes the pixels (w x h, row-major ARGB) in place; by default through colorMatrix(). */
    internal open fun apply(pixels: IntArray, w: Int, h: Int) {
        val m = colorMatrix()?.array ?: return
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
    }
}

internal fun channel(value: Float) = value.toInt().coerceIn(0, 255)

/** Applies its filters in list order. */
class GPUImageFilterGroup(private val filters: List<GPUImageFilter>) : GPUImageFilter() {
    override fun colorMatrix(): ColorMatrix? {
        var result: ColorMatrix? = null
        for (filter in filters) {
            val matrix = filter.colorMatrix() ?: continue
            result = (result ?: ColorMatrix()).apply { postConcat(matrix) }
        }
        return result
    }

    override fun apply(pixels: IntArray, w: Int, h: Int) {
        for (filter in filters) filter.apply(pixels, w, h)
    }
}

private fun scaleAndOffset(scaleR: Float, scaleG: Float, scaleB: Float, offset: Float) = ColorMatrix(
    floatArrayOf(
        scaleR, 0f, 0f, 0f, offset,
        0f, scaleG, 0f, 0f, offset,
        0f, 0f, scaleB, 0f, offset,
        0f, 0f, 0f, 1f, 0f
    )
)

/** brightness -1..1 is added to each channel. */
class GPUImageBrightnessFilter : GPUImageFilter() {
    private var brightness = 0f
    fun setBrightness(brightness: Float) { this.brightness = brightness }
    override fun colorMatrix() = scaleAndOffset(1f, 1f, 1f, brightness * 255f)
}

/** contrast 0..4 (1 = unchanged) stretches the channels around mid grey. */
class GPUImageContrastFilter : GPUImageFilter() {
    private var contrast = 1f
    fun setContrast(contrast: Float) { this.contrast = contrast }
    override fun colorMatrix() = scaleAndOffset(contrast, contrast, contrast, (1f - contrast) * 127.5f)
}

/** hue in degrees rotates the colours around the grey axis, keeping luminance. */
class GPUImageHueFilter(private var hue: Float) : GPUImageFilter() {
    fun setHue(hue: Float) { this.hue = hue }
    override fun colorMatrix(): ColorMatrix {
        val c = cos(Math.toRadians(hue.toDouble())).toFloat()
        val s = sin(Math.toRadians(hue.toDouble())).toFloat()
        val lr = 0.213f
        val lg = 0.715f
        val lb = 0.072f
        return ColorMatrix(
            floatArrayOf(
                lr + c * (1 - lr) - s * lr, lg - c * lg - s * lg, lb - c * lb + s * (1 - lb), 0f, 0f,
                lr - c * lr + s * 0.143f, lg + c * (1 - lg) + s * 0.140f, lb - c * lb - s * 0.283f, 0f, 0f,
                lr - c * lr - s * (1 - lr), lg - c * lg + s * lg, lb + c * (1 - lb) + s * lb, 0f, 0f,
                0f, 0f, 0f, 1f, 0f
            )
        )
    }
}

/** saturation 0..2 (1 = unchanged, 0 = grey). */
class GPUImageSaturationFilter : GPUImageFilter() {
    private var saturation = 1f
    fun setSaturation(saturation: Float) { this.saturation = saturation }
    override fun colorMatrix() = ColorMatrix().apply { setSaturation(saturation) }
}

/** exposure in stops multiplies the channels by 2^exposure. */
class GPUImageExposureFilter : GPUImageFilter() {
    private var exposure = 0f
    fun setExposure(exposure: Float) { this.exposure = exposure }
    override fun colorMatrix(): ColorMatrix {
        val scale = 2f.pow(exposure)
        return scaleAndOffset(scale, scale, scale, 0f)
    }
}

/** temperature in kelvin: 5000 is unchanged, higher warms (more red, less blue), lower cools. */
class GPUImageWhiteBalanceFilter : GPUImageFilter() {
    private var temperature = 5000f
    fun setTemperature(temperature: Float) { this.temperature = temperature }
    override fun colorMatrix(): ColorMatrix {
        val warm = (temperature - 5000f) / 3000f * 0.2f
        return scaleAndOffset(1f + warm, 1f, 1f - warm, 0f)
    }
}

/** sharpness -4..4 (0 = unchanged): each channel minus sharpness times the Laplacian of its 4 neighbours. */
class GPUImageSharpenFilter : GPUImageFilter() {
    private var sharpness = 0f
    fun setSharpness(sharpness: Float) { this.sharpness = sharpness }
    override fun apply(pixels: IntArray, w: Int, h: Int) {
        if (sharpness == 0f) return
        val source = pixels.copyOf()
        for (y in 0 until h) for (x in 0 until w) {
            val c = source[y * w + x]
            val n = intArrayOf(
                source[y * w + maxOf(x - 1, 0)], source[y * w + minOf(x + 1, w - 1)],
                source[maxOf(y - 1, 0) * w + x], source[minOf(y + 1, h - 1) * w + x]
            )
            fun sharp(get: (Int) -> Int) =
                channel(get(c) * (1 + 4 * sharpness) - sharpness * (get(n[0]) + get(n[1]) + get(n[2]) + get(n[3])))
            pixels[y * w + x] = Color.argb(Color.alpha(c), sharp(Color::red), sharp(Color::green), sharp(Color::blue))
        }
    }
}

/**
 * Darkens towards vignetteColor (0..1 RGB) with the distance from vignetteCenter (0..1 of the
 * image): nothing inside vignetteStart, fully at vignetteEnd, smooth between. Start = end = 1 leaves
 * the image as it is (no point is that far from the centre).
 */
class GPUImageVignetteFilter(
    private val vignetteCenter: PointF,
    private val vignetteColor: FloatArray,
    private var vignetteStart: Float,
    private val vignetteEnd: Float
) : GPUImageFilter() {
    fun setVignetteStart(vignetteStart: Float) { this.vignetteStart = vignetteStart }
    override fun apply(pixels: IntArray, w: Int, h: Int) {
        for (y in 0 until h) for (x in 0 until w) {
            val dx = x / w.toFloat() - vignetteCenter.x
            val dy = y / h.toFloat() - vignetteCenter.y
            val d = sqrt(dx * dx + dy * dy)
            if (d <= vignetteStart) continue
            val t = if (d >= vignetteEnd) 1f else ((d - vignetteStart) / (vignetteEnd - vignetteStart)).let { it * it * (3 - 2 * it) }
            val p = pixels[y * w + x]
            fun mix(v: Int, c: Float) = channel(v + (c * 255f - v) * t)
            pixels[y * w + x] = Color.argb(
                Color.alpha(p), mix(Color.red(p), vignetteColor[0]), mix(Color.green(p), vignetteColor[1]), mix(Color.blue(p), vignetteColor[2])
            )
        }
    }
}

/** intensity 0..1 (0 = unchanged): mixes in the grey of the image tinted warm brown (overlay blend). */
class GPUImageMonochromeFilter : GPUImageFilter() {
    private var intensity = 1f
    private val tint = floatArrayOf(0.6f, 0.45f, 0.3f)
    fun setIntensity(intensity: Float) { this.intensity = intensity }
    override fun apply(pixels: IntArray, w: Int, h: Int) {
        if (intensity == 0f) return
        for (i in pixels.indices) {
            val p = pixels[i]
            val grey = (0.2125f * Color.red(p) + 0.7154f * Color.green(p) + 0.0721f * Color.blue(p)) / 255f
            fun mono(v: Int, c: Float): Int {
                val m = if (grey < 0.5f) 2 * grey * c else 1 - 2 * (1 - grey) * (1 - c)
                return channel(v + (m * 255f - v) * intensity)
            }
            pixels[i] = Color.argb(Color.alpha(p), mono(Color.red(p), tint[0]), mono(Color.green(p), tint[1]), mono(Color.blue(p), tint[2]))
        }
    }
}

/**
 * shadows 0..1 (0 = unchanged) lifts the dark tones, highlights 0..1 (1 = unchanged) lowers the
 * bright ones; the pixel's colour is scaled with its changed luminance.
 */
class GPUImageHighlightShadowFilter : GPUImageFilter() {
    private var shadows = 0f
    private var highlights = 1f
    fun setShadows(shadows: Float) { this.shadows = shadows }
    fun setHighlights(highlights: Float) { this.highlights = highlights }
    override fun apply(pixels: IntArray, w: Int, h: Int) {
        if (shadows == 0f && highlights == 1f) return
        for (i in pixels.indices) {
            val p = pixels[i]
            val l = (0.3f * Color.red(p) + 0.59f * Color.green(p) + 0.11f * Color.blue(p)) / 255f
            val changed = l + shadows * 0.5f * (1 - l) * (1 - l) - (1 - highlights) * 0.5f * l * l
            val scale = if (l > 0f) changed / l else 1f
            pixels[i] = if (l > 0f) {
                Color.argb(Color.alpha(p), channel(Color.red(p) * scale), channel(Color.green(p) * scale), channel(Color.blue(p) * scale))
            } else {
                val v = channel(changed * 255f)
                Color.argb(Color.alpha(p), v, v, v)
            }
        }
    }
}
