package g3.camerag.util

import android.graphics.Bitmap
import android.util.Log
import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FFmpeg
import java.io.File
import java.io.FileOutputStream
import java.util.Locale

/**
 * MP4 (H.264) writer: each encodeFrame stores the frame as a JPEG in a temporary folder beside
 * the output, finish encodes them at fps in one ffmpeg run into outFile and deletes the folder;
 * a failed run leaves no outFile.
 * Every frame must be width x height (both even).
 */
class EncoderVideo(
    private val outFile: File,
    private val width: Int,
    private val height: Int,
    private val fps: Int,
    private val durationMs: Int
) {
    private val tag = "EncoderVideo"
    private val folderFrames = File(outFile.parentFile, outFile.name + "_frames")
    private var indexFrame = 0

    init {
        folderFrames.deleteRecursively()
        folderFrames.mkdirs()
        Log.d(tag, "${width}x$height $fps fps, $durationMs ms -> ${outFile.absolutePath}")
    }

    fun encodeFrame(frame: Bitmap) {
        val fileFrame = File(folderFrames, String.format(Locale.US, "%05d.jpg", indexFrame))
        FileOutputStream(fileFrame).use {
            frame.compress(Bitmap.CompressFormat.JPEG, 95, it)
        }
        indexFrame++
    }

    fun finish() {
        val returnCode = FFmpeg.execute(
            "-y -framerate $fps -i \"${folderFrames.absolutePath}/%05d.jpg\" -c:v libx264 " +
                    "-pix_fmt yuv420p -r $fps \"${outFile.absolutePath}\""
        )
        if (returnCode != Config.RETURN_CODE_SUCCESS) {
            Log.e(tag, "encode failed, returnCode = $returnCode")
            // No broken video is left behind for the save's next step to take as done.
            outFile.delete()
        }
        folderFrames.deleteRecursively()
    }
}
