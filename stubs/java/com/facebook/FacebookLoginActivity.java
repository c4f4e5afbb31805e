// Stand-in for the Facebook SDK (not served here): the login screen. The user types a name and an
// e-mail; "Continue" returns RESULT_OK with them, "Cancel" or back RESULT_CANCELED. The Google
// sign-in stand-in shows the same form under its own labels.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class FacebookLoginActivity extends Activity {
    /** The request code LoginButton starts this screen with. */
    public static final int REQUEST_CODE = 7301;
    public static final String EXTRA_NAME = "com.facebook.NAME";
    public static final String EXTRA_EMAIL = "com.facebook.EMAIL";

    protected String getScreenTitle() {
        return "Continue with Facebook";
    }

    protected String getConfirmLabel() {
        return "Continue";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getScreenTitle());
        setResult(RESULT_CANCELED);

        final EditText name = new EditText(this);
        name.setHint("Name");
        name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        final EditText email = new EditText(this);
        email.setHint("E-mail");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        Button ok = new Button(this);
        ok.setText(getConfirmLabel());
        // Continue returns whatever was typed, even empty fields, with no check against any
        // account, unlike Facebook login, which authenticates the user with Facebook.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra(EXTRA_NAME, name.getText().toString());
                data.putExtra(EXTRA_EMAIL, email.getText().toString());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(name);
        layout.addView(email);
        layout.addView(ok);
        layout.addView(cancel);
        setContentView(layout);
    }
}
