/*
 * Plays one audio file at a time for a music library screen and keeps a play/pause icon, a seek
 * bar and an elapsed-time label in step with it. Assigning layoutPlay binds those views and
 * restores them from the cached duration and position. setDataSource releases the current player
 * on a background coroutine and prepares a new looping MediaPlayer. Once prepared, it starts
 * playback, starts checkTime's once-a-second polling and calls the caller's callback. The seek bar
 * listener seeks the player only while the user drags, and state is shared between coroutines and
 * the UI thread through these fields.
 */
package g3.camerag.music

import android.app.Activity
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import g3.camerag.R
import g3.camerag.util.AppUtil
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.io.IOException

/**
 * Being an object, one player and one set of bound views exist per process, and binding a new
 * layout replaces the previous views.
 */
object ControllerMusicPlayerForLibrary : SeekBar.OnSeekBarChangeListener {

    private const val TAG = "CMPFL"


    var imageViewIconPlayPause: ImageView? = null
    var durationPlayMusicLibrary: TextView? = null
    var seekBarMusicLibrary: SeekBar? = null


    var layoutPlay: LinearLayout? = null
        set(value) {
            Log.d(TAG,"set(value)")
            field = value
            findId(value!!)
        }

    var mediaPlayer: MediaPlayer? = null
    /**
     * An empty string means nothing is loaded, and setDataSource skips a path equal to this one.
     */
    var pathFile: String = ""
    var isRunning = false
    /**
     * Milliseconds from MediaPlayer.duration; it is used as the seek bar max, so seek bar progress
     * is in milliseconds too.
     */
    var durationMusic: Int = 0
    var percentCurrent: Int = 0
    /**
     * While true, polling stops moving the thumb and onProgressChanged seeks the player.
     */
    var isStartTrackingTouch = false
    var volume: Float = 1.0F
    var positionInAdapter: Int = -1
    var jobCoroutine: Job? = null
    /**
     * Called from prepareFail only if it has been assigned.
     */
    lateinit var onPlayFileError: () -> Unit

    /**
     * Resets the label and seek bar to zero, then, if playback is running, restores max and
     * progress from durationMusic and percentCurrent.
     */
    private fun findId(view: LinearLayout) {

        Log.d(TAG,"Find id")

        imageViewIconPlayPause= view.findViewById(R.id.imageViewIconPlayPause)


        seekBarMusicLibrary = view.findViewById(R.id.seekBarMusicLibrary)
        durationPlayMusicLibrary = view.findViewById(R.id.durationPlayMusicLibrary)
        durationPlayMusicLibrary?.text=  "00:00"
        seekBarMusicLibrary?.progress=0
        seekBarMusicLibrary?.setOnSeekBarChangeListener(this)



        if (isRunning) {

            if (mediaPlayer==null)
                return

            seekBarMusicLibrary?.max = durationMusic
            seekBarMusicLibrary?.progress = percentCurrent
            
            if (mediaPlayer!!.isPlaying){
                imageViewIconPlayPause?.setImageResource(R.drawable.ic_play)
            }else{
                imageViewIconPlayPause?.setImageResource(R.drawable.ic_pause)
            }
        }
    }

    fun releaseMusic() {
        // Cleared first so the polling loop in checkTime exits at its next check.
        isRunning = false
        try {
            if (mediaPlayer!=null) {
                jobCoroutine?.cancel("")
                // wait until the progress job has finished
                while (jobCoroutine != null && !jobCoroutine!!.isCompleted) {
                }
                mediaPlayer!!.release()
                mediaPlayer = null
                // Cleared so that the same file can be loaded again.
                pathFile= ""
            }
        } catch (e: IllegalArgumentException) {
            Log.e(TAG,"release Music fail e = $e")
        }
    }


    fun setDataSource(activity: Activity, pathFileParam: String, onNotification: ()-> Unit) {

        // Requesting the file already set is a no-op.
        if (pathFileParam == pathFile)
            return

        try {
            // This touches views, so it must run on the UI thread before the background work
            // starts.
            activity.findViewById<View>(R.id.layoutLoadingLibraryMusic).visibility = View.VISIBLE

            // swallow clicks while the loading layout is shown
            activity .findViewById<View>(R.id.layoutLoadingLibraryMusic)
                .setOnClickListener {

                }

            GlobalScope.launch {
                releaseMusic()
                pathFile = pathFileParam
                Log.d(TAG, "setDataSource pathFile = $pathFile")
                val player= MediaPlayer()
                player.setAudioAttributes(AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA).build())

                try {
                    // If the source cannot be opened, the new player is freed and the overlay is
                    // hidden on the UI thread. prepareFail then calls onPlayFileError from this
                    // background thread.
                    player.setDataSource(pathFile)
                } catch (e: IOException) {
                    player.release()
                    pathFile = ""
                    activity.findViewById<View>(R.id.layoutLoadingLibraryMusic).post {
                        activity.findViewById<View>(R.id.layoutLoadingLibraryMusic).visibility=View.GONE
                    }
                    prepareFail()
                    return@launch
                }
                player.setVolume(volume, volume)
                // Loops the track by seeking to zero and restarting it on completion.
                player.setOnCompletionListener {
                    player.seekTo(0)
                    player.start()
                }

                player.setOnPreparedListener {
                    Log.d(TAG, "onPrepared")

                    // This reads the mediaPlayer field, not player, so it does nothing if the
                    // field is still null when preparation finishes.
                    if (mediaPlayer!=null) {
                        durationMusic = mediaPlayer!!.duration
                        mediaPlayer!!.seekTo(0)
                        mediaPlayer!!.start()
                        isRunning = true
                        // If the layout is detached, findId restores max and the icon later from
                        // durationMusic.
                        if (layoutPlay!= null&& layoutPlay!!.isAttachedToWindow){
                            layoutPlay!!.post {
                                imageViewIconPlayPause!!.visibility=View.VISIBLE
                                seekBarMusicLibrary?.max = durationMusic
                                imageViewIconPlayPause?.setImageResource(R.drawable.ic_play)

                            }
                        }

                        activity.findViewById<View>(R.id.layoutLoadingLibraryMusic).post {
                            activity.findViewById<View>(R.id.layoutLoadingLibraryMusic).visibility=View.GONE
                        }
                        // Started after isRunning is true; otherwise the polling loop would exit
                        // at once.
                        checkTime()
                        onNotification()
                    }
                }

                try {
                    player.prepareAsync()
                } catch (e: IOException) {
                   prepareFail()


                }

                mediaPlayer= player
            }
        }catch(e: IllegalArgumentException){

            e.printStackTrace()
        }

    }

    private fun prepareFail() {
        releaseMusic()
        if (::onPlayFileError.isInitialized)
            onPlayFileError()
    }

    /**
     * Each second, reads currentPosition and hands it to onUpdateProgressUI. It stops when
     * isRunning is false, the player is null or the job is cancelled.
     */
    fun checkTime() {
        jobCoroutine = GlobalScope.launch {
            try {
                while (isRunning) {
                    if (mediaPlayer != null && !jobCoroutine!!.isCancelled) {
                        try {
                            onUpdateProgressUI(mediaPlayer!!.currentPosition)
                        } catch (e: IllegalArgumentException) {
                            e.printStackTrace()

                        }
                        // Blocks the thread rather than suspending, so cancellation is seen only
                        // at the next loop check.
                        Thread.sleep(1000)
                    } else {
                        break
                    }

                }
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()

            }

        }
    }

    fun onPause(){
        // isRunning stays true, so onResume can restart the paused player.
        if (mediaPlayer != null ) {
            if (mediaPlayer!!.isPlaying)
                mediaPlayer!!.pause()

        }

    }
    fun onResume(){

        if (mediaPlayer != null && isRunning) {
            Log.d(TAG,"onResume mediaPlayer = ${mediaPlayer}")
            mediaPlayer!!.start()
        }
    }
    /**
     * Posts to the layout's thread. percentCurrent is only updated while the layout is attached,
     * so it holds the last position shown.
     */
    private var onUpdateProgressUI = { position: Int ->
        if (
            layoutPlay != null &&
            layoutPlay!!.isAttachedToWindow
        ) {
            layoutPlay?.post {
                percentCurrent = position
                if (!isStartTrackingTouch)
                    seekBarMusicLibrary?.progress = position
                durationPlayMusicLibrary?.text =  AppUtil.formatSeconds(position)
            }
        }
    }







    override fun onProgressChanged(
        seekBar: SeekBar?,
        progress: Int,
        fromUser: Boolean
    ) {
        // Acts only during a user drag, so progress set by polling never causes a seek.
        if (isStartTrackingTouch) {
            if (seekBarMusicLibrary!= null && isRunning && mediaPlayer!=null) {
                // Progress is in milliseconds; for example, dragging to 30000 seeks to 30 seconds.
                mediaPlayer!!.seekTo(seekBar!!.progress)

            }
            if (
                layoutPlay != null &&
                layoutPlay!!.isAttachedToWindow
            ) {
                layoutPlay?.post {
                    durationPlayMusicLibrary?.apply {
                        text = AppUtil.formatSeconds(seekBarMusicLibrary?.progress!!)
                    }
                }
            }
        }
    }

    /**
     * Drag begins, which suspends thumb updates from polling.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        isStartTrackingTouch = true
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Drag ends, and polling resumes moving the thumb.
        isStartTrackingTouch = false
    }


}
