// Stand-in for Firebase Auth (not served here): a sign-in succeeds when the credential carries a
// non-empty id token; the task completes on the main looper.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        final Task<AuthResult> task = new Task<>();
        final boolean signedIn = credential != null && credential.idToken != null && !credential.idToken.isEmpty();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                task.complete(signedIn);
            }
        });
        return task;
    }
}
