// Stand-in for Firebase Auth (not served here): a credential holding the provider's id token.
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
