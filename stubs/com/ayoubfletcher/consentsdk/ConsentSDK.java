/*
 * Stand-in for the ad consent library, which no registry serves. There is no consent server here:
 * whether the user is in the EEA is a flag that stays false unless a test's own call sets it, and
 * checkConsent asks the user in a plain dialog.
 */
package com.ayoubfletcher.consentsdk;

import android.app.AlertDialog;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class ConsentSDK {
    private static boolean userLocationWithinEea = false;
    private final Context context;
    private final String privacyPolicy;

    private ConsentSDK(Builder builder) {
        context = builder.context;
        privacyPolicy = builder.privacyPolicy;
    }

    /**
     * For tests only: no server answers this here.
     */
    public static void setUserLocationWithinEea(boolean withinEea) {
        userLocationWithinEea = withinEea;
    }

    public static boolean isUserLocationWithinEea(Context context) {
        return userLocationWithinEea;
    }

    public static AdRequest getAdRequest(Context context) {
        return new AdRequest.Builder().build();
    }

    /**
     * Shows Builder.dialog and reports the user's answer, true for personalized ads.
     */
    public void checkConsent(ConsentCallback callback) {
        Builder.dialog = new AlertDialog.Builder(context)
                .setTitle("Your data")
                .setMessage("May ads be personalized for you? Privacy policy: " + privacyPolicy)
                .setCancelable(false)
                .setPositiveButton("Yes", (dialog, which) -> callback.onResult(true))
                .setNegativeButton("No", (dialog, which) -> callback.onResult(false))
                .create();
        Builder.dialog.show();
    }

    public abstract static class ConsentCallback {
        public abstract void onResult(boolean isRequestLocationInEeaOrUnknown);
    }

    public static class Builder {
        public static AlertDialog dialog;
        private final Context context;
        private String privacyPolicy;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addCustomLogTag(String tag) {
            return this;
        }

        public Builder addPrivacyPolicy(String privacyPolicy) {
            this.privacyPolicy = privacyPolicy;
            return this;
        }

        public Builder addPublisherId(String publisherId) {
            return this;
        }

        public ConsentSDK build() {
            return new ConsentSDK(this);
        }
    }
}
