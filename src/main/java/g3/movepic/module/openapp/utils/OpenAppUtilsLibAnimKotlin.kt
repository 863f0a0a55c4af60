package g3.movepic.module.openapp.utils

import android.view.View
import g3.movepic.module.openapp.appinterface.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

object OpenAppUtilsLibAnimKotlin {
    /**
     * Press scales the view down, release inside scales it back and clicks; while one view is
     * pressed, presses on other views are ignored (the app's UtilLibAnimKotlin does the work).
     */
    fun setOnCustomTouchViewScaleNotOther(view: View, listener: OnCustomClickListener) {
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(view) { v, event -> listener.onCustomClick(v, event) }
    }
}
