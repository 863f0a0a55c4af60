// Replacement for ViewAnimator (com.github.florent37.viewanimator): chains property animations of
// one view and plays them together with an AnimatorSet.
package com.github.florent37.viewanimator

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View

object ViewAnimator {
    fun animate(view: View): AnimationBuilder = AnimationBuilder(view)
}

class AnimationBuilder(private val view: View) {
    private val animators = ArrayList<Animator>()
    private var duration = 3000L

    fun scale(vararg values: Float) = apply {
        animators.add(ObjectAnimator.ofFloat(view, View.SCALE_X, *values))
        animators.add(ObjectAnimator.ofFloat(view, View.SCALE_Y, *values))
    }

    fun alpha(vararg values: Float) = apply { animators.add(ObjectAnimator.ofFloat(view, View.ALPHA, *values)) }

    fun translationX(vararg values: Float) =
        apply { animators.add(ObjectAnimator.ofFloat(view, View.TRANSLATION_X, *values)) }

    fun duration(duration: Long) = apply { this.duration = duration }

    /**
     * Returns nothing here; ViewAnimator's start returns the running animator, which can later be
     * cancelled.
     */
    fun start() {
        AnimatorSet().apply {
            playTogether(animators)
            duration = this@AnimationBuilder.duration
            start()
        }
    }
}
