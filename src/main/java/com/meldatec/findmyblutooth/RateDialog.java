/*
 * Shows a non-cancelable five-star rating dialog whose stars, submit and later buttons all share
 * one click handler. Tapping a star records a rating from 1 to 5 and lights that many stars.
 * Submit refuses a zero rating, sends ratings up to 3 to an email composer and 4 or 5 to the app's
 * store page, and for 4 or 5 also stores a "rated" flag in default shared preferences. Submit and
 * later both dismiss the dialog and then notify the optional onRateListener.
 */
package com.meldatec.findmyblutooth;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RateDialog extends Dialog implements View.OnClickListener {
    /**
     * May be null; both call sites check it before invoking onComplete.
     */
    private final onRateListener listener;
    private LinearLayout starContainer;
    private ImageView ivSubmit, ivLater;
    /**
     * 0 means no star chosen yet; only updateRates changes it, and submit rejects 0.
     */
    private int rating;
    RelativeLayout ivLogo_bg;
    private ImageView s1, s2, s3, s4, s5;

   public RateDialog(@NonNull Context context, @Nullable onRateListener listener) {
        super(context, R.style.Theme_Transparent);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rate);
        // Not cancelable, so the back key and outside taps do not close it; only submit or later
        // do.
        setCancelable(false);

        starContainer = findViewById(R.id.starContainer);
        ivSubmit = findViewById(R.id.ivSubmit);
        ivLater = findViewById(R.id.ivLater);
        ivLogo_bg = findViewById(R.id.ivLogo_bg);

        s1 = findViewById(R.id.s1);
        s2 = findViewById(R.id.s2);
        s3 = findViewById(R.id.s3);
        s4 = findViewById(R.id.s4);
        s5 = findViewById(R.id.s5);


        s1.setOnClickListener(this);
        s2.setOnClickListener(this);
        s3.setOnClickListener(this);
        s4.setOnClickListener(this);
        s5.setOnClickListener(this);
        ivSubmit.setOnClickListener(this);
        ivLater.setOnClickListener(this);

        // All five stars get identical sizing, and the two buttons share another size pair.
        HelperResizer.setSize(ivLogo_bg, 840, 940, true);
        HelperResizer.setSize(s1, 82, 78, true);
        HelperResizer.setSize(s2, 82, 78, true);
        HelperResizer.setSize(s3, 82, 78, true);
        HelperResizer.setSize(s4, 82, 78, true);
        HelperResizer.setSize(s5, 82, 78, true);

        HelperResizer.setSize(ivLater, 318, 118, true);
        HelperResizer.setSize(ivSubmit, 318, 118, true);


    }

    /**
     * Stores the rating and lights stars 1 through rates, e.g. rates 3 presses s1 to s3 and leaves
     * s4 and s5 unpressed; 0 clears them all.
     */
    private void updateRates(int rates) {
        rating = rates;
        s1.setImageResource(rates >= 1 ? R.drawable.star_pressed : R.drawable.star_unpressed);
        s2.setImageResource(rates >= 2 ? R.drawable.star_pressed : R.drawable.star_unpressed);
        s3.setImageResource(rates >= 3 ? R.drawable.star_pressed : R.drawable.star_unpressed);
        s4.setImageResource(rates >= 4 ? R.drawable.star_pressed : R.drawable.star_unpressed);
        s5.setImageResource(rates == 5 ? R.drawable.star_pressed : R.drawable.star_unpressed);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.s1) {
            updateRates(1);
        } else if (id == R.id.s2) {
            updateRates(2);
        } else if (id == R.id.s3) {
            updateRates(3);
        } else if (id == R.id.s4) {
            updateRates(4);
        } else if (id == R.id.s5) {
            updateRates(5);
        } else if (id == R.id.ivSubmit) {
            // Submitting with no star picked only shows a toast and keeps the dialog open.
            if (rating == 0) {
                Toast.makeText(getContext(), "Please rate first to submit", Toast.LENGTH_SHORT).show();
                return;
            }
            if (rating <= 3) {
                openEmail();
            } else {
                openPlayStore();
            }
            // The flag is written only for the same ratings that open the store page.
            if (rating == 4 || rating == 5) {
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("rated", true).apply();
            }
            // The dialog is dismissed after the external activity is started, and the listener
            // runs after the dismiss.
            dismiss();
            if (listener != null)
                listener.onComplete();
        } else if (id == R.id.ivLater) {
            dismiss();
            if (listener != null)
                listener.onComplete();
        } else {
            // Any other view wired to this listener resets the rating to zero.
            updateRates(0);
        }
    }

    /**
     * Tries the market scheme first and falls back to the web store URL when no app handles it;
     * the flags open the store in its own task without keeping it in history.
     */
    private void openPlayStore() {
        final String appPackageName = getContext().getPackageName(); // getPackageName() from Context or Activity object
        Uri uri = Uri.parse("market://details?id=" + appPackageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            getContext().startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Builds a SENDTO mailto intent with recipient, subject and body, pinned to one mail app
     * package, and shows it through a chooser; an ActivityNotFoundException is reported with a
     * toast instead of propagating.
     */
    private void openEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setType("text/plain");
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Response For the Find My Bluetooth Device Bluetooth Device Locator Application");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Thank you For your Response. If you have Any Suggestion then You may type Here. \n");
        emailIntent.setPackage("com.google.android.gm");
        try {
            getContext().startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(getContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Fired after the dialog is dismissed by submit or later.
     */
    public interface onRateListener {
        void onComplete();
    }

}
