// Stand-in for Google Analytics (com.google.android.gms.analytics, not served): trackers write
// each hit to the log under the tag "Analytics" instead of sending it.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
