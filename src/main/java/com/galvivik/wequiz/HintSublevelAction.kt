/*
 * Records a hint power-up event through analiseAction, then calls hintSublevel on the activity
 * reached through the click listener.
 */
package com.galvivik.wequiz

import com.galvivik.wequiz.more.analiseAction

internal class HintSublevelAction(private val listener:HintClickListener):()->Unit{
    override fun invoke() {
        analiseAction(listener.activity,"powerup","normal","hint_normal", values = hashMapOf("normal" to "hint_normal"))
        listener.activity.hintSublevel()
    }
}
