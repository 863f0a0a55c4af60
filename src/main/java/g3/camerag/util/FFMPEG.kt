/*
 * Builds FFmpeg command strings and runs them with mobile-ffmpeg's executeAsync, reporting the
 * outcome through callbacks: cropping a video to a Rect, dumping its frames as numbered JPEGs, and
 * replacing a video's audio with a cut section of a music file. Each method calls its success
 * callback only on RETURN_CODE_SUCCESS, and on RETURN_CODE_CANCEL no callback runs.
 * addMusicForVideo chains two commands, starting the second only from the first one's success
 * callback, and uses fixed temporary file names in ConfigCameraG.pathFolderHide.
 */
package g3.camerag.util

import android.graphics.Rect
import android.util.Log
import com.arthenica.mobileffmpeg.Config.RETURN_CODE_CANCEL
import com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS
import com.arthenica.mobileffmpeg.FFmpeg
import g3.camerag.ConfigCameraG
import g3.camerag.music.ControllerMusicPlayer
import java.io.File
import java.io.IOException

object FFMPEG {
    val tag = FFMPEG::class.java.simpleName


    // Cắt video theo vùng rect
    fun cropVideo(
        pathVideoInput: String,
        pathFolderOutput: String,
        rect: Rect,
        onSuccess: () -> Unit,
        onFail: () -> Unit
    ) {
        // The crop filter takes width:height:x:y, so Rect(10, 20, 110, 220) gives
        // crop=100:200:10:20; -q:v 2 sets a high output quality and -c:a copy keeps the audio
        // stream unchanged.
        val cmd =
            "-i $pathVideoInput -vf \"crop=${rect.width()}:${rect.height()}:${rect.left}:${rect.top}\" -q:v 2 -c:a copy $pathFolderOutput"
        FFmpeg.executeAsync(
            cmd
        ) { executionId, returnCode ->
            if (returnCode == RETURN_CODE_SUCCESS) {
                onSuccess.invoke()
            } else if (returnCode == RETURN_CODE_CANCEL) {

            } else {
                Log.e(tag, String.format("cropVideo returnCode=%d.", returnCode))
                onFail.invoke()
            }

        }
    }

    /**
     * Tách bitmap từ video
     */
    fun extractBitmapFromVideo(
        pathVideoInput: String,
        pathFolderOutput: String,
        onSuccess: () -> Unit
    ) {
        // Frames are written as 1.jpg, 2.jpg and so on inside pathFolderOutput, and -vsync 0
        // passes frames through without duplicating or dropping them; a failure only logs, so the
        // caller gets no callback then.
        FFmpeg.executeAsync(
            "-i $pathVideoInput -q:v 2 -vsync 0  $pathFolderOutput/%d.jpg"
        ) { executionId, returnCode ->
            if (returnCode == RETURN_CODE_SUCCESS) {
                Log.i(tag, "extractBitmapFromVideo DONE")
                onSuccess.invoke()
            } else if (returnCode == RETURN_CODE_CANCEL) {
                Log.i(tag, "extractBitmapFromVideo CANCEL")
            } else {
                Log.e(tag, String.format("extractBitmapFromVideo FAIL returnCode = %d.", returnCode))
            }

        }
    }

    // Thêm music to media
    @Throws(IOException::class)
    fun addMusicForVideo(
        pathVideoInput: String,
        pathMusic: String,
        pathVideoOut: String,
        timePlayStart: Int,
        onDone: () -> Unit,
        onFail: () -> Unit
    ) {
        // duration goes to -t, so the cut clip lasts timeVideo starting at
        // timePlayStart.
        val timeStart = AppUtil.formatSeconds(timePlayStart)
        val duration = AppUtil.formatSeconds(ConfigCameraG.timeVideo)

        Log.i(tag, "addMusicForVideo pathVideoInput = $pathVideoInput")
        Log.i(tag, "addMusicForVideo pathMusic = $pathMusic")
        Log.i(tag, "addMusicForVideo pathVideoOut = $pathVideoOut")

        Log.i(tag, "addMusicForVideo ControllerMusic.durationMusic = ${ControllerMusicPlayer.durationMusic}")
        Log.i(tag, "addMusicForVideo timePlayStart = $timePlayStart")
        Log.i(tag, "addMusicForVideo timeStart = $timeStart")
        Log.i(tag, "addMusicForVideo duration = $duration")

        // copy music
        val pathMusicCopy = ConfigCameraG.pathFolderHide + "/" + "COPY_MUSIC.mp3"
        // The music is copied to a fixed name, so each call replaces the copy left by the previous
        // one; copyTo throws IOException before any FFmpeg command starts, and then neither onDone
        // nor onFail runs.
        val fileMusicCopy = File(pathMusicCopy)
        if (fileMusicCopy.exists()) {
            val isDeleteCopyMusic = fileMusicCopy.delete()
            Log.i(tag, "addMusicForVideo isDeleteCopyMusic = $isDeleteCopyMusic")
        }
        File(pathMusic).copyTo(File(pathMusicCopy), true)

        // xóa file tmp music nếu có
        val pathMp3Out = ConfigCameraG.pathFolderHide + "/" + "TMP_MUSIC.mp3"
        // The cut writes to this fixed path, so a leftover file from an earlier call is removed
        // first.
        val fileMp3Out = File(pathMp3Out)
        if (fileMp3Out.exists()) {
            val isDeleteTmpMusic = fileMp3Out.delete()
            Log.i(tag, "addMusicForVideo isDeleteTmpMusic = $isDeleteTmpMusic")
        }

        Log.i(tag, "addMusicForVideo pathMp3Out = $pathMp3Out")

        // cache cat file mp3
        val cmdCutMp3 =
            "-ss ${timeStart} -t ${duration} -i ${pathMusicCopy} -c:a copy ${pathMp3Out}"

        Log.i(tag, "addMusicForVideo cmdCutMp3 = $cmdCutMp3")

        // Placing -ss before -i seeks in the input, -t limits the cut to duration, and -c:a copy
        // cuts without re-encoding.
        FFmpeg.executeAsync(
            cmdCutMp3
        ) { executionId, returnCode ->
            if (returnCode == RETURN_CODE_SUCCESS) {
                Log.i(tag, "addMusicForVideo Make file tmp mp3 done ")
                // thêm nhạc
                val cmdAddMusic =
                    "-i ${pathVideoInput} -i ${pathMp3Out} -map 0:v -map 1:a -c:v copy -y ${pathVideoOut}"

                Log.i(tag, "addMusicForVideo cmdAddMusic = $cmdAddMusic")

                // -map 0:v takes only the picture of the input video and -map 1:a only the audio
                // of the cut music, dropping the original sound; -c:v copy avoids re-encoding the
                // video and -y overwrites pathVideoOut.
                FFmpeg.executeAsync(
                    cmdAddMusic
                ) { executionId, returnCode ->
                    if (returnCode == RETURN_CODE_SUCCESS) {
                        Log.i(tag, "addMusicForVideo Add music to video done")
                        onDone.invoke()
                    } else if (returnCode == RETURN_CODE_CANCEL) {
                        Log.i(tag, "addMusicForVideo Add music cancel")
                    } else {
                        Log.e(tag, String.format("addMusicForVideo Add music fail returnCode=%d.", returnCode))
                        onFail.invoke()
                    }

                }
            } else if (returnCode == RETURN_CODE_CANCEL) {
                Log.i(tag, "addMusicForVideo Cancel make file tmp mp3")
            } else {
                Log.e(tag, String.format("addMusicForVideo Make file tm mp3 error returnCode=%d.", returnCode))
                onFail.invoke()
            }
        }

    }
}
