// Stand-in for Firebase Auth (not served here): the result of a sign-in; it carries nothing the app reads.
package com.google.firebase.auth;

public interface AuthResult {
}
