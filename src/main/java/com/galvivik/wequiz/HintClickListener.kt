/*
 * On click, hands the hint star cost and a HintSublevelAction to the activity's enoughStars.
 */
package com.galvivik.wequiz

import android.view.View

internal class HintClickListener(val activity : GameNormalActivity): View.OnClickListener {
    override fun onClick(view: View) {
        this.activity.enoughStars(ConstantsGalvivik.GAME_NORMAL_STARS_HINT, HintSublevelAction(this))
    }
}
