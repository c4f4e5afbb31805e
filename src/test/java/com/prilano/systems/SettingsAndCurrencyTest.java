/*
 * Robolectric tests for the main screen's settings tab and the currency picker: the text pages,
 * language choice, logout, and currency changes. mainScreen stores a logged-in user id and
 * launches through the splash; settingsTab clicks the settings tab and returns the same NodoAct so
 * calls can be chained. Each test checks what is written to preferences or to the locale, and
 * which activity is started or finished. The language test temporarily adds a code to
 * ControllerApp's list, and the currency test adds a products handler to the shared HttpServer;
 * both are removed in finally blocks.
 */
package com.prilano.systems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilano.systems.controller.ControllerApp;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.Currency.CurrencySelectActivity;
import com.prilano.systems.views.LoginAct.LoginAct;
import com.prilano.systems.views.NodoAct.NodoAct;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndCurrencyTest {
    private Context context;

    @Before
    public void setUp() {
        AppTestSupport.server();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        ControllerApp.setLenguajeActual(null); // static: the next test starts in the guide's default language
    }

    @Test
    public void aboutContactAndFaqRowsOpenTheirTextPages() {
        NodoAct nodo = settingsTab(mainScreen());
        // Each pair maps a settings row id to the string its page should show.
        int[][] rows = {{R.id.layout_about_us, R.string.about_us_text}, {R.id.layout_contact_us, R.string.contact_us_text},
                {R.id.layout_bookingFAQ, R.string.booking_faq_text}};
        for (int[] row : rows) {
            nodo.findViewById(row[0]).performClick();
            Activity page = AppTestSupport.start(shadowOf(nodo).getNextStartedActivity());
            // The page shows the string as rendered HTML, so the expected text goes through
            // Html.fromHtml first.
            assertEquals(Html.fromHtml(context.getString(row[1])).toString(), ((TextView) page.findViewById(R.id.tvText)).getText().toString());
        }
    }

    @Test
    public void aLanguageChoiceIsStoredAndTheRelaunchedMainScreenShowsTheGuideInIt() {
        NodoAct nodo = settingsTab(mainScreen());
        TextView language = nodo.findViewById(R.id.tvLanguage);
        assertEquals(context.getString(R.string.language_en), language.getText().toString());
        language.performClick();
        ListView choices = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Only English and Spanish are offered, with Spanish at index 1.
        assertEquals(2, choices.getCount());
        assertEquals(context.getString(R.string.language_es), choices.getAdapter().getItem(1).toString());
        shadowOf(choices).performItemClick(1);

        assertEquals("es", context.getSharedPreferences(context.getString(R.string.config_repository_name), 0)
                .getString("config_preferred_language", ""));
        // Choosing a language both stores the code and sets the resources' locale, then finishes
        // and relaunches the main screen.
        assertEquals("es", context.getResources().getConfiguration().locale.getLanguage());
        assertTrue(nodo.isFinishing());
        Intent relaunch = shadowOf(nodo).getNextStartedActivity();
        assertEquals(NodoAct.class.getName(), relaunch.getComponent().getClassName());
        nodo = AppTestSupport.start(relaunch);
        // The relaunched screen shows the guide's content in Spanish.
        assertEquals("Torre de Belém", ((TextView) nodo.findViewById(R.id.TvLargeText)).getText().toString());
        nodo.findViewById(R.id.IvLargeImage).performClick();
        Activity item = AppTestSupport.start(shadowOf(nodo).getNextStartedActivity());
        Activity page = AppTestSupport.start(shadowOf(item).getNextStartedActivity());
        // The item's detail page loads its HTML with a base URL; the check is that it starts with
        // the Spanish heading.
        String html = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.startsWith("<h1>Torre de Belém</h1>"));
        assertEquals(context.getString(R.string.language_es),
                ((TextView) settingsTab(nodo).findViewById(R.id.tvLanguage)).getText().toString());

        // a script-tagged code gives the locale its language part alone
        List<String> languages = ControllerApp.getArrLenguajesDisponibles();
        languages.add("zh-Hans");
        try {
            nodo.findViewById(R.id.tvLanguage).performClick();
            choices = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            assertEquals(context.getString(R.string.language_zhHans), choices.getAdapter().getItem(2).toString());
            shadowOf(choices).performItemClick(2);
            // For "zh-Hans" only the "zh" part becomes the locale's language.
            assertEquals("zh", context.getResources().getConfiguration().locale.getLanguage());
        } finally {
            languages.remove("zh-Hans");
        }
    }

    @Test
    public void logoutClearsTheUserAndOpensLoginActThenTheRowOffersLogin() {
        NodoAct nodo = settingsTab(mainScreen());
        TextView sign = nodo.findViewById(R.id.tv_sign);
        assertEquals(context.getString(R.string.logout_label), sign.getText().toString());
        nodo.findViewById(R.id.layout_sign_out).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle(100);
        // The default is "x", so an empty result means an empty value was stored, not that the key
        // is missing.
        assertEquals("", context.getSharedPreferences("personaldata", 0).getString("user_id", "x"));
        Intent loginIntent = shadowOf(nodo).getNextStartedActivity();
        assertEquals(LoginAct.class.getName(), loginIntent.getComponent().getClassName());
        assertTrue(nodo.isFinishing());

        // the guest goes on to the main screen, whose row now offers the login
        LoginAct login = AppTestSupport.start(loginIntent);
        login.findViewById(R.id.tv_sign_in_later).performClick();
        // The guest reaches the main screen through sign-in-later, whose settings row now reads
        // login and opens the login screen.
        nodo = settingsTab(AppTestSupport.start(shadowOf(login).getNextStartedActivity()));
        sign = nodo.findViewById(R.id.tv_sign);
        assertEquals(context.getString(R.string.login), sign.getText().toString());
        nodo.findViewById(R.id.layout_sign_out).performClick();
        assertEquals(LoginAct.class.getName(), shadowOf(nodo).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCurrencyChangeIsStoredRestartsTheMainScreenAndPricesTheNextToursList() throws Exception {
        NodoAct nodo = mainScreen();
        nodo.findViewById(R.id.ivCurrency).performClick();
        CurrencySelectActivity currencies = AppTestSupport.start(shadowOf(nodo).getNextStartedActivity());
        RecyclerView list = currencies.findViewById(R.id.rvList);
        // Six currencies are listed, EUR at row 2 with the EU flag, and row 0 is ticked at first.
        assertEquals(6, list.getChildCount());
        assertEquals(context.getString(R.string.currency_eur) + " (€ EUR)", rowText(list, 2));
        assertEquals(R.drawable.ic_flag_eu, shadowOf(((ImageView) list.getChildAt(2).findViewById(R.id.imgFlag)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.imgTick).getVisibility());

        list.getChildAt(2).performClick();
        AppTestSupport.idle(100);
        // A click stores the code at once and moves the tick to the chosen row.
        assertEquals("EUR", Utils.retrivePreferencesStringValues(context, Constants.SELECTED_CURRENCY_CODE, ""));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.imgTick).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.imgTick).getVisibility());
        currencies.onBackPressed();
        assertTrue(currencies.isFinishing());
        Intent restart = shadowOf(currencies).getNextStartedActivity();
        assertEquals(NodoAct.class.getName(), restart.getComponent().getClassName());
        // After a change, back restarts the main screen with only CLEAR_TOP set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, restart.getFlags());

        // the tours row's "see all" list asks the server for the new currency
        nodo = AppTestSupport.start(restart);
        AtomicReference<String> request = new AtomicReference<>();
        HttpServer http = AppTestSupport.server().http();
        // The handler captures the request body and answers with an empty data list; 11 is the
        // byte length of that JSON.
        http.createContext("/v3/en/products", exchange -> {
            request.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, 11);
            exchange.getResponseBody().write("{\"data\":[]}".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        try {
            nodo.findViewById(R.id.TvToursSeeAll).performClick();
            AppTestSupport.start(shadowOf(nodo).getNextStartedActivity());
            // The products request body is JSON whose currencyCode carries the newly chosen
            // currency.
            assertEquals("EUR", new JSONObject(AppTestSupport.waitFor(request::get)).getString("currencyCode"));
        } finally {
            http.removeContext("/v3/en/products");
        }
    }

    @Test
    public void backWithoutAChangeOrWithTheLovePopupPendingJustCloses() {
        NodoAct nodo = mainScreen();
        // Both rounds click a row and press back, once with the love popup flag off and once with
        // it on.
        for (boolean popupPending : new boolean[] {false, true}) {
            Utils.setSharedPreferences(context, Constants.KEY_IS_SHOW_LOVE_POPUP, popupPending);
            nodo.findViewById(R.id.ivCurrency).performClick();
            CurrencySelectActivity currencies = AppTestSupport.start(shadowOf(nodo).getNextStartedActivity());
            RecyclerView list = currencies.findViewById(R.id.rvList);
            list.getChildAt(popupPending ? 1 : 0).performClick(); // USD is stored already
            currencies.onBackPressed();
            assertTrue(currencies.isFinishing());
            // In neither case is the main screen restarted.
            assertNull(shadowOf(currencies).getNextStartedActivity());
        }
        assertEquals("GBP", Utils.retrivePreferencesStringValues(context, Constants.SELECTED_CURRENCY_CODE, ""));
        assertFalse(nodo.isFinishing());
    }

    /** The main screen as SplashAct opens it for a logged-in user. */
    private NodoAct mainScreen() {
        // commit writes synchronously, so the splash launch already sees the logged-in user.
        context.getSharedPreferences("personaldata", 0).edit().putString("user_id", "traveller@mail.example").commit();
        return AppTestSupport.start(AppTestSupport.launchThroughSplash());
    }

    private static NodoAct settingsTab(NodoAct nodo) {
        nodo.findViewById(R.id.tabSettings).performClick();
        // 100 ms is idled so the tab switch takes effect before the caller looks up settings
        // views.
        AppTestSupport.idle(100);
        return nodo;
    }

    /**
     * Reads the currency label of the given visible row.
     */
    private static String rowText(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.TvItem)).getText().toString();
    }
}
