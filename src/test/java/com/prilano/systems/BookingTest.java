/*
 * Drives the booking flow through Robolectric. BookingProcessActivity is built from the tour
 * page's extras, and its Cordova web view is switched to polling by answering prompt() through the
 * chrome client; each poll then returns what the native side sent the page since the last poll.
 * Page actions go through Cordova's plugin manager to BookingBridgePlugin, whose started intent is
 * fed back with newIntent. Drop-in results return through receiveResult. openPage must run before
 * exec, prompt or pageCalls, since it sets page and secret.
 */
package com.prilano.systems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.braintreepayments.api.dropin.DropInActivity;
import com.braintreepayments.api.dropin.DropInResult;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.prilano.systems.app.App;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.NodoAct.NodoAct;
import com.prilano.systems.views.Tours.AttractionDetailsActivity;
import com.prilano.systems.views.bookingProcess.BookingProcessActivity;
import com.prilano.systems.views.bookingProcess.BookingProcessWebViewActivity;
import com.prilano.systems.views.bookingProcess.MyBookingsActivity;
import com.sun.net.httpserver.HttpServer;

import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {
    /**
     * The asset page the booking activity must load into its Cordova web view; it is also passed
     * as the origin of each prompt.
     */
    private static final String PAGE = "file:///android_asset/html-booking-process-apps-master/index.html";
    /**
     * Only carried as the tour image in the booking intent and in stored entries; no assertion
     * reads it back.
     */
    private static final String IMAGE = "https://img.tours.example/photos/alfama-walk.png";
    private Context context;
    /**
     * Replaced by every openPage; exec, prompt and pageCalls always act on the latest page.
     */
    private ActivityController<BookingProcessActivity> page;
    /**
     * The bridge secret answered to gap_init, which every gap_poll of the same page must send
     * back.
     */
    private String secret;

    @Before
    public void setUp() {
        // Runs before each test so the server property and the Picasso provider are set before any
        // activity makes requests; the server itself is started once and then reused.
        AppTestSupport.server();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void bookButtonOpensThePageWhichGetsTheTourDataAfter1700msAndOnDeviceReady() {
        AppTestSupport.launchThroughSplash();
        AttractionDetailsActivity tour = AppTestSupport.start(new Intent(context, AttractionDetailsActivity.class)
                .putExtra("id", "LIS-101").putExtra("ETIPS_PREFIX", "Viator"));
        View book = tour.findViewById(R.id.attraction_detail_book_now);
        // Polls until the book button has a click listener, so the click below is not made before
        // the screen sets it.
        AppTestSupport.waitFor(() -> shadowOf(book).getOnClickListener());
        // the Braintree token request's progress closes when its answer is in
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog().isShowing() ? null : true);
        book.performClick();
        // The click's intent is opened below as the booking page itself, with the extras the tour
        // screen put in it.
        Intent intent = shadowOf(tour).getNextStartedActivity();
        assertEquals(BookingProcessActivity.class.getName(), intent.getComponent().getClassName());

        openPage(intent);
        WebView web = page.get().findViewById(R.id.cordovaWebView);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        // Times the delayed tour data: after 1600 ms of main-looper time no setTourCodeTitle has
        // arrived, and 100 ms later, 1700 ms in all, it has. A delay moved either way fails one of
        // the two checks. Because each poll drains the queue, the second poll sees only calls made
        // after the first.
        AppTestSupport.idle(1600);
        assertFalse(pageCalls().contains("setTourCodeTitle"));
        AppTestSupport.idle(100);
        String calls = pageCalls();
        assertTrue(calls, calls.contains("setTourCodeTitle({\"tourProductCode\":\"LIS-101\","
                + "\"tourProductTitle\":\"Alfama and Mouraria Walking Tour\""));
        // The Braintree token request made on the tour screen succeeded, so the page is told
        // Braintree is active.
        assertTrue(calls.contains("\"isActiveBraintree\":true"));

        // The location is stored as strings before isDeviceReady. The answer must carry the tour
        // code and the stored coordinates as strings, and a setLocation call with them as numbers.
        Utils.setSharedPreferencesStringValue(context, "lastLatitude", "38.71");
        Utils.setSharedPreferencesStringValue(context, "lastLongitude", "-9.14");
        exec("isDeviceReady", "[]");
        calls = pageCalls();
        assertTrue(calls.contains("\"tourProductCode\":\"LIS-101\""));
        assertTrue(calls.contains("\"lastLatitude\":\"38.71\",\"lastLongitude\":\"-9.14\""));
        assertTrue(calls.contains("setLocation(38.71,-9.14)"));
    }

    @Test
    public void aLocationFixIsStoredAndSentToThePage() {
        // The fine-location permission is granted before the page is built, and the location is
        // simulated on the system LocationManager rather than through the page.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        openPage(bookingIntent());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(38.7);
        fix.setLongitude(-9.1);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        AppTestSupport.idle(100);
        // Each coordinate is stored in its string form, "38.7" and "-9.1", and the same values
        // reach the page in setLocation.
        assertEquals("38.7", Utils.retrivePreferencesStringValues(context, "lastLatitude"));
        assertEquals("-9.1", Utils.retrivePreferencesStringValues(context, "lastLongitude"));
        assertTrue(pageCalls().contains("setLocation(38.7,-9.1)"));
    }

    @Test
    public void addDataIntoBookingHistoryStoresOneEntryPerItem() throws Exception {
        openPage(bookingIntent());
        // Two items. The first has bands of 2 Adults and 1 Child, so its traveller text joins them
        // as "2 Adults, 1 Child" and totalPassengers is 2 + 1 = 3. The second has one Adult, shown
        // with the singular description as "1 Adult".
        JSONObject payload = new JSONObject().put("itemSummaries", new JSONArray()
                .put(item("Confirmed", "2021-06-01", "€58.00", band(2, "Adult", "Adults"), band(1, "Child", "Children")))
                .put(item("Pending", "2021-06-02", "€29.00", band(1, "Adult", "Adults"))));
        // The action's argument is a one-element array whose element is the payload as a JSON
        // string; BookingBridgePlugin forwards that element as the "payload" extra.
        exec("AddDataIntoBookingHistory", new JSONArray().put(payload.toString()).toString());

        // Stored under MyBookingList as an object whose "data" array holds one entry per item, in
        // payload order.
        JSONArray stored = new JSONObject(Utils.retrivePreferencesValues(context, Constants.MyBookingList)).getJSONArray("data");
        assertEquals(2, stored.length());
        JSONObject first = stored.getJSONObject(0), second = stored.getJSONObject(1);
        assertEquals("Confirmed", first.getString("bookingStatusText"));
        assertEquals("2 Adults, 1 Child", first.getString("numberTravelers"));
        assertEquals(3, first.getInt("totalPassengers"));
        assertEquals("Pending", second.getString("bookingStatusText"));
        assertEquals("1 Adult", second.getString("numberTravelers"));
        assertEquals(1, second.getInt("totalPassengers"));
        assertEquals("2021-06-02", second.getString("bookingDate"));
        assertEquals("€29.00", second.getString("priceFormatted"));
        // Tour code, title and ETIPS_TYPE come from the page's intent extras id, title and
        // ETIPS_PREFIX, not from the payload.
        assertEquals("LIS-101", second.getString("tourProductCode"));
        assertEquals("Alfama and Mouraria Walking Tour", second.getString("tourDetailsTitle"));
        assertEquals("Viator", second.getString("ETIPS_TYPE"));
    }

    @Test
    public void changeCurrencyIsStoredAndFirebaseEventsAreLogged() {
        openPage(bookingIntent());
        // The plugin passes "EUR" as the payload extra, and the activity saves it as the selected
        // currency.
        exec("changeCurrency", "[\"EUR\"]");
        assertEquals("EUR", Utils.retrivePreferencesStringValues(context, Constants.SELECTED_CURRENCY_CODE));
        // The plugin also sends "booking_submit" as nameFirebaseEvent. The last FirebaseAnalytics
        // log entry must show it with the tour id and title from the intent.
        exec("ADDFirebaseEvent", "[\"booking_submit\"]");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAnalytics");
        assertEquals("event=booking_submit params={item_id=LIS-101, tourTitle=Alfama and Mouraria Walking Tour}",
                logs.get(logs.size() - 1).msg);
    }

    @Test
    public void paymentRequestsEndUnpaid() throws Exception {
        openPage(bookingIntent());
        // card: the drop-in stand-in cancels
        Intent dropIn = requestPayment("card");
        // The drop-in screen built from the intent the page started ends with RESULT_CANCELED.
        // Handing that result back to the page must leave no dialog showing.
        ActivityController<DropInActivity> standIn = Robolectric.buildActivity(DropInActivity.class, dropIn).setup();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(standIn.get()).getResultCode());
        shadowOf(page.get()).receiveResult(dropIn, shadowOf(standIn.get()).getResultCode(), shadowOf(standIn.get()).getResultIntent());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // PayPal: the stand-in reports an error; the progress closes after 3 s
        exec("PaypalRequest", new JSONArray().put(booking("paypal").toString()).toString());
        // waitFor gives null only if the progress is still showing after 15 s of real time, which
        // fails assertNotNull. The PayPal path must also start no drop-in.
        assertNotNull(AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog().isShowing() ? null : true));
        assertNull(shadowOf(page.get()).getNextStartedActivity());

        // a nonce from the test: the server's pay path answers a failure
        dropIn = requestPayment("card");
        // The result carries the fixed nonce from paidResult, which the page sends to the pay
        // path. The wait below matches only a message dialog, because messageOf skips progress
        // dialogs.
        shadowOf(page.get()).receiveResult(dropIn, Activity.RESULT_OK, paidResult());
        Dialog failed = AppTestSupport.waitFor(() -> messageOf(ShadowDialog.getLatestDialog()) != null ? ShadowDialog.getLatestDialog() : null);
        assertEquals(context.getString(R.string.msg_transaction_failed), messageOf(failed));
        // A failed payment reports trackSubmitEvent(false) and stores nothing, so the booking list
        // preference reads back as "".
        assertTrue(pageCalls().contains("trackSubmitEvent(false)"));
        assertEquals("", Utils.retrivePreferencesValues(context, Constants.MyBookingList));
    }

    @Test
    public void aTestSetPaidRunStoresTheProcessingEntryAndSendsTheConfirmation() throws Exception {
        // The handler is added on the shared server, so the finally block must remove it, or later
        // tests would get this success answer.
        HttpServer http = AppTestSupport.server().http();
        StringBuilder body = new StringBuilder();
        List<Request<?>> pays = new CopyOnWriteArrayList<>();
        // Records each pay request as it is queued, so its retry policy can still be tested after
        // the flow is over.
        App.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().endsWith("/braintree/pay.php")) {
                pays.add(request);
            }
        });
        http.createContext("/braintree/pay.php", exchange -> {
            body.append(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Answers success with transaction T-42; the length sent is the UTF-8 byte count of
            // the answer.
            byte[] answer = "{\"result\":\"success\",\"transaction_id\":\"T-42\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        try {
            openPage(bookingIntent());
            Intent dropIn = requestPayment("card");
            shadowOf(page.get()).receiveResult(dropIn, Activity.RESULT_OK, paidResult());
            // Waits until the booking list preference holds a value, that is, until the success
            // answer has been handled and the entry saved.
            String stored = AppTestSupport.waitFor(() -> Utils.isStringNull(Utils.retrivePreferencesValues(context, Constants.MyBookingList))
                    ? null : Utils.retrivePreferencesValues(context, Constants.MyBookingList));
            // The body the handler collected must carry the nonce from paidResult.
            assertTrue(body.toString(), body.toString().contains("\"paymentMethodNonce\":\"test-nonce\""));
            JSONObject entry = new JSONObject(stored).getJSONArray("data").getJSONObject(0);
            assertEquals("Processing", entry.getString("bookingStatusText"));
            assertEquals("T-42", entry.getString("transactionId"));
            // Price and travellers come from the requested booking: totalAmount "90.00" in EUR
            // gives "€90.00", and its one band of count 2 gives "2 Adults".
            assertEquals("€90.00", entry.getString("priceFormatted"));
            assertEquals("2 Adults", entry.getString("numberTravelers"));
            assertEquals("Standard", entry.getString("tourGradeTitle"));
            assertEquals(context.getString(R.string.msg_transaction_success), messageOf(ShadowDialog.getLatestDialog()));
            String calls = pageCalls();
            assertTrue(calls.contains("trackSubmitEvent(true)"));
            // The confirmation data reaches the page as a JSON string, so its inner quotes arrive
            // escaped: the call begins
            // setConfirmationScreenData("{\"totalPriceFormatted\":\"€90.00\".
            assertTrue(calls, calls.contains("setConfirmationScreenData(\"{\\\"totalPriceFormatted\\\":\\\"€90.00\\\""));
            // a pay answer that comes late is not asked for again with the used nonce
            assertThrows(TimeoutError.class, () -> pays.get(0).getRetryPolicy().retry(new TimeoutError()));
        } finally {
            // Runs even when an assertion fails, so the shared server goes back to its own pay
            // answer.
            http.removeContext("/braintree/pay.php");
        }
    }

    /**
     * The 2000dp-tall screen lets the list lay out all three rows, since getChildCount counts only
     * rows attached to the RecyclerView.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void myBookingsListsEntriesAndItsButtonsReachTheirPages() throws Exception {
        // The user id is committed before the splash runs, as GuideTest's setup also does.
        context.getSharedPreferences("personaldata", 0).edit().putString("user_id", "a@b.example").commit();
        NodoAct home = AppTestSupport.start(AppTestSupport.launchThroughSplash());
        // Three entries cover the voucher cases: one with a voucher URL, one with an empty voucher
        // and transaction T-7, and one with neither. For the third, JSONObject.put with null
        // leaves both keys out.
        Utils.setSharedPreferences(context, Constants.MyBookingList, new JSONObject().put("data", new JSONArray()
                .put(entry("LIS-101", "Alfama Walk", "Confirmed", "https://vouchers.tours.example/v/1", null))
                .put(entry("LIS-102", "Bike Tour", "Processing", "", "T-7"))
                .put(entry("LIS-103", "Tram Tour", "Confirmed", null, null))).toString());
        home.findViewById(R.id.ivBookings).performClick();
        MyBookingsActivity list = AppTestSupport.start(shadowOf(home).getNextStartedActivity());
        RecyclerView rv = list.findViewById(R.id.rvBookingList);
        assertEquals(3, rv.getChildCount());
        View first = rv.getChildAt(0), second = rv.getChildAt(1);
        assertEquals("Alfama Walk", ((TextView) first.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("Processing", ((TextView) second.findViewById(R.id.txtBookingStatus)).getText().toString());

        // The tour button opens the attraction page with the entry's product code as "id".
        first.findViewById(R.id.btnTour).performClick();
        Intent tour = shadowOf(list).getNextStartedActivity();
        assertEquals(AttractionDetailsActivity.class.getName(), tour.getComponent().getClassName());
        assertEquals("LIS-101", tour.getStringExtra("id"));

        first.findViewById(R.id.btnVoucher).performClick();
        Intent voucher = shadowOf(list).getNextStartedActivity();
        assertEquals(BookingProcessWebViewActivity.class.getName(), voucher.getComponent().getClassName());
        assertEquals("https://vouchers.tours.example/v/1", voucher.getStringExtra("url"));
        assertEquals(context.getString(R.string.voucher_info), voucher.getStringExtra("title"));

        // With an empty voucher but a transaction, no page opens; instead a message dialog names
        // the transaction.
        second.findViewById(R.id.btnVoucher).performClick();
        Dialog none = AppTestSupport.waitFor(() -> messageOf(ShadowDialog.getLatestDialog()) != null ? ShadowDialog.getLatestDialog() : null);
        assertEquals("No voucher is available for transaction T-7", messageOf(none));

        // neither a voucher nor a transaction: the voucher page opens empty
        rv.getChildAt(2).findViewById(R.id.btnVoucher).performClick();
        // The third entry has no voucherURL key, so the voucher page is started with no url extra
        // at all.
        voucher = shadowOf(list).getNextStartedActivity();
        assertEquals(BookingProcessWebViewActivity.class.getName(), voucher.getComponent().getClassName());
        assertNull(voucher.getStringExtra("url"));

        first.findViewById(R.id.btnSupport).performClick();
        // The support intent is polled for rather than read at once.
        Intent support = AppTestSupport.waitFor(() -> shadowOf(list).getNextStartedActivity());
        assertEquals(BookingProcessWebViewActivity.class.getName(), support.getComponent().getClassName());
        // The started support page must show the support title and load the support address; the
        // test never sets that address itself.
        BookingProcessWebViewActivity web = AppTestSupport.start(support);
        assertEquals(context.getString(R.string.support), ((TextView) web.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("https://support.tours.example/help", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** The extras AttractionDetailsActivity's book button gives for LIS-101 (see the first test). */
    private Intent bookingIntent() {
        // Carries the extras the stored entries and analytics checks compare against, so they must
        // match those of the first test's click.
        return new Intent(context, BookingProcessActivity.class).putExtra("id", "LIS-101")
                .putExtra("title", "Alfama and Mouraria Walking Tour").putExtra("tourDetailsImage", IMAGE)
                .putExtra("ETIPS_PREFIX", "Viator").putExtra("isTokenInBrainTreeStatusApi", true);
    }

    /** Builds the booking page and turns on its bridge in polling mode, as cordova.js does on page load. */
    private void openPage(Intent intent) {
        // setup runs create, start and resume, so the Cordova web view has its chrome client
        // before the prompt below.
        page = Robolectric.buildActivity(BookingProcessActivity.class, intent).setup();
        // The answer to gap_init is the secret that pageCalls sends back on every poll.
        secret = prompt("", "gap_init:0");
    }

    /** A prompt() of cordova.js and the native side's answer. */
    private String prompt(String message, String defaultValue) {
        WebView web = page.get().findViewById(R.id.cordovaWebView);
        // The receiver does nothing; only the string the chrome client confirms on the result is
        // read back.
        JsPromptResult result = new JsPromptResult(r -> { });
        // Cordova's chrome client handles this prompt as if the page at PAGE had called prompt().
        shadowOf(web).getWebChromeClient().onJsPrompt(web, PAGE, message, defaultValue, result);
        return result.getStringResult();
    }

    /** What the page received since the last poll. */
    private String pageCalls() {
        // Each poll drains the queue, so a second call returns only what arrived after the first.
        return prompt("", "gap_poll:" + secret);
    }

    /** The page's cordova.exec on BookingBridge; the plugin's intent is delivered to the singleTop page. */
    private void exec(String action, String args) {
        ((SystemWebView) page.get().findViewById(R.id.cordovaWebView)).getCordovaWebView().getPluginManager().exec("BookingBridge", action, "BookingBridge1", args);
        // The plugin's startActivity is only recorded. Its intent is taken, the record is cleared
        // so later checks start empty, and the intent is passed to newIntent, which calls
        // onNewIntent on the page.
        Intent intent = shadowOf(page.get()).getNextStartedActivity();
        shadowOf(page.get()).clearNextStartedActivities();
        page.newIntent(intent);
    }

    /** Sends a PaypalRequest and returns the drop-in it opens once the token has come. */
    private Intent requestPayment(String type) throws Exception {
        exec("PaypalRequest", new JSONArray().put(booking(type).toString()).toString());
        // The drop-in starts only after the token arrives, so it is polled for. Clearing it keeps
        // later getNextStartedActivity checks from seeing it.
        Intent dropIn = AppTestSupport.waitFor(() -> shadowOf(page.get()).getNextStartedActivity());
        shadowOf(page.get()).clearNextStartedActivities();
        assertEquals(DropInActivity.class.getName(), dropIn.getComponent().getClassName());
        return dropIn;
    }

    /**
     * A booking of 2 Adults in the Standard grade for 90.00 EUR with one travel date; callers wrap
     * its string form in another array.
     */
    private static JSONArray booking(String type) throws Exception {
        return new JSONArray().put(new JSONObject().put("paymentType", type).put("totalAmount", "90.00")
                .put("currencyCode", "EUR")
                .put("selectedTourGrade", new JSONObject().put("gradeTitle", "Standard")
                        .put("ageBands", new JSONArray().put(band(2, "Adult", "Adults"))))
                .put("items", new JSONArray().put(new JSONObject().put("travelDate", "2021-06-01"))));
    }

    /**
     * One itemSummaries entry with a status, date, price and grade, plus the given age bands in
     * order.
     */
    private static JSONObject item(String status, String date, String price, JSONObject... bands) throws Exception {
        return new JSONObject().put("bookingStatus", new JSONObject().put("text", status)).put("travelDate", date)
                .put("currencyCode", "EUR").put("priceFormatted", price).put("tourGradeDescription", "Standard")
                .put("travellerAgeBands", new JSONArray(Arrays.asList(bands)));
    }

    /** A stored booking as BookingProcessActivity writes it. */
    private static JSONObject entry(String code, String title, String status, String voucher, String transaction) throws Exception {
        // A null voucher or transaction drops its key, because JSONObject.put with a null value
        // removes the name.
        return new JSONObject().put("bookingDate", "2021-06-01").put("numberTravelers", "2 Adults").put("tourProductCode", code)
                .put("tourDetailsTitle", title).put("currencyCode", "EUR").put("priceFormatted", "€90.00").put("totalPassengers", 2)
                .put("bookingStatusText", status).put("tourGradeTitle", "Standard").put("tourDetailsImage", IMAGE)
                .put("voucherURL", voucher).put("transactionId", transaction);
    }

    /**
     * An age band: a count with its singular and plural descriptions; the booking code chooses
     * between them by count.
     */
    private static JSONObject band(int count, String one, String many) throws Exception {
        return new JSONObject().put("count", count).put("description", one).put("pluralDescription", many);
    }

    /** The drop-in's answer when test code pays. */
    private static Intent paidResult() {
        // An anonymous DropInResult whose nonce is always "test-nonce"; the paid test checks that
        // this nonce reaches the pay request body.
        return new Intent().putExtra(DropInResult.EXTRA_DROP_IN_RESULT, new DropInResult() {
            @Override
            public PaymentMethodNonce getPaymentMethodNonce() {
                return new PaymentMethodNonce() {
                    @Override
                    public String getNonce() {
                        return "test-nonce";
                    }
                };
            }
        });
    }

    private static String messageOf(Dialog dialog) {
        // Gives null for no dialog, a hidden dialog, one without android.R.id.message, or a
        // ProgressDialog. Waits built on it therefore skip progress dialogs and end only when a
        // message dialog shows.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null || dialog instanceof android.app.ProgressDialog ? null : message.getText().toString();
    }
}
