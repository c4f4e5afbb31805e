/*
 * Runs the launch screen. It resets per-launch preferences, then fetches remote configuration and
 * a JSON link document at the same time, settles the app language, and waits at least 3000 ms
 * before leaving for the guide or for login. Three flags record the remote fetch, the link request
 * and the delay. Each of the three callbacks sets its own flag and calls redirect only when it
 * finds the other two already set, so the screen moves on once all three are done. Results pass
 * through shared preferences rather than fields: remote values become preference flags, and the
 * raw link response is stored and later parsed by loadGuideContent. redirect loads the bundled
 * guide once per process, then starts NodoAct or LoginAct and finishes the splash.
 */
package com.prilano.systems.views.SplashAct;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prilano.systems.R;
import com.prilano.systems.app.App;
import com.prilano.systems.controller.ControllerApp;
import com.prilano.systems.controller.MapsReader;
import com.prilano.systems.controller.NodeReader;
import com.prilano.systems.model.Nodo;
import com.prilano.systems.service.RatingService;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.Home.ParentActivity;
import com.prilano.systems.views.LoginAct.LoginAct;
import com.prilano.systems.views.NodoAct.NodoAct;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends ParentActivity, whose isLoggedIn decides the target screen in redirect; all work starts
 * in onCreate and the callbacks it registers.
 */
public class SplashAct extends ParentActivity {

    /**
     * Passed to fetch as the cache lifetime in seconds; 0 means values cached by an earlier fetch
     * are not reused, so each launch asks the server.
     */
    long cacheExpiration = 0;
    /**
     * Completion flags for the remote config fetch, the link request and the 3000 ms delay.
     * Offline, the first two are set true at once, so the delay alone decides. They are read and
     * written on the main thread, so no synchronization is used.
     */
    boolean isCallRemoteConfig = false, isGetSlidePoiDetails = false, isHandlerDelayCalled = false;
    /**
     * Built with the no-argument constructor while the activity is constructed, so it posts to the
     * main thread's looper; removing its callbacks cancels the delayed redirect.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate so the splash theme is in force when the window and content
        // view are created.
        super.setTheme(R.style.SplashTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);

        // Initializes Firebase before FirebaseRemoteConfig.getInstance below needs the default
        // app.
        FirebaseApp.initializeApp(this);
        // Reset on every launch so these values from an earlier session do not carry over; the
        // search bar flag starts true, and only a remote value of exactly "false" turns it off.
        Utils.setSharedPreferences(this, Constants.KEY_IS_GET_RESPONSE_FROM_SWITCH_PROVIDER, false);
        Utils.setSharedPreferences(this, Constants.KEY_SWITCH_DYNAMIC_REFERRAL, false);
        Utils.setSharedPreferencesStringValue(this, Constants.KEY_RESPONSE_SWITCH_PROVIDER, "");
        Utils.setSharedPreferences(this, "is_searchbar_display_tourscreen", true);

        final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        if (Utils.isInternetConnected(this)) {

            // Applies the builder's default settings before fetching.
            mFirebaseRemoteConfig.setConfigSettings(new FirebaseRemoteConfigSettings.Builder().build());
            mFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    // Set first, whether or not the fetch succeeded, so a failed fetch still lets
                    // the splash continue.
                    isCallRemoteConfig = true;

                    // The previous stored values are read before the resets below overwrite them;
                    // versionOfAPI is what the cache check after the branches compares against.
                    boolean useRemoteConfig = Utils.retrivePreferencesBooleanValues(SplashAct.this, "UseRemoteConfigAndroid", false);
                    int versionOfAPI = Utils.retrivePreferencesIntValues(SplashAct.this, "ApiEtipsVersion");

                    // Every remote-driven preference is reset to a default before the result is
                    // read. A key that is missing or empty therefore leaves its default, and a
                    // failed fetch leaves all of them at defaults. ApiEtipsVersion stays -1 until
                    // a non-zero fetched value replaces it.
                    Utils.setSharedPreferences(SplashAct.this, "UseRemoteConfigAndroid", false);
                    Utils.setSharedPreferencesIntValue(SplashAct.this, "ApiEtipsVersion", -1);

                    Utils.setSharedPreferences(SplashAct.this, "is_new_home_screen_load", false);
                    Utils.setSharedPreferences(SplashAct.this, "isdisplayingdidyouknow", false);
                    Utils.setSharedPreferences(SplashAct.this, "SwitchSwipeLinkAndroid", true);
                    Utils.setSharedPreferences(SplashAct.this, "isdisplayingnativebookingviator", false);
                    Utils.setSharedPreferences(SplashAct.this, "is_displaying_home_tours", true);
                    Utils.setSharedPreferencesIntValue(SplashAct.this, "max_node_child", -1);
                    Utils.setSharedPreferencesIntValue(SplashAct.this, "max_node_father", -1);
                    Utils.setSharedPreferencesIntValue(SplashAct.this, "max_tours_in_row", -1);
                    Utils.setSharedPreferencesStringValue(SplashAct.this, "descriptiondidyouknow", "");
                    Utils.setSharedPreferencesStringValue(SplashAct.this, "bestExpHTMLAndroid", "");
                    Utils.setSharedPreferencesStringValue(SplashAct.this, "hotelsHomeImg", "");
                    Utils.setSharedPreferences(SplashAct.this, Constants.SwitchHotelLinkAndroid, false);
                    Utils.setSharedPreferences(SplashAct.this, Constants.SwitchSwipeLinkParamsAndroid, false);

                    long fetchedApiVersion = -1;
                    if (task.isSuccessful()) {
                        // Activates the fetched values so the getString, getLong and getBoolean
                        // calls below return them rather than earlier active values.
                        mFirebaseRemoteConfig.activateFetched();
                        fetchedApiVersion = mFirebaseRemoteConfig.getLong("ApiEtipsVersion");
                        String useConfig = mFirebaseRemoteConfig.getString("UseRemoteConfigAndroid");

                        // A fetched 0 is not stored, so the preference stays -1, but the cache
                        // check still compares against 0: stored 4, fetched 0 deletes the cache.
                        if (fetchedApiVersion != 0) {
                            Utils.setSharedPreferencesIntValue(SplashAct.this, "ApiEtipsVersion", (int) fetchedApiVersion);
                        }

                        // Case-insensitive match, so "yes" or "Yes" enable it, while "true" or an
                        // empty value disable it.
                        useRemoteConfig = (!Utils.isStringNull(useConfig) && useConfig.equalsIgnoreCase("YES")) ? true : false;
                        Utils.setSharedPreferences(SplashAct.this, "UseRemoteConfigAndroid", useRemoteConfig);

                        String remoteConfig = "";
                        Log.d(remoteConfig, remoteConfig);

                        try {

                            // The value is a JSON object string; only a home_screen entry equal to
                            // "2" turns on the new home screen. Malformed JSON lands in this
                            // block's own catch and changes nothing else.
                            String designViewJson = mFirebaseRemoteConfig.getString("DesignViewAndroid");
                            if (!Utils.isStringNull(designViewJson)) {
                                JSONObject values = new JSONObject(designViewJson);
                                if (values.has("home_screen") && values.getString("home_screen").equals("2")) {
                                    Utils.setSharedPreferences(SplashAct.this, "is_new_home_screen_load", true);
                                }

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // getBoolean sits in its own try so a failure here does not skip the
                            // keys that follow.
                            boolean isSwitchDynamicReferral = mFirebaseRemoteConfig.getBoolean("SwitchDynamicReferralAndroid");
                            Utils.setSharedPreferences(SplashAct.this, Constants.KEY_SWITCH_DYNAMIC_REFERRAL, isSwitchDynamicReferral);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {

                            // Only the exact lower-case string "true" enables this flag; "TRUE" or
                            // "yes" leave it false.
                            String NativeBookingViatorAndroid = mFirebaseRemoteConfig.getString("NativeBookingViatorAndroid");
                            if (!Utils.isStringNull(NativeBookingViatorAndroid) && NativeBookingViatorAndroid.equals("true")) {
                                Utils.setSharedPreferences(SplashAct.this, "isdisplayingnativebookingviator", true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // All keys from here to the rating call share one try. The first
                            // exception ends the block, for example Integer.parseInt on a
                            // non-numeric MaxNodeChildAndroid such as "ten". Every later key then
                            // keeps the default set above, and appRatingDialogManage is not
                            // reached on this launch.
                            String didYouKnowText = mFirebaseRemoteConfig.getString("DidYouKnowAndroid");
                            // Any non-empty value other than "false" both enables the feature and
                            // becomes its text; a value "Hello" enables it and stores "Hello".
                            if (!Utils.isStringNull(didYouKnowText) && !didYouKnowText.equals("false")) {

                                Utils.setSharedPreferences(SplashAct.this, "isdisplayingdidyouknow", true);
                                Utils.setSharedPreferencesStringValue(SplashAct.this, "descriptiondidyouknow", didYouKnowText);
                            }

                            // This key and the next default to true; only the exact value "false"
                            // switches them off, so any other text, including "FALSE", keeps them
                            // on.
                            String showSearchBarTourScreen = mFirebaseRemoteConfig.getString("showSearchBarTourScreen");
                            if (!Utils.isStringNull(showSearchBarTourScreen)) {
                                if (showSearchBarTourScreen.equals("false")) {
                                    Utils.setSharedPreferences(SplashAct.this, "is_searchbar_display_tourscreen", false);
                                }
                            }

                            String showHomeTours = mFirebaseRemoteConfig.getString("ShowHomeToursAndroid");
                            if (!Utils.isStringNull(showHomeTours)) {
                                if (showHomeTours.equals("false")) {
                                    Utils.setSharedPreferences(SplashAct.this, "is_displaying_home_tours", false);
                                }
                            }

                            // The three limits are parsed as decimal integers and stored, so "12"
                            // stores 12; when a key is empty the -1 default set above remains.
                            String maxNodeChild = mFirebaseRemoteConfig.getString("MaxNodeChildAndroid");
                            if (!Utils.isStringNull(maxNodeChild)) {
                                Utils.setSharedPreferencesIntValue(SplashAct.this, "max_node_child", Integer.parseInt(maxNodeChild));
                            }

                            String maxNodeFather = mFirebaseRemoteConfig.getString("MaxNodeFatherAndroid");
                            if (!Utils.isStringNull(maxNodeFather)) {
                                Utils.setSharedPreferencesIntValue(SplashAct.this, "max_node_father", Integer.parseInt(maxNodeFather));
                            }

                            String maxToursInRow = mFirebaseRemoteConfig.getString("MaxToursInRowAndroid");

                            if (!Utils.isStringNull(maxToursInRow)) {
                                Utils.setSharedPreferencesIntValue(SplashAct.this, "max_tours_in_row", Integer.parseInt(maxToursInRow));
                            }

                            // Defaults to true and is turned off only by the exact string "false".
                            String switchSwipeLink = mFirebaseRemoteConfig.getString("SwitchSwipeLinkAndroid");

                            if (!Utils.isStringNull(switchSwipeLink)) {
                                if (switchSwipeLink.equals("false")) {
                                    Utils.setSharedPreferences(SplashAct.this, "SwitchSwipeLinkAndroid", false);
                                }
                            }

                            // This key and the next default to false and are turned on only by the
                            // exact string "true".
                            String switchHotelLink = mFirebaseRemoteConfig.getString("SwitchHotelLinkAndroid");

                            if (!Utils.isStringNull(switchHotelLink)) {
                                if (switchHotelLink.equals("true")) {
                                    Utils.setSharedPreferences(SplashAct.this, Constants.SwitchHotelLinkAndroid, true);
                                }
                            }

                            String switchSwipeLinkParams = mFirebaseRemoteConfig.getString("SwitchSwipeLinkParamsAndroid");
                            if (!Utils.isStringNull(switchSwipeLinkParams)) {
                                if (switchSwipeLinkParams.equals("true")) {
                                    Utils.setSharedPreferences(SplashAct.this, Constants.SwitchSwipeLinkParamsAndroid, true);
                                }
                            }

                            // Stored verbatim when non-empty; otherwise the empty default set
                            // above remains.
                            String bestExpHtml = mFirebaseRemoteConfig.getString("BestExpHTMLAndroid");
                            if (!Utils.isStringNull(bestExpHtml)) {
                                Utils.setSharedPreferencesStringValue(SplashAct.this, "bestExpHTMLAndroid", bestExpHtml);
                            }

                            String hotelsHomeImg = mFirebaseRemoteConfig.getString("HotelsHomeImgAndroid");
                            if (!Utils.isStringNull(hotelsHomeImg)) {
                                Utils.setSharedPreferencesStringValue(SplashAct.this, "hotelsHomeImg", hotelsHomeImg);
                            }

                            // Passes the raw value on; appRatingDialogManage treats only "false"
                            // as suppressing the rating service.
                            String dialogRatingResponse = mFirebaseRemoteConfig.getString("DialogRatingAndroid");
                            appRatingDialogManage(dialogRatingResponse);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // A failed fetch counts as no remote suppression, so the rating service
                        // may still start.
                        appRatingDialogManage(null);
                    }

                    // On a failed fetch fetchedApiVersion stays -1, so the cache is deleted whenever
                    // the previously stored version was something else. Example: stored 5, fetch
                    // fails → cache deleted and -1 stored.
                    if (versionOfAPI != fetchedApiVersion) {
                        Utils.deleteCache(SplashAct.this);
                    }

                    // Redirects only if the delay and the link request both finished before this
                    // callback; otherwise the later of those two performs the redirect.
                    if (isHandlerDelayCalled && isGetSlidePoiDetails) {
                        if (handler != null) {
                            // Clears anything still queued on the handler before leaving the
                            // splash.
                            handler.removeCallbacksAndMessages(null);
                        }
                        redirect();
                    }

                }
            });

            // Volley and the Firebase listener both deliver on the main thread.
            // Their callbacks therefore run only after onCreate returns, by which time the
            // language preference below has been written. The listener is not tied to the
            // activity, so a splash sent to the background still gets the result.
            getSlideDetails();

        } else {
            // Offline there is no fetch and no link request, so both are marked finished and the
            // 3000 ms delay alone triggers redirect. loadGuideContent then uses whatever link data
            // an earlier launch stored.
            isCallRemoteConfig = true;
            isGetSlidePoiDetails = true;
            appRatingDialogManage(null);
        }

        // Posted on every launch and sets the minimum splash time of 3000 ms. If the other two
        // tasks are still pending when it fires, whichever of them finishes last redirects
        // instead.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isHandlerDelayCalled = true;
                if (isCallRemoteConfig && isGetSlidePoiDetails) {
                    redirect();
                }
            }
        }, 3000);


        // A non-empty stored language takes priority over the system locale and is re-applied on
        // each launch.
        String lang = getSharedPreferences(getString(R.string.config_repository_name), Context.MODE_PRIVATE)
                .getString("config_preferred_language", "");

        if (!Utils.isStringNull(lang)) {

            // Applies the language through the controller, then updates the application resources
            // here and, through setApplicationLanguage, the activity's resources as well.
            ControllerApp.cambiarIdiomaDeLaApp(lang, this);

            // Written with commit, which stores the value synchronously.
            getSharedPreferences(getApplicationContext().getString(R.string.config_repository_name), Context.MODE_PRIVATE)
                    .edit().putString("config_preferred_language", lang).commit();

            Resources appResources = getApplicationContext().getResources();
            DisplayMetrics appDisplayMetrics = appResources.getDisplayMetrics();
            Configuration appConfiguration = appResources.getConfiguration();
            appConfiguration.locale = new Locale(lang);
            appResources.updateConfiguration(appConfiguration, appDisplayMetrics);
            setApplicationLanguage(lang);

        } else {

            // With no stored choice, the system language is kept only if Utils.getLanguages lists
            // it; a system "de" with a list of "en" and "es" falls back to "en".
            boolean isTheLanguageExists = false;
            String systemLanguage = Locale.getDefault().getLanguage();

            try {

                if (!Utils.isStringNull(systemLanguage)) {

                    for (int ix = 0; ix < Utils.getLanguages(this).size(); ix++) {

                        if (Utils.getLanguages(this).get(ix).equals(systemLanguage)) {
                            isTheLanguageExists = true;
                            break;
                        }
                    }
                }

                // A supported system language is only stored; unlike the other branches, this one
                // calls no locale update.
                if (isTheLanguageExists) {
                    getSharedPreferences(getApplicationContext().getString(R.string.config_repository_name), Context.MODE_PRIVATE)
                            .edit().putString("config_preferred_language", systemLanguage).commit();

                } else {
                    // Fallback when the system language is not listed; it is applied the same way
                    // as a stored language.
                    String defaultLang = "en";
                    ControllerApp.cambiarIdiomaDeLaApp(defaultLang, this);

                    getSharedPreferences(getApplicationContext().getString(R.string.config_repository_name), Context.MODE_PRIVATE)
                            .edit().putString("config_preferred_language", defaultLang).commit();

                    Resources appResources = getApplicationContext().getResources();
                    DisplayMetrics appDisplayMetrics = appResources.getDisplayMetrics();
                    Configuration appConfiguration = appResources.getConfiguration();
                    appConfiguration.locale = new Locale(defaultLang);
                    appResources.updateConfiguration(appConfiguration, appDisplayMetrics);
                    setApplicationLanguage(defaultLang);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // On an exception the system language is stored even if it is not listed, so the
                // next launch takes the stored-language branch with it.
                getSharedPreferences(getApplicationContext().getString(R.string.config_repository_name), Context.MODE_PRIVATE)
                        .edit().putString("config_preferred_language", systemLanguage).commit();
            }
        }
    }

    /**
     * Decides whether to restart RatingService; a null argument means no remote value. The service
     * starts only when the value is not exactly "false", the feedback dialog was never shown and
     * this is not the first launch. On the first launch nothing starts and the flag is cleared; on
     * the second launch with null, the service starts.
     */
    private void appRatingDialogManage(String dialogRatingResponse) {

        boolean isAlreadyShownAppFeedbackDialog = Utils.retrivePreferencesBooleanValues(this, Constants.KEY_IS_ALREADY_SHOW_APP_FEEDBACK_DIALOG, false);
        boolean isAppOpeningFirstTime = Utils.retrivePreferencesBooleanValues(this, "is_app_open_first_time", true);
        boolean isTheDialogRatingDisplay = (!Utils.isStringNull(dialogRatingResponse) && dialogRatingResponse.equals("false")) ? true : false;

        if (!isTheDialogRatingDisplay && !isAlreadyShownAppFeedbackDialog && !isAppOpeningFirstTime) {
            // Stopping before starting restarts the service instead of leaving an instance that is
            // already running.
            stopService(new Intent(this, RatingService.class));
            startService(new Intent(this, RatingService.class));
        }

        // Cleared after the check, so the very first launch does not start the service and later
        // launches can.
        Utils.setSharedPreferences(this, "is_app_open_first_time", false);

    }

    /**
     * Requests the link document for this package with a GET through the app-wide Volley queue.
     * Two link entries are copied from the response into preferences, and the whole response is
     * stored under KEY_SLIDE_POI_DATA for loadGuideContent.
     */
    private void getSlideDetails() {
        String url = String.format("https://api.tourlinks.example/links/android/%s.json", getPackageName());

        JSONObject jsonObject = new JSONObject();
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {

                    // Only a response with non-empty text is stored and can trigger the redirect;
                    // the flag below is still set either way.
                    if (!Utils.isStringNull(response.toString())) {

                        try {

                            JSONObject jsonObjectParent = null;
                            boolean isDataJSONOBjectAvailable = false;

                            // Everything below depends on a "data" object; without one, only the
                            // raw response is stored.
                            if (response.has("data") && response.getJSONObject("data") != null) {
                                jsonObjectParent = response.getJSONObject("data");
                                isDataJSONOBjectAvailable = true;
                            }

                            if (isDataJSONOBjectAvailable) {

                                // The child for the stored preferred language is used, and "en"
                                // only when that language key is absent. Preferred "fr" with only
                                // an "en" child stores en's nonProvider. A "fr" child without
                                // nonProvider stores nothing, because the else-if does not fall
                                // back.
                                if (jsonObjectParent.has(Constants.KEY_HOTELS_DEALS_LINK) && jsonObjectParent.getJSONObject(Constants.KEY_HOTELS_DEALS_LINK) != null) {

                                    JSONObject jsonHotelsDealsObject = jsonObjectParent.getJSONObject(Constants.KEY_HOTELS_DEALS_LINK);

                                    // Read when the response arrives; "en" is used if no language
                                    // has been stored yet.
                                    String preferredLanguage = getSharedPreferences(getString(R.string.config_repository_name), Context.MODE_PRIVATE)
                                            .getString("config_preferred_language", "en");

                                    if (jsonHotelsDealsObject.has(preferredLanguage) && jsonHotelsDealsObject.getJSONObject(preferredLanguage) != null) {

                                        JSONObject jsonChildObject = jsonHotelsDealsObject.getJSONObject(preferredLanguage);

                                        if (jsonChildObject.has("nonProvider") && !Utils.isStringNull(jsonChildObject.getString("nonProvider")))
                                            Utils.setSharedPreferencesStringValue(SplashAct.this, Constants.KEY_HOTELS_DEALS_LINK, jsonChildObject.getString("nonProvider"));

                                    } else if (jsonHotelsDealsObject.has("en") && jsonHotelsDealsObject.getJSONObject("en") != null) {
                                        JSONObject jsonChildObject = jsonHotelsDealsObject.getJSONObject("en");

                                        if (jsonChildObject.has("nonProvider") && !Utils.isStringNull(jsonChildObject.getString("nonProvider")))
                                            Utils.setSharedPreferencesStringValue(SplashAct.this, Constants.KEY_HOTELS_DEALS_LINK, jsonChildObject.getString("nonProvider"));
                                    }
                                }

                                // Same lookup and "en" fallback as above, for the generic links
                                // object.
                                if (jsonObjectParent.has(Constants.KEY_HOTEL_GENERIC_LINKS) && jsonObjectParent.getJSONObject(Constants.KEY_HOTEL_GENERIC_LINKS) != null) {

                                    JSONObject jsonGenericLinksObject = jsonObjectParent.getJSONObject(Constants.KEY_HOTEL_GENERIC_LINKS);

                                    String preferredLanguage = getSharedPreferences(getString(R.string.config_repository_name), Context.MODE_PRIVATE)
                                            .getString("config_preferred_language", "en");

                                    if (jsonGenericLinksObject.has(preferredLanguage) && jsonGenericLinksObject.getJSONObject(preferredLanguage) != null) {

                                        JSONObject jsonChildObject = jsonGenericLinksObject.getJSONObject(preferredLanguage);

                                        if (jsonChildObject.has("nonProvider") && !Utils.isStringNull(jsonChildObject.getString("nonProvider")))
                                            Utils.setSharedPreferencesStringValue(SplashAct.this, Constants.KEY_HOTEL_GENERIC_LINKS, jsonChildObject.getString("nonProvider"));

                                    } else if (jsonGenericLinksObject.has("en") && jsonGenericLinksObject.getJSONObject("en") != null) {
                                        JSONObject jsonChildObject = jsonGenericLinksObject.getJSONObject("en");

                                        if (jsonChildObject.has("nonProvider") && !Utils.isStringNull(jsonChildObject.getString("nonProvider")))
                                            Utils.setSharedPreferencesStringValue(SplashAct.this, Constants.KEY_HOTEL_GENERIC_LINKS, jsonChildObject.getString("nonProvider"));
                                    }
                                }

                            }

                        } catch (Exception e) {
                            // malformed link data is ignored; the raw response is still stored below
                        }

                        // Stored even when the link parsing above failed, so loadGuideContent can
                        // still read data and defaultLink from it.
                        Utils.setSharedPreferences(SplashAct.this, Constants.KEY_SLIDE_POI_DATA, response.toString());
                        // Checks the other two flags before this request's own flag is set a few
                        // statements below.
                        if (isHandlerDelayCalled && isCallRemoteConfig) {
                            if (handler != null) {
                                handler.removeCallbacksAndMessages(null);
                            }
                            redirect();
                        }
                    }

                    // Marks the request finished; if this callback came before the other two, the
                    // later one sees the flag and redirects.
                    isGetSlidePoiDetails = true;

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // An error counts as finished too, so a failed request does not hold up the
                // splash; here the flag is set before the check.
                isGetSlidePoiDetails = true;
                if (isHandlerDelayCalled && isCallRemoteConfig) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }
                    redirect();
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // No extra headers are added to the request.
                HashMap<String, String> params = new HashMap<String, String>();
                return params;
            }
        };

        // Queued on the shared request queue held by App, which sends it.
        App.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /** A splash left before its delay ends redirects no more. */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Sets the locale on both this activity's resources and the application's resources, so
     * strings loaded through either context use the chosen language. Callers have already updated
     * the application configuration, and this repeats that update with setLocale.
     */
    private void setApplicationLanguage(String selectedLanguage) {
        // activity resources
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = new Locale(selectedLanguage);
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());


        // application resources
        Resources appResources = getApplicationContext().getResources();
        Configuration appConfiguration = appResources.getConfiguration();
        appConfiguration.setLocale(locale);
        appResources.updateConfiguration(appConfiguration, appResources.getDisplayMetrics());

    }

    /**
     * Loads the bundled guide once per process: the HTML collection, node tree, languages and city
     * of world/contents.json, then the gallery, the located places and the map index. The link
     * data stored by getSlideDetails, on this launch or an earlier one, then feeds
     * Constants.cityData, data and defaultLink.
     */
    private void loadGuideContent() {
        // The root node serves as the loaded marker: once it is set, later splashes in the same
        // process skip the asset parsing.
        if (ControllerApp.getNodoRoot() == null) {
            // try-with-resources closes the asset stream even when parsing fails.
            try (InputStream contents = getAssets().open("world/contents.json")) {
                JSONObject content = new JSONObject(IOUtils.toString(contents, "utf-8"));
                NodeReader.getInstance().readJson(content);
                JSONObject city = content.getJSONObject("city");
                Constants.prefix_name = city.optString("prefix");
                Constants.alias_name = city.optString("alias");
                Constants.dest_id = city.optString("destId");
                Constants.APP_VIATOR_DESTID = city.optString("viatorDestId");
                // Gson needs a TypeToken to keep the List<String> element type at runtime.
                List<String> languages = new Gson().fromJson(content.getJSONArray("languages").toString(), new TypeToken<List<String>>() {
                }.getType());
                ControllerApp.setArrLenguajesDisponibles(languages);
                ControllerApp.setLenguajePorDefecto(content.optString("defaultLanguage", "en"));
                // The root is set before parseAllChildren, which runs on the tree under it.
                ControllerApp.setNodoRoot(new Gson().fromJson(content.getJSONObject("root").toString(), Nodo.class));
                ControllerApp.parseAllChildren(null, false, this);
                ControllerApp.inicializarPicasso(this);
                MapsReader.getInstance().init(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // A missing "data" or "defaultLink" throws JSONException. Because defaultLink is
            // assigned first, none of the three Constants fields changes in that case.
            JSONObject cityData = new JSONObject(Utils.retrivePreferencesValues(this, Constants.KEY_SLIDE_POI_DATA)).getJSONObject("data");
            Constants.defaultLink = cityData.getJSONObject("defaultLink");
            // links is optional: an absent key yields an empty object rather than an exception.
            Constants.data = cityData.has("links") ? cityData.getJSONObject("links") : new JSONObject();
            Constants.cityData = cityData;
        } catch (JSONException e) {
            // No link data yet (a first launch offline): the guide pages then hide their links.
        }
    }

    private void redirect() {
        loadGuideContent();
        // isLoggedIn comes from ParentActivity; both branches attach the same rating extra.
        if (isLoggedIn()) {
            Intent i = new Intent(SplashAct.this, NodoAct.class);
            boolean isAlreadyShownAppFeedbackDialog = Utils.retrivePreferencesBooleanValues(SplashAct.this, Constants.KEY_IS_ALREADY_SHOW_APP_FEEDBACK_DIALOG, false);
            boolean isShowLovePopup = Utils.retrivePreferencesBooleanValues(SplashAct.this, Constants.KEY_IS_SHOW_LOVE_POPUP, false);

            // The extra is added only when the feedback dialog was never shown and
            // KEY_IS_SHOW_LOVE_POPUP is set.
            if (!isAlreadyShownAppFeedbackDialog && isShowLovePopup) {
                i.putExtra("isShowRatingPopup", true);
            }

            startActivity(i);
            // finish removes the splash so Back from the next screen does not return to it.
            finish();

        } else {
            // Users who are not logged in go to LoginAct, with the same popup rule as above.
            Intent i = new Intent(SplashAct.this, LoginAct.class);

            boolean isAlreadyShownAppFeedbackDialog = Utils.retrivePreferencesBooleanValues(SplashAct.this, Constants.KEY_IS_ALREADY_SHOW_APP_FEEDBACK_DIALOG, false);
            boolean isShowLovePopup = Utils.retrivePreferencesBooleanValues(SplashAct.this, Constants.KEY_IS_SHOW_LOVE_POPUP, false);

            if (!isAlreadyShownAppFeedbackDialog && isShowLovePopup) {
                i.putExtra("isShowRatingPopup", true);
            }

            startActivity(i);
            finish();
        }
    }

}
