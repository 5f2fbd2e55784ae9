/*
 * Stand-in for the Google Mobile Ads SDK, which no registry serves. There is no ad server here:
 * nothing is ever shown, and every load reports a LoadAdError to its callback.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private final int width, height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * A banner as wide as asked (dp) and a plain 50 dp high.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, 50);
    }

    public int getHeight() {
        return height;
    }
}
