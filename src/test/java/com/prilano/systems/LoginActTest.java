/*
 * Robolectric tests that drive the login screen, reached through the splash launch, and check what
 * each sign-in route leaves behind: the user id stored in the personaldata preferences, the next
 * started activity and its flags, toasts, logs and result intents. Screens are started through
 * AppTestSupport, clicks go to real view ids, and the idle and waitFor helpers let the
 * three-second slider and server round trips complete. Server answers come from AppTestSupport's
 * HttpServer; a test that adds its own handler removes it in a finally block. Facebook and Google
 * sign-in go through a plain form screen that the answer helper fills in.
 */
package com.prilano.systems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.facebook.login.LoginManager;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.LoginAct.LoginAct;
import com.prilano.systems.views.NodoAct.NodoAct;
import com.prilano.systems.views.Tours.ToursWebViewActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActTest {
    /**
     * Application context, used for string and array resources and for reading preferences.
     */
    private Context context;
    /**
     * The login screen under test; each test assigns it before calling typeEmail or answer, which
     * read it.
     */
    private LoginAct login;

    @Before
    public void setUp() {
        // The server from AppTestSupport is requested before any screen starts; some tests later
        // add handlers to its HttpServer.
        AppTestSupport.server();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        LoginManager.getInstance().logOut(); // the stand-in's token would outlive the test
    }

    @Test
    public void slidesAdvanceEveryThreeSecondsWithTheirDotsAndWrapAfterTheLast() {
        login = AppTestSupport.start(AppTestSupport.launchThroughSplash());
        TextView title = login.findViewById(R.id.guide_item_row_title);
        assertEquals(context.getString(R.string.title_1), title.getText().toString());
        List<String> seen = new ArrayList<>();
        List<Long> times = new ArrayList<>();
        ((ViewPager) login.findViewById(R.id.slideViewPager)).addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                seen.add(title.getText() + " / " + ((TextView) login.findViewById(R.id.guide_item_row_description)).getText());
                times.add(SystemClock.uptimeMillis());
            }
        });
        // waitFor gets a supplier that yields null until four page changes have been seen.
        AppTestSupport.waitFor(() -> seen.size() >= 4 ? seen : null);
        // The slider starts on slide 1, so four changes give 2, 3, then back to 1 after the last,
        // then 2.
        assertEquals(List.of(slide(2), slide(3), slide(1), slide(2)), seen.subList(0, 4));
        for (int i = 1; i < 4; i++) {
            // Each gap between page changes must be 3000 ms, within 100 ms.
            assertEquals(3000, times.get(i) - times.get(i - 1), 100);
        }
        ViewGroup dots = login.findViewById(R.id.llDots);
        assertEquals(3, dots.getChildCount());
        int[] active = context.getResources().getIntArray(R.array.array_dot_active);
        int[] inactive = context.getResources().getIntArray(R.array.array_dot_inactive);
        // After the four changes the pager is on index 1 (slide 2), so dot 1 has the active colour
        // for that index and dot 2 the inactive one.
        assertEquals(active[1], ((TextView) dots.getChildAt(1)).getCurrentTextColor());
        assertEquals(inactive[1], ((TextView) dots.getChildAt(2)).getCurrentTextColor());
    }

    @Test
    public void emailLoginThroughTheServerStoresTheUserAndOpensNodoActAsANewTask() {
        // The ActivityController is kept here, rather than using AppTestSupport.start, so the test
        // can later pause, stop and destroy the screen.
        ActivityController<LoginAct> screen = Robolectric.buildActivity(LoginAct.class, AppTestSupport.launchThroughSplash()).setup();
        login = screen.get();
        typeEmail("traveller@mail.example");
        // A valid address opens the discount layout before the final OK.
        assertEquals(View.VISIBLE, login.findViewById(R.id.scrollViewDiscountLayout).getVisibility());
        login.findViewById(R.id.btnOk).performClick();

        Intent next = AppTestSupport.waitFor(() -> shadowOf(login).getNextStartedActivity());
        assertEquals(NodoAct.class.getName(), next.getComponent().getClassName());
        // Both flags are required together, so the main screen replaces the whole task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(login.isFinishing());
        assertEquals("traveller@mail.example", userId());
        assertEquals("Welcome to City Guide traveller@mail.example", ShadowToast.getTextOfLatestToast());
        // The first FirebaseAnalytics log line must be the login event, with the method name taken
        // from resources.
        assertEquals("event=login params={method=" + context.getString(R.string.login_anaylytics_event_name) + "}",
                ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg);

        // the slider stops with the finished screen
        screen.pause().stop().destroy();
        // The listener is attached after destroy; with 6500 ms idled, two 3-second ticks would
        // have fired if the slider were still running.
        List<Integer> pages = new ArrayList<>();
        ((ViewPager) login.findViewById(R.id.slideViewPager)).addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                pages.add(page);
            }
        });
        AppTestSupport.idle(6500);
        assertEquals(List.of(), pages);
    }

    @Test
    public void invalidAddressesAndFailedAnswersKeepTheScreen() {
        login = AppTestSupport.start(AppTestSupport.launchThroughSplash());
        // An empty address and one without a domain each give their own validation toast and leave
        // the discount layout hidden.
        typeEmail("");
        assertEquals(context.getString(R.string.blank_validation_email), ShadowToast.getTextOfLatestToast());
        typeEmail("traveller@");
        assertEquals(context.getString(R.string.proper_validation_email), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, login.findViewById(R.id.scrollViewDiscountLayout).getVisibility());

        // a failure answer, then a server error, from the login path
        HttpServer http = AppTestSupport.server().http();
        // The first request gets a JSON error body with status 200; the second gets an empty body,
        // which the handler turns into status 500.
        byte[][] answers = {"{\"result\":\"error\"}".getBytes(StandardCharsets.UTF_8), new byte[0]};
        // The counter is a one-element array so the handler lambda can increment it.
        int[] calls = {0};
        http.createContext("/v1/login", exchange -> {
            byte[] body = answers[calls[0]++];
            // A length of -1 tells HttpServer there is no response body.
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 500, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        try {
            typeEmail("traveller@mail.example");
            for (int call = 1; call <= 2; call++) {
                // The toast is reset so that waitFor sees only the toast from this click.
                ShadowToast.reset();
                login.findViewById(R.id.tvNoThanksDiscountEmail).performClick();
                AppTestSupport.waitFor(ShadowToast::getTextOfLatestToast);
                // The counter matching the loop index shows that each click reached the server
                // exactly once.
                assertEquals(call, calls[0]);
                assertEquals(context.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
            }
        } finally {
            http.removeContext("/v1/login");
        }
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        // Neither failure stored a user id, so the empty default comes back.
        assertEquals("", userId());
    }

    @Test
    public void loginFromTheHotelPageReturnsTheHotelLinkWithDatesToIt() {
        // sign in later -> main screen -> hotels banner -> its sign-in banner -> login
        login = AppTestSupport.start(AppTestSupport.launchThroughSplash());
        login.findViewById(R.id.tv_sign_in_later).performClick();
        Intent main = shadowOf(login).getNextStartedActivity();
        // Signing in later opens the main screen as a new, cleared task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        NodoAct nodo = AppTestSupport.start(main);
        nodo.findViewById(R.id.ivHotels).performClick();
        ToursWebViewActivity hotels = AppTestSupport.start(shadowOf(nodo).getNextStartedActivity());
        hotels.findViewById(R.id.llSignIn).performClick();
        Intent request = shadowOf(hotels).getNextStartedActivity();
        login = AppTestSupport.start(request);
        typeEmail("traveller@mail.example");
        login.findViewById(R.id.btnOk).performClick();
        // The hotel flow ends with a result intent instead of a started activity, so the wait is
        // on getResultIntent.
        AppTestSupport.waitFor(() -> shadowOf(login).getResultIntent());

        Intent result = shadowOf(login).getResultIntent();
        String link = Utils.retrivePreferencesStringValues(context, Constants.KEY_HOTELS_DEALS_LINK, "");
        // Expected link: the stored hotel deals link followed by check_in tomorrow and check_out
        // the day after.
        String url = link + "&check_in=" + Utils.getTomorrowDate() + "&check_out=" + Utils.getDayAfterTomorrowDate();
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(result.getBooleanExtra("loginDone", false));
        assertEquals(url, result.getStringExtra("url"));
        assertEquals(context.getString(R.string.hotels), result.getStringExtra("title"));
        assertTrue(result.getBooleanExtra("isHotel", false));
        assertTrue(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());

        // The result is handed back to the hotels screen as if it had returned from the request it
        // started.
        shadowOf(hotels).receiveResult(request, Activity.RESULT_OK, result);
        // 3100 ms is idled before the URL loaded in the WebView is checked.
        AppTestSupport.idle(3100);
        assertEquals(url, shadowOf((WebView) hotels.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void closeAndBackLeaveTheEmailLayoutThenOpenTheMainScreen() {
        login = AppTestSupport.start(AppTestSupport.launchThroughSplash());
        login.findViewById(R.id.llEmail).performClick();
        AppTestSupport.idle(1000);
        assertEquals(View.VISIBLE, login.findViewById(R.id.lvEmail).getVisibility());
        // Back from the email layout returns to the sign-in buttons and starts nothing.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppTestSupport.idle(1000);
        assertEquals(View.GONE, login.findViewById(R.id.lvEmail).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.lvSiginButton).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());

        // Close opens the main screen and finishes the login screen.
        login.findViewById(R.id.ivClose).performClick();
        assertEquals(NodoAct.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void facebookLoginGoesThroughItsScreenAndTheNewsletterToTheServer() {
        login = AppTestSupport.start(AppTestSupport.launchThroughSplash());
        login.findViewById(R.id.llFb).performClick();
        // A null answer cancels the form; Facebook reports the cancellation with its own toast.
        answer(null, null);
        assertEquals(context.getString(R.string.you_cancelled_facebook_signup), ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.llFb).performClick();
        // A named answer opens the discount layout and greets by name, while the stored id is the
        // e-mail.
        answer("Ana Sousa", "ana@mail.example");
        assertEquals(View.VISIBLE, login.findViewById(R.id.scrollViewDiscountLayout).getVisibility());
        assertEquals("Welcome to City Guide Ana Sousa", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.tvNoThanksDiscountEmail).performClick();
        AppTestSupport.waitFor(() -> shadowOf(login).getNextStartedActivity());
        assertEquals("ana@mail.example", userId());
    }

    @Test
    public void googleLoginGoesThroughItsScreenAndTheNewsletterToTheServer() {
        login = AppTestSupport.start(AppTestSupport.launchThroughSplash());
        login.findViewById(R.id.llGoogle).performClick();
        // A cancelled Google form gives the trouble-signing toast, not the Facebook cancellation
        // text.
        answer(null, null);
        assertEquals(context.getString(R.string.there_was_trouble_signing_please_try_again), ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.llGoogle).performClick();
        answer("Rui Costa", "rui@mail.example");
        assertEquals(View.VISIBLE, login.findViewById(R.id.scrollViewDiscountLayout).getVisibility());
        login.findViewById(R.id.btnOk).performClick();
        AppTestSupport.waitFor(() -> shadowOf(login).getNextStartedActivity());
        assertEquals("rui@mail.example", userId());
    }

    @Test
    public void pendingLovePopupShowsAndAnAnswerIsRecorded() {
        // The flag is set before launch so the popup appears when the login screen starts.
        Utils.setSharedPreferences(context, Constants.KEY_IS_SHOW_LOVE_POPUP, true);
        login = AppTestSupport.start(AppTestSupport.launchThroughSplash());
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        popup.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idle(100);
        // Pressing the negative button still records that the feedback dialog has been shown.
        assertTrue(Utils.retrivePreferencesBooleanValues(context, Constants.KEY_IS_ALREADY_SHOW_APP_FEEDBACK_DIALOG, false));
    }

    /**
     * n is 1-based; the result uses the same "title / description" format as the page listener, so
     * the two lists can be compared.
     */
    private String slide(int n) {
        int[] titles = {R.string.title_1, R.string.title_2, R.string.title_3};
        int[] texts = {R.string.desc_1, R.string.desc_2, R.string.desc_3};
        return context.getString(titles[n - 1]) + " / " + context.getString(texts[n - 1]);
    }

    /**
     * Opens the email layout, types the address, presses continue and idles 100 ms so toasts and
     * layout changes are in place before asserting.
     */
    private void typeEmail(String email) {
        login.findViewById(R.id.llEmail).performClick();
        ((EditText) login.findViewById(R.id.edtEmail)).setText(email);
        login.findViewById(R.id.btn_login_email_countinue).performClick();
        AppTestSupport.idle(100);
    }

    /** Fills the stand-in's plain sign-in screen (name, e-mail, then confirm; cancel when null) and hands its answer back. */
    private void answer(String name, String email) {
        // The form screen is the activity the sign-in button just started; its request intent is
        // kept to route the result back.
        Intent request = shadowOf(login).getNextStartedActivity();
        Activity screen = AppTestSupport.start(request);
        // The form is the first child of the content frame; the name and e-mail fields are found
        // by position 0 and 1.
        ViewGroup form = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(name);
        ((EditText) form.getChildAt(1)).setText(email);
        form.getChildAt(email == null ? 3 : 2).performClick();
        // The form's result code and intent are passed to the login screen under the original
        // request.
        shadowOf(login).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        AppTestSupport.idle(200);
    }

    /**
     * Mode 0 is private mode; an unset id reads as "".
     */
    private String userId() {
        return context.getSharedPreferences("personaldata", 0).getString("user_id", "");
    }
}
