// Stand-in for Google Play services auth (not served here): the account typed on the stand-in
// sign-in screen (name and e-mail), with an id derived from the e-mail.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String displayName;
    private final String email;

    /** Made by the stand-in sign-in API from the screen's answer. */
    public GoogleSignInAccount(String displayName, String email) {
        this.displayName = displayName == null ? "" : displayName.trim();
        this.email = email.trim();
    }

    public String getIdToken() {
        return "stand-in:" + email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The first word of the name. */
    public String getGivenName() {
        int space = displayName.indexOf(' ');
        return space < 0 ? displayName : displayName.substring(0, space);
    }

    /** The name after its first word ("" for a one-word name). */
    public String getFamilyName() {
        int space = displayName.indexOf(' ');
        return space < 0 ? "" : displayName.substring(space + 1).trim();
    }

    public String getEmail() {
        return email;
    }

    /** Stable per e-mail (case ignored). */
    public String getId() {
        return Integer.toUnsignedString(email.toLowerCase(java.util.Locale.ROOT).hashCode());
    }
}
