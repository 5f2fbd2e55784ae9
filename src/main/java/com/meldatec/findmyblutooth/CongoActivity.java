/*
 * Plays a bundled celebration video and shows one native ad once it arrives. onCreate hides the ad
 * frame, registers each asset view on the NativeAdView and starts the load, so
 * populateNativeAdView can read those registered views back when the ad is delivered. If no ad
 * loads, the frame stays hidden. Back simply closes the screen.
 */
package com.meldatec.findmyblutooth;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.List;

public class CongoActivity extends AppCompatActivity {
    VideoView celeb;
    ImageView congo;
    private FrameLayout flNativeAds;
    private AdLoader adLoader;
    public NativeAdView nativeAdView;
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_congo);
        flNativeAds = findViewById(R.id.flNativeAds);
        // The frame stays GONE until an ad is populated, so a failed or slow load leaves no empty
        // ad space.
        flNativeAds.setVisibility(View.GONE);
        initNativeAdvanceAds();
        congo = findViewById(R.id.congo_text);
        celeb = findViewById(R.id.celeb);
        HelperResizer.getheightandwidth(this);
        // getheightandwidth runs before setSize, the same order DeviceAdapter keeps.
        HelperResizer.setSize(congo, 691, 37);
        celeb.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.celeb));
        celeb.start();

    }

    /**
     * Asset views must be registered before populateNativeAdView runs, because it reads them back
     * by role and casts each to its widget type. The load starts only after every view is
     * registered.
     */
    private void initNativeAdvanceAds() {
        nativeAdView = findViewById(R.id.ad_view);
        nativeAdView.setMediaView((MediaView) nativeAdView.findViewById(R.id.ad_media));
        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
        nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
        nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
        nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_icon));
        nativeAdView.setStarRatingView(nativeAdView.findViewById(R.id.ad_stars));
        nativeAdView.setAdvertiserView(nativeAdView.findViewById(R.id.ad_advertiser));
        loadNativeAds();
    }

    private void loadNativeAds() {
        // setStartMuted(false) makes video in the native ad start with sound.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions).build();

        adLoader = new AdLoader.Builder(CongoActivity.this, SplashActivity.nativeid_congo)

                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // A failed load is only passed to the superclass, so the frame stays
                        // hidden.
                        super.onAdFailedToLoad(adError);
                    }
                })
                .withNativeAdOptions(adOptions).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // The ad is shown only once the loader reports that it is no longer
                        // loading.
                        if (!adLoader.isLoading()) {
                            flNativeAds.setVisibility(View.VISIBLE);
                            populateNativeAdView(nativeAd, nativeAdView);
                        }
                    }
                }).build();

        AdRequest request = ConsentSDK.getAdRequest(this);
        adLoader.loadAd(request);
    }

    private void populateNativeAdView(NativeAd nativeAd, NativeAdView nativeAdView) {
        // The lifecycle callback only forwards onVideoEnd to the superclass.
        VideoController vc = nativeAd.getMediaContent().getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {

            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        ((TextView) nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());

        ((TextView) nativeAdView.getBodyView()).setText(nativeAd.getBody());

        ((Button) nativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();


        // A null icon, star rating or advertiser hides its view with INVISIBLE, which keeps the
        // layout space, rather than with GONE.
        if (icon == null) {
            nativeAdView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) nativeAdView.getIconView()).setImageDrawable(icon.getDrawable());
            nativeAdView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getStarRating() == null) {
            nativeAdView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) nativeAdView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            nativeAdView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            nativeAdView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) nativeAdView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            nativeAdView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // setNativeAd comes last, after every asset view holds its content, and binds the ad to
        // the view.
        nativeAdView.setNativeAd(nativeAd);
    }
}
