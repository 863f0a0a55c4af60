/*
 * Base for image-sticker animation effects. It holds the sticker's current translation, alpha
 * (starting at 255), rotation, pivot, scale and bitmap. Subclasses fill these through
 * initValueCurrent, copy them with clone and reset them with resetAnimForSave.
 */
package g3.camerag.sticker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PointF

import g3.camerag.myObject.ObjectFX

abstract class AnimStickerObjectFX : ObjectFX() {
    var pointTranslateCurrent = PointF(0f, 0f)
    var alphaCurrent = 255
    var rotateCurrent = 0f
    var scaleCurrent = 1f
    var pointRotateCurrent = PointF(0f, 0f)
    var bitmapSticker: Bitmap? = null
    var isInitCurrent = false
    abstract fun clone(context: Context, canvasParam: Canvas?): AnimStickerObjectFX

    abstract fun initValueCurrent(
        pointTranslate: PointF,
        alpha: Int,
        rotate: Float,
        pointRotate: PointF,
        scale: Float,
        bitmapSticker: Bitmap?
    )

    abstract fun resetAnimForSave()
    /**
     * Prints every current field on its own line, the bitmap included, so the whole state can be
     * logged in one call.
     */
    override fun toString(): String {
        return "pointTranslateCurrent = $pointTranslateCurrent \n" +
                "alphaCurrent = $alphaCurrent \n" +
                "rotateCurrent = $rotateCurrent \n" +
                "scaleCurrent = $scaleCurrent \n" +
                "pointRotateCurrent = $pointRotateCurrent \n" +
                "bitmapSticker = $bitmapSticker \n" +
                "isInitCurrent = $isInitCurrent \n"
    }
}
