/*
 * Hosts a Cordova web view that loads a bundled booking page and links that page to native
 * location, analytics, local booking history and Braintree payments. Tour details come from the
 * launching intent and are pushed into the page through setTourCodeTitle, together with currency,
 * login state and the cached location. Later commands arrive as new intents carrying an "action"
 * extra and are dispatched in onNewIntent. A payment request stores the booking JSON, fetches a
 * client token, runs PayPal or Drop-in to get a nonce, and posts the nonce with the booking; on
 * success a record is appended to a JSON list kept in shared preferences and the page's
 * confirmation screen is filled. The payment steps share jsonDataBooking, paymentAmount,
 * currencySelectedCode and one progress dialog.
 */
package com.prilano.systems.views.bookingProcess;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.PayPal;
import com.braintreepayments.api.dropin.DropInRequest;
import com.braintreepayments.api.dropin.DropInResult;
import com.braintreepayments.api.exceptions.BraintreeError;
import com.braintreepayments.api.exceptions.ErrorWithResponse;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.prilano.systems.R;
import com.prilano.systems.app.App;
import com.prilano.systems.model.MyBooking;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.Utils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A CordovaActivity whose web view comes from its own layout. Its CordovaInterface overrides at
 * the end are empty or return null or false.
 */
public class BookingProcessActivity extends CordovaActivity implements CordovaInterface {

    /**
     * Tour title from the intent extra. It is sent to the page and written into each
     * booking-history record as tourDetailsTitle.
     */
    String title = "";
    /**
     * Product id from the intent. onCreate copies it into tourProductCode, which is the name used
     * everywhere else.
     */
    String id = "";
    String tourProductCode = "";
    String currencyCode = "";
    /**
     * Image reference passed through unchanged to the page and to stored booking records.
     */
    String  tourDetailsImage = "";
    boolean isChangeMonth = false;
    /**
     * Read from the intent in onCreate and stored as "ETIPS_TYPE" in records built by
     * addDataInMyBookingList.
     */
    String ETIPS_PREFIX;
    TourGradesModel tourGradesModel;
    /**
     * One progress dialog shared by getToken and getPayBraintree. Each creates it only when none
     * is showing, so a dialog already on screen is reused. It is dismissed on the result, error
     * and cancel paths.
     */
    private ProgressDialog dialog;
    /**
     * Preference key for a flag that is set before the first permission request, so the prompt is
     * shown at most once per install.
     */
    private String keyIsAskPermissionForLocation = "isAskPermissionForLocation";
    /**
     * Request code for the Drop-in activity. onActivityResult acts only on results with this code.
     */
    private static final int REQUEST_CODE_BRAIN_TREE_DROP_IN = 787;
    private static final int REQUEST_CODE_LOCATION = 747;
    /**
     * Taken from the first element of a PaypalRequest payload. paymentType selects the PayPal path
     * or the Drop-in path. Amount and currency are kept so they can go with the nonce when it
     * arrives later.
     */
    private String paymentType, paymentAmount, currencySelectedCode;
    /**
     * Raw booking array from the last PaypalRequest. It is parsed again in getPayBraintree, both
     * for the request body and for the history entry, so a newer request replaces it.
     */
    private String jsonDataBooking = "";
    /**
     * Non-null only while location updates are registered. The listener clears it after the first
     * fix.
     */
    private LocationManager locationManager;
    /**
     * Starts from the intent extra when the Braintree gate is enabled, and becomes true once
     * getToken receives a token. It reaches the page as isActiveBraintree on the next data push.
     */
    private boolean isTokenInBrainTreeStatusApi = false;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters. setContentView must come before init, because init calls makeWebView,
        // which looks up R.id.cordovaWebView in this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_page_view);
        super.init();

        // launchUrl is the CordovaActivity field. Setting it records which bundled page is being
        // shown.
        launchUrl = "file:///android_asset/html-booking-process-apps-master/index.html";
        loadUrl(launchUrl);

        // Extras are read only when a bundle exists. Without one, the fields keep their ""
        // defaults; a missing key inside a bundle yields null.
        if (getIntent().getExtras() != null) {
            title = getIntent().getStringExtra("title");
            id = getIntent().getStringExtra("id");
            tourDetailsImage = getIntent().getStringExtra("tourDetailsImage");

            try {
                ETIPS_PREFIX = getIntent().getStringExtra("ETIPS_PREFIX");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // When the gate is off, the flag stays false until a token request succeeds.
            if (Constants.GATE_BRAINTREE_ENABLED) {
                isTokenInBrainTreeStatusApi = getIntent().getBooleanExtra("isTokenInBrainTreeStatusApi", false);
            }
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        tourProductCode = id;
        // The currency is read once, with a default. The changeCurrency action later updates the
        // preference, but this field picks that up only when the activity is created again.
        currencyCode = Utils.retrivePreferencesStringValues(this
                , Constants.SELECTED_CURRENCY_CODE
                , Constants.DEFAULT_CURRENCY_CODE);

        // loadUrl returns before the page has run, so the data is pushed 1700 ms later. The page
        // can request the same push again with the isDeviceReady action.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sendDataToJavascriptPage();
            }
        }, 1700);

        // Location is requested only while no latitude is cached. Once a fix is stored, this whole
        // block is skipped on later launches and the stored value is reused.
        if (Utils.isStringNull(Utils.retrivePreferencesStringValues(this, "lastLatitude"))) {

            // From API 23 (M), location needs a runtime grant. Below that, the else branch
            // registers directly because permissions were granted at install.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // The request is made only when neither fine nor coarse location is granted. If
                // either one is held, updates are registered.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {

                    // Ask for the location permission only once
                    if (!Utils.retrivePreferencesBooleanValues(this, keyIsAskPermissionForLocation, false)) {
                        // The flag is written before the request, so a denial or dismissal still
                        // counts as having asked.
                        Utils.setSharedPreferences(BookingProcessActivity.this, keyIsAskPermissionForLocation, true);
                        ActivityCompat.requestPermissions(BookingProcessActivity.this
                                , new String[]{Manifest.permission.ACCESS_FINE_LOCATION}
                                , REQUEST_CODE_LOCATION);
                    }

                } else {

                    // GPS and network are both registered with zero time and distance limits. The
                    // first fix from either provider wins, because the listener unregisters
                    // itself.
                    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
                }

            } else {

                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
            }
        }

        if (isTokenInBrainTreeStatusApi) {
        }
    }


    @Override
    public void onDestroy() {
        // Updates are removed here in case no fix arrived before the activity ended. After a fix,
        // locationManager is already null and this is skipped.
        super.onDestroy();
        try {

            if (locationManager != null && mLocationListener != null) {
                locationManager.removeUpdates(mLocationListener);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Modal message with a single Ok button that cancels it. It is used for payment and connection
     * results.
     */
    private void showDialog(String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(text);
        builder.setCancelable(true);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * The user counts as logged in when "user_id" in the "personaldata" preferences is non-empty.
     * A missing key reads as "" and counts as logged out.
     */
    public boolean isLoggedIn() {
        boolean isLoggin = false;
        String uid = retrivePreferencesValues("user_id");
        if (!(uid == null || uid.equals(""))) {
            isLoggin = true;
        }

        return isLoggin;
    }

    /**
     * A missing key returns "".
     */
    public String retrivePreferencesValues(String key) {
        // This reads the private "personaldata" file directly, not the store behind the Utils
        // preference helpers.
        SharedPreferences sharedPref = getSharedPreferences("personaldata", Context.MODE_PRIVATE);
        return sharedPref.getString(key, "");
    }

    /**
     * One-shot listener. The first non-null fix is saved as strings under lastLatitude and
     * lastLongitude, updates are removed, and the new values are pushed to the page.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            if (location != null) {

                try {
                    Utils.setSharedPreferencesStringValue(BookingProcessActivity.this, "lastLatitude",
                            String.valueOf(location.getLatitude()));

                    Utils.setSharedPreferencesStringValue(BookingProcessActivity.this, "lastLongitude",
                            String.valueOf(location.getLongitude()));

                    // Removing updates after the first fix ends tracking. Nulling the manager
                    // makes onDestroy skip its own removal.
                    if (locationManager != null && mLocationListener != null) {
                        locationManager.removeUpdates(mLocationListener);
                        locationManager = null;
                    }

                    // The page may already have received an empty or older location in its first
                    // push, so the fresh one is sent now.
                    sendLocation();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * Handles the AddDataIntoBookingHistory payload. Each entry of "itemSummaries" becomes one
     * record appended to the Constants.MyBookingList preference, stored as {"data":[...]}.
     * Optional keys default to "", but "itemSummaries" and each "travellerAgeBands" are read with
     * getJSONArray, which throws when the key is absent. The outer catch then stops the loop, and
     * records already saved for earlier items stay stored.
     */
    private void addDataInMyBookingList(JSONObject object) {

        try {
            // This instance, with serializeNulls, reads the stored list. The list is written back
            // with a plain Gson.
            Gson gson = new GsonBuilder().serializeNulls().create();

            JSONArray jsonArray = object.getJSONArray("itemSummaries");
            if (jsonArray != null && jsonArray.length() != 0) {

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemSummary = jsonArray.getJSONObject(i);
                    String bookingDate = "";
                    String price = "";
                    String numberTravelers = "";
                    String currencyCodeTemp = "";
                    int passengers = 0;
                    String bookingStatusText = "";
                    String tourGradeTitle = "";
                    String voucherURL = "";

                    if (itemSummary.has("bookingStatus")) {
                        // The status text is nested one level inside the bookingStatus object.
                        bookingStatusText = itemSummary.getJSONObject("bookingStatus").getString("text");
                    }

                    if (itemSummary != null && itemSummary.has("travelDate")) {
                        bookingDate = itemSummary.getString("travelDate");
                    }

                    if (itemSummary != null && itemSummary.has("currencyCode")) {
                        currencyCodeTemp = itemSummary.getString("currencyCode");
                    }

                    if (itemSummary != null && itemSummary.has("priceFormatted")) {
                        price = itemSummary.getString("priceFormatted");
                    }

                    if (itemSummary != null && itemSummary.has("voucherURL")) {
                        voucherURL = itemSummary.getString("voucherURL");
                    }

                    if (itemSummary != null && itemSummary.has("tourGradeDescription")) {
                        tourGradeTitle = itemSummary.getString("tourGradeDescription");
                    }

                    JSONArray travellerAgeBands = itemSummary.getJSONArray("travellerAgeBands");
                    if (travellerAgeBands != null && travellerAgeBands.length() != 0) {

                        // Builds a summary of travellers from the age bands. For example, bands
                        // {count 2, pluralDescription "Adults"} and {count 1, description "Child"}
                        // give "2 Adults, 1 Child" with passengers = 3. Only counts above 1 use
                        // the plural wording, so a count of 0 uses the singular.
                        for (int k = 0; k < travellerAgeBands.length(); k++) {

                            JSONObject ageBand = travellerAgeBands.getJSONObject(k);

                            int count = ageBand.getInt("count");

                            // Only the first band is written without the ", " separator.
                            if (numberTravelers.equals("")) {

                                if (count > 1) {

                                    numberTravelers = numberTravelers + count + " " + ageBand.getString("pluralDescription");
                                } else {
                                    numberTravelers = numberTravelers + count + " " + ageBand.getString("description");
                                }

                            } else {

                                if (count > 1) {

                                    numberTravelers = numberTravelers + ", " + count + " " + ageBand.getString("pluralDescription");
                                } else {
                                    numberTravelers = numberTravelers + ", " + count + " " + ageBand.getString("description");
                                }

                            }

                            passengers = passengers + count;

                        }

                    }

                    // Price, status, date and grade come from the summary. Product code, title,
                    // image and ETIPS_PREFIX come from this activity's fields.
                    JSONObject mainObject = new JSONObject();
                    mainObject.put("bookingDate", bookingDate);
                    mainObject.put("numberTravelers", numberTravelers);
                    mainObject.put("tourProductCode", tourProductCode);
                    mainObject.put("tourDetailsTitle", title);
                    mainObject.put("currencyCode", currencyCodeTemp);
                    mainObject.put("priceFormatted", price);
                    mainObject.put("totalPassengers", passengers);
                    mainObject.put("bookingStatusText", bookingStatusText);
                    mainObject.put("tourGradeTitle", tourGradeTitle);
                    mainObject.put("tourDetailsImage", tourDetailsImage);
                    mainObject.put("ETIPS_TYPE", ETIPS_PREFIX);
                    mainObject.put("voucherURL", voucherURL);

                    // The list is read, appended to and written back for each item. Because each
                    // pass re-reads the stored value, several items in one payload all accumulate.
                    String jsonOldArrayList = Utils.retrivePreferencesValues(BookingProcessActivity.this
                            , Constants.MyBookingList);

                    if (!Utils.isStringNull(jsonOldArrayList)) {

                        JSONObject mainJObj = new JSONObject(jsonOldArrayList);
                        JSONArray storedBookings = mainJObj.getJSONArray("data");

                        // The existing entries are turned into MyBooking objects, the new record
                        // is converted the same way, and the whole list is serialized back into
                        // the {"data":[...]} wrapper.
                        Type listType = new TypeToken<List<MyBooking>>() {
                        }.getType();
                        ArrayList<MyBooking> itemsArr = gson.fromJson(storedBookings.toString(), listType);

                        itemsArr.add(gson.fromJson(mainObject.toString(), MyBooking.class));


                        String strJSON = new Gson().toJson(itemsArr);
                        JSONArray itemsArray = new JSONArray(strJSON);

                        JSONObject obj = new JSONObject();
                        obj.put("data", itemsArray);

                        Utils.setSharedPreferences(BookingProcessActivity.this, Constants.MyBookingList, obj.toString());

                    } else {

                        // When nothing is stored yet, the store starts as a one-element array
                        // holding the raw record.
                        JSONArray array = new JSONArray();
                        array.put(mainObject);

                        JSONObject obj = new JSONObject();
                        obj.put("data", array);

                        Utils.setSharedPreferences(BookingProcessActivity.this, Constants.MyBookingList, obj.toString());
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the record for a booking paid through Braintree. It uses the same {"data":[...]}
     * store as addDataInMyBookingList, with status "Processing", the server's transactionId and an
     * empty voucherURL. The tourDetailsTitle parameter is stored as tourGradeTitle, while the
     * field title fills tourDetailsTitle.
     */
    private void addBraintreeDataIntoBookingHistory(String date
            , String passengerData
            , String totalAmount
            , int totalPassengers
            , String tourDetailsTitle
            , String transactionId) {
        try {

            JSONObject mainObject = new JSONObject();
            mainObject.put("bookingDate", date);
            mainObject.put("numberTravelers", passengerData);
            mainObject.put("tourProductCode", tourProductCode);
            mainObject.put("tourDetailsTitle", title);
            // currencyCode is the preference-based field. The price symbol on the next line comes
            // from currencySelectedCode, the payment currency.
            mainObject.put("currencyCode", currencyCode);
            // The formatted price is the currency symbol joined to the amount string, for example
            // "$" + "120.00" gives "$120.00".
            mainObject.put("priceFormatted", Utils.getCurrencySymbol(currencySelectedCode) + totalAmount);
            mainObject.put("totalPassengers", totalPassengers);
            mainObject.put("bookingStatusText", "Processing");
            mainObject.put("tourGradeTitle", tourDetailsTitle);
            mainObject.put("tourDetailsImage", tourDetailsImage);
            mainObject.put("transactionId", transactionId);
            mainObject.put("voucherURL", "");

            String jsonOldArrayList = Utils.retrivePreferencesValues(BookingProcessActivity.this
                    , Constants.MyBookingList);

            // Append and rewrite when a list exists; otherwise start a new list with this record.
            if (!Utils.isStringNull(jsonOldArrayList)) {

                JSONObject mainJObj = new JSONObject(jsonOldArrayList);
                JSONArray array = mainJObj.getJSONArray("data");
                Gson gson = new Gson();
                Type listType = new TypeToken<List<MyBooking>>() {
                }.getType();
                ArrayList<MyBooking> itemsArr = gson.fromJson(array.toString(), listType);

                itemsArr.add(gson.fromJson(mainObject.toString(), MyBooking.class));

                String strJSON = new Gson().toJson(itemsArr);
                JSONArray itemsArray = new JSONArray(strJSON);

                JSONObject obj = new JSONObject();
                obj.put("data", itemsArray);

                Utils.setSharedPreferences(BookingProcessActivity.this, Constants.MyBookingList, obj.toString());

            } else {

                JSONArray array = new JSONArray();
                array.put(mainObject);

                JSONObject obj = new JSONObject();
                obj.put("data", array);

                Utils.setSharedPreferences(BookingProcessActivity.this, Constants.MyBookingList, obj.toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Logs an analytics event under the name given by the intent, tagged with the tour title and
     * the product code as ITEM_ID.
     */
    private void trackEvent(String eventTitle) {
        Bundle bundle = new Bundle();
        bundle.putString("tourTitle", title);
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, tourProductCode);
        mFirebaseAnalytics.logEvent(eventTitle, bundle);
    }

    @Override
    protected CordovaWebView makeWebView() {
        // Uses the SystemWebView declared in the layout rather than creating one. This is why
        // setContentView has to run before init.
        SystemWebView webView = (SystemWebView) findViewById(R.id.cordovaWebView);
        return new CordovaWebViewImpl(new SystemWebViewEngine(webView));
    }

    @Override
    public Object onMessage(String id, Object data) {
        // Replaces CordovaActivity's message handling. Only "exit" is acted on, and null is
        // returned for every id.
        if (id.equalsIgnoreCase("exit")) {
            super.finish();
        }
        return null;
    }

    /**
     * Sends the page its starting data as a JS object passed to setTourCodeTitle, then sends the
     * location. It runs from the delayed runnable and on each isDeviceReady action, so the page
     * can receive it more than once.
     */
    private void sendDataToJavascriptPage() {

        try {

            JSONObject jsonObj = new JSONObject();

            jsonObj.put("tourProductCode", tourProductCode);
            jsonObj.put("tourProductTitle", title);
            jsonObj.put("tourDetailsImage", tourDetailsImage);
            jsonObj.put("appPackageName", BookingProcessActivity.this.getPackageName());
            // Login state is checked fresh on each push, so a login between pushes is reflected.
            jsonObj.put("isLoggedIn", isLoggedIn());
            jsonObj.put("currencyCode", currencyCode);
            jsonObj.put("isActiveBraintree", isTokenInBrainTreeStatusApi);
            jsonObj.put("currencySymbol", Utils.getCurrencySymbol(currencyCode));

            jsonObj.put("lastLatitude", Utils.retrivePreferencesStringValues(BookingProcessActivity.this, "lastLatitude"));
            jsonObj.put("lastLongitude", Utils.retrivePreferencesStringValues(BookingProcessActivity.this, "lastLongitude"));

            // A failed lookup only leaves out "version" and "build"; the rest is still sent.
            try {
                PackageInfo pInfo = BookingProcessActivity.this.getPackageManager().getPackageInfo(BookingProcessActivity.this.getPackageName(), 0);
                String version = pInfo.versionName;
                int build = pInfo.versionCode;

                jsonObj.put("version", version);
                jsonObj.put("build", build);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // JSONObject.toString produces a valid JS object literal, so the page receives an
            // object, not a string.
            appView.sendJavascript("javascript:setTourCodeTitle(" + jsonObj + ")");

            sendLocation();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls setLocation in the page with the cached coordinates inserted as bare numbers, for
     * example setLocation(12.5,-3.25). It runs after each data push and after a new fix.
     */
    private void sendLocation() {

        try {
            String lastLatitude = Utils.retrivePreferencesStringValues(this, "lastLatitude");
            String lastLongitude = Utils.retrivePreferencesStringValues(this, "lastLongitude");

            appView.sendJavascript("javascript:setLocation(" + lastLatitude + "," + lastLongitude + ")");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Commands are recognised only when an "action" extra is present. Actions that match no
        // branch are ignored.
        if (intent.getExtras() != null && intent.hasExtra("action")) {

            if (intent.getStringExtra("action").equals("ADDFirebaseEvent")) {

                trackEvent(intent.getStringExtra("nameFirebaseEvent"));

            } else if (intent.getStringExtra("action").equals("AddDataIntoBookingHistory")) {

                try {

                    // The payload is the booking summary JSON. Malformed JSON is logged and
                    // nothing is stored.
                    addDataInMyBookingList(new JSONObject(intent.getStringExtra("payload")));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (intent.getStringExtra("action").equals("isDeviceReady")) {

                // The page reports that it is ready, so the starting data is sent again in case
                // the delayed push ran before the page could take it.
                sendDataToJavascriptPage();

            } else if (intent.getStringExtra("action").equals("changeCurrency")) {

                // Only the preference is updated. The currencyCode field used for later pushes
                // keeps its value.
                String currencyCodeSelected = intent.getStringExtra("payload");
                Utils.setSharedPreferencesStringValue(BookingProcessActivity.this
                        , Constants.SELECTED_CURRENCY_CODE
                        , currencyCodeSelected);
            } else if (intent.getStringExtra("action").equals("PaypalRequest")) {

                // Stored before parsing, because the raw string is reused once the nonce arrives.
                jsonDataBooking = intent.getStringExtra("payload");

                try {
                    JSONArray bookingArr = new JSONArray(jsonDataBooking);

                    // Only the first booking supplies the payment type, amount and currency. An
                    // empty array does nothing. A missing key throws before getToken, so no
                    // payment starts.
                    if (bookingArr.length() != 0) {

                        JSONObject jsonObject = bookingArr.getJSONObject(0);

                        paymentType = jsonObject.getString("paymentType");
                        paymentAmount = jsonObject.getString("totalAmount");
                        currencySelectedCode = jsonObject.getString("currencyCode");

                        getToken();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    private void dropInRequest(String clientToken) {
        // PayPal is turned off inside Drop-in because paymentType "paypal" goes through its own
        // PayPal path in getToken.
        DropInRequest dropInRequest = new DropInRequest().clientToken(clientToken);
        dropInRequest.disablePayPal();
        // The result comes back in onActivityResult under REQUEST_CODE_BRAIN_TREE_DROP_IN.
        startActivityForResult(dropInRequest.getIntent(this), REQUEST_CODE_BRAIN_TREE_DROP_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_CODE_BRAIN_TREE_DROP_IN) {
            if (resultCode == Activity.RESULT_OK) {
                // On success, Drop-in returns a result carrying the payment method nonce. That
                // nonce is posted with the stored amount and currency.
                DropInResult result = data.getParcelableExtra(DropInResult.EXTRA_DROP_IN_RESULT);

                PaymentMethodNonce paymentMethodNonce = result.getPaymentMethodNonce();
                String nonce = paymentMethodNonce.getNonce();

                getPayBraintree(nonce, paymentAmount, currencySelectedCode);

            } else if (resultCode == Activity.RESULT_CANCELED) {
                // The user left Drop-in, so no payment is made. Any dialog still showing is
                // closed.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } else {
                Exception error = (Exception) data.getSerializableExtra("com.braintreepayments.api.dropin.EXTRA_ERROR");
                // Any other result code shows a generic failure message.
                showDialog(getString(R.string.some_thing_went_wrong));

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }

    /**
     * Step one of a payment. It does nothing when offline. Otherwise it shows the progress dialog
     * and fetches a client token, which leads to PayPal authorization or to Drop-in.
     */
    public void getToken() {

        if (Utils.isInternetAvailable(BookingProcessActivity.this)) {
            if (dialog == null || !dialog.isShowing()) {
                dialog = new ProgressDialog(BookingProcessActivity.this);
                dialog.setMessage("Please wait...");
                dialog.setCancelable(false);
                dialog.show();
            }

            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    (Request.Method.GET
                            , "https://payments.example/braintree/token.php?currency=USD"
                            , null
                            , new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (response != null && !response.toString().isEmpty()) {

                                try {

                                    // Proceeds only when a non-empty "token" is present. Any other
                                    // response shows the connection-error dialog.
                                    if (response.has("token") && !Utils.isStringNull(response.getString("token"))) {

                                        isTokenInBrainTreeStatusApi = true;

                                        // A null paymentType throws here. The outer catch then
                                        // closes the dialog and shows the generic error.
                                        if (paymentType.equals("paypal")) {

                                            try {

                                                // The dialog is closed after 3000 ms whether or not
                                                // PayPal authorization has finished.
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (dialog != null && dialog.isShowing()) {
                                                            dialog.dismiss();
                                                        }
                                                    }
                                                }, 3000);

                                                // The fragment is bound to this activity with the
                                                // client token, and authorizeAccount starts the
                                                // PayPal flow. The listeners added next receive the
                                                // nonce or the error from that flow.
                                                BraintreeFragment mBraintreeFragment = BraintreeFragment.newInstance(BookingProcessActivity.this, response.getString("token"));
                                                PayPal.authorizeAccount(mBraintreeFragment);

                                                mBraintreeFragment.addListener(new PaymentMethodNonceCreatedListener() {
                                                    @Override
                                                    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
                                                        // The PayPal nonce follows the same payment path as
                                                        // a Drop-in nonce.
                                                        getPayBraintree(paymentMethodNonce.getNonce(), paymentAmount, currencySelectedCode);
                                                    }
                                                });

                                                mBraintreeFragment.addListener(new BraintreeErrorListener() {
                                                    @Override
                                                    public void onError(Exception e) {

                                                        // Only an expiration-month error under "creditCard"
                                                        // is shown to the user. Other errors produce no
                                                        // message.
                                                        if (e instanceof ErrorWithResponse) {
                                                            BraintreeError cardErrors = ((ErrorWithResponse) e).errorFor("creditCard");
                                                            if (cardErrors != null) {

                                                                // There is an issue with the credit card.
                                                                BraintreeError expirationMonthError = cardErrors.errorFor("expirationMonth");
                                                                if (expirationMonthError != null) {
                                                                    showDialog(expirationMonthError.getMessage());
                                                                }
                                                            }
                                                        }
                                                    }
                                                });

                                            } catch (Exception e) {
                                                if (dialog != null && dialog.isShowing()) {
                                                    dialog.dismiss();
                                                }
                                                showDialog(getString(R.string.some_thing_went_wrong));
                                            }

                                        } else {

                                            // The dialog is closed before Drop-in opens, because
                                            // Drop-in is its own screen.
                                            if (dialog != null && dialog.isShowing()) {
                                                dialog.dismiss();
                                            }

                                            dropInRequest(response.getString("token"));
                                        }

                                    } else {

                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }

                                        showDialog(getString(R.string.msg_there_was_connection_error));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }

                                    showDialog(getString(R.string.some_thing_went_wrong));
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed token request tells the page the submission failed, through
                            // trackSubmitEvent(false).
                            error.toString();
                            logEvent(false);

                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            showDialog(getString(R.string.msg_there_was_connection_error));
                        }
                    });

            // The request goes on the app-wide Volley queue. The response callbacks run later and
            // depend on the fields set before this call.
            App.getInstance().addToRequestQueue(jsObjRequest);

        }
    }

    /**
     * Reports a submission result to the page. The failure paths call it with false; the success
     * path sends true inline.
     */
    private void logEvent(boolean status) {
        try {
            appView.sendJavascript("javascript:trackSubmitEvent(" + status + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Step two of a payment. It posts the nonce, the amount, the payment currency and the stored
     * booking array. On a "success" result it records history and fills the confirmation screen;
     * otherwise it shows a failure. The currencyCode parameter shadows the field, so the request
     * body uses the payment currency.
     */
    public void getPayBraintree(final String nonceFromTheClient
            , final String totalAmount
            , final String currencyCode) {

        if (Utils.isInternetAvailable(BookingProcessActivity.this)) {
            if (dialog == null || !dialog.isShowing()) {
                dialog = new ProgressDialog(BookingProcessActivity.this);
                dialog.setMessage("Please wait...");
                dialog.setCancelable(false);
                dialog.show();
            }

            JSONObject jsonObject = new JSONObject();

            try {
                JSONArray bookingArray = new JSONArray(jsonDataBooking);

                jsonObject.put("paymentMethodNonce", nonceFromTheClient);
                jsonObject.put("amount", totalAmount);
                jsonObject.put("currency", currencyCode);
                jsonObject.put("data", bookingArray);

            } catch (Exception e) {
                e.printStackTrace();
            }

            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    (Request.Method.POST
                            , "https://payments.example/braintree/pay.php"
                            , jsonObject
                            , new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (response != null && !response.toString().isEmpty()) {

                                try {

                                    // The dialog is closed as soon as any non-empty response
                                    // arrives, before the result is checked.
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }

                                    // Only the exact string "success" counts as a successful
                                    // payment.
                                    if (response.has("result") && !Utils.isStringNull(response.getString("result"))
                                            && response.getString("result").equals("success")) {

                                        try {
                                            appView.sendJavascript("javascript:trackSubmitEvent(" + true + ")");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // transaction_id is read before the success dialog, so a
                                        // response without it ends this branch in the catch below.
                                        String transactionId = response.getString("transaction_id");

                                        showDialog(getString(R.string.msg_transaction_success));

                                        // History is built only from the first booking, and only
                                        // when it has both selectedTourGrade and items.
                                        JSONArray bookingArray = new JSONArray(jsonDataBooking);

                                        if (bookingArray.length() != 0) {
                                            JSONObject firstBooking = bookingArray.getJSONObject(0);

                                            if (firstBooking.has("selectedTourGrade") && firstBooking.has("items")) {

                                                JSONObject selectedTourGrade = firstBooking.getJSONObject("selectedTourGrade");
                                                // The age bands come from the selected tour grade,
                                                // not from the items.
                                                JSONArray ageBands = selectedTourGrade.getJSONArray("ageBands");

                                                String travelDate = "";
                                                JSONArray items = firstBooking.getJSONArray("items");
                                                // The travel date comes from the first item and
                                                // stays "" when that item has none.
                                                if (items != null && items.length() != 0) {

                                                    JSONObject firstItem = items.getJSONObject(0);

                                                    if (firstItem.has("travelDate")) {
                                                        travelDate = firstItem.getString("travelDate");
                                                    }
                                                }

                                                // Without age bands, nothing is written to history
                                                // and the confirmation screen is not filled.
                                                if (ageBands != null && ageBands.length() != 0) {

                                                    String passengerDataAll = "";
                                                    int totalPassengers = 0;

                                                    if (ageBands != null && ageBands.length() != 0) {

                                                        // Uses the same wording as addDataInMyBookingList.
                                                        // For example, counts 2 (plural "Adults") and 1
                                                        // (singular "Child") give "2 Adults, 1 Child" and
                                                        // totalPassengers = 3.
                                                        for (int i = 0; i < ageBands.length(); i++) {

                                                            JSONObject ageBand = ageBands.getJSONObject(i);

                                                            int countValue = ageBand.getInt("count");

                                                            if (passengerDataAll.equals("")) {

                                                                if (countValue > 1) {

                                                                    passengerDataAll = passengerDataAll + countValue + " " + ageBand.getString("pluralDescription");
                                                                } else {
                                                                    passengerDataAll = passengerDataAll + countValue + " " + ageBand.getString("description");
                                                                }

                                                            } else {

                                                                if (countValue > 1) {

                                                                    passengerDataAll = passengerDataAll + ", " + countValue + " " + ageBand.getString("pluralDescription");
                                                                } else {
                                                                    passengerDataAll = passengerDataAll + ", " + countValue + " " + ageBand.getString("description");
                                                                }

                                                            }

                                                            totalPassengers = totalPassengers + countValue;

                                                        }

                                                    }

                                                    // Data for the page's confirmation screen. For three
                                                    // travellers, "passengers" becomes "3 passengers",
                                                    // and totalPriceFormatted is the symbol plus the
                                                    // amount, such as "$120.00".
                                                    JSONObject mainObject = new JSONObject();
                                                    mainObject.put("totalPriceFormatted", Utils.getCurrencySymbol(currencySelectedCode) + totalAmount);
                                                    mainObject.put("bookingDate", travelDate);
                                                    mainObject.put("numberTravelers", passengerDataAll);
                                                    mainObject.put("tourProductCode", tourProductCode);
                                                    mainObject.put("tourDetailsTitle", title);
                                                    mainObject.put("passengers", totalPassengers + " passengers");

                                                    // The grade title is read with getString, so a grade
                                                    // without "gradeTitle" throws here and skips both
                                                    // the history entry and the confirmation call.
                                                    addBraintreeDataIntoBookingHistory(travelDate
                                                            , passengerDataAll
                                                            , totalAmount
                                                            , totalPassengers
                                                            , selectedTourGrade.getString("gradeTitle")
                                                            , transactionId);

                                                    // Passed as a quoted JS string literal so quotes in the data cannot break the call
                                                    appView.sendJavascript("javascript:setConfirmationScreenData(" + JSONObject.quote(mainObject.toString()) + ")");

                                                }

                                            }
                                        }

                                    } else {
                                        // A non-success result reports failure to the page and
                                        // shows the failure message.
                                        logEvent(false);
                                        showDialog(getString(R.string.msg_transaction_failed));
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.toString();
                            // A network or HTTP failure is handled like a failed payment: the page
                            // is told false and the connection-error dialog is shown.
                            logEvent(false);

                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            showDialog(getString(R.string.msg_there_was_connection_error));
                        }
                    });

            // A 60000 ms timeout and no retry: the payment POST is not idempotent, so a late answer
            // must not send the same nonce again.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            App.getInstance().addToRequestQueue(jsObjRequest);

        }

    }

    /**
     * Overrides CordovaActivity's version, which would make the web view the content view. Here
     * the view is already in the layout, so only its colour and focus are set.
     */
    @Override
    protected void createViews() {
        // The colour is applied only when the Cordova preferences define BackgroundColor. Black is
        // just the read default.
        if (preferences.contains("BackgroundColor")) {
            int backgroundColor = preferences.getInteger("BackgroundColor", Color.BLACK);
            appView.getView().setBackgroundColor(backgroundColor);
        }
        // Gives the web view focus so the page receives input without a first tap.
        appView.getView().requestFocusFromTouch();
    }

    /**
     * Plugin requests to start an activity are ignored. Nothing is launched and no callback is
     * stored.
     */
    @Override
    public void startActivityForResult(CordovaPlugin cordovaPlugin, Intent intent, int requestCode) {

    }

    /**
     * No plugin is registered for activity results.
     */
    @Override
    public void setActivityResultCallback(CordovaPlugin cordovaPlugin) {

    }

    /**
     * Returns null, not this activity, to callers using the CordovaInterface.
     */
    @Override
    public AppCompatActivity getActivity() {
        return null;
    }

    @Override
    public Context getContext() {
        return null;
    }

    /**
     * Reports every permission as not granted to callers of this interface.
     */
    @Override
    public boolean hasPermission(String permission) {
        return false;
    }

    @Override
    public void requestPermission(CordovaPlugin cordovaPlugin, int requestCode, String permission) {

    }

    @Override
    public void requestPermissions(CordovaPlugin cordovaPlugin, int requestCode, String[] permissions) {

    }

    /**
     * Returns null, so plugins get no thread pool through this interface.
     */
    @Override
    public ExecutorService getThreadPool() {
        return null;
    }

}
