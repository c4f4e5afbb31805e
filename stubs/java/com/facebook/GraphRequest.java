// Stand-in for the Facebook SDK (not served here): the "me" request, answered from the access
// token's user with the fields asked for in the "fields" parameter.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers on the main looper; without a valid token the object is null. */
    public void executeAsync() {
        // Answered locally with no network call; the real SDK sends the request to the Graph API.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = null;
                if (accessToken != null && !accessToken.isExpired()) {
                    try {
                        me = me();
                    } catch (JSONException e) {
                        me = null;
                    }
                }
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }

    /** Fields without data here (e.g. age_range) are left out. Without "fields": id and name. */
    private JSONObject me() throws JSONException {
        String fields = parameters.getString("fields", "id,name");
        String name = accessToken.name;
        int space = name.indexOf(' ');
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));

        JSONObject me = new JSONObject();
        // Unknown names are skipped, where the Graph API answers an error for a field that does
        // not exist.
        for (String field : fields.split(",")) {
            switch (field.trim()) {
                case "id":
                    me.put("id", accessToken.userId);
                    break;
                case "email":
                    me.put("email", accessToken.email);
                    break;
                case "name":
                    me.put("name", name);
                    break;
                case "first_name":
                    me.put("first_name", space < 0 ? name : name.substring(0, space));
                    break;
                case "last_name":
                    me.put("last_name", space < 0 ? "" : name.substring(space + 1).trim());
                    break;
                // These values are fixed, not the user's own as the Graph API gives them.
                case "locale":
                    me.put("locale", "en_US");
                    break;
                case "timezone":
                    me.put("timezone", 0);
                    break;
                case "verified":
                    me.put("verified", true);
                    break;
                case "link":
                    me.put("link", "");
                    break;
                case "gender":
                    me.put("gender", "");
                    break;
                case "updated_time":
                    me.put("updated_time", iso.format(accessToken.lastRefresh));
                    break;
                case "picture":
                    me.put("picture", new JSONObject().put("data", new JSONObject().put("url", "")));
                    break;
                default:
                    break;
            }
        }
        return me;
    }
}
