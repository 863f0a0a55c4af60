/*
 * Builds a sky mask from a bitmap: create starts a general image segmentation, and the success
 * listener maps each per-pixel class to transparent for sky and opaque black for everything else,
 * then hands the new bitmap to onMask. The analyzer handles one frame and is stopped in both
 * listeners.
 */
package nv.module.changebackgroundsdk.activity.imageseg

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.Log
import com.huawei.hms.mlsdk.MLAnalyzerFactory
import com.huawei.hms.mlsdk.common.MLFrame
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationClassification
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationSetting

/**
 * Sky segmentation: create analyses the bitmap and onMask receives a mask of its size that is
 * opaque where there is no sky and transparent over the sky (the sky controller's convention). A
 * failed analysis is only logged.
 */
class CutSkySDK(private val context: Context, private val onMask: (Bitmap) -> Unit) {

    fun create(bitmap: Bitmap) {
        val setting = MLImageSegmentationSetting.Factory()
            .setAnalyzerType(MLImageSegmentationSetting.IMAGE_SEG).create()
        val analyzer = MLAnalyzerFactory.getInstance().getImageSegmentationAnalyzer(setting)
        val frame = MLFrame.Creator().setBitmap(bitmap).create()
        val width = bitmap.width
        val height = bitmap.height
        // width and height are read here, before the asynchronous analysis, and used in the
        // listener to size both the pixel array and the mask.
        analyzer.asyncAnalyseFrame(frame)
            .addOnSuccessListener {
                val masks = it?.masks
                // masks and pixels share the row-major index i = y * width + x, so masks needs at
                // least width * height entries; a 4×3 bitmap needs 12. A null or shorter result is
                // only logged, and onMask is not called.
                if (masks != null && masks.size >= width * height) {
                    val pixels = IntArray(width * height)
                    for (i in pixels.indices) {
                        pixels[i] = if (masks[i].toInt() == MLImageSegmentationClassification.TYPE_SKY) {
                            Color.TRANSPARENT
                        } else {
                            Color.BLACK
                        }
                    }
                    val mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    // A stride of width matches that row-major layout.
                    mask.setPixels(pixels, 0, width, 0, 0, width, height)
                    onMask(mask)
                } else {
                    Log.e(TAG, "no sky mask")
                }
                analyzer.stop()
            }
            .addOnFailureListener {
                Log.e(TAG, "segmentation failed: $it")
                analyzer.stop()
            }
    }

    companion object {
        private const val TAG = "CutSkySDK"
    }
}
