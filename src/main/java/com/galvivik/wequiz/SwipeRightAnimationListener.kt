/*
 * An animation-end callback that ignores the animation and just runs the supplied finishSubLevel
 * function.
 */
package com.galvivik.wequiz

import android.view.animation.Animation

internal class SwipeRightAnimationListener(
    private val finishSubLevel: () -> Unit
) : (Animation?) -> Unit {

    override fun invoke(animation: Animation?) {
        finishSubLevel()
    }

}
