/*
 * Main menu screen for the Bluetooth tools. On creation it loads an adaptive banner, asks for
 * location and Bluetooth permissions, and closes itself if the device has no Bluetooth adapter; if
 * Bluetooth is off it asks the user to switch it on. Four image buttons lead to ScanActivity
 * (twice, told apart by the static From value), BluetoothInfo and PairedActivity. Each tap passes
 * a shared 2000 ms debounce, then tries to show a full-screen interstitial, and starts the target
 * screen only from that ad's dismiss or failure callback, or at once when no ad is to be shown.
 * State shared with other classes lives in statics: HelperResizer.interstitialAd holds a preloaded
 * ad, MyApplication.needToShow is raised while an ad may be on screen, and SplashActivity supplies
 * the ad unit ids and the flags that pick the path.
 */
package com.meldatec.findmyblutooth;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class OptActivity extends AppCompatActivity {

    /**
     * Elapsed-realtime stamp of the last accepted tap. All four listeners share it, so a tap on
     * any button blocks taps on every button for the next 2000 ms. Starting at 0 lets the first
     * tap through once the device has been up for more than two seconds.
     */
    private long mLastClickTime = 0;
    BluetoothAdapter mBluetoothAdapter;
    ImageView btn_finds,btn_paired,btn_info,btn_strength;
    /**
     * Static, so it outlives this instance. The Find and Strength buttons write "Find" or
     * "Strength" here just before ScanActivity can start, and nothing in this class reads it.
     */
    public static String From;
    /**
     * Requested as one batch in onCreate. onRequestPermissionsResult checks the names the system
     * hands back, and its parameter shadows this field.
     */
    final String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
    };
    /**
     * Tags the batch permission request so onRequestPermissionsResult can tell its answer apart
     * from any other request code.
     */
    final int REQUEST_PERMISSION_CODE = 100;
    /**
     * The request code for the enable-Bluetooth intent. onActivityResult matches on it.
     */
    final int REQUEST_ENABLE_BT = 106;
    /**
     * Starts false and is only ever set to true, in onRequestPermissionsResult, when a requested
     * permission is found denied.
     */
    boolean notGranted;
/**
 * Hosts the banner AdView built in loadBanner; the view is added to this container from code
 * rather than declared in the layout.
 */
private FrameLayout adContainerView;
AdView adView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opt);
        // The banner load starts before the permission prompt and the Bluetooth check, so it
        // begins even on a device that finish() closes a few lines later.
        loadBanner();
        // The request is asynchronous: the answer arrives later in onRequestPermissionsResult, and
        // onCreate carries on meanwhile with the views, the Bluetooth checks and the listeners.
        ActivityCompat.requestPermissions(OptActivity.this,permissions, REQUEST_PERMISSION_CODE);
        btn_paired=findViewById(R.id.btn_paired);
        btn_info=findViewById(R.id.btn_info);
        btn_strength=findViewById(R.id.btn_strength);
        btn_finds=findViewById(R.id.btn_finds);
        // All four menu buttons get the same 756 by 226 pair so they match one another; only the
        // logo call passes the extra true argument.
        HelperResizer.setSize(btn_finds,756,226);
        HelperResizer.setSize(btn_info,756,226);
        HelperResizer.setSize(btn_strength,756,226);
        HelperResizer.setSize(btn_paired,756,226);
        HelperResizer.setSize(findViewById(R.id.tctlogo),557,140);
        HelperResizer.setSize(findViewById(R.id.logo),463,455,true);
        // Null means there is no Bluetooth hardware. The null check below must run before
        // isEnabled, which would otherwise be called on null.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Every screen of the menu needs Bluetooth, so a phone without it leaves the menu.
        if (mBluetoothAdapter == null) {
            Toast.makeText(getApplicationContext(), "Bluetooth is not supported on this device", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Prompts only when Bluetooth is off. The answer comes back through onActivityResult with
        // REQUEST_ENABLE_BT.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, REQUEST_ENABLE_BT);
        }
        // Find button. It resets SplashActivity.checkAds to 0 before the debounce check, so even a
        // tap that the debounce ignores still resets it; then it records From and runs the ad
        // decision. The three paths are tried in order: a preloaded shared interstitial, an ad
        // loaded on demand behind a progress dialog, or going straight to ScanActivity. Each route
        // that reaches ScanActivity first calls HelperResizer.loadInterstitial, which requests a
        // fresh ad for later taps.
        btn_finds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SplashActivity.checkAds=0;
                // mis-clicking prevention, using threshold of 2000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                    return;
                }
                // The stamp changes only on accepted taps, so a burst is measured from the first
                // tap that got through, not from the latest. Example: if a tap is accepted at
                // 10,000 ms, taps at 11,000 and 11,900 are dropped and one at 12,050 passes.
                mLastClickTime = SystemClock.elapsedRealtime();
                // Set before any ad logic, so the value is already in place whichever callback
                // later starts ScanActivity.
                From ="Find";
                try
                {
                    // Path one runs when a preloaded ad exists and fullscreen_opt is not "11".
                    // needToShow is raised before show() and lowered only in the dismiss or
                    // show-failure callbacks, so it stays true for as long as the ad can be on
                    // screen.
                    if(HelperResizer.interstitialAd!=null &&!SplashActivity.fullscreen_opt.equalsIgnoreCase("11"))
                    {
                        MyApplication.needToShow=true;
                        // Navigation waits for these callbacks, so ScanActivity opens only after
                        // the ad closes or fails to appear, not while it is showing.
                        HelperResizer.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                MyApplication.needToShow=false;
                                HelperResizer.loadInterstitial(getApplicationContext());
                                Intent intent = new Intent(OptActivity.this, ScanActivity.class);
                                startActivity(intent);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                MyApplication.needToShow=false;
                                HelperResizer.loadInterstitial(getApplicationContext());
                                Intent intent = new Intent(OptActivity.this, ScanActivity.class);
                                startActivity(intent);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                HelperResizer.interstitialAd=null;

                            }
                        });
                        HelperResizer.interstitialAd.show(OptActivity.this);

                    }else{
                        // Path two runs when no preloaded ad is ready, and only if fullscreen_opt
                        // is not "11" and ads_loading_flg is "1". The same fullscreen_opt string
                        // serves as the ad unit id passed to InterstitialAd.load below, with the
                        // same request builder the banner uses.
                        if(!SplashActivity.fullscreen_opt.equalsIgnoreCase("11") && SplashActivity.ads_loading_flg.equalsIgnoreCase("1")) {
                            // A new dialog is built for each tap and captured by the load
                            // callback. Because it is not cancelable, the menu cannot be tapped
                            // again while the load is in flight, and each callback below closes it
                            // behind an isShowing check.
                            ProgressDialog progressDialog = new ProgressDialog(OptActivity.this);
                            progressDialog.setCancelable(false);
                            progressDialog.setMessage("Showing Ads...");
                            progressDialog.show();
                            InterstitialAd.load(OptActivity.this, SplashActivity.fullscreen_opt, ConsentSDK.getAdRequest(OptActivity.this), new InterstitialAdLoadCallback() {
                                @Override
                                public void onAdLoaded(InterstitialAd ad) {
                                    ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            MyApplication.needToShow=false;
                                            HelperResizer.loadInterstitial(getApplicationContext());
                                            Intent intent = new Intent(OptActivity.this, ScanActivity.class);
                                            startActivity(intent);
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                            MyApplication.needToShow=false;
                                            HelperResizer.loadInterstitial(getApplicationContext());
                                            Intent intent = new Intent(OptActivity.this, ScanActivity.class);
                                            startActivity(intent);
                                        }

                                        @Override
                                        public void onAdShowedFullScreenContent() {

                                        }
                                    });
                                    // Raised just before show(), as in path one, and lowered by
                                    // the dismiss or show-failure callback.
                                    MyApplication.needToShow=true;
                                    ad.show(OptActivity.this);
                                    // Dismissed after show() has been called rather than before,
                                    // so the dialog stays up until the ad has been asked to
                                    // appear.
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }

                                @Override
                                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    HelperResizer.loadInterstitial(getApplicationContext());
                                    Intent intent = new Intent(OptActivity.this, ScanActivity.class);
                                    startActivity(intent);
                                }
                            });
                        }else{
                            HelperResizer.loadInterstitial(getApplicationContext());
                            Intent intent = new Intent(OptActivity.this, ScanActivity.class);
                            startActivity(intent);
                        }
                    }
                }catch (Exception e){
                    HelperResizer.loadInterstitial(getApplicationContext());
                    Intent intent = new Intent(OptActivity.this, ScanActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Same flow as the Find button, except that From becomes "Strength" and checkAds is left
        // unchanged.
        btn_strength.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mis-clicking prevention, using threshold of 2000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                From ="Strength";
                try
                {
                    if(HelperResizer.interstitialAd!=null &&!SplashActivity.fullscreen_opt.equalsIgnoreCase("11"))
                    {
                        MyApplication.needToShow=true;
                        HelperResizer.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                MyApplication.needToShow=false;
                                HelperResizer.loadInterstitial(getApplicationContext());
                                Intent intent = new Intent(OptActivity.this, ScanActivity.class);
                                startActivity(intent);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                MyApplication.needToShow=false;
                                HelperResizer.loadInterstitial(getApplicationContext());
                                Intent intent = new Intent(OptActivity.this, ScanActivity.class);
                                startActivity(intent);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                HelperResizer.interstitialAd=null;

                            }
                        });
                        HelperResizer.interstitialAd.show(OptActivity.this);

                    }else{
                        if(!SplashActivity.fullscreen_opt.equalsIgnoreCase("11") && SplashActivity.ads_loading_flg.equalsIgnoreCase("1")) {
                            ProgressDialog progressDialog = new ProgressDialog(OptActivity.this);
                            progressDialog.setCancelable(false);
                            progressDialog.setMessage("Showing Ads...");
                            progressDialog.show();
                            InterstitialAd.load(OptActivity.this, SplashActivity.fullscreen_opt, ConsentSDK.getAdRequest(OptActivity.this), new InterstitialAdLoadCallback() {
                                @Override
                                public void onAdLoaded(InterstitialAd ad) {
                                    ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            MyApplication.needToShow=false;
                                            HelperResizer.loadInterstitial(getApplicationContext());
                                            Intent intent = new Intent(OptActivity.this, ScanActivity.class);
                                            startActivity(intent);
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                            MyApplication.needToShow=false;
                                            HelperResizer.loadInterstitial(getApplicationContext());
                                            Intent intent = new Intent(OptActivity.this, ScanActivity.class);
                                            startActivity(intent);
                                        }

                                        @Override
                                        public void onAdShowedFullScreenContent() {

                                        }
                                    });
                                    MyApplication.needToShow=true;
                                    ad.show(OptActivity.this);
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }

                                @Override
                                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    HelperResizer.loadInterstitial(getApplicationContext());
                                    Intent intent = new Intent(OptActivity.this, ScanActivity.class);
                                    startActivity(intent);
                                }
                            });
                        }else{
                            HelperResizer.loadInterstitial(getApplicationContext());
                            Intent intent = new Intent(OptActivity.this, ScanActivity.class);
                            startActivity(intent);
                        }
                    }
                }catch (Exception e){
                    HelperResizer.loadInterstitial(getApplicationContext());
                    Intent intent = new Intent(OptActivity.this, ScanActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Info button: the same three ad paths as Find, ending in BluetoothInfo instead of
        // ScanActivity. It sets neither From nor checkAds, so From keeps the value from the last
        // Find or Strength tap.
        btn_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mis-clicking prevention, using threshold of 2000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                try
                {
                    if(HelperResizer.interstitialAd!=null &&!SplashActivity.fullscreen_opt.equalsIgnoreCase("11"))
                    {
                        MyApplication.needToShow=true;
                        HelperResizer.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                MyApplication.needToShow=false;
                                HelperResizer.loadInterstitial(getApplicationContext());
                                Intent intent = new Intent(OptActivity.this, BluetoothInfo.class);
                                startActivity(intent);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                MyApplication.needToShow=false;
                                HelperResizer.loadInterstitial(getApplicationContext());
                                Intent intent = new Intent(OptActivity.this, BluetoothInfo.class);
                                startActivity(intent);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Once this is null, the next tap on any of the four buttons skips
                                // path one and takes path two or three until something assigns the
                                // shared ad again.
                                HelperResizer.interstitialAd=null;

                            }
                        });
                        HelperResizer.interstitialAd.show(OptActivity.this);

                    }else{
                        if(!SplashActivity.fullscreen_opt.equalsIgnoreCase("11") && SplashActivity.ads_loading_flg.equalsIgnoreCase("1")) {
                            ProgressDialog progressDialog = new ProgressDialog(OptActivity.this);
                            progressDialog.setCancelable(false);
                            progressDialog.setMessage("Showing Ads...");
                            progressDialog.show();
                            InterstitialAd.load(OptActivity.this, SplashActivity.fullscreen_opt, ConsentSDK.getAdRequest(OptActivity.this), new InterstitialAdLoadCallback() {
                                @Override
                                public void onAdLoaded(InterstitialAd ad) {
                                    ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            MyApplication.needToShow=false;
                                            HelperResizer.loadInterstitial(getApplicationContext());
                                            Intent intent = new Intent(OptActivity.this, BluetoothInfo.class);
                                            startActivity(intent);
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                            MyApplication.needToShow=false;
                                            HelperResizer.loadInterstitial(getApplicationContext());
                                            Intent intent = new Intent(OptActivity.this, BluetoothInfo.class);
                                            startActivity(intent);
                                        }

                                        @Override
                                        public void onAdShowedFullScreenContent() {

                                        }
                                    });
                                    MyApplication.needToShow=true;
                                    ad.show(OptActivity.this);
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }

                                @Override
                                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    HelperResizer.loadInterstitial(getApplicationContext());
                                    Intent intent = new Intent(OptActivity.this, BluetoothInfo.class);
                                    startActivity(intent);
                                }
                            });
                        }else{
                            HelperResizer.loadInterstitial(getApplicationContext());
                            Intent intent = new Intent(OptActivity.this, BluetoothInfo.class);
                            startActivity(intent);
                        }
                    }
                }catch (Exception e){
                    HelperResizer.loadInterstitial(getApplicationContext());
                    Intent intent = new Intent(OptActivity.this, BluetoothInfo.class);
                    startActivity(intent);
                }
            }
        });
        // Paired button: the same three ad paths, ending in PairedActivity. Like Info, it sets
        // neither From nor checkAds.
        btn_paired.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mis-clicking prevention, using threshold of 2000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                try
                {
                    if(HelperResizer.interstitialAd!=null &&!SplashActivity.fullscreen_opt.equalsIgnoreCase("11"))
                    {
                        MyApplication.needToShow=true;
                        HelperResizer.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                MyApplication.needToShow=false;
                                HelperResizer.loadInterstitial(getApplicationContext());
                                Intent intent = new Intent(OptActivity.this, PairedActivity.class);
                                startActivity(intent);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                MyApplication.needToShow=false;
                                HelperResizer.loadInterstitial(getApplicationContext());
                                Intent intent = new Intent(OptActivity.this, PairedActivity.class);
                                startActivity(intent);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                HelperResizer.interstitialAd=null;

                            }
                        });
                        HelperResizer.interstitialAd.show(OptActivity.this);

                    }else{
                        if(!SplashActivity.fullscreen_opt.equalsIgnoreCase("11") && SplashActivity.ads_loading_flg.equalsIgnoreCase("1")) {
                            // Like the other listeners, each tap gets its own dialog, which only
                            // the callbacks of this load dismiss.
                            ProgressDialog progressDialog = new ProgressDialog(OptActivity.this);
                            progressDialog.setCancelable(false);
                            progressDialog.setMessage("Showing Ads...");
                            progressDialog.show();
                            InterstitialAd.load(OptActivity.this, SplashActivity.fullscreen_opt, ConsentSDK.getAdRequest(OptActivity.this), new InterstitialAdLoadCallback() {
                                @Override
                                public void onAdLoaded(InterstitialAd ad) {
                                    ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            MyApplication.needToShow=false;
                                            HelperResizer.loadInterstitial(getApplicationContext());
                                            Intent intent = new Intent(OptActivity.this, PairedActivity.class);
                                            startActivity(intent);
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                            MyApplication.needToShow=false;
                                            HelperResizer.loadInterstitial(getApplicationContext());
                                            Intent intent = new Intent(OptActivity.this, PairedActivity.class);
                                            startActivity(intent);
                                        }

                                        @Override
                                        public void onAdShowedFullScreenContent() {

                                        }
                                    });
                                    MyApplication.needToShow=true;
                                    ad.show(OptActivity.this);
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }

                                @Override
                                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    HelperResizer.loadInterstitial(getApplicationContext());
                                    Intent intent = new Intent(OptActivity.this, PairedActivity.class);
                                    startActivity(intent);
                                }
                            });
                        }else{
                            HelperResizer.loadInterstitial(getApplicationContext());
                            Intent intent = new Intent(OptActivity.this, PairedActivity.class);
                            startActivity(intent);
                        }
                    }
                }catch (Exception e){
                    HelperResizer.loadInterstitial(getApplicationContext());
                    Intent intent = new Intent(OptActivity.this, PairedActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Handles only the enable-Bluetooth prompt. If the user declines, nothing happens here and the
     * menu stays open with Bluetooth still off.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The toast appears only when the user turned Bluetooth on.
    if(requestCode==REQUEST_ENABLE_BT && resultCode==RESULT_OK){
        Toast.makeText(getApplicationContext(),"Turned on",Toast.LENGTH_SHORT).show();
    }

    }
    /**
     * Builds the banner in code: the AdView gets banner_opt as its unit id, is placed in the
     * container, is sized for the current screen width, and then loads with the request built by
     * ConsentSDK.getAdRequest.
     */
    private void loadBanner() {
        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(SplashActivity.banner_opt);
        adContainerView.addView(adView);
        // The size is set after the view is added but before loadAd, because an AdView needs its
        // size before it can request an ad.
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest =ConsentSDK.getAdRequest(this);
        adView.loadAd(adRequest);
    }
    /**
     * Converts the screen width from pixels to density-independent pixels and asks for an anchored
     * adaptive banner of that width in the current orientation. Example: 1080 px at density 2.75
     * gives 392.7, which the int cast truncates to 392.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Runs when the user answers the batch request from onCreate. For each permission name
     * returned, the current state is read with checkSelfPermission rather than from grantResults,
     * and the first denied one sets notGranted and stops the loop. If the request was interrupted
     * and the array is empty, the loop does nothing and notGranted keeps its earlier value.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CODE) {
            for (String p : permissions) {
                if (ActivityCompat.checkSelfPermission(OptActivity.this, p) == PackageManager.PERMISSION_DENIED) {
                    notGranted = true;
                    break;
                }
            }
            Log.i("TAG1234", "onRequestPermissionsResult: " + notGranted);
            // Nothing is done when every permission is held; the menu simply stays usable.
            if (!notGranted) {

            } else {

                // Any denial leaves the menu through onBackPressed. This class does not override
                // it, so the default back handling applies.
                onBackPressed();
            }

        } else {
            // Reached for any request code other than REQUEST_PERMISSION_CODE; it only shows a
            // toast and leaves the screen open.
            Toast.makeText(OptActivity.this, "Permission Denied. Please Accept permissions to use this feature.", Toast.LENGTH_SHORT).show();
        }

    }
}
