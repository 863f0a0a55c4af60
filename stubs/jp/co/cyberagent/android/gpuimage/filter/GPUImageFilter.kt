// Replacement for GPUImage's filters (jp.co.cyberagent.android.gpuimage.filter), without OpenGL:
// each colour filter is a plain android ColorMatrix that GPUImageView applies to the pixels.
// Sharpen, vignette, monochrome and highlight/shadow keep their settings but pass the image through.
package jp.co.cyberagent.android.gpuimage.filter

import android.graphics.ColorMatrix
import android.graphics.PointF
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin

open class GPUImageFilter {
    /** The colour change as a ColorMatrix, or null when the image passes through. */
    internal open fun colorMatrix(): ColorMatrix? = null
}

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

class GPUImageSharpenFilter : GPUImageFilter() {
    private var sharpness = 0f
    fun setSharpness(sharpness: Float) { this.sharpness = sharpness }
}

class GPUImageVignetteFilter(
    private val vignetteCenter: PointF,
    private val vignetteColor: FloatArray,
    private var vignetteStart: Float,
    private val vignetteEnd: Float
) : GPUImageFilter() {
    fun setVignetteStart(vignetteStart: Float) { this.vignetteStart = vignetteStart }
}

class GPUImageMonochromeFilter : GPUImageFilter() {
    private var intensity = 1f
    fun setIntensity(intensity: Float) { this.intensity = intensity }
}

class GPUImageHighlightShadowFilter : GPUImageFilter() {
    private var shadows = 0f
    private var highlights = 1f
    fun setShadows(shadows: Float) { this.shadows = shadows }
    fun setHighlights(highlights: Float) { this.highlights = highlights }
}
