/*
 * Calls setupSubLevelNormal on the activity held by the WonGameNormalAction that created it.
 */
package com.galvivik.wequiz

internal class NextSublevelAction(private val action: WonGameNormalAction):()->Unit{
    override fun invoke() {
        action.activity.setupSubLevelNormal()
    }
}
