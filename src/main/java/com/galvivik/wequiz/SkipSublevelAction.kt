/*
 * Records a skip power-up event through analiseAction, then calls skipSublevel on the activity
 * reached through the click listener.
 */
package com.galvivik.wequiz

import com.galvivik.wequiz.more.analiseAction

internal class SkipSublevelAction(private val listener:SkipClickListener):()->Unit{
    override fun invoke() {
        analiseAction(listener.activity,"powerup","normal","skip", values = hashMapOf("normal" to "skip"))
        listener.activity.skipSublevel()
    }
}
