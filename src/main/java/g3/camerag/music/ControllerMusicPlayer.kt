/*
 * Plays a local music file in a repeating window for the camera screen, and can also stream audio
 * from a URL. setDataSource releases any earlier player, builds a new MediaPlayer and prepares it.
 * The prepared listener seeks to timePlayStart, starts playback, sets isRunning and launches the
 * progress coroutine. That coroutine polls the position, rewinds once the window of
 * ConfigCameraG.timeVideo has passed, and reports each position to the UI callback. releaseMusic
 * clears isRunning and joins that coroutine before it releases the player. The volume field is
 * reapplied to each new player, while timePlayStart is reset to 0 on every new file.
 */
package g3.camerag.music

import android.media.AudioAttributes
import android.media.MediaPlayer
import android.util.Log
import g3.camerag.ConfigCameraG
import java.io.IOException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object ControllerMusicPlayer
{
    private const val TAG = "ControllerMusicPlayer"

    // Shared with the progress coroutine, which reads it on another thread; null while no file is
    // loaded.
    var mediaPlayer: MediaPlayer? = null

    // Read in a loop on another thread (the progress loop), so never cached.
    @Volatile
    var isRunning = false

    // Path of the loaded file. Release and load failure clear it, so a later setDataSource with
    // the same path is not skipped.
    var pathFile: String = ""
    var volume = 1.0f
    // Start of the playback window, in the milliseconds used by seekTo and currentPosition.
    var timePlayStart = 0

    var durationMusic: Int = 0
    var jobCoroutine: Job? = null

    // Callers may leave these callbacks unset, so each call in this object first checks
    // isInitialized.
    lateinit var onUpdateProgressUI: (time: Int) -> Unit
    lateinit var onUpdateMaxProgressUI: (duration: Int) -> Unit
    lateinit var onPlayFileError: () -> Unit
    // The JvmName values keep these setters from clashing with the JVM setters generated for the
    // lateinit properties.
    @JvmName("onUpdateProgressUIValue") fun setOnUpdateProgressUI(onUpdateProgressUI: (time: Int) -> Unit) { this.onUpdateProgressUI = onUpdateProgressUI }
    @JvmName("onUpdateMaxProgressUIValue") fun setOnUpdateMaxProgressUI(onUpdateMaxProgressUI: (duration: Int) -> Unit) { this.onUpdateMaxProgressUI = onUpdateMaxProgressUI }
    @JvmName("onPlayFileErrorValue") fun setOnPlayFileError(onPlayFileError: () -> Unit) { this.onPlayFileError = onPlayFileError }
    @JvmName("runningValue") fun isRunning() = isRunning

    fun releaseMusic() {
        isRunning = false

        try {
            if (mediaPlayer != null) {
                // isRunning was cleared first so the progress loop exits. The player is released
                // only after that loop has ended, because the loop reads currentPosition.
                jobCoroutine?.cancel("")
                // runBlocking holds the calling thread until the loop has stopped.
                runBlocking { jobCoroutine?.join() }

                mediaPlayer!!.release()
                mediaPlayer = null
                pathFile = ""
            }

        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "release Music fail e = $e")

        }
    }

    fun setDataSource(pathFileParam: String) {
        // Passing the path that is already loaded keeps the current player and its position.
        if (pathFileParam == pathFile) {
            return
        }

        try {
            releaseMusic()
            timePlayStart = 0

            pathFile = pathFileParam
            Log.d(TAG, "setDataSource pathFile = $pathFileParam")

            mediaPlayer = MediaPlayer().apply {

                setAudioAttributes(
                    AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .build()
                )

                setVolume(volume, volume)

                // If the file ends before the window does, playback restarts from the window
                // start.
                setOnCompletionListener {
                    seekTo(timePlayStart)
                    start()
                }

                setOnPreparedListener {
                    Log.d(TAG, "onPrepared")

                    durationMusic = mediaPlayer!!.duration

                    mediaPlayer!!.seekTo(timePlayStart)
                    mediaPlayer!!.start()

                    isRunning = true

                    checkTime()
                }

                try {
                    setDataSource(pathFile)
                    // prepare blocks until the file is ready, so a bad file raises IOException
                    // here rather than later.
                    prepare()
                } catch (e: IOException) {
                    // A file that cannot be opened or prepared is released here and reported below.
                    release()
                    throw e
                }
            }
        } catch (e: IOException) {
            // A file that cannot be opened or prepared is reported, if a handler is set.
            pathFile = ""
            if (::onPlayFileError.isInitialized) {
                onPlayFileError.invoke()
            }

            Log.d(TAG, "prepare music error = $e")
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    // For example, with timePlayStart 5000 and timeVideo 15000, a position of 20000 or more seeks
    // back to 5000. The loop ends when isRunning is cleared or the player is set to null.
    private fun checkTime() {
        jobCoroutine = GlobalScope.launch {
            try {
                while (isRunning && mediaPlayer != null) {
                    try {
                        val currentPosition = mediaPlayer!!.currentPosition
                        if (currentPosition >= timePlayStart + ConfigCameraG.timeVideo) {
                            mediaPlayer!!.seekTo(timePlayStart)
                            mediaPlayer!!.start()
                        }

                        if (::onUpdateProgressUI.isInitialized) {
                            onUpdateProgressUI.invoke(currentPosition)
                        }
                    } catch (e: IllegalArgumentException) {
                        e.printStackTrace()
                    }
                }
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
        }
    }

    @Throws(IOException::class)
    fun playMusicFromUrl(url: String) {
        releaseMusic()
        mediaPlayer = MediaPlayer().apply {
            // Set the audio attributes before the data source
            setAudioAttributes(
                AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build()
            )

            // Online stream or file on a server
            setDataSource(url)

            // Start playback once the player is prepared
            setOnPreparedListener {
                start()
            }

            // Prepare without blocking the UI thread
            prepareAsync()
        }
    }

    // volumeParam is a percentage, converted to the player's 0..1 scale
    fun updateVolume(volumeParam: Float) {
        // For example, 50 becomes 0.5 and 100 becomes 1.0.
        volume = volumeParam * 1f / 100
        mediaPlayer?.setVolume(volume, volume)
    }

    fun updateVolume(volumeParam: Int) = updateVolume(volumeParam.toFloat())

    // A loaded player jumps to the new start right away, and the window check in the loop then
    // measures from it.
    fun updatePlayStart(timePlayStartParam: Int) {
        timePlayStart = timePlayStartParam
        mediaPlayer?.let {
            it.seekTo(timePlayStart)
            it.start()

            Log.d(TAG, "updatePlayStart timePlayStart = $timePlayStart")
        }
    }

    fun onPause() {
        mediaPlayer?.let {
            if (it.isPlaying) {
                it.pause() // Pause the music
            }
        }
    }

    fun onResume() {
        // isRunning is true only after a file reached onPrepared, and onPause does not clear it.
        // Resume therefore restarts only a file that was playing.
        if (mediaPlayer != null && isRunning) {
            Log.d(TAG, "onResume mediaPlayer = $mediaPlayer")
            mediaPlayer!!.start() // Resume playback
        }
    }
}
