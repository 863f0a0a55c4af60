package g3.camerag.customView

import android.graphics.PointF
import android.view.MotionEvent
import kotlin.math.sqrt

/**
 * Shared pinch-zoom and drag touch state (the same fields and helpers as CustomViewMain's).
 */
open class CustomInitZoom {
    var NONE = 0
    var MOVE = 1
    var DRAG = 2
    var ZOOM = 3
    var mode = MOVE
    var scaleOffset = 0f

    // first finger touches screen
    var start = PointF(0f, 0f)
    var mid = PointF(0f, 0f)

    var oldDist = 0f

    fun spacing(event: MotionEvent): Float { //两指评价距离
        val x = event.getX(0) - event.getX(1)
        val y = event.getY(0) - event.getY(1)
        return sqrt(x * x + y * y)
    }

    fun midPoint(point: PointF, event: MotionEvent) {
        point[(event.getX(0) + event.getX(1)) / 2] = (event.getY(0) + event.getY(1)) / 2
    }
}
