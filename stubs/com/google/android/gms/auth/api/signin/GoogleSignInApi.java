// Stand-in for Google sign-in (see GoogleSignIn.java): a sign-in screen that returned data signed
// the local account in; one that returned none was cancelled.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInApi {
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return new GoogleSignInResult(data == null ? null : GoogleSignIn.signIn());
    }
}
