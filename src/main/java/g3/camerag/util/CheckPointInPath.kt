package g3.camerag.util

import android.graphics.Point

/**
 * Point-in-polygon test by ray casting: a horizontal ray from p crosses the polygon's edges an odd
 * number of times exactly when p is inside.
 */
object CheckPointInPath {
    fun isInside(polygon: Array<Point?>, n: Int, p: Point): Boolean {
        var inside = false
        var j = n - 1
        for (i in 0 until n) {
            val a = polygon[i]!!
            val b = polygon[j]!!
            if ((a.y > p.y) != (b.y > p.y)) {
                val xCross = (b.x - a.x).toFloat() * (p.y - a.y) / (b.y - a.y) + a.x
                if (p.x < xCross) {
                    inside = !inside
                }
            }
            j = i
        }
        return inside
    }
}
