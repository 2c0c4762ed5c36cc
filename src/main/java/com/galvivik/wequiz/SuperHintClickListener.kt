/*
 * On click, hands the super-hint star cost and a SuperHintSublevelAction to the activity's
 * enoughStars.
 */
package com.galvivik.wequiz

import android.view.View

internal class SuperHintClickListener(val activity : GameNormalActivity): View.OnClickListener {
    override fun onClick(view: View) {
        activity.enoughStars(ConstantsGalvivik.GAME_NORMAL_STARS_SUPER_HINT, SuperHintSublevelAction(this))
    }
}
