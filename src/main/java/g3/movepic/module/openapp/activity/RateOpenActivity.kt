/*
 * Shows a full-screen rate prompt with two texts that animate on touch through the scale helper.
 * Tapping one calls onRate on the OnOpenRateListener, and tapping the other calls onFinish. The
 * host sets the listener after creation; until then taps are ignored through the safe calls.
 */
package g3.movepic.module.openapp.activity

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import g3.movepic.module.openapp.R
import g3.movepic.module.openapp.appinterface.OnCustomClickListener
import g3.movepic.module.openapp.appinterface.OnOpenRateListener
import g3.movepic.module.openapp.utils.OpenAppUtilsLibAnimKotlin

open class RateOpenActivity : AppCompatActivity() {

    private var onOpenRateListener: OnOpenRateListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_rate_open)

        // Runs after setContentView because both views are looked up by id.
        listener()
    }

    /**
     * Replaces any earlier callback, so only the latest one receives taps.
     */
    fun setOnRateListener(callback: OnOpenRateListener) {
        this.onOpenRateListener = callback
    }


    private fun listener() {
        OpenAppUtilsLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            findViewById<TextView>(
                R.id.txtRateOpen
            ),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    onOpenRateListener?.onRate()
                }
            })
        OpenAppUtilsLibAnimKotlin.setOnCustomTouchViewScaleNotOther(findViewById<TextView>(R.id.rlNextRate),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    onOpenRateListener?.onFinish()
                }

            })
    }
}
