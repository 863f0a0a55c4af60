package g3.movepic.module.openapp.utils

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import g3.movepic.module.openapp.appinterface.OnCustomClickListener

object OpenAppUtilsLibAnimKotlin {
    /**
     * The view being pressed; while it is set, presses on other views are ignored.
     */
    private var viewPressed: View? = null

    /**
     * Press scales the view down, release scales it back and clicks. The click goes through
     * performClick, so a plain click on the view (accessibility, tests) also reaches the listener.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun setOnCustomTouchViewScaleNotOther(view: View, listener: OnCustomClickListener) {
        var lastEvent: MotionEvent? = null
        view.setOnClickListener { v ->
            listener.onCustomClick(v, lastEvent)
            lastEvent = null
        }
        view.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (viewPressed != null && viewPressed != v) return@setOnTouchListener false
                    viewPressed = v
                    v.animate().scaleX(0.9f).scaleY(0.9f).setDuration(100).start()
                }
                MotionEvent.ACTION_UP -> {
                    if (viewPressed != v) return@setOnTouchListener false
                    viewPressed = null
                    v.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
                    // Only a release inside the view counts as a click.
                    if (event.x >= 0 && event.y >= 0 && event.x <= v.width && event.y <= v.height) {
                        // performClick runs synchronously, so the event is still valid there.
                        lastEvent = event
                        v.performClick()
                    }
                }
                MotionEvent.ACTION_CANCEL -> {
                    if (viewPressed == v) viewPressed = null
                    v.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
                }
            }
            true
        }
    }
}
