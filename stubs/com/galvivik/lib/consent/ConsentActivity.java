// Stand-in for the maker's consent screen (com.galvivik.lib, not served): started for a result, it
// returns RESULT_OK at once; no player counts as living in the EU.
package com.galvivik.lib.consent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ConsentActivity extends Activity {
    public static final int REQUEST_CONSENT = 4571;

    public static void showConsentActivity(Activity activity, int appName, int icon, boolean fromSettings, boolean forceShow) {
        activity.startActivityForResult(new Intent(activity, ConsentActivity.class), REQUEST_CONSENT);
    }

    public static boolean isEu(Context context) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK);
        finish();
    }
}
