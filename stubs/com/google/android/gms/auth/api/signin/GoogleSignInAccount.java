// Stand-in for Google sign-in (see GoogleSignIn.java): the local account.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    GoogleSignInAccount() {
    }
}
