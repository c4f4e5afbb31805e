// Stand-in for the Facebook SDK (not served here): the login button. A click (tap or performClick)
// opens the stand-in login screen for a result; the CallbackManager hands that result on.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.LoginCallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookLoginActivity;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {
    private List<String> readPermissions = new ArrayList<>();

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Continue with Facebook");
    }

    /** Kept as asked; the stand-in login gives name and e-mail whatever is asked. */
    public void setReadPermissions(List<String> permissions) {
        readPermissions = new ArrayList<>(permissions);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((LoginCallbackManager) callbackManager).registerLoginCallback(callback);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        Activity activity = activity(getContext());
        if (activity == null) {
            Log.w("LoginButton", "not inside an Activity, cannot start the login screen");
        } else {
            activity.startActivityForResult(new Intent(activity, FacebookLoginActivity.class), FacebookLoginActivity.REQUEST_CODE);
        }
        return true;
    }

    private static Activity activity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
