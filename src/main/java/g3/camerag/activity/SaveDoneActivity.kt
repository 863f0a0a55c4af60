/*
 * Shows a saved video on a loop and offers sharing, a home button and a play/pause overlay, with a
 * native ad and an optional rate popup. Callers open it through the two companion launchers, which
 * put an origin flag in the intent; that flag decides whether the home button is shown and what
 * back does. The overlay is faded out by a runnable posted to a shared Handler, and each tap
 * cancels and re-posts it.
 */
package g3.camerag.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import g3.camerag.R
import g3.camerag.popup.PopupBackSaveDone
import g3.camerag.popup.PopupConfirmGoOut
import g3.camerag.popup.PopupRate
import g3.camerag.util.AppUtil
import g3.camerag.util.UtilActivity
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds

import kotlinx.android.synthetic.main.activity_save_done.*

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin.Companion.setOnCustomTouchViewAlphaNotOther
import lib.mylibutils.UtilLibAnimKotlin.Companion.setOnCustomTouchViewScaleNotOther
import mylibsutil.util.UtilLib

class SaveDoneActivity : AppCompatActivity(), OnCustomClickListener {

    companion object {
        private const val CALL_FROM_MAIN_EDITOR = 1
        private const val CALL_FROM_MENU = 2
        private const val KEY_CALL_FROM = "KEY_CALL_FROM"
        const val KEY_PATH_VIDEO = "KEY_PATH_VIDEO"
        fun startActivitySaveDoneFromMainEditor(activity: Activity, pathVideo: String) {
            startActivitySaveDone(activity, pathVideo, CALL_FROM_MAIN_EDITOR)
        }

        fun startActivitySaveDoneFromMenu(activity: Activity, pathVideo: String) {
            startActivitySaveDone(activity, pathVideo, CALL_FROM_MENU)
        }

        /**
         * Both launchers pass through here, so the path and origin extras are always set together.
         */
        private fun startActivitySaveDone(activity: Activity, pathVideo: String, callFrom: Int) {
            val intent = Intent(activity, SaveDoneActivity::class.java)
            intent.putExtra(KEY_PATH_VIDEO, pathVideo)
            intent.putExtra(KEY_CALL_FROM, callFrom)
            activity.startActivity(intent)
        }
    }

    val tag = "SaveDoneActivity"
    var pathVideo = ""
    var callFrom = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilActivity.requestFullScreen(this)
        setContentView(R.layout.activity_save_done)
        pathVideo = intent.getStringExtra(KEY_PATH_VIDEO).toString()
        if(pathVideo.isEmpty()){
            finish()
        }
        // A missing origin extra falls back to the menu case, which hides the home button and
        // makes back behave normally.
        callFrom = intent.getIntExtra(KEY_CALL_FROM,CALL_FROM_MENU)
        Log.d(tag, "pathVideo = " + pathVideo)

        videoViewSaveDone.setVideoURI(Uri.parse(pathVideo))
        // Starting playback again on completion makes the video loop without end.
        videoViewSaveDone.setOnPreparedListener { videoViewSaveDone.start() }
        videoViewSaveDone.setOnCompletionListener { videoViewSaveDone.start() }

        btnBackSaveDone.setOnCustomTouchViewScaleNotOther(this)
        btnHomeSaveDone.setOnCustomTouchViewScaleNotOther(this)
        if(callFrom == CALL_FROM_MENU){
            btnHomeSaveDone.visibility = View.GONE
        }

        // Every direct child of the share list is cast to LinearLayout, so a child of any other
        // view type would throw ClassCastException here.
        val listButtonShare = listButtonShareSaveDone
        for (childIndex in 0 until listButtonShare.childCount) {
            val btnIconShare = listButtonShare.getChildAt(childIndex) as LinearLayout
            btnIconShare.setOnCustomTouchViewScaleNotOther(this)
        }
        viewBtnPlaySaveDone.setOnCustomTouchViewAlphaNotOther(this)
        // The play overlay starts out visible and fades out after the first 2000 ms delay.
        hideBtnPlaySaveDone()
        InstanceConnectLibWithAds.loadAdsNative(layoutAdsSaveDone, InstanceConnectLibWithAds.nativeLager)
        /*** popupRate */
        if (PopupRate.isShowPopupRate()){
            PopupRate(this){
                PopupConfirmGoOut(this, {
                    UtilLib.getInstance().showDetailApp(this, packageName)
                }).show()
            }.show()
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so the
     * posted fade runs on that thread.
     */
    private var myHandler: Handler? = Handler()
    var workRunnable : Runnable? = null
    /**
     * Any pending fade is removed before a new one is posted, so only the last tap counts. For
     * example, taps at 0 s and 1.5 s make the fade start at 3.5 s.
     */
    private fun hideBtnPlaySaveDone() {
        // Returns early once the activity is destroyed, so nothing new is scheduled.
        if(isDestroyed){
            return
        }
        workRunnable?.let { myHandler!!.removeCallbacks(it) }

        workRunnable = Runnable {
            val animFadeOut = AnimationUtils.loadAnimation(this@SaveDoneActivity, R.anim.anim_fade_out_mylibutils)
            btnPlaySaveDone.startAnimation(animFadeOut)
            animFadeOut.setAnimationListener(object : Animation.AnimationListener{
                override fun onAnimationStart(animation: Animation?) {
                }

                // The button is set to GONE only after the fade finishes, so it stays tappable
                // while the animation runs.
                override fun onAnimationEnd(animation: Animation?) {
                    btnPlaySaveDone.visibility = View.GONE

                }

                override fun onAnimationRepeat(animation: Animation?) {
                }

            })
        }
        myHandler!!.postDelayed(workRunnable!!, 2000)
    }


    fun gotoHome(){
        val intent = Intent(this, MenuActivity::class.java)
        // Clearing the task leaves MenuActivity as the only activity in the task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }
    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        // Assumes the view is non-null; every listener set in onCreate passes this activity.
        when(v!!.id){
            R.id.btnBackSaveDone->{
                onBackPressed()
            }
            R.id.btnHomeSaveDone->{
                gotoHome()
            }
            // All six share buttons call the same method with the same path.
            R.id.btnShareMessage->{
                AppUtil.shareMore(this, pathVideo)
            }
            R.id.btnShareMore->{
                AppUtil.shareMore(this, pathVideo)
            }
            R.id.btnShareInstagram->{
                AppUtil.shareMore(this, pathVideo)
            }
            R.id.btnShareFacebook->{
                AppUtil.shareMore(this, pathVideo)
            }
            R.id.btnShareTwitter->{
                AppUtil.shareMore(this, pathVideo)
            }
            R.id.btnSharePinterest->{
                AppUtil.shareMore(this, pathVideo)
            }
            R.id.viewBtnPlaySaveDone->{
                // When the overlay is hidden, the first tap only shows it; a tap while it is shown
                // toggles playback and swaps the icon.
                if(btnPlaySaveDone.visibility == View.GONE){
                    btnPlaySaveDone.visibility = View.VISIBLE
                }else{
                    if(videoViewSaveDone.isPlaying){
                        videoViewSaveDone.pause()
                        imgIconPlayPauseSaveDone.setImageResource(R.drawable.ic_btn_pause)
                    }else{
                        videoViewSaveDone.start()
                        imgIconPlayPauseSaveDone.setImageResource(R.drawable.ic_btn_play)
                    }
                }
                // Each tap on the overlay pushes the fade back to 2000 ms after that tap.
                hideBtnPlaySaveDone()
            }
        }
    }

    override fun onBackPressed() {
        // When opened from the editor, back shows PopupBackSaveDone and does not leave the screen.
        if(callFrom == CALL_FROM_MENU){
            super.onBackPressed()
        }else{
            PopupBackSaveDone(this).show()
        }
    }
}
