/*
 * Robolectric tests of the home screen, its rating dialog, the privacy policy and the help list.
 * Whether Back asks for a rating depends on the rated flag in the default shared preferences,
 * which the tests read after each submit.
 */
package com.meldatec.findmyblutooth;

import static com.meldatec.findmyblutooth.Radio.started;
import static com.meldatec.findmyblutooth.Radio.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {
    private Activity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Reads the same preference key that the home screen's Back checks before it shows the rating
     * dialog.
     */
    private static boolean rated() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("rated", false);
    }

    /** Back on the home screen, which asks for a rating. */
    private static Dialog rateFrom(Activity home) {
        // Only works while rated is still false; otherwise Back finishes without a dialog and the
        // assertion fails.
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RateDialog && dialog.isShowing());
        return dialog;
    }

    @Test
    public void homeOpensTheMenuAndThePrivacyPolicy() throws Exception {
        Activity home = home();
        // The start control ends by starting the menu screen, which is then the last started
        // intent.
        tap(home.findViewById(R.id.btn_start));
        assertEquals(OptActivity.class.getName(), started(home).getComponent().getClassName());

        tap(home.findViewById(R.id.btn_privacy));
        // follow opens the screen that home last started, here the policy, whose WebView must have
        // loaded the privacy_link string.
        Activity policy = Radio.follow(home);
        assertEquals(PolicyActivity.class, policy.getClass());
        assertEquals(policy.getString(R.string.privacy_link),
                shadowOf((WebView) policy.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void lowRatingsAskForMailAndLaterCloses() {
        Activity home = home();
        Dialog dialog = rateFrom(home);
        // Submit with no star chosen only shows a toast; the dialog and home both stay open.
        tap(dialog.findViewById(R.id.ivSubmit));
        assertEquals("Please rate first to submit", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(home.isFinishing());

        // Three stars submit as feedback: a chooser wrapping a SENDTO mail intent, with rated left
        // false so the next Back asks again.
        tap(dialog.findViewById(R.id.s3));
        tap(dialog.findViewById(R.id.ivSubmit));
        Intent chooser = started(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertFalse(dialog.isShowing());
        assertFalse(rated());
        assertTrue(home.isFinishing());

        Activity again = home();
        Dialog later = rateFrom(again);
        // Later closes the dialog and finishes home without starting anything.
        tap(later.findViewById(R.id.ivLater));
        assertFalse(later.isShowing());
        assertNull(started(again));
        assertTrue(again.isFinishing());
    }

    @Test
    public void highRatingOpensTheStoreAndIsRemembered() {
        Activity home = home();
        Dialog dialog = rateFrom(home);
        // Four stars open the store page for this package and store rated as true.
        tap(dialog.findViewById(R.id.s4));
        tap(dialog.findViewById(R.id.ivSubmit));
        Intent store = started(home);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.meldatec.findmyblutooth", store.getDataString());
        assertTrue(rated());
        assertTrue(home.isFinishing());

        Activity again = home();
        // With rated stored, Back finishes at once and the number of shown dialogs does not grow.
        int dialogs = ShadowDialog.getShownDialogs().size();
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void helpListsItsTipsAndBackLeaves() {
        // The help list has one row per help_tips entry, the first row showing the first tip, and
        // Back ends with the screen finishing.
        Activity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ListView list = help.findViewById(R.id.help_list);
        String[] tips = help.getResources().getStringArray(R.array.help_tips);
        assertTrue(list.getAdapter() instanceof Adapter);
        assertEquals(tips.length, list.getCount());
        TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.line_text);
        assertEquals(tips[0], first.getText().toString());

        help.onBackPressed();
        assertTrue(help.isFinishing());
    }
}
