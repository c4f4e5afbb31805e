// Stand-in for Firebase Analytics (not served here): each event is written as one log line
// (tag "FirebaseAnalytics") with its name and parameters.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics instance;

    public static class Event {
        public static final String LOGIN = "login";
        public static final String VIEW_ITEM = "view_item";
        public static final String SHARE = "share";
    }

    public static class Param {
        public static final String METHOD = "method";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Logs e.g. "event=login params={method=Email}", keys in sorted order. */
    @SuppressWarnings("deprecation")
    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder("event=").append(name).append(" params={");
        if (params != null) {
            String separator = "";
            for (String key : new TreeSet<>(params.keySet())) {
                text.append(separator).append(key).append('=').append(params.get(key));
                separator = ", ";
            }
        }
        // Unlike Firebase Analytics, nothing is sent or stored, and the context passed to
        // getInstance is not used. Each event only becomes an info-level logcat line.
        Log.i(TAG, text.append('}').toString());
    }
}
