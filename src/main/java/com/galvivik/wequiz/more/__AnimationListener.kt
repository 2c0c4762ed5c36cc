package com.galvivik.wequiz.more

import android.view.animation.Animation

/**
 * An Animation.AnimationListener that runs the function given to onAnimationEnd when the animation
 * ends.
 */
class __AnimationListener : Animation.AnimationListener {
    private var onEnd: (Animation) -> Unit = {}

    fun onAnimationEnd(function: (Animation) -> Unit) {
        onEnd = function
    }

    override fun onAnimationEnd(animation: Animation) {
        onEnd(animation)
    }

    override fun onAnimationStart(animation: Animation) {
    }

    override fun onAnimationRepeat(animation: Animation) {
    }
}
