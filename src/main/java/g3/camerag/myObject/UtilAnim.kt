/*
 * Builds a per-frame table for one eased transition. init stores the range, duration and ease, and
 * calculate fills list with one entry per 33-unit frame.
 */
package g3.camerag.myObject

import g3.camerag.ease.Ease
import g3.camerag.ease.EasingInterpolator

class UtilAnim {
    var list = ArrayList<Float>()
    private var easingInterpolator: EasingInterpolator? = null
    private var ease = Ease.LINEAR
    private var time = 0f
    fun init(alphaStart: Float, alphaEnd: Float, time: Float,ease:Ease) {
        valueStart = alphaStart
        valueEnd = alphaEnd
        this.time = time
        this.ease = ease
        list.clear()
        easingInterpolator = EasingInterpolator(ease)
        calculate()
    }

    var valueStart = 0f
    var valueEnd = 0f
    private fun calculate() {
        // d is the change per frame, so totalFrame reduces to time / 33. For example, start 0, end
        // 1 and time 330 give d = 0.1 and 10 frames. Equal ends give 0/0, which toInt turns into
        // 0, so list stays empty.
        val d = (valueEnd - valueStart) / time * 33
        totalFrame = (valueEnd - valueStart) / d
        list.clear()
        val max=totalFrame.toInt()
        if (max > 0) {
            for (i in 0 until max) {
                val value =
                    ((max - easingInterpolator!!.getInterpolation(i / max.toFloat()) * max) * d)
                list.add(value)
            }
        }
    }

    var totalFrame = 0f




}
