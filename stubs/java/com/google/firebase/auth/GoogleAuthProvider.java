// Stand-in for Firebase Auth (not served here): makes a credential from a Google id token.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    private GoogleAuthProvider() {
    }

    /** The access token is not needed by the stand-in. */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
