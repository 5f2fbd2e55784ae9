package com.meldatec.findmyblutooth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Sizes views from a 1080 x 1920 design to the screen, and holds the interstitial that every
 * screen shows and clears.
 */
public class HelperResizer {
    static int width, height;
    /**
     * The preloaded interstitial. A screen that shows it sets it back to null, then calls
     * loadInterstitial for the next one.
     */
    public static InterstitialAd interstitialAd;

    public static void getheightandwidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }

    public static void setSize(View view, int w, int h) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width * w / 1080;
        params.height = height * h / 1920;
        view.setLayoutParams(params);
    }

    /**
     * With sameRatio both sides scale from the width, so the view keeps the design's proportion.
     */
    public static void setSize(View view, int w, int h, boolean sameRatio) {
        if (!sameRatio) {
            setSize(view, w, h);
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width * w / 1080;
        params.height = width * h / 1080;
        view.setLayoutParams(params);
    }

    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    /**
     * Loads the next interstitial from SplashActivity.fullscreen_preload unless one is held; "11"
     * turns it off.
     */
    public static void loadInterstitial(Context context) {
        if (interstitialAd != null || SplashActivity.fullscreen_preload.equalsIgnoreCase("11")) {
            return;
        }
        InterstitialAd.load(context, SplashActivity.fullscreen_preload, ConsentSDK.getAdRequest(context), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                interstitialAd = ad;
            }
        });
    }

    /**
     * The interstitial step of the home and help screens. The preloaded ad is shown when one is
     * held; otherwise one is loaded behind a progress dialog when loadingFlag is "1"; otherwise
     * none. An adUnit of "11" skips ads. next runs once the ad closes or fails, or at once.
     */
    static void showInterstitial(Activity activity, String adUnit, String loadingFlag, Runnable next) {
        Runnable moveOn = () -> {
            MyApplication.needToShow = false;
            loadInterstitial(activity.getApplicationContext());
            next.run();
        };
        FullScreenContentCallback callback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                moveOn.run();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                moveOn.run();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Cleared once on screen so the same ad is never shown twice.
                interstitialAd = null;
            }
        };
        try {
            if (interstitialAd != null && !adUnit.equalsIgnoreCase("11")) {
                MyApplication.needToShow = true;
                interstitialAd.setFullScreenContentCallback(callback);
                interstitialAd.show(activity);
            } else if (!adUnit.equalsIgnoreCase("11") && loadingFlag.equalsIgnoreCase("1")) {
                ProgressDialog progressDialog = new ProgressDialog(activity);
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Showing Ads...");
                progressDialog.show();
                InterstitialAd.load(activity, adUnit, ConsentSDK.getAdRequest(activity), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        ad.setFullScreenContentCallback(callback);
                        MyApplication.needToShow = true;
                        ad.show(activity);
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        moveOn.run();
                    }
                });
            } else {
                moveOn.run();
            }
        } catch (Exception e) {
            moveOn.run();
        }
    }
}
