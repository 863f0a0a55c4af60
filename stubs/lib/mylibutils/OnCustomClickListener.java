// Stand-in for the in-house lib.mylibutils module: the click callback fired by UtilLibAnimKotlin's touch helpers.
// A Java interface, so Kotlin overrides may take View/MotionEvent either nullable or not, and lambdas convert to it.
package lib.mylibutils;

import android.view.MotionEvent;
import android.view.View;

public interface OnCustomClickListener {
    void OnCustomClick(View v, MotionEvent event);
}
