/*
 * Runs a continuous Bluetooth Classic discovery and shows each found device in a list, then opens
 * a detail screen for the device the user taps, with interstitial and banner ads along the way.
 * onCreate first makes sure Bluetooth and GPS are on, going through onActivityResult when either
 * is off. Only once both are on does it register mReceiver and start discovery. The receiver fills
 * btDevices, which backs the DeviceAdapter, and restarts discovery each time a round finishes, so
 * scanning keeps going until onDestroy cancels it. Leaving the screen, whether by Back or by
 * tapping a device, runs one shared ad ladder: a cached HelperResizer interstitial, else an
 * on-demand load, else no ad.
 */
package com.meldatec.findmyblutooth;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.List;

public class ScanActivity extends AppCompatActivity {

    final String TAG = "ScanActivity";
    BluetoothAdapter mBluetoothAdapter;
    /**
     * Request codes for the two system screens that startActivityForResult opens; onActivityResult
     * uses them to tell the Bluetooth prompt from the location settings screen.
     */
    final int REQUEST_LOCATION_SETTINGS = 20;
    final int REQUEST_ENABLE_BT = 10;
    ImageView backBtn, setting,loading, text;
    TextView title;
    ListView listView;
    TextView counts;
    /**
     * Backing list shared by the DeviceAdapter, the receiver, research() and the item click
     * handler; the receiver keeps each MAC address in it at most once.
     */
    List<DeviceModel> btDevices;
    DeviceAdapter adapter;
    AdView adView;
    private FrameLayout adContainerView;
    /**
     * Suffix for the counter text; its leading space gives, for example, "3 Devices Found".
     */
    String found = " Devices Found";



    /**
     * Time in SystemClock.elapsedRealtime() milliseconds of the last accepted list tap. It starts
     * at 0, so the first tap is accepted unless it comes within 2 s of boot.
     */
    private long mLastClickTime = 0;
    @Override
    public void onBackPressed() {
        // The receiver is unregistered first, because every branch below ends in finish(), either
        // at once or after the ad closes. A second Back finds it gone and finishes at once.
        try {
            unregisterReceiver(mReceiver);
            // A cached interstitial is shown only when one exists and the ad setting is not "11";
            // otherwise the ladder falls through to the else branch.
            if (HelperResizer.interstitialAd != null && !SplashActivity.fullscreen_scan.equalsIgnoreCase("11")) {

                // Raised before the ad is shown and lowered in both ending callbacks, so it stays
                // true only while this interstitial is on screen.
                MyApplication.needToShow = true;

                HelperResizer.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        MyApplication.needToShow = false;
                        HelperResizer.loadInterstitial(getApplicationContext());
                        finish();

                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        MyApplication.needToShow = false;
                        HelperResizer.loadInterstitial(getApplicationContext());
                        finish();

                    }

                    @Override
                    public void onAdShowedFullScreenContent() {

                        // The shared cached ad is cleared once it has been shown, so no other
                        // screen shows it again. Finishing still happens later, in the dismiss
                        // callback.
                        HelperResizer.interstitialAd = null;
                    }
                });
                HelperResizer.interstitialAd.show(this);

            } else {
                // With no cached ad, "11" skips ads altogether, and only ads_loading_flg_all equal
                // to "1" permits loading one on demand.
                if (!SplashActivity.fullscreen_scan.equalsIgnoreCase("11")) {
                    if (SplashActivity.ads_loading_flg_all.equalsIgnoreCase("1")) {

                        // A non-cancelable dialog covers the wait while the on-demand ad loads;
                        // both load callbacks dismiss it.
                        final ProgressDialog pd = new ProgressDialog(this);
                        pd.setCancelable(false);
                        pd.setMessage("Showing Ads...");
                        pd.show();


                        // The same fullscreen_scan value serves as the ad unit id here, so the
                        // "11" check above and this load read one setting.
                        InterstitialAd.load(this, SplashActivity.fullscreen_scan, ConsentSDK.getAdRequest(this), new InterstitialAdLoadCallback() {

                            @Override
                            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {

                                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        MyApplication.needToShow = false;
                                        HelperResizer.loadInterstitial(getApplicationContext());
                                        finish();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                        MyApplication.needToShow = false;
                                        HelperResizer.loadInterstitial(getApplicationContext());
                                        finish();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {


                                    }
                                });
                                // This freshly loaded ad is never stored in
                                // HelperResizer.interstitialAd, so its onAdShowedFullScreenContent
                                // has nothing to clear.
                                MyApplication.needToShow = true;
                                interstitialAd.show(ScanActivity.this);

                                // The dialog is dismissed only after show() has been called, so
                                // the screen stays covered until the ad takes over.
                                if (pd.isShowing()) {
                                    pd.dismiss();
                                }



                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                if (pd.isShowing()) {
                                    pd.dismiss();
                                }

                                // A failed load still calls HelperResizer.loadInterstitial and
                                // then leaves without an ad, so Back never hangs on a load error.
                                HelperResizer.loadInterstitial(getApplicationContext());

                                finish();

                            }

                        });

                    } else {

                        HelperResizer.loadInterstitial(getApplicationContext());
                        finish();
                    }

                } else {

                    HelperResizer.loadInterstitial(getApplicationContext());
                    finish();
                }

            }
        } catch (Exception g) {


            // Any exception in the ladder, including the one unregisterReceiver throws when the
            // receiver is not registered, ends here and finishes without an ad.
            HelperResizer.loadInterstitial(getApplicationContext());
            finish();

        }

}

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the list on return from another screen, in case btDevices changed while this
        // activity was in the background.
        adapter.notifyDataSetChanged();
    }


    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        // The banner is set up only if a network was connected when the activity was created; it
        // is not retried later.
        if (isNetworkAvailable()) {
            loadBanner();
        }

        backBtn = findViewById(R.id.back_btn);
        setting = findViewById(R.id.settings);
        title = findViewById(R.id.title);
        loading = findViewById(R.id.scan_loading);
        text = findViewById(R.id.is_scanning);
        counts = findViewById(R.id.counts);
        listView = findViewById(R.id.device_listView);
        HelperResizer.getheightandwidth(ScanActivity.this);
        HelperResizer.setSize(backBtn, 90, 90);
        HelperResizer.setSize(setting, 90, 90);
        HelperResizer.setSize(loading, 459, 459);
        HelperResizer.setSize(text, 231, 41);
        // Glide loads the scanning drawable into the loading view; research() does the same when a
        // search is restarted.
        Glide.with(ScanActivity.this)
                .load(R.drawable.scanning_loading)
                .into(loading);


        title.setText("Searching Devices...");
        btDevices = new ArrayList<>();
        // The list is still empty at this point, so the counter starts as "0 Devices Found".
        String bt = btDevices.size() + found;
        counts.setText(bt);

        adapter = new DeviceAdapter(ScanActivity.this, btDevices);
        listView.setAdapter(adapter);
        // The on-screen back button goes through onBackPressed, so it gets the same unregister and
        // ad handling as the system Back key.
        backBtn.setOnClickListener(view -> onBackPressed());
        // The settings icon restarts the search instead of opening settings.
        setting.setOnClickListener(view -> research());
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Scanning starts here only when Bluetooth and GPS are both already on. Otherwise the
        // matching system screen is opened, and onActivityResult continues the chain when it
        // returns.
        if(!mBluetoothAdapter.isEnabled()) {
            Intent bt_intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(bt_intent, REQUEST_ENABLE_BT);}
        else{
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Intent gp_intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(gp_intent, REQUEST_LOCATION_SETTINGS);
            }
            else{

                // The receiver handles only these three actions; ACTION_FOUND delivers the
                // devices, and ACTION_DISCOVERY_FINISHED drives the restart loop.
                IntentFilter filter = new IntentFilter();
                filter.addAction(BluetoothDevice.ACTION_FOUND);
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                registerReceiver(mReceiver, filter);
                // The result of startDiscovery() is only logged. A false return starts no scan,
                // and the list stays empty.
                boolean isScanning = mBluetoothAdapter.startDiscovery();
                Log.d(TAG, "onCreate: all permissions granted"+isScanning);




            }

        }
        // Opens a detail screen for the tapped row, using the same ad ladder as Back but starting
        // an activity instead of finishing.
        listView.setOnItemClickListener((parent, view, i, id) -> {

            // Debounce: taps less than 2000 ms apart are dropped. For example, taps at 10,000 ms
            // and 11,500 ms differ by 1,500, so the second returns here.
            if (SystemClock.elapsedRealtime() - mLastClickTime < 2000){
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();


            // The tapped device is stored in the static Utils.model before any ad path runs, so
            // every branch below opens its screen with this device already set.
            Utils.model = btDevices.get(i);
            // OptActivity.From picks the destination: "Strength" leads to SearchActivity, and any
            // other value leads to ConnectionDetActivity.
            if (OptActivity.From.equals("Strength")) {
                try {
                    // Inside this lambda `this` is the activity itself, which is why show(this)
                    // and new ProgressDialog(this) compile here.
                    if (HelperResizer.interstitialAd != null && !SplashActivity.fullscreen_scan.equalsIgnoreCase("11")) {

                        MyApplication.needToShow = true;

                        HelperResizer.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                MyApplication.needToShow = false;
                                HelperResizer.loadInterstitial(getApplicationContext());
                                Intent in = new Intent(ScanActivity.this, SearchActivity.class);
                                startActivity(in);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                MyApplication.needToShow = false;
                                HelperResizer.loadInterstitial(getApplicationContext());
                                Intent in = new Intent(ScanActivity.this, SearchActivity.class);
                                startActivity(in);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {

                                HelperResizer.interstitialAd = null;
                            }
                        });
                        HelperResizer.interstitialAd.show(this);

                    } else {
                        // Same fallback as in onBackPressed: "11" means no ad, and "1" means load
                        // one while a dialog is shown.
                        if (!SplashActivity.fullscreen_scan.equalsIgnoreCase("11")) {
                            if (SplashActivity.ads_loading_flg_all.equalsIgnoreCase("1")) {

                                final ProgressDialog pd = new ProgressDialog(this);
                                pd.setCancelable(false);
                                pd.setMessage("Showing Ads...");
                                pd.show();


                                InterstitialAd.load(this, SplashActivity.fullscreen_scan, ConsentSDK.getAdRequest(this), new InterstitialAdLoadCallback() {

                                    @Override
                                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {

                                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                            @Override
                                            public void onAdDismissedFullScreenContent() {
                                                MyApplication.needToShow = false;
                                                HelperResizer.loadInterstitial(getApplicationContext());
                                                Intent in = new Intent(ScanActivity.this, SearchActivity.class);
                                                startActivity(in);
                                            }

                                            @Override
                                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                                MyApplication.needToShow = false;
                                                HelperResizer.loadInterstitial(getApplicationContext());
                                                Intent in = new Intent(ScanActivity.this, SearchActivity.class);
                                                startActivity(in);
                                            }

                                            @Override
                                            public void onAdShowedFullScreenContent() {


                                            }
                                        });
                                        MyApplication.needToShow = true;
                                        interstitialAd.show(ScanActivity.this);

                                        if (pd.isShowing()) {
                                            pd.dismiss();
                                        }



                                    }

                                    @Override
                                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                        if (pd.isShowing()) {
                                            pd.dismiss();
                                        }

                                        HelperResizer.loadInterstitial(getApplicationContext());
                                        Intent in = new Intent(ScanActivity.this, SearchActivity.class);
                                        startActivity(in);

                                    }

                                });

                            } else {

                                HelperResizer.loadInterstitial(getApplicationContext());
                                Intent in = new Intent(ScanActivity.this, SearchActivity.class);
                                startActivity(in);
                            }

                        } else {

                            HelperResizer.loadInterstitial(getApplicationContext());
                            Intent in = new Intent(ScanActivity.this, SearchActivity.class);
                            startActivity(in);
                        }

                    }
                } catch (Exception g) {

                    HelperResizer.loadInterstitial(getApplicationContext());
                    Intent in = new Intent(ScanActivity.this, SearchActivity.class);
                    startActivity(in);

                }


            }
            else{
                // Mirrors the "Strength" branch step for step, with ConnectionDetActivity as the
                // destination.
                try {
                    if (HelperResizer.interstitialAd != null && !SplashActivity.fullscreen_scan.equalsIgnoreCase("11")) {

                        MyApplication.needToShow = true;

                        HelperResizer.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                MyApplication.needToShow = false;
                                HelperResizer.loadInterstitial(getApplicationContext());
                                Intent in = new Intent(ScanActivity.this, ConnectionDetActivity.class);
                                startActivity(in);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                MyApplication.needToShow = false;
                                HelperResizer.loadInterstitial(getApplicationContext());
                                Intent in = new Intent(ScanActivity.this, ConnectionDetActivity.class);
                                startActivity(in);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {

                                HelperResizer.interstitialAd = null;
                            }
                        });
                        HelperResizer.interstitialAd.show(this);

                    } else {
                        if (!SplashActivity.fullscreen_scan.equalsIgnoreCase("11")) {
                            if (SplashActivity.ads_loading_flg_all.equalsIgnoreCase("1")) {

                                final ProgressDialog pd = new ProgressDialog(this);
                                pd.setCancelable(false);
                                pd.setMessage("Showing Ads...");
                                pd.show();


                                InterstitialAd.load(this, SplashActivity.fullscreen_scan, ConsentSDK.getAdRequest(this), new InterstitialAdLoadCallback() {

                                    @Override
                                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {

                                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                            @Override
                                            public void onAdDismissedFullScreenContent() {
                                                MyApplication.needToShow = false;
                                                HelperResizer.loadInterstitial(getApplicationContext());
                                                Intent in = new Intent(ScanActivity.this, ConnectionDetActivity.class);
                                                startActivity(in);
                                            }

                                            @Override
                                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                                MyApplication.needToShow = false;
                                                HelperResizer.loadInterstitial(getApplicationContext());
                                                Intent in = new Intent(ScanActivity.this, ConnectionDetActivity.class);
                                                startActivity(in);
                                            }

                                            @Override
                                            public void onAdShowedFullScreenContent() {

                                            }
                                        });
                                        MyApplication.needToShow = true;
                                        interstitialAd.show(ScanActivity.this);

                                        if (pd.isShowing()) {
                                            pd.dismiss();
                                        }



                                    }

                                    @Override
                                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                        if (pd.isShowing()) {
                                            pd.dismiss();
                                        }

                                        HelperResizer.loadInterstitial(getApplicationContext());
                                        Intent in = new Intent(ScanActivity.this, ConnectionDetActivity.class);
                                        startActivity(in);

                                    }

                                });

                            } else {

                                HelperResizer.loadInterstitial(getApplicationContext());
                                Intent in = new Intent(ScanActivity.this, ConnectionDetActivity.class);
                                startActivity(in);
                            }

                        } else {

                            HelperResizer.loadInterstitial(getApplicationContext());
                            Intent in = new Intent(ScanActivity.this, ConnectionDetActivity.class);
                            startActivity(in);
                        }

                    }
                } catch (Exception g) {

                    HelperResizer.loadInterstitial(getApplicationContext());
                    Intent in = new Intent(ScanActivity.this, ConnectionDetActivity.class);
                    startActivity(in);

                }

            }

        });
        
    }


    /**
     * Restarts the search from an empty list. Devices come back only as ACTION_FOUND broadcasts
     * arrive again.
     */
    private void research() {
        title.setText("Searching Devices...");
        Glide.with(ScanActivity.this)
                .load(R.drawable.scanning_loading)
                .into(loading);
        // The list is cleared before notifyDataSetChanged so the adapter redraws empty, and the
        // counter then reads "0 Devices Found".
        btDevices.clear();
        mBluetoothAdapter.startDiscovery();
        adapter.notifyDataSetChanged();
        String bt = btDevices.size() + found;
        counts.setText(bt);
        // Shows the scanning label again; the ACTION_DISCOVERY_FINISHED branch is what hides it.
        text.setVisibility(View.VISIBLE);
    }
    @Override
    protected  void onActivityResult(int requestCode, int resultCode,  Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refused Bluetooth prompt, or GPS still off after the settings screen, takes the last
        // branch.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            Toast.makeText(getApplicationContext(), "Turned on", Toast.LENGTH_SHORT).show();
            // Bluetooth is now on, so the next step in the chain is GPS. If GPS is off, this
            // result handler runs again with REQUEST_LOCATION_SETTINGS.
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                Intent gp_intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(gp_intent, REQUEST_LOCATION_SETTINGS);
            }
            else{
                // Same registration and start as in onCreate; each launch reaches exactly one of
                // these sites once both radios are on.
                IntentFilter filter = new IntentFilter();
                filter.addAction(BluetoothDevice.ACTION_FOUND);
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                registerReceiver(mReceiver, filter);
                boolean isScanning = mBluetoothAdapter.startDiscovery();
                Log.d(TAG, "onCreate: bt enabled"+isScanning);

            }

        }
        else if(requestCode == REQUEST_LOCATION_SETTINGS && ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)){
            // Reached only when the settings screen returns with the GPS provider enabled; the
            // check reads the provider's state, not resultCode.
            Toast.makeText(getApplicationContext(), "GPS Turned on", Toast.LENGTH_SHORT).show();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            registerReceiver(mReceiver, filter);
            boolean isScanning = mBluetoothAdapter.startDiscovery();

            Log.d(TAG, "onCreate: gps enabled"+isScanning);


        }
        else{
            // Any other result sends the user back to MainActivity and closes this screen, so
            // scanning never starts without Bluetooth and GPS on.
            Toast.makeText(getApplicationContext(), "Please Accept all permissions to use this feature.", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(ScanActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Runs on the main thread for each registered broadcast, so it can update btDevices, the
     * adapter and the views directly.
     */
    final private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Nothing is done when a round starts; the UI changes only on device found and on
            // round finished.
            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // When discovery starts


            }
            else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // At the end of each round the counter is refreshed, the scanning label is hidden
                // and the title switches to "Scanned Devices".
                adapter.notifyDataSetChanged();
                String bt = btDevices.size() + found;
                counts.setText(bt);
                text.setVisibility(View.INVISIBLE);
                // Restarting discovery here makes scanning continuous. Devices already in
                // btDevices stay, and each one found again replaces its own row.
                mBluetoothAdapter.startDiscovery();
                // The loading view's image is set straight from the resource here, replacing what
                // Glide loaded into it.
                loading.setImageResource(R.drawable.scanning_loading);
                title.setText("Scanned Devices");
            }

            else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Builds a fresh DeviceModel from this broadcast each time, even for a device
                // already listed.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // When the broadcast carries no RSSI extra, the signal is stored as
                // Short.MIN_VALUE, which is -32768.
                short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                boolean duplicate = false;
                DeviceModel dm = new DeviceModel();
                dm.setMacAddress(device.getAddress());
                dm.setIcon(getDeviceIcon(device.getBluetoothClass().getMajorDeviceClass()));
                // Devices that report no name are shown under their MAC address.
                dm.setName((device.getName() != null) ? device.getName() : device.getAddress());
                dm.setType(getDeviceClass(device.getBluetoothClass().getMajorDeviceClass()));
                dm.setStatus((device.getBondState() == BluetoothDevice.BOND_BONDED) ? "Paired" : "Unpaired");
                dm.setSignal(rssi);
                dm.setDevice(device);
                // A MAC already in the list is replaced at its own index, so its row keeps its
                // place. For example, with [A, B, C], a new report for B becomes [A, B', C] and
                // the size stays 3.
                for (int i = 0; i < btDevices.size(); i++) {
                    if (btDevices.get(i).getMacAddress().equals(dm.getMacAddress())) {
                        btDevices.remove(i);
                        btDevices.add(i, dm);
                        duplicate = true;

                    }
                }
                // Only a MAC not seen before is appended, so the list grows by at most one per
                // broadcast.
                if(!duplicate) {
                    btDevices.add(dm);
                }
                // The counter is updated on each found device, not only when a round finishes.
                String bt = btDevices.size() + found;
                counts.setText(bt);
                adapter.notifyDataSetChanged();



            }
        }
    };

    @Override
    protected void onDestroy() {
        // Back has already unregistered the receiver; any other way out, such as a rotation,
        // still has it registered.
        try {
            unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            // already unregistered
        }
        // The receiver is unregistered before discovery is cancelled. The finished broadcast that
        // the cancel produces therefore cannot reach the restart in onReceive.
        mBluetoothAdapter.cancelDiscovery();
        super.onDestroy();

    }
    /**
     * Builds an adaptive banner for the banner_Scan unit inside ad_view_container. It also sets
     * the layADs container's height to the banner's height, so that space is reserved before the
     * ad arrives.
     */
    private void loadBanner() {
        // Create an ad request.
        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(SplashActivity.banner_Scan);

        // The AdView is added to the container before its size is set and before loadAd is called.
        adContainerView.addView(adView);

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        // The banner height in dp, as returned by AdSize.getHeight().
        int adHeight = adSize.getHeight();
        View adLayout = findViewById(R.id.layADs);
        ViewGroup.LayoutParams params = adLayout.getLayoutParams();

        // The banner height is passed through HelperResizer.convertDpToPixel before it goes into
        // the layADs layout params.
        params.height = (int) HelperResizer.convertDpToPixel(adHeight,ScanActivity.this);

        adView.loadAd(ConsentSDK.getAdRequest(this));
    }


    /**
     * Gives the screen width in dp to the adaptive banner API. For example, 1080 px at density
     * 2.75 is 392.7, which the int cast truncates to 392.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);


        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this,adWidth);
    }
    /**
     * Returns true only if an active network exists and reports itself connected; no active
     * network gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Maps a Bluetooth major device class to a display label. MISC is shown as "Misc",
     * and any value not listed gives "Unknown".
     */
    public static String getDeviceClass(int deviceclass){

        switch (deviceclass) {
            case BluetoothClass.Device.Major.MISC:
                return "Misc";
            case BluetoothClass.Device.Major.IMAGING:
                return "Camera";
            case BluetoothClass.Device.Major.COMPUTER:
                return "Computer";
            case BluetoothClass.Device.Major.HEALTH:
                return "Health Tracker";
            case BluetoothClass.Device.Major.AUDIO_VIDEO:
                return "Audio Video Device";
            case BluetoothClass.Device.Major.NETWORKING:
                return "Networking";
            case BluetoothClass.Device.Major.PERIPHERAL:
                return "Peripheral Device";
            case BluetoothClass.Device.Major.PHONE:
                return "Phone";
            case BluetoothClass.Device.Major.TOY:
                return "Toy";
            case BluetoothClass.Device.Major.WEARABLE:
                return "Watch";
            default:
                return "Unknown";

        }





    }
    /**
     * Maps a major device class to a drawable. There is no case for MISC, so MISC devices get the
     * unrecognized icon even though getDeviceClass labels them "Misc".
     */
    public static int getDeviceIcon(int deviceclass){
        switch (deviceclass) {

            case BluetoothClass.Device.Major.IMAGING:
                return R.drawable.imaging;
            case BluetoothClass.Device.Major.COMPUTER:
                return R.drawable.laptop;
            case BluetoothClass.Device.Major.HEALTH:
                return R.drawable.health;
            case BluetoothClass.Device.Major.AUDIO_VIDEO:
                return R.drawable.audio_video;
            case BluetoothClass.Device.Major.NETWORKING:
                return R.drawable.network;
            case BluetoothClass.Device.Major.PERIPHERAL:
                return R.drawable.peripheral;
            case BluetoothClass.Device.Major.PHONE:
                return R.drawable.smartphone;
            case BluetoothClass.Device.Major.TOY:
                return R.drawable.toy;
            case BluetoothClass.Device.Major.WEARABLE:
                return R.drawable.wearable;
            default:
                return R.drawable.unrecognized;

        }






    }
}
