package nv.module.changebackgroundsdk.activity.imageseg

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.huawei.hms.mlsdk.MLAnalyzerFactory
import com.huawei.hms.mlsdk.common.MLFrame
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationSetting

/**
 * Person (body) segmentation: onCreate analyses the bitmap and onResult receives the person on a
 * transparent background, same size as the input. A failed analysis is only logged.
 */
class CutBodySDK(private val context: Context, private val onResult: (Bitmap) -> Unit) {

    fun onCreate(bitmap: Bitmap) {
        val setting = MLImageSegmentationSetting.Factory().setAnalyzerType(MLImageSegmentationSetting.BODY_SEG)
            .setExact(true).create()
        val analyzer = MLAnalyzerFactory.getInstance().getImageSegmentationAnalyzer(setting)
        val frame = MLFrame.Creator().setBitmap(bitmap).create()
        analyzer.asyncAnalyseFrame(frame)
            .addOnSuccessListener {
                val foreground = it?.foreground
                if (foreground != null) {
                    onResult(foreground)
                } else {
                    Log.e(TAG, "no foreground")
                }
                analyzer.stop()
            }
            .addOnFailureListener {
                Log.e(TAG, "segmentation failed: $it")
                analyzer.stop()
            }
    }

    companion object {
        private const val TAG = "CutBodySDK"
    }
}
