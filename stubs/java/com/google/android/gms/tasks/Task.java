// Stand-in for Google Play services Tasks (not served here): a result that arrives later; listeners
// are called on the main looper, also when added after completion.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
    private final List<OnCompleteListener<T>> listeners = new ArrayList<>();
    private boolean complete;
    private boolean successful;

    /**
     * Completes the task once (later calls are ignored) and posts every waiting listener to the
     * main looper. Called by the other stand-ins from any thread.
     */
    public void complete(boolean successful) {
        List<OnCompleteListener<T>> waiting;
        synchronized (this) {
            if (complete) {
                return;
            }
            complete = true;
            this.successful = successful;
            waiting = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (OnCompleteListener<T> listener : waiting) {
            post(listener);
        }
    }

    /** The activity is accepted as the real API takes it; the listener is not tied to its lifecycle. */
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        return addOnCompleteListener(listener);
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
        }
        post(listener);
        return this;
    }

    public synchronized boolean isSuccessful() {
        return complete && successful;
    }

    private void post(final OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
    }
}
