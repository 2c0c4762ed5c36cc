/*
 * Records a super-hint power-up event through analiseAction, then calls superHintSublevel on the
 * activity reached through the click listener.
 */
package com.galvivik.wequiz

import com.galvivik.wequiz.more.analiseAction

internal class SuperHintSublevelAction(private val listener: SuperHintClickListener):()->Unit{
    override fun invoke() {
        analiseAction(listener.activity,"powerup","normal","super_hint", values = hashMapOf("normal" to "super_hint"))
        listener.activity.superHintSublevel()
    }
}
