// Stand-in for Google sign-in (com.google.android.gms.auth, not served): signing in succeeds with
// one local account, kept as the last signed-in account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

public class GoogleSignIn {
    static GoogleSignInAccount lastAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    static GoogleSignInAccount signIn() {
        lastAccount = new GoogleSignInAccount();
        return lastAccount;
    }
}
