/*
 * Gives the splash and login screens a shared set of helpers: string values in the private
 * "personaldata" preferences file, a login check handed to Utils, toasts, one reused progress
 * dialog and the rating popup. The progress dialog is built on the first showProgressDialog call
 * and then kept. Because of that, hideProgressDialog only ever dismisses a dialog that show
 * created, and calling hide first does nothing.
 */
package com.prilano.systems.views.Home;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.prilano.systems.R;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.Utils;

/**
 * Base of the splash and login screens: the login state in "personaldata", toasts, a progress
 * dialog and the "love the app?" rating popup.
 */
public class ParentActivity extends AppCompatActivity {
    /**
     * Null until the first showProgressDialog call, then the same instance is shown and hidden for
     * the life of the activity.
     */
    private ProgressDialog progressDialog;

    public void setSharedPreferences(String key, String value) {
        // commit() writes before it returns, so a retrivePreferencesValues call right after sees
        // the new value.
        getSharedPreferences("personaldata", MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public String retrivePreferencesValues(String key) {
        SharedPreferences preferences = getSharedPreferences("personaldata", MODE_PRIVATE);
        // A key never stored reads back as the empty string, not null.
        return preferences.getString(key, "");
    }

    public boolean isLoggedIn() {
        return Utils.isLoggedIn(this);
    }

    /**
     * duration "long" shows the toast long, anything else short.
     */
    public void showToast(String message, String duration) {
        // The literal is the receiver, so a null duration gives a short toast instead of throwing,
        // and "LONG" also counts as long.
        Toast.makeText(this, message, "long".equalsIgnoreCase(duration) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.please_wait));
            // Back cannot close it, so every showProgressDialog needs a matching
            // hideProgressDialog call.
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    public void hideProgressDialog() {
        // The isShowing check skips the dismiss when the dialog was never shown or is already
        // closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Asks for a store rating. Either answer records that the feedback dialog was shown, so it is
     * not asked again.
     */
    public void showLovePopupDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.love_popup_title))
                .setMessage(getString(R.string.love_popup_message))
                .setPositiveButton(getString(R.string.rate_now), (dialog, which) -> {
                    // The flag is stored before the store is opened, so it stays set even when no
                    // app can open the link.
                    Utils.setSharedPreferences(this, Constants.KEY_IS_ALREADY_SHOW_APP_FEEDBACK_DIALOG, true);
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    } catch (ActivityNotFoundException e) {
                        // With no app for the market: link, the error is only logged and the user
                        // stays on this screen.
                        e.printStackTrace();
                    }
                })
                .setNegativeButton(getString(R.string.not_now), (dialog, which) ->
                        Utils.setSharedPreferences(this, Constants.KEY_IS_ALREADY_SHOW_APP_FEEDBACK_DIALOG, true))
                .show();
    }
}
