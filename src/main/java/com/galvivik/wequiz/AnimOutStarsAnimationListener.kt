/*
 * Runs when a star's fly-out animation ends: removes the animated star view from its parent,
 * morphs the game's stars icon, decrements the caller's count of stars still out, and fetches user
 * data so a callback can add one star and refresh the label. The decremented count then goes to
 * tryToNextSubLevel along with the finish callback.
 */
package com.galvivik.wequiz

import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import androidx.appcompat.widget.AppCompatImageView
import com.galvivik.wequiz.flubber.Flubber
import kotlin.jvm.internal.Ref

internal class AnimOutStarsAnimationListener(
    internal val activity: BaseGameActivity, private val viewToAnim: View,
    private val countStarsOut: Ref.IntRef, private val finishSubLevel: () -> Unit
) : (Animation?) -> Unit {

    override fun invoke(animation: Animation?) {
        (viewToAnim.parent as ViewGroup).removeView(viewToAnim)
        animView(
            Flubber.AnimationPreset.MORPH, Flubber.Curve.BZR_EASE_IN_OUT_CUBIC,
            animSpeed(300), activity.findViewById<AppCompatImageView>(R.id.img_stars_game)
        )

        // IntRef is a mutable box held by the caller, so this decrement is seen through every
        // holder of the same reference and must happen before tryToNextSubLevel reads it.
        countStarsOut.element--

        Controller.getUserData(activity, AnimOutStarsUserDataCallback(this))
        activity.tryToNextSubLevel(countStarsOut.element, finishSubLevel)
    }

}
