package com.prilano.systems.app;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's single Volley queue. When the system property prilano.server is set (for
 * example http://127.0.0.1:8089), every request URL keeps its path and query but is sent to that
 * server instead of the host it names; unset, URLs stay as written.
 */
public class App extends Application {
    private static final String TAG = "App";
    private static App mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static App getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            final String server = System.getProperty("prilano.server");
            HurlStack stack = new HurlStack(server == null || server.isEmpty() ? null : url -> {
                int pathStart = url.indexOf('/', url.indexOf("://") + 3);
                return server + (pathStart < 0 ? "" : url.substring(pathStart));
            });
            mRequestQueue = Volley.newRequestQueue(this, stack);
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        addToRequestQueue(req, TAG);
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag == null || tag.isEmpty() ? TAG : tag);
        getRequestQueue().add(req);
    }
}
