// Stand-in for the Facebook SDK (not served here): the CallbackManager made by its Factory. A
// login answer with an e-mail becomes the new current AccessToken and a LoginResult.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

public class LoginCallbackManager implements CallbackManager {
    private FacebookCallback<LoginResult> loginCallback;

    /** Called by LoginButton.registerCallback. */
    public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FacebookLoginActivity.REQUEST_CODE) {
            return false;
        }
        if (loginCallback == null) {
            return true;
        }
        String email = data == null ? null : data.getStringExtra(FacebookLoginActivity.EXTRA_EMAIL);
        if (resultCode == Activity.RESULT_OK && email != null && !email.trim().isEmpty()) {
            AccessToken token = new AccessToken(data.getStringExtra(FacebookLoginActivity.EXTRA_NAME), email);
            AccessToken.setCurrentAccessToken(token);
            loginCallback.onSuccess(new LoginResult(token));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            loginCallback.onCancel();
        } else {
            loginCallback.onError(new FacebookException("The login screen gave no e-mail"));
        }
        return true;
    }
}
