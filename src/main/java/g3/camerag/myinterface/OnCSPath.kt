/*
 * Callback delivering a nullable mask Bitmap and Rect when cutout completes.
 */
package g3.camerag.myinterface

import android.graphics.Bitmap
import android.graphics.Rect

interface OnCSPath {
    fun onCutoutDone(bitmapMask: Bitmap?, rect: Rect?)
}
