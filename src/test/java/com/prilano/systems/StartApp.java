/*
 * A runnable main wraps one Robolectric test. It sets the prilano.server property before
 * JUnitCore.runClasses, so the app sees the server's URL when Launch starts SplashAct. Launch
 * polls for the splash redirect, builds whatever screen the redirect names with the same intent,
 * and lets it settle before reading it. main prints each failure's trace, stops the server, and
 * exits with status 0 only when Launch passed.
 */
package com.prilano.systems;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilano.systems.server.ReplacementServer;
import com.prilano.systems.views.SplashAct.SplashAct;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command (not a test): starts the replacement server, points the app at it,
 * launches SplashAct on the Robolectric host, runs the main looper past the splash delay, prints
 * the screen reached with its visible texts and writes target/start-screen.png.
 */
public class StartApp {

    public static void main(String[] args) {
        ReplacementServer server = ReplacementServer.start(0);
        System.setProperty("prilano.server", server.url());
        Result result = JUnitCore.runClasses(Launch.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        server.stop();
        // The exit status comes from the JUnit result, so a thrown IllegalStateException or a
        // failed render gives 1.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launch {

        @Test
        public void launch() throws Exception {
            // The host's part: Robolectric does not start the manifest's content providers.
            Robolectric.setupContentProvider(PicassoProvider.class);
            SplashAct splash = Robolectric.buildActivity(SplashAct.class).setup().get();
            Intent next = null;
            // There are at most 200 rounds of 100 ms looper time, about 20 s of app time. The 20
            // ms real sleep in each round gives other threads time to post their results to the
            // main looper. The loop stops at the first recorded activity.
            for (int i = 0; i < 200 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                next = shadowOf(splash).getNextStartedActivity();
            }
            if (next == null) {
                throw new IllegalStateException("SplashAct did not redirect");
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screenClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            // The class is loaded by the name in the redirect intent, so the screen reached is
            // built with exactly the extras the splash chose.
            Activity screen = Robolectric.buildActivity(screenClass, next).setup().get();
            // This gives a fixed 2 s of looper time, in 20 rounds, for the new screen's own
            // requests and timers before its views are read.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            View root = screen.getWindow().getDecorView();
            System.out.println("Screen reached: " + screenClass.getSimpleName());
            printTexts(root);
            // The bitmap takes the decor view's laid-out size. It is filled white first so that
            // areas nothing draws do not come out transparent in the PNG.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and FileOutputStream throws if the
            // target folder does not exist.
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        }

        private static void printTexts(View view) {
            // isShown is false when the view or any ancestor is hidden, so whole hidden branches
            // are skipped.
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printTexts(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
