// Replacement for the in-house lib.mylibutils module: press feedback (scale or alpha) on views,
// with OnCustomClick fired when a press is released inside the view. "NotOther": while one view is
// pressed, a press on any other view is ignored.
package lib.mylibutils

import android.annotation.SuppressLint
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View

class UtilLibAnimKotlin {
    companion object {
        private var viewPressed: View? = null

        fun setOnCustomTouchViewScaleNotOther(view: View, listener: OnCustomClickListener) =
            setTouch(view, listener, true)

        fun setOnCustomTouchViewAlphaNotOther(view: View, listener: OnCustomClickListener) =
            setTouch(view, listener, false)

        @JvmName("setOnCustomTouchViewScaleNotOtherExt")
        fun View.setOnCustomTouchViewScaleNotOther(listener: OnCustomClickListener) =
            setTouch(this, listener, true)

        @JvmName("setOnCustomTouchViewAlphaNotOtherExt")
        fun View.setOnCustomTouchViewAlphaNotOther(listener: OnCustomClickListener) =
            setTouch(this, listener, false)

        @SuppressLint("ClickableViewAccessibility")
        private fun setTouch(view: View, listener: OnCustomClickListener, isScale: Boolean) {
            view.setOnTouchListener { v, event ->
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        if (viewPressed != null && viewPressed !== v) return@setOnTouchListener false
                        viewPressed = v
                        if (isScale) v.animate().scaleX(0.9f).scaleY(0.9f).setDuration(100).start()
                        else v.animate().alpha(0.5f).setDuration(100).start()
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        if (viewPressed !== v) return@setOnTouchListener false
                        viewPressed = null
                        v.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(100).start()
                        val inside = Rect(0, 0, v.width, v.height).contains(event.x.toInt(), event.y.toInt())
                        if (event.actionMasked == MotionEvent.ACTION_UP && inside) listener.OnCustomClick(v, event)
                    }
                }
                true
            }
        }
    }
}
