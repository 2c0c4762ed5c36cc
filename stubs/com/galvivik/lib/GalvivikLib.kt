// Stand-in for the maker's rating and quit prompts (com.galvivik.lib, not served): no rating
// prompt is shown, and quitting closes the screen.
package com.galvivik.lib

import android.app.Activity

object GalvivikLib {
    fun tryToShowRate(activity: Activity, appName: String, icon: Int) {}

    fun showQuitApps(activity: Activity) {
        activity.finish()
    }
}
