/*
 * Switches a screen between three states: a progress layout while loading, a retry button after a
 * failure, and the optional library button after success. Tapping retry shows a
 * network-unavailable message when offline, or else runs the reload callback the caller passed in.
 */
package g3.camerag.activity.support

import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import g3.camerag.R
import g3.camerag.activity.MainEditorActivity
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin
import mylibsutil.util.T
import mylibsutil.util.UtilLib

class LoadingAndTryNow(
    private val mainEditorActivity: MainEditorActivity,
    private val view: View,
    private val btnLibrary: View?,
    requireReload: () -> Unit
) {
    var btnTryNow: LinearLayout? = null
    var layoutProgressLoading: LinearLayout? = null

    init {
        btnTryNow = view.findViewById(R.id.btnTryNow)
        layoutProgressLoading = view.findViewById(R.id.layoutProgressLoading)
        // The !! means the given view must contain btnTryNow, or construction throws.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnTryNow!!,
            object : OnCustomClickListener {
                override fun OnCustomClick(v: View, event: MotionEvent) {
                    if (!UtilLib.getInstance().haveNetworkConnection(mainEditorActivity)) {
                        T.show(R.string.message_network_not_available)
                    } else {
                        requireReload()
                    }
                }
            }
        )
    }

    fun startLoad() {
        // Posting to the view's queue lets these methods be called from background threads, since
        // the visibility changes then run on the UI thread.
        view.post {
            layoutProgressLoading!!.visibility = View.VISIBLE
            btnTryNow!!.visibility = View.GONE
        }
    }

    fun loadDone() {
        view.post {
            layoutProgressLoading!!.visibility = View.GONE
            btnTryNow!!.visibility = View.GONE
            btnLibrary?.visibility = View.VISIBLE
        }
    }

    fun loadFail() {
        view.post {
            layoutProgressLoading!!.visibility = View.GONE
            // Only failure shows the retry button and hides the library button.
            btnTryNow!!.visibility = View.VISIBLE
            btnLibrary?.visibility = View.GONE
        }
    }
}
