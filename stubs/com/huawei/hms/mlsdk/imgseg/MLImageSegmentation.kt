// Stand-in for Huawei ML Kit image segmentation: settings, result and pixel classes.
package com.huawei.hms.mlsdk.imgseg

import android.graphics.Bitmap

class MLImageSegmentationSetting private constructor(val analyzerType: Int, val isExact: Boolean) {
    class Factory {
        private var analyzerType = BODY_SEG
        private var exact = true
        fun setAnalyzerType(analyzerType: Int) = apply { this.analyzerType = analyzerType }
        fun setExact(exact: Boolean) = apply { this.exact = exact }
        fun create() = MLImageSegmentationSetting(analyzerType, exact)
    }

    companion object {
        /** The person: foreground holds the person's pixels, masks TYPE_HUMAN. */
        const val BODY_SEG = 0
        /** Scene classes: foreground holds the sky's pixels, masks TYPE_SKY. */
        const val IMAGE_SEG = 1
    }
}

object MLImageSegmentationClassification {
    const val TYPE_BACKGROUND = 0
    const val TYPE_HUMAN = 1
    const val TYPE_SKY = 2
}

/** foreground: the input's found pixels, others transparent; masks: one class byte per pixel, row by row. */
class MLImageSegmentation(val foreground: Bitmap, val masks: ByteArray)
