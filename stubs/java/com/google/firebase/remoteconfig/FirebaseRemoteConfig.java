// Stand-in for Firebase Remote Config (not served here): fetches a JSON object of key -> value from
// <prilano.server>/remote-config, keeps it as fetched until activateFetched() makes it active.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final int TIMEOUT_MS = 10000;

    private static FirebaseRemoteConfig instance;

    private Map<String, String> fetched;
    private Map<String, String> active = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    /**
     * Asks the server on a background thread. The stand-in keeps no cache, so every fetch asks
     * (the app passes 0). Unsuccessful without the prilano.server property, on a network error,
     * a status other than 200 or a body that is not a JSON object.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        final Task<Void> task = new Task<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> values = download();
                if (values != null) {
                    synchronized (FirebaseRemoteConfig.this) {
                        fetched = values;
                    }
                }
                task.complete(values != null);
            }
        }, "remote-config-fetch").start();
        return task;
    }

    private Map<String, String> download() {
        String server = System.getProperty("prilano.server");
        if (server == null || server.isEmpty()) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(server.replaceAll("/+$", "") + "/remote-config").openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            JSONObject json;
            try (InputStream in = connection.getInputStream()) {
                json = new JSONObject(IOUtils.toString(in, "UTF-8"));
            }
            Map<String, String> values = new HashMap<>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                values.put(key, String.valueOf(json.get(key)));
            }
            return values;
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Makes the last fetched values active; false when nothing was fetched since the last call. */
    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    public synchronized String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean getBoolean(String key) {
        String value = getString(key).trim();
        return value.equalsIgnoreCase("true") || value.equals("1")
                || value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("on");
    }
}
