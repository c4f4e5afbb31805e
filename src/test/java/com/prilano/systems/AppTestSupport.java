package com.prilano.systems;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilano.systems.server.ReplacementServer;
import com.prilano.systems.views.SplashAct.SplashAct;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.Supplier;

/**
 * Shared by the tests: one replacement server for the test JVM, the Picasso provider (the host's
 * part), and main-looper helpers that let Volley and stand-in answers arrive.
 */
public final class AppTestSupport {
    private static ReplacementServer server;

    private AppTestSupport() {
    }

    /** Starts the server once and points the app at it; call before the app makes requests. */
    public static synchronized ReplacementServer server() {
        if (server == null) {
            server = ReplacementServer.start(0);
        }
        System.setProperty("prilano.server", server.url());
        Robolectric.setupContentProvider(PicassoProvider.class);
        return server;
    }

    /** Runs the main looper (and its clock) for the given time while other threads work. */
    public static void idle(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(5);
        }
    }

    /** Runs the main looper until the supplier gives non-null, for at most 15 s of real time. */
    public static <T> T waitFor(Supplier<T> condition) {
        long deadline = System.currentTimeMillis() + 15000;
        T value = condition.get();
        while (value == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(10);
            value = condition.get();
        }
        return value;
    }

    /** Launches SplashAct as the launcher does and returns the intent of the screen it opens. */
    public static Intent launchThroughSplash() {
        SplashAct splash = Robolectric.buildActivity(SplashAct.class).setup().get();
        return waitFor(() -> shadowOf(splash).getNextStartedActivity());
    }

    /** Starts the screen an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The shown view whose text contains the given text, or null. */
    public static View findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
