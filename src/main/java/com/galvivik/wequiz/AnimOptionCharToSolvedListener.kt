/*
 * Completes a letter's move from the option row to an answer slot. The option is hidden and the
 * slot takes its letter. Then the slot morphs in over animSpeed(400).
 */
package com.galvivik.wequiz

import android.view.View
import android.view.animation.Animation
import android.widget.TextView

import com.galvivik.wequiz.flubber.Flubber

internal class AnimOptionCharToSolvedListener(private val optionChar:TextView, private val solvedBtn:TextView):(Animation)->Unit{
    override fun invoke(animation: Animation) {
        optionChar.clearAnimation()
        optionChar.visibility  = View.INVISIBLE
        solvedBtn.text         =  optionChar.text
        solvedBtn.isClickable  = true
        // After this swap, only the filled slot accepts taps.
        optionChar.isClickable = false
        animView(Flubber.AnimationPreset.MORPH, Flubber.Curve.BZR_EASE_IN_OUT_CUBIC, animSpeed(400), solvedBtn)
    }
}
