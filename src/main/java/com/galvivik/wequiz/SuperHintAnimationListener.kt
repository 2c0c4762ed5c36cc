/*
 * Makes the button fully transparent and unclickable. Alpha 0 keeps the view in the layout while
 * it shows nothing.
 */
package com.galvivik.wequiz

import android.view.animation.Animation
import android.widget.TextView

internal class SuperHintAnimationListener(private val btnView:TextView):(Animation)->Unit{
    override fun invoke(animation: Animation) {
        btnView.alpha       = 0F
        btnView.isClickable = false
    }
}
