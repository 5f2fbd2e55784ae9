/*
 * Shows the local Bluetooth adapter's name, MAC address, UUIDs, on/off state, scan mode and
 * discoverability, all read once in onCreate, and loads an adaptive banner ad when a network is
 * connected. Hidden adapter members are reached through reflection, and each reflection failure
 * leaves the plainer value or the layout default in place. Leaving the screen, by the back key or
 * by tapping the info image, goes through onBackPressed, which may show an interstitial first;
 * every branch there ends with a new interstitial load and finish(). Ad unit ids and flags come
 * from static fields on SplashActivity, and the cached interstitial lives in HelperResizer.
 */
package com.meldatec.findmyblutooth;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.os.SystemClock;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BluetoothInfo extends AppCompatActivity  {
    /**
     * BluetoothAdapter connection
     */
    public BluetoothAdapter bluetoothAdapter;

    public TextView nameText;
    public TextView addressText;
    public TextView uuidText;
    public TextView stateText;
    public TextView scanModeText;
    public TextView discoveringText;
    private FrameLayout adContainerView;
    AdView adView;
    /**
     * Time of the last accepted tap on infoImage, taken from SystemClock.elapsedRealtime(); it
     * stays 0 until the first tap and is read and written only by SafeClickListener.
     */
    private long mLastClickTime = 0;
    public ImageView infoImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_info);


        // The banner is requested only when a connected network exists at creation; otherwise the
        // ad container stays empty. This runs before the adapter check, so a banner load can start
        // even on a device whose screen then closes.
        if (isNetworkAvailable()) {
            loadBanner();
        }
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        nameText = findViewById(R.id.name);
        addressText = findViewById(R.id.address1);
        uuidText = findViewById(R.id.ussid);
        stateText = findViewById(R.id.clx);

        scanModeText = findViewById(R.id.scane);

        discoveringText = findViewById(R.id.discovering);
        HelperResizer.setSize(findViewById(R.id.Info), 420, 464,true);
        // getDefaultAdapter() is asked a second time before giving up; the screen closes only if
        // both calls return null.
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // A phone without Bluetooth has no adapter to describe, so the screen closes.
            if (bluetoothAdapter == null) {
                Toast.makeText(getApplicationContext(), "Bluetooth is not supported on this device", Toast.LENGTH_SHORT).show();
                finish();
                // The return is needed after finish(), because finish() does not stop onCreate and
                // every later line dereferences bluetoothAdapter.
                return;
            }
        }
        nameText.setText(bluetoothAdapter.getName());
        // getName() can return null; the name is set first and then replaced with "Unknown" in
        // that case.
        if (bluetoothAdapter.getName() == null) {
            nameText.setText("Unknown");
        }

        infoImage=findViewById(R.id.imginfo);
        infoImage.setOnClickListener(new SafeClickListener());
        // When Bluetooth is off, the system enable request is started with request code 0 and the
        // label says Off. The labels are read once here, so turning Bluetooth on does not change
        // them within this method.
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 0);
            stateText.setText(Html.fromHtml("<font color=#2C28D6><b> </b></font> <font color=#FFFFFF>Off</font>"));
        } else {
            stateText.setText("State             On");
            // Only this HTML text remains visible; it replaces the plain text set on the line
            // above.
            stateText.setText(Html.fromHtml("<font color=#2C28D6><b> </b></font> <font color=#FFFFFF>On</font>"));
        }
        // UUIDs via the hidden getUuids() method
        try {

            // A null parameter-type array selects the no-argument overload. getDeclaredMethod
            // finds it only if BluetoothAdapter itself declares it, so NoSuchMethodException
            // leaves the UUID field as it was.
            Method method = BluetoothAdapter.class.getDeclaredMethod("getUuids", (Class[]) null);
            StringBuilder stringB = new StringBuilder();
            ParcelUuid[] ids = (ParcelUuid[]) method.invoke(bluetoothAdapter, (Object[]) null);

            // With a null result the UUID field keeps its layout text. UUIDs are joined with no
            // separator, and the second setText replaces the labelled text, so the field shows the
            // bare concatenation parsed as HTML.
            if (ids != null) {
                for (ParcelUuid uuid : ids) {
                    stringB.append(uuid.getUuid().toString());
                }
                uuidText.setText("UUID List   \n" + stringB);
                uuidText.setText(Html.fromHtml(stringB.toString()));
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Besides the three scan modes, the adapter's connection and power states are labelled.
        // Any value not listed shows "Unknown".
        int mode = bluetoothAdapter.getScanMode();
        // Modes are compared in this order and the first match wins; each label is white text
        // after an empty bold span.
        if (mode == BluetoothAdapter.SCAN_MODE_CONNECTABLE) {
            scanModeText.setText(Html.fromHtml("<font color=#2C28D6><b> </b></font> <font color=#FFFFFF>CONNECTABLE</font>"));
        } else if (mode == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            scanModeText.setText(Html.fromHtml("<font color=#2C28D6><b> </b></font> <font color=#FFFFFF>DISCOVERABLE</font>"));
        } else if (mode == BluetoothAdapter.SCAN_MODE_NONE) {
            scanModeText.setText(Html.fromHtml("<font color=#2C28D6><b> </b></font> <font color=#FFFFFF>NONE</font>"));
        } else if (mode == BluetoothAdapter.STATE_CONNECTED) {
            scanModeText.setText(Html.fromHtml("<font color=#2C28D6><b> </b></font> <font color=#FFFFFF>CONNECTED</font>"));
        } else if (mode == BluetoothAdapter.STATE_CONNECTING) {
            scanModeText.setText(Html.fromHtml("<font color=#2C28D6><b> </b></font> <font color=#FFFFFF>CONNECTING</font>"));
        } else if (mode == BluetoothAdapter.STATE_DISCONNECTED) {
            scanModeText.setText(Html.fromHtml("<font color=#2C28D6><b> </b></font> <font color=#FFFFFF>DISCONNECTED</font>"));
        } else if (mode == BluetoothAdapter.STATE_DISCONNECTING) {
            scanModeText.setText(Html.fromHtml("<font color=#2C28D6><b> </b></font> <font color=#FFFFFF>DISCONNECTING</font>"));
        } else if (mode == BluetoothAdapter.STATE_OFF) {
            scanModeText.setText(Html.fromHtml("<font color=#2C28D6><b> </b></font> <font color=#FFFFFF>STATE_OFF</font>"));
        } else if (mode == BluetoothAdapter.STATE_ON) {
            scanModeText.setText(Html.fromHtml("<font color=#2C28D6><b> </b></font> <font color=#FFFFFF>STATE_ON</font>"));
        } else if (mode == BluetoothAdapter.STATE_TURNING_OFF) {
            scanModeText.setText(Html.fromHtml("<font color=#2C28D6><b> </b></font> <font color=#FFFFFF>STATE_TURNING_OFF</font>"));
        } else if (mode == BluetoothAdapter.STATE_TURNING_ON) {
            scanModeText.setText(Html.fromHtml("<font color=#2C28D6><b> </b></font> <font color=#FFFFFF>STATE_TURNING_ON</font>"));
        } else {
            scanModeText.setText(Html.fromHtml("<font color=#2C28D6><b> </b></font> <font color=#FFFFFF>Unknown</font>"));
        }
        // Shows "true" only when the adapter is discoverable.
        discoveringText.setText(Html.fromHtml(String.valueOf(bluetoothAdapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE)));
        // MAC address, read through the adapter's internal service when reachable
        // getAddress() is the fallback. It is replaced only when the internal mService field
        // exists, is non-null, and answers getAddress. Any reflection failure keeps the fallback.
        String bluetoothMacAddress = bluetoothAdapter.getAddress();
        try {
            Field mServiceField = bluetoothAdapter.getClass().getDeclaredField("mService");
            // Without setAccessible(true), reading the private field on the next line would throw
            // IllegalAccessException, and the getAddress() fallback would be kept.
            mServiceField.setAccessible(true);

            Object btManagerService = mServiceField.get(bluetoothAdapter);

            if (btManagerService != null) {
                // getMethod finds only public methods and looks them up on the runtime class of
                // the service object; the result is cast to String.
                bluetoothMacAddress = (String) btManagerService.getClass().getMethod("getAddress").invoke(btManagerService);
            }
        } catch (NoSuchFieldException e) {

        } catch (NoSuchMethodException e) {

        } catch (IllegalAccessException e) {

        } catch (InvocationTargetException e) {

        }
        // A null address becomes the text "null" through the string concatenation instead of
        // throwing.
        addressText.setText("" + bluetoothMacAddress);
        Log.d("tag", "mac" + bluetoothMacAddress);
    }


    /**
     * Picks one of three exits: show the interstitial already cached in HelperResizer, close at
     * once, or load a new interstitial behind a progress dialog and show it. The value "11" in
     * fullscreen_bluetoothInfo, or any ads_loading_flg_all other than "1", selects the immediate
     * close. Each path, the catch-all included, ends in HelperResizer.loadInterstitial and
     * finish(), so back always closes the screen.
     */
    @Override
    public void onBackPressed() {

        try {
            // The cached ad is used only when it is present and the unit id is not "11".
            if (HelperResizer.interstitialAd != null && !SplashActivity.fullscreen_bluetoothInfo.equalsIgnoreCase("11")) {

                // needToShow stays true from here until the ad is dismissed or fails to show, when
                // both callbacks set it back to false.
                MyApplication.needToShow = true;
                HelperResizer.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        MyApplication.needToShow = false;
                        HelperResizer.loadInterstitial(getApplicationContext());
                        finish();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        MyApplication.needToShow = false;
                        HelperResizer.loadInterstitial(getApplicationContext());
                        finish();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Clearing the shared reference once the ad shows means the next back
                        // press cannot take this branch with an ad that has already been used.
                        HelperResizer.interstitialAd = null;
                    }
                });
                HelperResizer.interstitialAd.show(BluetoothInfo.this);

            } else if (SplashActivity.fullscreen_bluetoothInfo.equalsIgnoreCase("11") || !SplashActivity.ads_loading_flg_all.equalsIgnoreCase("1")) {

                // Ads are off for this screen: a new interstitial is still requested for later,
                // and the screen then closes without showing one.
                HelperResizer.loadInterstitial(getApplicationContext());
                finish();
            } else {
                final ProgressDialog progressDialog = new ProgressDialog(BluetoothInfo.this);
                // The dialog cannot be cancelled, so the user waits until the load succeeds or
                // fails; both load callbacks dismiss it.
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Showing Ads...");
                progressDialog.show();
                // The unit id passed here is fullscreen_bluetoothInfo, the same string that the
                // "11" check reads.
                InterstitialAd.load(BluetoothInfo.this, SplashActivity.fullscreen_bluetoothInfo, ConsentSDK.getAdRequest(BluetoothInfo.this),
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(InterstitialAd interstitialAd) {
                                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        MyApplication.needToShow = false;
                                        HelperResizer.loadInterstitial(getApplicationContext());
                                        finish();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        MyApplication.needToShow = false;
                                        HelperResizer.loadInterstitial(getApplicationContext());
                                        finish();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                    }
                                });
                                MyApplication.needToShow = true;
                                // The ad is shown before the dialog is dismissed; isShowing()
                                // keeps dismiss from running on a dialog that is already gone.
                                interstitialAd.show(BluetoothInfo.this);
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                // If the load fails, the screen closes without any ad after the
                                // dialog is removed.
                                HelperResizer.loadInterstitial(getApplicationContext());
                                finish();
                            }
                        });
            }
        } catch (Exception e) {
            // Any exception in the branches above falls back to the plain exit, for example a null
            // flag string that makes equalsIgnoreCase throw.
            HelperResizer.loadInterstitial(getApplicationContext());
            finish();
        }

    }

    /**
     * Builds the banner in code: the ad view is created, given its unit id and added to
     * ad_view_container, then sized. The size is set before loadAd. The layADs height is set to
     * the banner's height in pixels, so the reserved space matches the ad.
     */
    private void loadBanner() {
        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(SplashActivity.banner_bluetoothInfo);
        adContainerView.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        View adLayout = findViewById(R.id.layADs);
        ViewGroup.LayoutParams paramsBanner = adLayout.getLayoutParams();
        // adSize.getHeight() is in dp; the conversion gives the pixel height that layout params
        // expect.
        paramsBanner.height = (int) HelperResizer.convertDpToPixel(adSize.getHeight(), this);
        // Start loading the ad in the background.
        adView.loadAd(ConsentSDK.getAdRequest(this));
    }

    /**
     * The width passed to the adaptive size is the display width in dp, truncated: 1080 px at
     * density 2.625 gives 411.4, so 411. The anchored adaptive size then picks a height for that
     * width in the current orientation.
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

    /**
     * Debounces taps on the info image: a tap less than 2000 ms after the last accepted one is
     * dropped without updating the time. Taps at 10,000, 11,500 and 12,100 ms are accepted,
     * dropped (1,500 < 2,000) and accepted (2,100 after 10,000). An accepted tap runs
     * onBackPressed, the same exit as the back key.
     */
    public class SafeClickListener implements View.OnClickListener {
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            onBackPressed();
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected; a null active
     * network gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
