/*
 * Reverses a letter's move. The slot goes back to "_", and the option letter reappears and becomes
 * clickable. Then the option morphs back in over animSpeed(400).
 */
package com.galvivik.wequiz

import android.view.View
import android.view.animation.Animation
import android.widget.TextView

import com.galvivik.wequiz.flubber.Flubber

internal class AnimSolvedBtnToOptionListener(private val solvedBtnView:TextView, private val optionBtnView:TextView):(Animation)->Unit{
    override fun invoke(animation: Animation) {
        solvedBtnView.clearAnimation()
        solvedBtnView.text          = "_"
        optionBtnView.visibility    = View.VISIBLE
        optionBtnView.isClickable   = true
        // After this swap, only the option accepts taps.
        solvedBtnView.isClickable   = false
        animView(Flubber.AnimationPreset.MORPH, Flubber.Curve.BZR_EASE_IN_OUT_CUBIC, animSpeed(400), optionBtnView)
    }
}
