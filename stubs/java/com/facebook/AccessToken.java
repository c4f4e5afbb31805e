// Stand-in for the Facebook SDK (not served here): the login of the user typed on the stand-in
// login screen (name and e-mail); the current token lives in memory for the app's run.
package com.facebook;

import java.util.Date;
import java.util.Locale;

public class AccessToken {
    private static final long LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    private static AccessToken current;

    final String name;
    final String email;
    final String userId;
    final Date lastRefresh;
    private final Date expires;

    AccessToken(String name, String email) {
        this.name = name == null ? "" : name.trim();
        this.email = email.trim();
        userId = Integer.toUnsignedString(this.email.toLowerCase(Locale.ROOT).hashCode());
        lastRefresh = new Date();
        expires = new Date(lastRefresh.getTime() + LIFETIME_MS);
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Replaces the current token and tells every AccessTokenTracker when it changed. */
    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old = current;
        current = token;
        if (old != token) {
            AccessTokenTracker.notifyChanged(old, token);
        }
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }
}
