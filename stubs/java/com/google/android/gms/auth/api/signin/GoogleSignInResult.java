// Stand-in for Google Play services auth (not served here): the outcome of the sign-in screen.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {
    private final GoogleSignInAccount account;

    /** Made by the stand-in sign-in API; a null account means the sign-in failed or was cancelled. */
    public GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
