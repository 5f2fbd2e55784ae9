/*
 * Stand-in for the Google Mobile Ads SDK, which no registry serves. There is no ad server here:
 * nothing is ever shown, and every load reports a LoadAdError to its callback.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
