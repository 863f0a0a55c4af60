// Replacement for the in-house lib.mylibutils module: view helpers (only the fade-out the app calls).
package lib.mylibutils

import android.view.View

object UtilLibKotlin {
    /** Fades the view to transparent over durationMs, hides it, then calls onEnd. */
    fun hideViewWithAnimationAlpha(view: View, durationMs: Long, onEnd: () -> Unit) {
        view.animate().alpha(0f).setDuration(durationMs).withEndAction {
            view.visibility = View.GONE
            onEnd()
        }.start()
    }
}
