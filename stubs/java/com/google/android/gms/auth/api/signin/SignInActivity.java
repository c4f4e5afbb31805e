// Stand-in for Google Play services auth (not served here): the sign-in screen, the plain form of
// the Facebook stand-in: the user types a name and an e-mail; "Sign in" returns RESULT_OK with
// them (EXTRA_NAME, EXTRA_EMAIL), "Cancel" or back RESULT_CANCELED.
package com.google.android.gms.auth.api.signin;

import com.facebook.FacebookLoginActivity;

public class SignInActivity extends FacebookLoginActivity {

    @Override
    protected String getScreenTitle() {
        return "Sign in with Google";
    }

    @Override
    protected String getConfirmLabel() {
        return "Sign in";
    }
}
