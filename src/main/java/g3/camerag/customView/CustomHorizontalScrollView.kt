/*
 * Adds two callbacks to a horizontal scroll view: one for every scroll change, and one for when a
 * user's scroll has settled. Lifting the finger starts a runnable that polls scrollX every 100 ms
 * until two readings match, which covers flings that continue after the touch ends. A new touch
 * cancels any pending check.
 */
package g3.camerag.customView

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.HorizontalScrollView

/**
 * HorizontalScrollView that reports every scroll (setOnScrollChange) and the end of a scroll the
 * user made: finger lifted and, after any fling, the position still (setOnScrollEndChange).
 */
class CustomHorizontalScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr) {
    private var onScrollEndChange: ((Int, Int) -> Unit)? = null
    private var onScrollChange: ((Int, Int) -> Unit)? = null
    /**
     * scrollX at the last ACTION_DOWN. It is passed to the end callback as the second argument, so
     * listeners can compare where the scroll started and ended.
     */
    private var scrollXStart = 0
    private var scrollXLastCheck = 0

    private val checkScrollEnd = object : Runnable {
        override fun run() {
            // Equal readings 100 ms apart count as stopped; otherwise the new value is stored and
            // checked again. For example, readings of 240, 300 and 300 fire the callback with 300.
            if (scrollX == scrollXLastCheck) {
                onScrollEndChange?.invoke(scrollX, scrollXStart)
            } else {
                scrollXLastCheck = scrollX
                postDelayed(this, 100)
            }
        }
    }

    fun setOnScrollEndChange(listener: (Int, Int) -> Unit) {
        onScrollEndChange = listener
    }

    fun setOnScrollChange(listener: (Int, Int) -> Unit) {
        onScrollChange = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        onScrollChange?.invoke(l, oldl)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                // Cancels any pending check so that a touch during a fling does not report the end
                // of the earlier scroll.
                removeCallbacks(checkScrollEnd)
                scrollXStart = scrollX
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                scrollXLastCheck = scrollX
                removeCallbacks(checkScrollEnd)
                postDelayed(checkScrollEnd, 100)
            }
        }
        return super.onTouchEvent(ev)
    }
}
