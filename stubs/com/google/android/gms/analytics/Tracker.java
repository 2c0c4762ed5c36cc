// Stand-in for Google Analytics (see GoogleAnalytics.java).
package com.google.android.gms.analytics;

import android.util.Log;
import java.util.Map;

/**
 * The screen name only prefixes the log line here; Analytics would add it to each hit.
 */
public class Tracker {
    private String screenName = "";

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i("Analytics", screenName + " " + hit);
    }
}
