/*
 * Lists the devices already bonded with the phone's Bluetooth adapter and, on the way out, tries
 * to show an interstitial ad before finishing. onCreate builds one DeviceModel per bonded device,
 * labelled and given an icon by the two static major-class lookups, and feeds them to a ListView
 * through DeviceAdapter; it also requests an adaptive banner when a network is connected. Back
 * navigation, from the key or from BackHere, goes through onBackPressed. That method shows the ad
 * cached in HelperResizer, loads a new one behind a progress dialog, or simply finishes, and each
 * exit path that finishes also asks HelperResizer to load the next interstitial.
 */
package com.meldatec.findmyblutooth;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PairedActivity extends AppCompatActivity {

    /**
     * Backing list for the ListView; it is handed to DeviceAdapter before any device is added, and
     * notifyDataSetChanged is called after each add.
     */
    List<DeviceModel> btDevices;
    DeviceAdapter adapter;
    ListView listView;
    BluetoothAdapter mBluetoothAdapter;
    AdView adView;
    private FrameLayout adContainerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paired);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The banner is only requested here, so if no network is connected at creation no banner
        // is requested for this instance.
        if (isNetworkAvailable()) {
                loadBanner();
        }
        listView = findViewById(R.id.listView);

        btDevices = new ArrayList<>();

        adapter = new DeviceAdapter(this, btDevices);
        listView.setAdapter(adapter);

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Entries are added in the iteration order of the bonded set returned here.
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

        // If there are paired devices
        if (pairedDevices.size() > 0) {
            // Loop through paired devices
            for (BluetoothDevice device : pairedDevices) {
                // Build a list entry for each paired device

                DeviceModel deviceModel = new DeviceModel();
                deviceModel.setMacAddress(device.getAddress());
                // Icon and type label both come from the major device class, e.g. a PHONE major
                // class gives the smartphone drawable and the label "Phone".
                deviceModel.setIcon(getDeviceIcon(device.getBluetoothClass().getMajorDeviceClass()));
                // Devices without a readable name are listed by their MAC address instead.
                deviceModel.setName(device.getName() != null ? device.getName() : device.getAddress());
                deviceModel.setType(getDeviceClass(device.getBluetoothClass().getMajorDeviceClass()));
                // Status text reflects the bond state at the moment of listing; nothing in this
                // class updates it afterwards.
                deviceModel.setStatus(device.getBondState() == BluetoothDevice.BOND_BONDED ? "Paired" : "Unpaired");
                deviceModel.setSignal(1);
                deviceModel.setDevice(device);

                btDevices.add(deviceModel);
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Any exception from the ad paths lands in the catch, which still requests the next
        // interstitial and finishes, so an error in the ad code still closes the screen.
        try {
            // First choice is a preloaded interstitial held in HelperResizer, used unless
            // SplashActivity.fullscreen_prepaid equals "11" ignoring case.
            if (HelperResizer.interstitialAd != null && !SplashActivity.fullscreen_prepaid.equalsIgnoreCase("11")) {
                // needToShow stays true while the interstitial is on screen and is cleared by
                // whichever callback ends it.
                MyApplication.needToShow = true;

                HelperResizer.interstitialAd.setFullScreenContentCallback(
                        new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                MyApplication.needToShow = false;
                                // finish is deferred until the ad is closed, so the activity stays
                                // underneath the ad; the next interstitial is requested before
                                // leaving.
                                HelperResizer.loadInterstitial(getApplicationContext());
                                finish();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                MyApplication.needToShow = false;
                                HelperResizer.loadInterstitial(getApplicationContext());
                                finish();
                            }

                            // Clearing the shared reference once shown means a later back press
                            // takes the load-on-demand or finish branch until HelperResizer holds
                            // a new ad.
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                HelperResizer.interstitialAd = null;
                            }
                        });


                HelperResizer.interstitialAd.show(this);


            } else if (!SplashActivity.fullscreen_prepaid.equalsIgnoreCase("11")
                    && SplashActivity.ads_loading_flg_all.equalsIgnoreCase("1")) {

                // Second choice when no ad is cached: with ads_loading_flg_all equal to "1", load
                // an interstitial now, using fullscreen_prepaid as the ad unit id, behind a
                // non-cancelable progress dialog.
                ProgressDialog progressAds = new ProgressDialog(this);
                progressAds.setCancelable(false);
                progressAds.setMessage("Showing Ads...");
                progressAds.show();
                InterstitialAd.load(this, SplashActivity.fullscreen_prepaid, ConsentSDK.getAdRequest(this), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull final InterstitialAd interstitialAd) {

                        interstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when fullscreen content is dismissed.
                                        MyApplication.needToShow = false;
                                        HelperResizer.loadInterstitial(getApplicationContext());
                                        finish();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when fullscreen content failed to show.
                                        MyApplication.needToShow = false;
                                        HelperResizer.loadInterstitial(getApplicationContext());
                                        finish();
                                    }

                                    // Nothing is cleared here because this ad object is local to
                                    // the load callback, not the shared HelperResizer reference.
                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                    }
                                });


                        MyApplication.needToShow = true;
                        interstitialAd.show(PairedActivity.this);
                        // The isShowing check avoids dismissing a dialog that is already gone.
                        if (progressAds.isShowing()) progressAds.dismiss();
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // A failed load drops straight to the normal exit: close the dialog,
                        // request the next cached interstitial, finish.
                        if (progressAds.isShowing()) progressAds.dismiss();
                        HelperResizer.loadInterstitial(getApplicationContext());
                        finish();

                    }
                });

            } else {
                // No cached ad and on-demand loading not enabled, so leave immediately.
                HelperResizer.loadInterstitial(getApplicationContext());
                finish();
            }
        } catch (Exception e) {
            HelperResizer.loadInterstitial(getApplicationContext());
            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Takes a View like a click handler and routes through onBackPressed, so this control gets the
     * same ad-then-finish flow as the back key.
     */
    public void BackHere(View view) {
        onBackPressed();
    }

    /**
     * Builds the AdView in code, adds it to ad_view_container, sizes it, and sets the layADs
     * height before the request is sent.
     */
    private void loadBanner() {

        adContainerView = findViewById(R.id.ad_view_container);

        // Create an ad.
        adView = new AdView(this);
        adView.setAdUnitId(SplashActivity.banner_paired);
        adContainerView.addView(adView);

        // Calculate the adSize and set it to the adView.
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        // The height is read from the AdSize chosen above, so this must come after getAdSize; the
        // dp value goes through HelperResizer.convertDpToPixel.
        findViewById(R.id.layADs).getLayoutParams().height = (int) HelperResizer.convertDpToPixel(adSize.getHeight(), this);

        // Start loading the ad.
        adView.loadAd(ConsentSDK.getAdRequest(this));
    }

    /**
     * Returns an anchored adaptive banner as wide as the display in dp, e.g. 1080 px at density
     * 2.625 gives 1080 / 2.625 = 411.43, truncated to 411.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network means no connection, so this is true only when one exists and
        // reports connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * WEARABLE is labelled "Watch" and IMAGING "Camera"; UNCATEGORIZED and any value not listed
     * become "Unknown".
     */
    public static String getDeviceClass(int majorDeviceClass) {
        switch (majorDeviceClass) {
            case BluetoothClass.Device.Major.COMPUTER:
                return "Computer";
            case BluetoothClass.Device.Major.PHONE:
                return "Phone";
            case BluetoothClass.Device.Major.NETWORKING:
                return "Networking";
            case BluetoothClass.Device.Major.HEALTH:
                return "Health Tracker";
            case BluetoothClass.Device.Major.AUDIO_VIDEO:
                return "Audio Video Device";
            case BluetoothClass.Device.Major.TOY:
                return "Toy";
            case BluetoothClass.Device.Major.WEARABLE:
                return "Watch";
            case BluetoothClass.Device.Major.IMAGING:
                return "Camera";
            case BluetoothClass.Device.Major.PERIPHERAL:
                return "Peripheral Device";
            case BluetoothClass.Device.Major.MISC:
                return "Misc";
            case BluetoothClass.Device.Major.UNCATEGORIZED:
            default:
                return "Unknown";
        }
    }

    /**
     * Same cases as getDeviceClass but returning drawables; MISC falls through with UNCATEGORIZED
     * and unknown values to the unrecognized icon.
     */
    public static int getDeviceIcon(int majorDeviceClass) {
        switch (majorDeviceClass) {
            case BluetoothClass.Device.Major.COMPUTER:
                return R.drawable.laptop;
            case BluetoothClass.Device.Major.PHONE:
                return R.drawable.smartphone;
            case BluetoothClass.Device.Major.NETWORKING:
                return R.drawable.network;
            case BluetoothClass.Device.Major.HEALTH:
                return R.drawable.health;
            case BluetoothClass.Device.Major.AUDIO_VIDEO:
                return R.drawable.audio_video;
            case BluetoothClass.Device.Major.TOY:
                return R.drawable.toy;
            case BluetoothClass.Device.Major.WEARABLE:
                return R.drawable.wearable;
            case BluetoothClass.Device.Major.IMAGING:
                return R.drawable.imaging;
            case BluetoothClass.Device.Major.PERIPHERAL:
                return R.drawable.peripheral;
            case BluetoothClass.Device.Major.MISC:

            case BluetoothClass.Device.Major.UNCATEGORIZED:
            default:
                return R.drawable.unrecognized;
        }
    }

}
