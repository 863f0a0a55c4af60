/*
 * Finishes a recording once its output is ready. For video, the file held in fileVideoOut is mixed
 * with the currently playing music through FFMPEG and the mixed copy is cropped, or the file is
 * cropped directly when no music is running. Both paths hand the listener to main.cropVideo. For a
 * GIF, the encoded bytes in bos are written to that same file, and the listener gets the file's
 * path. The Ref's element must be set before invoke runs, because every branch dereferences it
 * with !!.
 */
package g3.camerag.customView

import android.util.Log
import g3.camerag.ConfigCameraG
import g3.camerag.music.ControllerMusicPlayer
import g3.camerag.myinterface.SaveVideoListener
import g3.camerag.util.FFMPEG
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import kotlin.jvm.internal.Ref

internal class CustomViewMainOnMakeVideoGifDone(
    private val isVideo: Boolean, private val fileVideoOut: Ref.ObjectRef<
            File>, private val main: CustomViewMain, private val saveVideoListener: SaveVideoListener,
    private val bos: ByteArrayOutputStream
): () -> Any {
    override fun invoke(): Any {
        return if(isVideo){
            if (ControllerMusicPlayer.isRunning()) {
                // mix the playing music into a temporary video, then crop that one
                val pathVideoOutFinal = ConfigCameraG.getPathFolderHide() + "/videoTmp.mp4"
                FFMPEG.addMusicForVideo(fileVideoOut.element!!.absolutePath, ControllerMusicPlayer.pathFile,
                    pathVideoOutFinal,
                    ControllerMusicPlayer.timePlayStart,{
                        Log.d(main.tag, "Save video to = $pathVideoOutFinal")
                        main.cropVideo(pathVideoOutFinal, saveVideoListener)
                    }){ saveVideoListener.onFail() }
            } else {
                main.cropVideo(fileVideoOut.element!!.absolutePath, saveVideoListener)
            }
            Unit
        } else{
            val fileOut = fileVideoOut.element!!
            // When the file already exists, createNewFile is skipped, and the FileOutputStream
            // below overwrites its old content.
            if (!fileOut.exists()) {
                fileOut.createNewFile()
            }
            if (fileOut.exists()) {
                Log.d(main.tag, "Create file = " + fileOut.absolutePath)
            }
            // Write errors are logged and reported to the listener through onFail.
            try {
                val fos = FileOutputStream(fileOut)
                fos.use { it.write(bos.toByteArray()) }
                Log.d(main.tag, "Save gif to = " + fileOut.absolutePath)
                saveVideoListener.onDone(fileOut.absolutePath)
                Unit
            } catch (e: FileNotFoundException) {
                Log.d(main.tag, "makeGif e = $e")
                saveVideoListener.onFail()
            } catch (e: IOException) {
                Log.d(main.tag, "makeGif e = $e")
                saveVideoListener.onFail()
            }
        }
    }
}
