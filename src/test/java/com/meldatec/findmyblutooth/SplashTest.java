/*
 * Tests the splash screen's start-up. It fetches a settings file from the URL in
 * SplashActivity.config_url, keeps served entries both in its statics and in the "bdcPref"
 * preferences, falls back to cached values when the fetch fails or is skipped, and then starts
 * MainActivity. The cases cover a good reply, an HTTP 500, no network, the app open ad failing to
 * load, and the consent dialog inside the EEA. setUp seeds banner_search and banner_help in the
 * cache so each case can tell served values from cached ones. A new server is started for every
 * test and shut down after it.
 */
package com.meldatec.findmyblutooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ayoubfletcher.consentsdk.ConsentSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private final MockWebServer server = new MockWebServer();
    private SharedPreferences cache;

    @Before
    public void setUp() throws Exception {
        server.start();
        SplashActivity.config_url = server.url("/").toString();
        // The EEA flag is a static in the consent class. It is set to false here for every test
        // because the consent test turns it on.
        ConsentSDK.setUserLocationWithinEea(false);
        cache = RuntimeEnvironment.getApplication().getSharedPreferences("bdcPref", Context.MODE_PRIVATE);
        // commit writes synchronously, so the cached values exist before the splash reads them.
        cache.edit().putString("banner_search", "cachedSearch").putString("banner_help", "cachedHelp").commit();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private Activity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** Runs the main looper, and the clock with it, until the splash starts the next screen. */
    private Intent next(Activity splash) throws InterruptedException {
        // Allows up to 100 rounds of 20 ms real sleep plus 100 ms of looper time, for about 2 s
        // real and 10 s simulated. It returns null if nothing is started.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void servedSettingsAreKeptAndCachedThenMainStarts() throws Exception {
        // Entries are separated by '#' and each one is key$value. The assertions show that spaces
        // around "abc " and " pubid" are trimmed and that the empty banner_search value leaves the
        // cached one in place.
        server.enqueue(new MockResponse().setBody("banner_help$abc # pubid$xyz#unknown$q#banner_search$#fullscreen_main"));
        Intent next = next(launch());

        // The splash appends this fixed file path to config_url.
        assertEquals("/com.meldatec.findmyblutoothNew.txt", server.takeRequest().getPath());
        assertEquals("abc", SplashActivity.banner_help);
        assertEquals("xyz", SplashActivity.pubid);
        assertEquals("cachedSearch", SplashActivity.banner_search);
        assertEquals("abc", cache.getString("banner_help", null));
        assertEquals("xyz", cache.getString("pubid", null));
        assertEquals("cachedSearch", cache.getString("banner_search", null));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void httpErrorKeepsCachedSettings() throws Exception {
        // The 500 reply carries a body that looks valid, yet the cached banner_help must survive
        // both in the static and in the cache.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("banner_help$abc"));
        Intent next = next(launch());

        assertEquals(1, server.getRequestCount());
        assertEquals("cachedHelp", SplashActivity.banner_help);
        assertEquals("cachedHelp", cache.getString("banner_help", null));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void offlineMakesNoRequestAndUsesCachedSettings() throws Exception {
        // With no active network the splash never contacts the server, as the zero request count
        // shows.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Intent next = next(launch());

        assertEquals(0, server.getRequestCount());
        assertEquals("cachedSearch", SplashActivity.banner_search);
        // fullscreen_main is neither served nor seeded by setUp, so this "11" comes from the
        // splash itself.
        assertEquals("11", SplashActivity.fullscreen_main);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void appOpenPathWaitsForTheFailedLoadThenMovesOn() throws Exception {
        // Serving 0 for isShowInterestialSplash sends the splash down the app open ad path.
        server.enqueue(new MockResponse().setBody("isShowInterestialSplash$0"));
        Activity splash = launch();
        MyApplication app = (MyApplication) splash.getApplication();
        // Waits in real time for the background request to reach the server, without running the
        // looper.
        for (int i = 0; i < 100 && server.getRequestCount() == 0; i++) {
            Thread.sleep(20);
        }
        // The app open load has failed, but the timer only acts on a later tick.
        for (int i = 0; i < 20 && !app.appOpenAdManager.isFaildLoadingAd(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("0", SplashActivity.isShowInterestialSplash);
        assertTrue(app.appOpenAdManager.isFaildLoadingAd());
        // Although the load has failed, no screen has been started yet because the timer has not
        // ticked.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Three seconds of looper time let a timer tick see the failure and start MainActivity.
        // After that, the failed flag is cleared and no ad is held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertFalse(app.appOpenAdManager.isFaildLoadingAd());
        assertFalse(app.appOpenAdManager.isAdAvailable());
    }

    @Test
    public void consentIsAskedOnceInsideTheEea() throws Exception {
        ConsentSDK.setUserLocationWithinEea(true);
        // One empty reply is queued for each of the two launches below.
        server.enqueue(new MockResponse().setBody(""));
        server.enqueue(new MockResponse().setBody(""));
        Activity splash = launch();
        AlertDialog dialog = null;
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertNotNull(dialog);
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The positive button reports consent. The splash then moves on and stores isDone in
        // "consentpreff", which the next launch reads.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("consentpreff", Context.MODE_PRIVATE).getBoolean("isDone", false));

        Activity again = launch();
        assertEquals(MainActivity.class.getName(), next(again).getComponent().getClassName());
        // Across both launches only one dialog was shown, so the second launch did not ask again.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
