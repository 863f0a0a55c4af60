/*
 * Callback that receives the touched view and its motion event; both may be null.
 */
package g3.movepic.module.openapp.appinterface

import android.view.MotionEvent
import android.view.View

interface OnCustomClickListener {
    fun onCustomClick(v: View?, event: MotionEvent?)
}
