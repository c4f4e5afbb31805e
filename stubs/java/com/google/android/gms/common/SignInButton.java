// Stand-in for Google Play services base (not served here): the Google sign-in button, a plain
// Button reading "Sign in with Google".
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.google.android.gms.common.api.Scope;

public class SignInButton extends Button {
    public static final int SIZE_STANDARD = 0;

    private int size = SIZE_STANDARD;
    private Scope[] scopes = new Scope[0];

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Sign in with Google");
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setScopes(Scope[] scopes) {
        this.scopes = scopes;
    }
}
