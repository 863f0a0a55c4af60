// Stand-in for Huawei ML Kit: the factory of analyzers (only image segmentation is used).
package com.huawei.hms.mlsdk

import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationAnalyzer
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationSetting

class MLAnalyzerFactory private constructor() {
    fun getImageSegmentationAnalyzer(setting: MLImageSegmentationSetting) = MLImageSegmentationAnalyzer(setting)

    companion object {
        private val instance = MLAnalyzerFactory()

        @JvmStatic
        fun getInstance() = instance
    }
}
