/*
 * Shows the help tips as a list under an adaptive banner ad, and sends Back through the shared
 * interstitial step before the screen closes.
 */
package com.meldatec.findmyblutooth;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Arrays;

/**
 * Lists the search tips. Back leaves behind the fullscreen_help interstitial.
 */
public class HelpActivity extends AppCompatActivity {
    ListView listView;
    Adapter adapter;
    AdView adView;
    private FrameLayout adContainerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        loadBanner();
        listView = findViewById(R.id.help_list);
        // One row per entry of the help_tips array, in array order; the help test checks the row
        // count and the first row's text against that array.
        adapter = new Adapter(this, Arrays.asList(getResources().getStringArray(R.array.help_tips)));
        listView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // finish runs only after the interstitial closes or fails to show, or at once when no ad
        // is shown, so the screen stays open while an ad is up.
        HelperResizer.showInterstitial(this, SplashActivity.fullscreen_help, SplashActivity.ads_loading_flg_all, this::finish);
    }

    private void loadBanner() {
        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(SplashActivity.banner_help);
        adContainerView.addView(adView);
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        // The adaptive banner needs the width in dp, so the pixel width is divided by density:
        // 1080 pixels at density 3.0 gives 360.
        adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (outMetrics.widthPixels / outMetrics.density)));
        adView.loadAd(ConsentSDK.getAdRequest(this));
    }
}
