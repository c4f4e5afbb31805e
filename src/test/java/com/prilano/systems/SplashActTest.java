/*
 * Drives SplashAct under Robolectric and checks two things: which screen it opens, and what it
 * leaves in shared preferences and static state. Each test builds the activity, then either
 * advances the main looper by fixed amounts with AppTestSupport.idle or polls with
 * AppTestSupport.waitFor until a started activity or service is recorded. Preferences written by
 * one launch stay in place for the next launch in the same test. That is how the later-launch and
 * language tests build on what an earlier launch stored.
 */
package com.prilano.systems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.prilano.systems.controller.ControllerApp;
import com.prilano.systems.service.RatingService;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.Utils;
import com.prilano.systems.views.LoginAct.LoginAct;
import com.prilano.systems.views.NodoAct.NodoAct;
import com.prilano.systems.views.SplashAct.SplashAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SplashActTest {
    /**
     * Robolectric's application context, used to seed and read the same preferences that SplashAct
     * writes.
     */
    private Context context;

    @Before
    public void setUp() {
        // The unreachable-server test calls this again in its finally block, which puts the usual
        // server back for whatever runs next.
        AppTestSupport.server();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void launchWithServerReachesLoginActAfterTheSplash() {
        SplashAct splash = Robolectric.buildActivity(SplashAct.class).setup().get();
        // 2500 ms of looper time is still inside the splash delay, so nothing may have been
        // started yet. waitFor then keeps advancing until the redirect is recorded.
        AppTestSupport.idle(2500);
        assertNull("no redirect before the 3 s delay", shadowOf(splash).getNextStartedActivity());
        Intent next = AppTestSupport.waitFor(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(LoginAct.class.getName(), next.getComponent().getClassName());
        // Besides starting LoginAct, the splash must have called finish on itself.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void onlineLaunchStoresFlagsAndLinksFromTheServerAndLoadsTheGuide() {
        // With no user_id stored in the personaldata preferences, the first launch goes to
        // LoginAct.
        Intent next = AppTestSupport.launchThroughSplash();
        assertEquals(LoginAct.class.getName(), next.getComponent().getClassName());
        // values of stubs/server/data/remote-config.json, as SplashAct stores them
        assertEquals(3, Utils.retrivePreferencesIntValues(context, "ApiEtipsVersion"));
        // These flags are read with the opposite of the expected value as their default. Here,
        // true under a false default proves the value was written rather than defaulted.
        assertTrue(Utils.retrivePreferencesBooleanValues(context, "UseRemoteConfigAndroid", false));
        assertTrue(Utils.retrivePreferencesBooleanValues(context, "isdisplayingnativebookingviator", false));
        // This flag is read with default true, so reading false shows the stored config value, not
        // the fallback.
        assertFalse(Utils.retrivePreferencesBooleanValues(context, "is_new_home_screen_load", true));
        assertEquals(6, Utils.retrivePreferencesIntValues(context, "max_node_father"));
        assertEquals(5, Utils.retrivePreferencesIntValues(context, "max_tours_in_row"));
        assertTrue(Utils.retrivePreferencesBooleanValues(context, Constants.SwitchHotelLinkAndroid, false));
        assertTrue(Utils.retrivePreferencesStringValues(context, "bestExpHTMLAndroid", "").contains("cards"));
        // link data for the stored language (en)
        assertEquals("https://hotels.example/deals?city=lisbon&lang=en",
                Utils.retrivePreferencesStringValues(context, Constants.KEY_HOTELS_DEALS_LINK, ""));
        // The slide POI string is stored whole. The en entry in Constants.defaultLink shows the
        // same data was also parsed into static state.
        assertTrue(Utils.retrivePreferencesValues(context, Constants.KEY_SLIDE_POI_DATA).contains("defaultLink"));
        assertNotNull(Constants.defaultLink.optJSONObject("en"));
        assertEquals("lisbon", Constants.prefix_name);
        // A non-null root node is the guide the test name says was loaded during the launch.
        assertNotNull(ControllerApp.getNodoRoot());
        assertEquals("en", context.getSharedPreferences(context.getString(R.string.config_repository_name), 0)
                .getString("config_preferred_language", ""));
    }

    @Test
    public void offlineLaunchMakesNoRequestAndRedirectsAfterThreeSeconds() {
        // Clearing the active network makes the app see no connection, so no config request is
        // made.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Seeding 2 lets the last assertion tell an untouched value apart from anything a callback
        // would write.
        Utils.setSharedPreferencesIntValue(context, "max_node_father", 2);
        SplashAct splash = Robolectric.buildActivity(SplashAct.class).setup().get();
        // 2900 ms then 200 more places the redirect between 2.9 s and 3.1 s of looper time.
        AppTestSupport.idle(2900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        AppTestSupport.idle(200);
        assertEquals(LoginAct.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // the callback never ran, so the flag kept its stored value
        assertEquals(2, Utils.retrivePreferencesIntValues(context, "max_node_father"));
    }

    @Test
    public void leavingTheSplashBeforeItsDelayOpensNoScreen() {
        ActivityController<SplashAct> splash = Robolectric.buildActivity(SplashAct.class).setup();
        AppTestSupport.idle(1000);
        // Destroying the activity at 1 s must cancel the pending redirect. The 3 s idle that
        // follows runs well past the delay.
        splash.pause().stop().destroy();
        AppTestSupport.idle(3000);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void laterLaunchStartsRatingServiceAndTheNextRedirectCarriesThePopup() {
        AppTestSupport.launchThroughSplash();
        assertNull("the first launch starts nothing", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // A stored user_id makes the second launch act as a signed-in user: it starts
        // RatingService and then redirects to NodoAct instead of LoginAct.
        context.getSharedPreferences("personaldata", 0).edit().putString("user_id", "a@b.example").commit();
        SplashAct second = Robolectric.buildActivity(SplashAct.class).setup().get();
        Intent service = AppTestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(RatingService.class.getName(), service.getComponent().getClassName());
        // Robolectric does not run a started service by itself, so the test builds RatingService
        // from the recorded intent and delivers one start command before awaiting the redirect.
        Robolectric.buildService(RatingService.class, service).create().startCommand(0, 1);
        Intent next = AppTestSupport.waitFor(() -> shadowOf(second).getNextStartedActivity());
        assertEquals(NodoAct.class.getName(), next.getComponent().getClassName());

        // The third launch runs after the service has run, and its redirect intent must carry
        // isShowRatingPopup set to true.
        Intent third = AppTestSupport.launchThroughSplash();
        assertTrue(third.getBooleanExtra("isShowRatingPopup", false));
    }

    @Test
    public void unreachableServerLeavesTheCallbackDefaultsAndStillRedirects() {
        // Seeding 2 shows that the -1 read later was written by the failure path, not left over.
        Utils.setSharedPreferencesIntValue(context, "max_node_father", 2);
        // The prilano.server property selects the server the app talks to; here it names an
        // unreachable address.
        System.setProperty("prilano.server", "http://localhost:1");
        try {
            Intent next = AppTestSupport.launchThroughSplash();
            assertEquals(LoginAct.class.getName(), next.getComponent().getClassName());
        } finally {
            // The restore sits in finally so that a failed assertion does not leave later tests
            // pointed at the unreachable address.
            AppTestSupport.server();
        }
        assertEquals(-1, Utils.retrivePreferencesIntValues(context, "max_node_father"));
        assertEquals(-1, Utils.retrivePreferencesIntValues(context, "ApiEtipsVersion"));
        // This flag is read with default false, so true means the failure path stored it.
        assertTrue(Utils.retrivePreferencesBooleanValues(context, "is_displaying_home_tours", false));
        assertEquals("", Utils.retrivePreferencesValues(context, Constants.KEY_SLIDE_POI_DATA));
    }

    @Test
    public void storedLanguageWinsElseAnUnsupportedDeviceLanguageGivesEnglish() {
        SharedPreferences config = context.getSharedPreferences(context.getString(R.string.config_repository_name), 0);
        // A stored language takes priority over the device locale, and it also sets
        // ControllerApp's current language.
        config.edit().putString("config_preferred_language", "es").commit();
        AppTestSupport.launchThroughSplash();
        assertEquals("es", config.getString("config_preferred_language", ""));
        assertEquals("es", ControllerApp.getLenguajeActual());
        assertEquals("es", ControllerApp.getPreferredLanguageIfAvailable(context));

        config.edit().clear().commit();
        Locale device = Locale.getDefault();
        // Swedish is the unsupported device language here. With the stored value cleared, the
        // launch must fall back to en and store it.
        Locale.setDefault(new Locale("sv"));
        try {
            AppTestSupport.launchThroughSplash();
        } finally {
            Locale.setDefault(device);
            // The device locale and the static current language are both reset here, so the
            // earlier launch's es does not carry into other tests.
            ControllerApp.setLenguajeActual(null);
        }
        assertEquals("en", config.getString("config_preferred_language", ""));
    }
}
