// Stand-in for Huawei ML Kit: the frame an analyzer reads (a bitmap).
package com.huawei.hms.mlsdk.common

import android.graphics.Bitmap

class MLFrame private constructor(val previewBitmap: Bitmap?) {
    class Creator {
        private var bitmap: Bitmap? = null
        fun setBitmap(bitmap: Bitmap?) = apply { this.bitmap = bitmap }
        fun create() = MLFrame(bitmap)
    }
}
