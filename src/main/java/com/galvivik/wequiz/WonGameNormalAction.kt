/*
 * Clears the current level on the activity, then calls nextLevel with a NextSublevelAction.
 */
package com.galvivik.wequiz

internal class WonGameNormalAction(val activity: GameNormalActivity):()->Unit{
    override fun invoke() {
        activity.cleanLevel()
        activity.nextLevel(NextSublevelAction(this))
    }
}
