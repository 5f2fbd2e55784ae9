/*
 * Boots the app through the intent its package gives the launcher and runs the main looper until
 * the splash starts another activity. It then builds that activity the same way and prints the
 * visible text found in its content view. A local MockWebServer answers the settings download with
 * an empty body, so the run never depends on the real network. Output goes to standard out and
 * nothing is asserted.
 */
package com.meldatec.findmyblutooth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * Starts the app as a phone's launcher does and prints the screen it lands on. Run it with
 * mvn test -Dtest=Launch; the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() throws Exception {
        try (MockWebServer settings = new MockWebServer()) {
            // The ad settings file is served from this machine; it names no known key.
            settings.enqueue(new MockResponse().setBody(""));
            // config_url is a static on SplashActivity. It is set before the launch activity is
            // built so that the splash's settings request reaches the mock server.
            SplashActivity.config_url = settings.url("/").toString();
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            System.out.println("Launching " + launch.getComponent().getClassName());
            Activity splash = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            Intent next = null;
            // Polls for up to 100 rounds. Each round sleeps 50 ms of real time so background work
            // such as the HTTP fetch can finish, then advances the paused main looper by 500 ms,
            // for at most 5 real and 50 looper seconds. If nothing is started in that time, next
            // stays null and the print below throws NullPointerException.
            for (int i = 0; i < 100 && next == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                next = shadowOf(splash).getNextStartedActivity();
            }
            System.out.println("The splash moved on to " + next.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            System.out.println("It shows:");
            print(screen.getWindow().getDecorView().findViewById(android.R.id.content));
        }
    }

    /**
     * Walks the tree depth first and prints only visible TextViews, which include subclasses such
     * as Button. Visibility is checked only for TextViews, so a hidden ViewGroup is still
     * descended into. Other leaf views print nothing.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
