/*
 * On click, hands the skip star cost and a SkipSublevelAction to the activity's enoughStars.
 */
package com.galvivik.wequiz

import android.view.View

internal class SkipClickListener(val activity : GameNormalActivity): View.OnClickListener {
    override fun onClick(view: View) {
        activity.enoughStars(ConstantsGalvivik.GAME_NORMAL_STARS_SKIP, SkipSublevelAction(this))
    }
}
