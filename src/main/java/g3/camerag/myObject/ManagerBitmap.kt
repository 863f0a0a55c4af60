package g3.camerag.myObject

import android.graphics.Bitmap

/**
 * Process-wide holder of the photo being edited: bitmapOrigin is the picked photo (longest side
 * 720), bitmapOriginForAdjust is that photo after the Adjust panel, which every renderer reads.
 */
object ManagerBitmap {
    // The Adjust panel starts from the picked photo, so each new origin is also the adjusted one.
    var bitmapOrigin: Bitmap? = null
        set(value) {
            field = value
            bitmapOriginForAdjust = value
        }

    var bitmapOriginForAdjust: Bitmap? = null
}
