// Stand-in for Google Play services base (not served here): a client that only keeps its context;
// it connects to nothing and never fails.
package com.google.android.gms.common.api;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    private final Context context;

    public interface OnConnectionFailedListener {
        void onConnectionFailed(@NonNull ConnectionResult result);
    }

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    /** The context the client was built with (used to start the sign-in screen). */
    public Context getContext() {
        return context;
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /** Accepted as the real API takes it; the stand-in has no connection to manage. */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return this;
        }

        /** The only API here is Google sign-in, which needs nothing from the client but its context. */
        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context);
        }
    }
}
