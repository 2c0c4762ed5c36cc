package com.galvivik.wequiz

import android.view.View

/**
 * A hint costs 5 stars and is gated through enoughStars.
 */
internal class HintClickListener(val activity : GameNormalActivity): View.OnClickListener {
    override fun onClick(view: View) {
        this.activity.enoughStars(5, HintSublevelAction(this))
    }
}
