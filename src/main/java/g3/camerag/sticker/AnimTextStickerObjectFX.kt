/*
 * Text-sticker counterpart of the image-sticker effect base: subclasses take their state from an
 * ItemSticker and supply clone and save-time reset.
 */
package g3.camerag.sticker

import android.content.Context
import android.graphics.Canvas

import g3.camerag.myObject.ObjectFX

abstract class AnimTextStickerObjectFX : ObjectFX() {
    var itemSticker: ItemSticker? = null
    var isInitCurrent = false

    abstract fun clone(context: Context, canvasParam: Canvas?): AnimTextStickerObjectFX?
    abstract fun initValueCurrent(attrTextStickerAnim: ItemSticker)
    abstract fun resetAnimForSave()
}
