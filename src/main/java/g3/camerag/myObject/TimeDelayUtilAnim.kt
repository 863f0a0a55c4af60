/*
 * Counts a start delay in 33-unit frames. init sets the frame budget, waitDelay runs once per tick
 * until the budget is spent, and reStart rewinds the count but keeps the budget.
 */
package g3.camerag.myObject

import android.util.Log

class TimeDelayUtilAnim {
    val tag = "TimeDelayUtilAnim"
    fun init(startTimeDelay:Float = 0f) {
        deltaTime = 0f
        this.startTimeDelay = startTimeDelay
        indexFrameDelay = 0
        // one frame lasts 33 ms; a zero delay gives zero frames
        totalFrameForDelay = startTimeDelay / 33
          Log.d(tag, "totalFrameForDelay = " + totalFrameForDelay)
    }
    var totalFrameForDelay = 0f
    var startTimeDelay = 0f
    var indexFrameDelay = 0
    var deltaTime = 0f
    /**
     * Returns true while frames remain, and any time stored above 33 skips extra frames. With a
     * delay of 100 and ticks of 33, the first three calls return true and the fourth returns
     * false.
     */
    fun waitDelay(deltaTimeAdd: Float): Boolean {
        if (indexFrameDelay < totalFrameForDelay) {
            while (deltaTime > 33) {
                indexFrameDelay++
                deltaTime -= 33
            }
            indexFrameDelay++
            deltaTime += deltaTimeAdd
            Log.d(tag, "delay = " +indexFrameDelay*33)
            return true
        }
        return false
    }

    fun reStart() {
        deltaTime = 0f
        indexFrameDelay = 0
    }


}
