/*
 * Shows a full-screen preview of a photo with its background removed. The image path arrives as an
 * intent extra, is decoded into a bitmap and run through Huawei ML Kit body segmentation, and the
 * foreground bitmap goes into the preview pane. Callers start the screen through the companion
 * startActivity. The analyzer is kept in a field so onDestroy can stop it, and a failed or empty
 * result only shows a short toast.
 */
package nv.module.changebackgroundsdk.activity.base

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.huawei.hms.mlsdk.MLAnalyzerFactory
import com.huawei.hms.mlsdk.common.MLFrame
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationAnalyzer
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationSetting

import nv.module.changebackgroundsdk.R

class CutBackgroundSdkActivity : AppCompatActivity() {
    private var originBitmap: Bitmap? = null
    private var processedImage: Bitmap? = null
    private var foreground: Bitmap? = null
    private var backgroundBitmap: Bitmap? = null
    private var index = 0
    private var isLandScape: Boolean = false
    private var heightDraw = 0
    private var widthDraw = 0
    private var maxWidthOfImage: Int? = null
    private var maxHeightOfImage: Int? = null
    private var imageUri = ""
    private var analyzer: MLImageSegmentationAnalyzer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title feature must be requested before setContentView, which is why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_cut_background)
        // The extra name matches the one startActivity writes; without it the path is empty,
        // decodeFile returns null and no segmentation runs.
        imageUri = intent.getStringExtra("path_intent") ?: ""
        originBitmap = BitmapFactory.decodeFile(imageUri)
        createImageTransactor()
    }

    private fun createImageTransactor() {
        val setting: MLImageSegmentationSetting =
            MLImageSegmentationSetting.Factory().setAnalyzerType(MLImageSegmentationSetting.BODY_SEG)
                .setExact(true).create()

        analyzer = MLAnalyzerFactory.getInstance().getImageSegmentationAnalyzer(setting)
        // If the file could not be decoded, nothing is analysed and no toast is shown, so the
        // preview pane stays unchanged.
        if (originBitmap != null) {
            val frame = MLFrame.Creator().setBitmap(originBitmap).create()

            val task = analyzer!!.asyncAnalyseFrame(frame)

            task.addOnSuccessListener {
                if (it != null) {

                    // The foreground is the detected person cut out of the original bitmap; it is
                    // kept in a field as well as shown.
                    foreground = it.foreground
                    Log.d("HuaweiBackground", "foreground=${foreground}")
                    findViewById<ImageView>(R.id.previewPane).setImageBitmap(foreground)
                } else {
                    displayFailure()
                }
            }
                .addOnFailureListener { displayFailure() }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopping can throw; the exception is logged and swallowed so destruction finishes, and
        // the field is then cleared so the analyzer is not reused.
        try {
            analyzer?.stop()
        } catch (e: Exception) {
            Log.e("HuaweiBackground", "analyzer stop failed", e)
        }
        analyzer = null
    }

    // Back navigation is disabled on this screen
    override fun onBackPressed() {
    }
    /**
     * Sends the exception back to the caller as a Serializable extra under CUTOUT_EXTRA_RESULT
     * with result code 3680, then closes the screen.
     */
    fun exitWithError(error: java.lang.Exception) {
        val intent = Intent()
        intent.putExtra(
            "CUTOUT_EXTRA_RESULT",
            error
        )
        setResult(3680, intent)
        finish()
    }

    private fun displayFailure() {

        Toast.makeText(applicationContext, "Fail", Toast.LENGTH_SHORT).show()
    }

    private fun isChosen(inputPropertyBitmapBackground: Bitmap?): Boolean {
        return inputPropertyBitmapBackground != null
    }


    companion object {
        /**
         * The caller receives the outcome in onActivityResult under request code 10001.
         */
        fun startActivity(path: String, activity: Activity) {
            val intent = Intent(activity, CutBackgroundSdkActivity::class.java)
            val bundle = Bundle()
            bundle.putString("path_intent", path)
            intent.putExtras(bundle)
            activity.startActivityForResult(intent, 10001)
        }
    }
}
