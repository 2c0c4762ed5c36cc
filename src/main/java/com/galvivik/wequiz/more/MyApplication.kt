/*
 * Gets the analytics instance when the application starts and hands out one tracker built lazily
 * from it.
 */
package com.galvivik.wequiz.more

import androidx.multidex.MultiDexApplication

import com.galvivik.wequiz.R
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker

class MyApplication : MultiDexApplication() {
    private var sAnalytics: GoogleAnalytics? = null
    private var sTracker: Tracker? = null


    override fun onCreate() {
        super.onCreate()
        sAnalytics = GoogleAnalytics.getInstance(this)
    }

    /**
     * Synchronized so two simultaneous first calls cannot each build a tracker; onCreate must
     * already have run, or the non-null assertion throws.
     */
    @Synchronized
    fun getDefaultTracker(): Tracker? {
        if (sTracker == null) {
            sTracker = sAnalytics!!.newTracker(R.string.google_analytics_tracking_id)
        }
        return sTracker
    }
}
