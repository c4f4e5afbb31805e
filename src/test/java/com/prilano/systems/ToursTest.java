/*
 * Tests the tours screens end to end: the tours tab in NodoAct, SeeAllToursActivity,
 * AttractionDetailsActivity, the tour and booking web pages, and the hotel page sign-in. Each test
 * first opens a guest session through the splash and login screens. It then clicks views, lets
 * AppTestSupport.waitFor advance the looper until a condition returns non-null, and compares shown
 * texts, started intents and the recorded requests. Helpers clear requests so that each assertion
 * counts only what one action caused. Some tests register a fixed answer for a path on the
 * server's HttpServer and remove it in finally, so later tests get the normal data again.
 */
package com.prilano.systems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilano.systems.app.App;
import com.prilano.systems.model.ToursListResponse.Datum;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.Home.SeeAllToursActivity;
import com.prilano.systems.views.Home.adapter.ToursListAdapter;
import com.prilano.systems.views.LoginAct.LoginAct;
import com.prilano.systems.views.NodoAct.NodoAct;
import com.prilano.systems.views.Tours.AllReviewsActivity;
import com.prilano.systems.views.Tours.AttractionDetailsActivity;
import com.prilano.systems.views.Tours.ImageViewerActivity;
import com.prilano.systems.views.Tours.ToursWebViewActivity;
import com.prilano.systems.views.Tours.WebViewActivity;
import com.prilano.systems.views.Tours.adapter.AttractionListAdapter;
import com.prilano.systems.views.bookingProcess.BookingProcessActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The tours jobs through the app's screens against the replacement server (its data: Lisbon, three
 * categories, tours LIS-101..GYG-401; remote config v3 with native booking on). Requests to the
 * tours API are recorded as the app queues them ("url body").
 */
@RunWith(RobolectricTestRunner.class)
public class ToursTest {
    /**
     * This is the v3 English base of the tours API, used as the prefix of expected request
     * strings.
     */
    private static final String V3 = "https://api.tours.example/v3/en/";
    private static final String WALKING = "Alfama and Mouraria Walking Tour";
    /**
     * These are the three titles of category 1, in the order the default rating sort shows them.
     */
    private static final String[] FIRST_CATEGORY = {WALKING, "Lisbon Hills Electric Bike Tour", "Tram 28 and Belem Sightseeing Tour"};
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private Context context;

    @Before
    public void setUp() {
        AppTestSupport.server();
        context = RuntimeEnvironment.getApplication();
        // The listener is added to App's shared queue. Only REQUEST_QUEUED events for the tours
        // host are kept, so each request is recorded once, at the moment it is queued.
        App.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().contains("api.tours.example")) {
                try {
                    // getBody declares AuthFailureError, which the listener lambda cannot throw,
                    // so it is rethrown unchecked.
                    byte[] body = request.getBody();
                    requests.add(request.getUrl() + (body == null ? "" : " " + new String(body, StandardCharsets.UTF_8)));
                } catch (AuthFailureError e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    /** A guest: the splash, then "sign in later" on the login screen. */
    private NodoAct home() {
        // launchThroughSplash yields the login intent, and "sign in later" starts NodoAct. The
        // clear drops the home screen's startup requests.
        LoginAct login = AppTestSupport.start(AppTestSupport.launchThroughSplash());
        login.findViewById(R.id.tv_sign_in_later).performClick();
        NodoAct main = AppTestSupport.start(shadowOf(login).getNextStartedActivity());
        requests.clear();
        return main;
    }

    /** The main screen opened again (its own home tours request is not counted). */
    private NodoAct relaunch(Intent launch) {
        // Starting again from the same intent reuses whatever the earlier screen cached in
        // preferences.
        NodoAct main = AppTestSupport.start(launch);
        requests.clear();
        return main;
    }

    private static RecyclerView toursTab(NodoAct main) {
        main.findViewById(R.id.tabTours).performClick();
        // The tab's list is created after the click, so this polls until the RecyclerView exists
        // and has an adapter.
        return AppTestSupport.waitFor(() -> {
            RecyclerView list = main.findViewById(R.id.frag_attractions_list);
            return list != null && list.getAdapter() != null ? laidOut(list) : null;
        });
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // A fixed 1080 by 4000 size gives the list room to bind every row of these short lists, so
        // getChildCount equals the rows shown.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /**
     * This reads one TextView from each attached row in screen order. A row without that id fails
     * with an exception.
     */
    private static List<String> texts(RecyclerView list, int id) {
        laidOut(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    private static int allTours(RecyclerView list) {
        // This waits until exactly seven rows are laid out, which is the full tour list here.
        AppTestSupport.waitFor(() -> laidOut(list).getChildCount() == 7 ? true : null);
        return list.getChildCount();
    }

    private static void awaitTitles(RecyclerView list, String... titles) {
        List<String> wanted = Arrays.asList(titles);
        // The wait ends only when the titles match in the same order.
        AppTestSupport.waitFor(() -> texts(list, R.id.attraction_name).equals(wanted) ? true : null);
        assertEquals(wanted, texts(list, R.id.attraction_name));
    }

    /** Opens a popup (category or sort) with its header and taps the popup's row. */
    private static void pick(Activity activity, int header, int row) {
        activity.findViewById(header).performClick();
        // The popup is the latest PopupWindow shown. Its rvList is laid out first so that the
        // zero-based row index exists as a child.
        RecyclerView rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rvList);
        laidOut(rows).getChildAt(row).performClick();
    }

    private static void search(EditText field, String text) {
        // IME_ACTION_SEARCH reaches the field's editor-action handling as a keyboard search key
        // would.
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void setLanguage(String language) {
        context.getSharedPreferences(context.getString(R.string.config_repository_name), 0).edit()
                .putString("config_preferred_language", language).commit();
    }

    /** Restamps a cached entry as written the given hours ago. */
    private void age(String key, int hours) throws Exception {
        // Cached entries are JSON with a dateTime in "d MMM yyyy, HH:mm". For example, age(key,
        // 25) at 14:30 writes 13:30 of the day before and leaves the data unchanged.
        JSONObject entry = new JSONObject(Utils.retrivePreferencesValues(context, key));
        Calendar then = Calendar.getInstance();
        then.add(Calendar.HOUR_OF_DAY, -hours);
        entry.put("dateTime", new SimpleDateFormat("d MMM yyyy, HH:mm").format(then.getTime()));
        Utils.setSharedPreferences(context, key, entry.toString());
    }

    /** Two pages in the history: back and next walk it, share sends the url the page was opened with. */
    private static void followsHistoryAndShares(Activity page, WebView web, String url) {
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).pushEntryToHistory(url + "#next");
        // Finishing on the second entry lets the page update its buttons: back enabled, next
        // disabled.
        shadowOf(web).getWebViewClient().onPageFinished(web, url + "#next");
        assertTrue(page.findViewById(R.id.ivBackPrevious).isEnabled());
        assertFalse(page.findViewById(R.id.ivNext).isEnabled());
        page.findViewById(R.id.ivBackPrevious).performClick();
        assertEquals(url, web.getUrl());
        page.findViewById(R.id.ivNext).performClick();
        assertEquals(url + "#next", web.getUrl());
        page.findViewById(R.id.ivShare).performClick();
        Intent chooser = shadowOf(page).getNextStartedActivity();
        // The chooser's inner intent carries the url the page was opened with, not the #next entry
        // that is current.
        assertEquals(url, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    private AttractionDetailsActivity details(Intent intent) {
        AttractionDetailsActivity details = AppTestSupport.start(intent);
        // The screen counts as loaded once the tour's name text is non-empty.
        AppTestSupport.waitFor(() -> text(details, R.id.attraction_detail_name).isEmpty() ? null : true);
        return details;
    }

    @Test
    public void toursTabListsTheFirstCategoryAndReloadsOnCategorySortAndSearch() {
        NodoAct main = home();
        RecyclerView list = toursTab(main);
        awaitTitles(list, FIRST_CATEGORY);
        // Categories are requested first. The products body then carries catId 1 as a number and
        // the default sort REVIEW_AVG_RATING_D.
        assertEquals(Arrays.asList(V3 + "categories?prefix=lisbon",
                V3 + "products {\"ETIPS_PREFIX\":\"lisbon\",\"catId\":1,\"currencyCode\":\"USD\",\"sortOrder\":\"REVIEW_AVG_RATING_D\"}"), requests);
        assertEquals("Walking and Bike Tours", text(main, R.id.txtCategoryType));
        assertEquals("Rating: High to Low", text(main, R.id.txtSortType));

        requests.clear();
        // Category row 1 is catId 25. Sort row 1 sends PRICE_FROM_A, which puts the $65 tour
        // before the $79 one.
        pick(main, R.id.linCategoryType, 1);
        awaitTitles(list, "Portuguese Food and Wine Tasting in Chiado", "Fado Night with Traditional Dinner");
        pick(main, R.id.linSort, 1);
        awaitTitles(list, "Fado Night with Traditional Dinner", "Portuguese Food and Wine Tasting in Chiado");
        assertEquals(Arrays.asList("$65.00", "$79.00"), texts(list, R.id.tvPrice));
        assertEquals(Arrays.asList(
                V3 + "products {\"ETIPS_PREFIX\":\"lisbon\",\"catId\":25,\"currencyCode\":\"USD\",\"sortOrder\":\"REVIEW_AVG_RATING_D\"}",
                V3 + "products {\"ETIPS_PREFIX\":\"lisbon\",\"catId\":25,\"currencyCode\":\"USD\",\"sortOrder\":\"PRICE_FROM_A\"}"), requests);

        requests.clear();
        search(main.findViewById(R.id.etSearchTours), "tram");
        awaitTitles(list, "Tram 28 and Belem Sightseeing Tour");
        // Only the start of the freetext body is checked.
        assertTrue(requests.get(0).startsWith(V3 + "freetext {\"ETIPS_PREFIX\":\"lisbon\",\"text\":\"tram\""));
        // After cancel, the previous category list returns with requests still holding only the
        // freetext one.
        main.findViewById(R.id.search_cancel).performClick();
        awaitTitles(list, "Fado Night with Traditional Dinner", "Portuguese Food and Wine Tasting in Chiado");
        assertEquals("the list came back from the cache", 1, requests.size());

        // another keyboard action comes with no key event and searches nothing
        ((EditText) main.findViewById(R.id.etSearchTours)).onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals(1, requests.size());
    }

    @Test
    public void toursTabListsAllToursWhenCategoriesFailAndAnEmptyAnswerEmptiesTheList() {
        NodoAct main = home();
        HttpServer http = AppTestSupport.server().http();
        // The categories path answers 500 with no body. The tab falls back to all seven tours and
        // hides its progress bar.
        serve("/v3/en/categories", 500, "");
        RecyclerView list;
        try {
            list = toursTab(main);
            assertEquals(7, allTours(list));
            assertEquals(View.GONE, main.findViewById(R.id.fragmentContainer).findViewById(R.id.progressBar).getVisibility());
        } finally {
            http.removeContext("/v3/en/categories");
        }
        // An empty data array: the sort change shows a dialog that closes once the answer arrives,
        // and it leaves no items.
        serve("/v3/en/products", 200, "{\"data\":[]}");
        try {
            pick(main, R.id.linSort, 1);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog().isShowing() ? null : true);
            assertEquals(0, list.getAdapter().getItemCount());
        } finally {
            http.removeContext("/v3/en/products");
        }
    }

    @Test
    public void onApiV2TheAllTypesRowSendsNoCatIdAndTheSearchReadsTheFlatAnswer() {
        NodoAct main = home();
        // This is set after home(), so it overrides the 3 stored at launch. v2 requests
        // products?fix=true with no catId for the all-types row.
        Utils.setSharedPreferencesIntValue(context, "ApiEtipsVersion", 2); // remote config naming v2
        RecyclerView list = toursTab(main);
        assertEquals(7, allTours(list));
        assertEquals(Arrays.asList("https://api.tours.example/v2/en/categories?prefix=lisbon",
                "https://api.tours.example/v2/en/products?fix=true {\"ETIPS_PREFIX\":\"lisbon\",\"currencyCode\":\"USD\",\"sortOrder\":\"REVIEW_AVG_RATING_D\"}"), requests);
        assertEquals("All Types", text(main, R.id.txtCategoryType));

        // Category row 3 is catId 31. Its request is index 2, after the initial categories and
        // products requests.
        pick(main, R.id.linCategoryType, 3);
        awaitTitles(list, "Sintra and Cascais Full-Day Trip", "Fatima, Nazare and Obidos Day Trip");
        assertTrue(requests.get(2).contains("\"catId\":31"));
        // Row 0 is All Types, which brings back all seven tours.
        pick(main, R.id.linCategoryType, 0);
        assertEquals(7, allTours(list));

        search(main.findViewById(R.id.etSearchTours), "day trip");
        awaitTitles(list, "Sintra and Cascais Full-Day Trip", "Fatima, Nazare and Obidos Day Trip");
        // The v2 freetext body starts with destId rather than ETIPS_PREFIX.
        assertTrue(requests.get(3).startsWith("https://api.tours.example/v2/en/freetext {\"destId\":\"538\""));
    }

    @Test
    public void categoriesAndListAreReusedForTwentyFourHoursThenReloadedWhenOnline() throws Exception {
        NodoAct main = home();
        Intent launch = main.getIntent();
        awaitTitles(toursTab(main), FIRST_CATEGORY);
        // The categories key joins the prefix, CATEGORIES and API version 3. The tours key joins
        // the prefix, currency, catId, sort order and version the products request sent.
        String categories = "lisbon_CATEGORIES_3", tours = "lisbon_USD_1_REVIEW_AVG_RATING_D_3";
        age(categories, 24);
        age(tours, 24);
        RecyclerView list = toursTab(relaunch(launch));
        // An entry stamped exactly 24 hours ago is still reused, so the relaunch shows three rows
        // without a request.
        assertEquals("24 whole hours are still fresh", 0, requests.size());
        assertEquals(3, list.getChildCount());

        // At 25 hours both entries are stale, and a relaunch while online requests categories and
        // then products again.
        age(categories, 25);
        age(tours, 25);
        toursTab(relaunch(launch));
        AppTestSupport.waitFor(() -> requests.size() == 2 ? true : null);
        assertEquals(V3 + "categories?prefix=lisbon", requests.get(0));
        assertTrue(requests.get(1).startsWith(V3 + "products"));

        // This waits until the reloaded tours entry is stored again, so age() has an entry to
        // parse.
        AppTestSupport.waitFor(() -> Utils.retrivePreferencesValues(context, tours).isEmpty() ? null : true);
        age(tours, 25);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no network and the search bar flag off, the stale list must be shown, no request
        // made, and rlSearch hidden.
        Utils.setSharedPreferences(context, "is_searchbar_display_tourscreen", false);
        NodoAct offline = relaunch(launch);
        list = toursTab(offline);
        assertEquals("offline, the stale list is shown", 0, requests.size());
        assertEquals(3, list.getChildCount());
        assertEquals(View.GONE, offline.findViewById(R.id.rlSearch).getVisibility());
    }

    @Test
    public void aTourCardOpensGygAndWebToursInTheTourPageWhichLoadsAndSharesAndTheRestInDetails() {
        NodoAct main = home();
        RecyclerView list = toursTab(main);
        awaitTitles(list, FIRST_CATEGORY);
        // Row 2 is the GYG tour, which opens ToursWebViewActivity with that tour's page url.
        list.getChildAt(2).performClick();
        Intent gyg = shadowOf(main).getNextStartedActivity();
        assertEquals(ToursWebViewActivity.class.getName(), gyg.getComponent().getClassName());
        assertEquals("https://www.gyg-tours.example/lisbon/tram-28-belem-t401", gyg.getStringExtra("url"));

        // With native booking on, row 0 opens the details screen with id LIS-101.
        list.getChildAt(0).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(AttractionDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("LIS-101", details.getStringExtra("id"));

        // With native booking turned off, the same card opens the tour's web page instead of
        // details.
        Utils.setSharedPreferences(context, "isdisplayingnativebookingviator", false);
        list.getChildAt(0).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(ToursWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.tours.example/lisbon/tours/LIS-101", web.getStringExtra("url"));

        ToursWebViewActivity page = AppTestSupport.start(gyg);
        WebView view = page.findViewById(R.id.webView);
        assertEquals(gyg.getStringExtra("url"), shadowOf(view).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ivShare).getVisibility());
        followsHistoryAndShares(page, view, gyg.getStringExtra("url"));
    }

    @Test
    public void detailsAreFilledFromTheServerInThePreferredLanguageAndAFailureCloses() {
        NodoAct main = home();
        laidOut(toursTab(main)).getChildAt(0).performClick();
        Intent card = shadowOf(main).getNextStartedActivity();
        // The language is set after the card intent exists but before details start, so all three
        // requests use the es path.
        setLanguage("es");
        requests.clear();
        AttractionDetailsActivity details = details(card);
        assertEquals("Tour a pie por Alfama y Mouraria", text(details, R.id.attraction_detail_name));
        assertEquals("Lisboa", text(details, R.id.attraction_detail_country_name));
        assertEquals("$29.00", text(details, R.id.attraction_detail_cost_value));
        assertEquals("4.8", text(details, R.id.attraction_detail_rating_value));
        assertEquals("(412)", text(details, R.id.tv_ratings));
        assertEquals("Guía local\nEntrada al jardín del museo del Fado\n", text(details, R.id.tv_inclusions));
        // The pager gets its adapter only after the related tours answer.
        ViewPager related = AppTestSupport.waitFor(() -> {
            ViewPager pager = details.findViewById(R.id.viewpagerTours);
            return pager.getAdapter() != null ? pager : null;
        });
        assertEquals(3, related.getAdapter().getCount());
        assertEquals("Tours a pie y en bicicleta", text(details, R.id.TvToursHeading));
        // The details flow runs the tour request (ETIPS_TYPE=viator), then categories, then
        // products with catId sent as the string "12" and sort TOP_SELLERS.
        assertEquals(Arrays.asList("https://api.tours.example/v3/es/tours/LIS-101?ETIPS_TYPE=viator&currencyCode=USD",
                "https://api.tours.example/v3/es/categories?prefix=lisbon",
                "https://api.tours.example/v3/es/products {\"ETIPS_PREFIX\":\"lisbon\",\"catId\":\"12\",\"currencyCode\":\"USD\",\"sortOrder\":\"TOP_SELLERS\"}"), requests);
        assertFalse("cached under the key checkFor24Hours reads",
                Utils.retrivePreferencesValues(context, "LIS-101_es_USD Viator_3").isEmpty());

        // Tapping the first image passes a one-item image list to the viewer.
        laidOut(details.findViewById(R.id.rvImages)).getChildAt(0).findViewById(R.id.image).performClick();
        Intent photos = shadowOf(details).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(Arrays.asList("https://img.tours.example/photos/alfama-walk-2.png"), photos.getSerializableExtra("images"));
        details.findViewById(R.id.tv_see_all).performClick();
        AllReviewsActivity reviews = AppTestSupport.start(shadowOf(details).getNextStartedActivity());
        assertEquals(2, ((ListView) reviews.findViewById(R.id.list_view)).getAdapter().getCount());
        details.findViewById(R.id.TvToursSeeAll).performClick();
        Intent seeAll = shadowOf(details).getNextStartedActivity();
        assertEquals(SeeAllToursActivity.class.getName(), seeAll.getComponent().getClassName());
        assertEquals(12, seeAll.getIntExtra("categoryId", -1));

        // The same card intent with an id the server has no tour for.
        AttractionDetailsActivity unknown = AppTestSupport.start(new Intent(card).putExtra("id", "LIS-999"));
        assertTrue("a failed request closes the screen", AppTestSupport.waitFor(() -> unknown.isFinishing() ? true : null));
    }

    @Test
    public void bookButtonsOpenNativeBookingOrTheBookPageWhichLoadsStylesAndShares() {
        NodoAct main = home();
        laidOut(toursTab(main)).getChildAt(0).performClick();
        Intent card = shadowOf(main).getNextStartedActivity();
        AttractionDetailsActivity details = details(card);
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog().isShowing() ? null : true); // the token answer
        details.findViewById(R.id.attraction_detail_book_now).performClick();
        Intent booking = shadowOf(details).getNextStartedActivity();
        assertEquals(BookingProcessActivity.class.getName(), booking.getComponent().getClassName());
        // With native booking on, the booking URL and the token flag are handed to
        // BookingProcessActivity.
        assertEquals("https://www.tours.example/lisbon/book/LIS-101", booking.getStringExtra("url"));
        assertTrue(booking.getBooleanExtra("isTokenInBrainTreeStatusApi", false));

        Utils.setSharedPreferences(context, "isdisplayingnativebookingviator", false);
        setLanguage("fr");
        // Details open again from the same card, now with native booking off and French preferred.
        details = details(card);
        assertEquals("no French block: English", WALKING, text(details, R.id.attraction_detail_name));
        // The upper book button opens WebViewActivity on the same booking URL.
        details.findViewById(R.id.attraction_detail_book_now_up).performClick();
        Intent page = shadowOf(details).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.tours.example/lisbon/book/LIS-101", page.getStringExtra("url"));

        WebViewActivity book = AppTestSupport.start(page);
        WebView web = book.findViewById(R.id.webView);
        assertEquals(page.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
        followsHistoryAndShares(book, web, page.getStringExtra("url"));
        assertTrue("the page style is injected after each page", shadowOf(web).getLastLoadedUrl().startsWith("javascript:var etips_style"));
    }

    @Test
    public void seeAllFromTheHomeRowListsTheFirstCategorySearchesAndRestartsOnANewCurrency() {
        NodoAct main = home();
        // Row 1 of rvHome is the tours row. Its see-all opens SeeAllToursActivity with no
        // category.
        laidOut(main.findViewById(R.id.rvHome)).getChildAt(1).findViewById(R.id.TvToursSeeAll).performClick(); // the tours row
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The controller is kept so pause and resume can be driven later.
        ActivityController<SeeAllToursActivity> controller = Robolectric.buildActivity(SeeAllToursActivity.class, intent).setup();
        SeeAllToursActivity seeAll = controller.get();
        RecyclerView list = seeAll.findViewById(R.id.rvToursList);
        awaitTitles(list, FIRST_CATEGORY);
        // Request 1 follows categories. This screen sends catId as the string "1" with
        // TOP_SELLERS.
        assertEquals(V3 + "products {\"ETIPS_PREFIX\":\"lisbon\",\"catId\":\"1\",\"currencyCode\":\"USD\",\"sortOrder\":\"TOP_SELLERS\"}", requests.get(1));
        assertEquals("Walking and Bike Tours", text(seeAll, R.id.txtCategoryType));
        // Sort row 2 orders the category as bike, tram, walking.
        pick(seeAll, R.id.linSort, 2);
        awaitTitles(list, "Lisbon Hills Electric Bike Tour", "Tram 28 and Belem Sightseeing Tour", WALKING);

        // A search with no match shows txtNoSearchFound and empties the adapter.
        search(seeAll.findViewById(R.id.search_city_edit_text), "submarine");
        AppTestSupport.waitFor(() -> seeAll.findViewById(R.id.txtNoSearchFound).getVisibility() == View.VISIBLE ? true : null);
        assertEquals(0, list.getAdapter().getItemCount());

        Utils.setSharedPreferencesStringValue(context, Constants.SELECTED_CURRENCY_CODE, "EUR");
        // After the currency changes to EUR, resume finishes the screen and starts it again.
        // filterEquals compares action, data, type, component and categories, not extras.
        controller.pause().resume();
        assertTrue(seeAll.isFinishing());
        Intent restart = shadowOf(seeAll).getNextStartedActivity();
        assertTrue(restart.filterEquals(intent));
        RecyclerView prices = AppTestSupport.<SeeAllToursActivity>start(restart).findViewById(R.id.rvToursList);
        AppTestSupport.waitFor(() -> laidOut(prices).getChildCount() == 3 ? true : null);
        // On the restarted screen the first row's price is shown in euros.
        assertEquals("€26.68", texts(prices, R.id.tvPrice).get(0));
    }

    @Test
    public void seeAllOpenedWithACategoryKeepsItWhenTheSortChanges() {
        home();
        // Opened with categoryId 12, the screen must keep catId "12" in the request after a sort
        // change.
        SeeAllToursActivity seeAll = AppTestSupport.start(new Intent(context, SeeAllToursActivity.class)
                .putExtra("categoryId", 12).putExtra("categoryName", "Walking and Bike Tours"));
        RecyclerView list = seeAll.findViewById(R.id.rvToursList);
        awaitTitles(list, FIRST_CATEGORY);
        requests.clear();
        pick(seeAll, R.id.linSort, 2);
        awaitTitles(list, "Lisbon Hills Electric Bike Tour", "Tram 28 and Belem Sightseeing Tour", WALKING);
        assertTrue(requests.get(0), requests.get(0).contains("\"catId\":\"12\""));
    }

    @Test
    public void seeAllClosesItsProgressWhenCategoriesFailOrComeEmptyAndSearchesOffline() {
        home();
        // This is a one-element array so the handler lambda can count calls. The first call gets
        // 500 with no body, and later calls get an empty data array.
        int[] calls = {0};
        AppTestSupport.server().http().createContext("/v3/en/categories", exchange -> {
            boolean fail = calls[0]++ == 0;
            byte[] body = "{\"data\":[]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(fail ? 500 : 200, fail ? -1 : body.length);
            exchange.getResponseBody().write(fail ? new byte[0] : body);
            exchange.close();
        });
        try {
            // Each opening waits until the server has answered that many calls and the dialog has
            // closed, covering the failure and then the empty answer.
            for (int call = 1; call <= 2; call++) {
                AppTestSupport.start(new Intent(context, SeeAllToursActivity.class));
                int answered = call;
                AppTestSupport.waitFor(() -> calls[0] == answered && !ShadowDialog.getLatestDialog().isShowing() ? true : null);
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
            }
        } finally {
            AppTestSupport.server().http().removeContext("/v3/en/categories");
        }

        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SeeAllToursActivity offline = AppTestSupport.start(new Intent(context, SeeAllToursActivity.class));
        // Offline, a dialog is showing right after the search.
        search(offline.findViewById(R.id.search_city_edit_text), "tram");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void detailsWithEntitiesAndANullRatingFillAndARelatedTourWithoutTitleStillShows() {
        home();
        HttpServer http = AppTestSupport.server().http();
        // The title has HTML entities, the description a <br>, and the rating is null. The screen
        // must show decoded quotes and a newline, and hide the rating bar as INVISIBLE.
        serve("/v3/en/tours/LIS-777", 200, "{\"en\":{\"title\":\"Fado &quot;Live&quot;\",\"city\":\"Lisboa\",\"priceFormatted\":\"$10.00\","
                + "\"shortDescription\":\"One<br>Two\",\"rating\":null,\"reviewCount\":0,\"catIds\":[12]}}");
        // The single related product has no title, yet the pager must still create one page for
        // it.
        serve("/v3/en/products", 200, "{\"data\":[{\"code\":\"LIS-778\",\"price\":\"5.00\"}]}");
        try {
            AttractionDetailsActivity details = details(new Intent(context, AttractionDetailsActivity.class)
                    .putExtra("id", "LIS-777").putExtra("ETIPS_PREFIX", "Viator"));
            assertEquals("Fado \"Live\"", text(details, R.id.attraction_detail_name));
            assertEquals("One\nTwo", text(details, R.id.attraction_detail_textview));
            assertEquals(View.INVISIBLE, details.findViewById(R.id.ratingBar).getVisibility());
            ViewPager related = details.findViewById(R.id.viewpagerTours);
            assertEquals(1, (int) AppTestSupport.waitFor(() -> related.getChildCount() > 0 ? related.getChildCount() : null));
        } finally {
            http.removeContext("/v3/en/tours/LIS-777");
            http.removeContext("/v3/en/products");
        }
    }

    @Test
    public void aRecycledTourRowForATourWithoutTitleKeepsNothingOfThePreviousTour() {
        NodoAct main = home();
        // Two tours: the second has no title.
        List<Datum> tours = new Gson().fromJson("[{\"code\":\"LIS-101\",\"title\":\"Walk\"},{\"code\":\"LIS-102\"}]",
                new TypeToken<List<Datum>>() { }.getType());
        RecyclerView parent = main.findViewById(R.id.rvHome);
        // Both adapters get the same check. The "-1" and "" arguments to ToursListAdapter are
        // passed as they stand.
        for (RecyclerView.Adapter adapter : new RecyclerView.Adapter[] {new AttractionListAdapter(main, tours), new ToursListAdapter(main, tours, "-1", "")}) {
            // One holder is bound to position 0 and then reused for position 1. The title must be
            // cleared, and the click must carry LIS-102.
            RecyclerView.ViewHolder row = adapter.createViewHolder(parent, adapter.getItemViewType(0));
            adapter.bindViewHolder(row, 0);
            adapter.bindViewHolder(row, 1);
            assertEquals("", ((TextView) row.itemView.findViewById(R.id.attraction_name)).getText().toString());
            row.itemView.performClick();
            assertEquals("LIS-102", shadowOf(main).getNextStartedActivity().getStringExtra("id"));
        }
    }

    /** Answers a path of the tours API with the given status and body instead of the replacement server's data. */
    private static void serve(String path, int status, String body) {
        // A zero-length body sends -1 to sendResponseHeaders, which in HttpServer means no
        // response body. The handler answers every request under the path until removeContext.
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        AppTestSupport.server().http().createContext(path, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    @Test
    public void aHotelPageAsksAGuestToSignInAndReloadsWithTheUrlTheLoginReturns() {
        NodoAct main = home();
        // The hotels icon opens ToursWebViewActivity on the hotel URL with sharing hidden.
        main.findViewById(R.id.ivHotels).performClick();
        Intent hotels = shadowOf(main).getNextStartedActivity();
        ToursWebViewActivity page = AppTestSupport.start(hotels);
        WebView web = page.findViewById(R.id.webView);
        String url = hotels.getStringExtra("url");
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, page.findViewById(R.id.ivShare).getVisibility());
        View banner = page.findViewById(R.id.llSigninLayout);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // After the page finishes, the sign-in banner appears between 3.9 s and 4.1 s of looper
        // time.
        AppTestSupport.idle(3900);
        assertEquals(View.GONE, banner.getVisibility());
        AppTestSupport.idle(200);
        assertEquals(View.VISIBLE, banner.getVisibility());

        page.findViewById(R.id.llSignIn).performClick();
        // Sign in starts LoginAct for a result with REQUEST_FOR_LOGIN. The email, continue and OK
        // steps then produce a result with loginDone.
        ShadowActivity.IntentForResult forLogin = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(ToursWebViewActivity.REQUEST_FOR_LOGIN, forLogin.requestCode);
        LoginAct login = AppTestSupport.start(forLogin.intent);
        ((EditText) login.findViewById(R.id.edtEmail)).setText("ana@mail.example");
        login.findViewById(R.id.btn_login_email_countinue).performClick();
        login.findViewById(R.id.btnOk).performClick();
        Intent result = AppTestSupport.waitFor(() -> shadowOf(login).getResultIntent());
        assertTrue(result.getBooleanExtra("loginDone", false));

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://hotels.example/deals/room-7");
        // The result hides the banner at once. About 3.1 s later the web view loads the url
        // returned by the login.
        shadowOf(page).receiveResult(forLogin.intent, Activity.RESULT_OK, result);
        assertEquals(View.GONE, banner.getVisibility());
        AppTestSupport.idle(3100);
        assertEquals(result.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // The same page finishing again, now signed in, leaves the banner hidden past its 4 s
        // delay.
        AppTestSupport.idle(4100);
        assertEquals("signed in now", View.GONE, banner.getVisibility());
    }
}
