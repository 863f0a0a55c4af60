/*
 * Evaluates the easing curve picked at construction: getInterpolation widens the input to Double,
 * dispatches on the Ease value to a closed-form formula and narrows the result to Float. The
 * in-out curves double the time, run one half-curve on each side of 0.5 and meet at 0.5. Nothing
 * changes after construction.
 */
package g3.camerag.ease

import kotlin.math.PI
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Maps an input 0..1 to the eased value 0..1 of the given curve. BACK and ELASTIC overshoot
 * outside 0..1 on the way.
 */
class EasingInterpolator(private val ease: Ease) {

    fun getInterpolation(input: Float): Float {
        val t = input.toDouble()
        val value = when (ease) {
            Ease.LINEAR -> t
            Ease.QUAD_IN -> t * t
            // Equals 2t - t²: t = 0.5 gives 0.75, and the slope reaches 0 at t = 1.
            Ease.QUAD_OUT -> -t * (t - 2)
            Ease.QUAD_IN_OUT -> quadInOut(t)
            Ease.EASE_IN_OUT_EXPO -> expoInOut(t)
            Ease.BACK_IN_OUT -> backInOut(t)
            Ease.ELASTIC_IN_OUT -> elasticInOut(t)
            Ease.ELASTIC_OUT -> elasticOut(t)
            Ease.CIRC_IN_OUT -> circInOut(t)
            Ease.BOUNCE_IN -> bounceIn(t)
            // Each half is squeezed into half the range: t = 0.25 gives bounceIn(0.5) * 0.5 =
            // 0.1171875.
            Ease.BOUNCE_IN_OUT -> if (t < 0.5) bounceIn(t * 2) * 0.5 else bounceOut(t * 2 - 1) * 0.5 + 0.5
        }
        return value.toFloat()
    }

    private fun quadInOut(input: Double): Double {
        var t = input * 2
        if (t < 1) return 0.5 * t * t
        t -= 1
        return -0.5 * (t * (t - 2) - 1)
    }

    private fun expoInOut(input: Double): Double {
        // The ends are special-cased because the formula at 0 gives 0.5 * 2^-10, not 0.
        if (input == 0.0) return 0.0
        if (input == 1.0) return 1.0
        val t = input * 2
        if (t < 1) return 0.5 * 2.0.pow(10 * (t - 1))
        return 0.5 * (-(2.0.pow(-10 * (t - 1))) + 2)
    }

    private fun backInOut(input: Double): Double {
        // s sets the overshoot: a larger s dips below 0 and rises past 1 further.
        val s = 1.70158 * 1.525
        var t = input * 2
        if (t < 1) return 0.5 * (t * t * ((s + 1) * t - s))
        t -= 2
        return 0.5 * (t * t * ((s + 1) * t + s) + 2)
    }

    private fun elasticInOut(input: Double): Double {
        if (input == 0.0) return 0.0
        var t = input * 2
        if (t == 2.0) return 1.0
        // s = p/4 makes the sine -1 at the midpoint, so the second branch gives 1 * -1 * 0.5 + 1 =
        // 0.5 there.
        val p = 0.3 * 1.5
        val s = p / 4
        t -= 1
        if (t < 0) return -0.5 * (2.0.pow(10 * t) * sin((t - s) * (2 * PI) / p))
        return 2.0.pow(-10 * t) * sin((t - s) * (2 * PI) / p) * 0.5 + 1
    }

    private fun elasticOut(t: Double): Double {
        if (t == 0.0) return 0.0
        if (t == 1.0) return 1.0
        val p = 0.3
        val s = p / 4
        return 2.0.pow(-10 * t) * sin((t - s) * (2 * PI) / p) + 1
    }

    private fun circInOut(input: Double): Double {
        var t = input * 2
        if (t < 1) return -0.5 * (sqrt(1 - t * t) - 1)
        t -= 2
        return 0.5 * (sqrt(1 - t * t) + 1)
    }

    private fun bounceIn(t: Double): Double {
        // Mirror of bounceOut in both time and value.
        return 1 - bounceOut(1 - t)
    }

    /**
     * Four arcs with curvature 7.5625, which is 2.75²; the first reaches exactly 1 at t = 1/2.75,
     * and the later ones bottom out at 0.75, 0.9375 and 0.984375.
     */
    private fun bounceOut(input: Double): Double {
        var t = input
        return if (t < 1 / 2.75) {
            7.5625 * t * t
        } else if (t < 2 / 2.75) {
            t -= 1.5 / 2.75
            7.5625 * t * t + 0.75
        } else if (t < 2.5 / 2.75) {
            t -= 2.25 / 2.75
            7.5625 * t * t + 0.9375
        } else {
            t -= 2.625 / 2.75
            7.5625 * t * t + 0.984375
        }
    }
}
