/*
 * Shows a live Bluetooth "hot/cold" search screen for the device held in Utils.model, which is
 * both the input and the place pair-state changes are written back to. onCreate fills the views
 * from that stored reading, registers two receivers and starts discovery. mReceiver then turns
 * each RSSI seen for the matching MAC address into a suggestion, a signal icon and a seek-bar
 * position, and restarts discovery whenever a scan finishes so readings keep coming. onBackPressed
 * and onDestroy end the scan, unregister the receivers and may show a full-screen ad before
 * finishing.
 */
package com.meldatec.findmyblutooth;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;

public class SearchActivity extends AppCompatActivity {
    private static final String TAG = "SearchActivity";
    ImageView backBtn, tab, setting;
    ImageView bg1, icon, status, signal, tScale, bScale;
    ImageView pair, found, help;
    SeekBar range;
    BluetoothDevice myDevice;
    TextView title, name, type, distance, suggest, extra;
    BluetoothAdapter mBluetoothAdapter;
    /**
     * Time of the last accepted tap in onSearchButtons, from SystemClock.elapsedRealtime; a tap
     * within 2000 ms of it is ignored.
     */
    private long mLastClickTime = 0;
    /**
     * Request codes that onActivityResult branches on; any other code sends the user back to
     * MainActivity.
     */
    final int REQUEST_LOCATION_SETTINGS = 20, REQUEST_ENABLE_BT = 10;
    int prevRssi;
    /**
     * Latest RSSI in dBm; the -100 default is replaced in onCreate by the stored signal before it
     * is shown.
     */
    int rssi = -100;
    TextView tv_bstate, tv_bname, tv_btype, tv_brssi, tv_bmac, tv_bclass;
    /**
     * Names of bonded devices, compared by name and not by address against myDevice to fill
     * tv_bstate.
     */
    ArrayList<String> bondedNames = new ArrayList<>();
    AdView adView;
    private FrameLayout adContainerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);


            // Runs after setContentView because loadBanner looks up the ad container in this
            // layout.
            loadBanner();

        backBtn = findViewById(R.id.back_btn);
        tab = findViewById(R.id.tab);
        setting = findViewById(R.id.settings);
        title = findViewById(R.id.title);
        bg1 = findViewById(R.id.search_device_bg);
        icon = findViewById(R.id.search_device_icon);
        name = findViewById(R.id.search_device_name);
        type = findViewById(R.id.search_device_type);
        status = findViewById(R.id.search_device_status);
        signal = findViewById(R.id.search_device_signal);
        tScale = findViewById(R.id.top_scale);
        range = findViewById(R.id.device_range);
        distance = findViewById(R.id.device_distance);
        bScale = findViewById(R.id.bottom_scale);
        suggest = findViewById(R.id.search_suggest);
        extra = findViewById(R.id.est_dist);
        pair = findViewById(R.id.pair_device);
        found = findViewById(R.id.found_device);
        help = findViewById(R.id.search_help);
        tv_bstate = findViewById(R.id.tv_bstate);
        tv_bname = findViewById(R.id.tv_bname);
        tv_btype = findViewById(R.id.tv_btype);
        tv_bclass = findViewById(R.id.tv_bclass);
        tv_brssi = findViewById(R.id.tv_brssi);
        tv_bmac = findViewById(R.id.tv_bmac);
        HelperResizer.getheightandwidth(this);

        HelperResizer.setSize(backBtn, 90, 90);
        HelperResizer.setSize(tab, 1080, 150);
        HelperResizer.setSize(setting, 90, 90);

        HelperResizer.setSize(bg1, 1020, 200);
        HelperResizer.setSize(icon, 92, 90);
        HelperResizer.setSize(status, 200, 64);
        HelperResizer.setSize(signal, 90, 90);
        HelperResizer.setSize(tScale, 822, 65);
        HelperResizer.setSize(range, 900, 110);
        HelperResizer.setSize(bScale, 822, 65);
        HelperResizer.setSize(pair, 378, 273);
        HelperResizer.setSize(found, 378, 273);
        HelperResizer.setSize(help, 378, 273);



        title.setText("Start Searching");

        icon.setImageResource(Utils.model.getIcon());
        name.setText(Utils.model.getName());
        type.setText(Utils.model.getType());
        // Matches setRange, which only returns 0..50; the bar is disabled so that only scan
        // results move it.
        range.setMax(50);
        range.setClickable(false);
        range.setEnabled(false);
        setting.setVisibility(View.GONE);
        // Hides the pair button for a device the stored model already marks as "Paired";
        // mPairReceiver hides it later if bonding succeeds here.
        if (Utils.model.getStatus().equals("Paired"))
            pair.setVisibility(View.GONE);
        else pair.setVisibility(View.VISIBLE);

        // Seeds every reading view from the stored signal before any scan result arrives, e.g. a
        // stored -70 gives bar 30, the level-1 icon and "3.0 Meters".
        myDevice = Utils.model.getDevice();
        rssi = Utils.model.getSignal();
        prevRssi = rssi;
        int x = setRange(rssi);
        signal.setImageResource(getStrength(rssi));
        setDistance(x);
        suggest.setText("Start walking slowly in any random direction to find your device.");
        HelperResizer.setSize(findViewById(R.id.box2), 743, 121);


        // Bond-state broadcasts are filtered to myDevice inside mPairReceiver, so this filter
        // needs no device check.
        IntentFilter filter1 = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        registerReceiver(mPairReceiver, filter1);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mReceiver, filter);
        // The boolean result is only logged; if discovery does not start, the screen keeps the
        // stored reading.
        boolean discovery = mBluetoothAdapter.startDiscovery();
        Log.d(TAG, "onCreate: all permissions granted" + discovery);
        pair.setOnClickListener(view -> onSearchButtons());
        found.setOnClickListener(view -> onSearchButtons());
        help.setOnClickListener(view -> onSearchButtons());
        backBtn.setOnClickListener(view -> {
            onBackPressed();
        });

        tv_bmac.setText(myDevice.getAddress());
        tv_brssi.setText(rssi + "");
        tv_btype.setText("Classic");
        tv_bclass.setText(Utils.model.getType());
        tv_bname.setText(Utils.model.getName());

        // Rebuilds bondedNames from the adapter; when no devices are bonded, the list keeps its
        // earlier contents.
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

        // bondedNames is cleared only when at least one bonded device exists.
        if (pairedDevices.size() > 0) {
            bondedNames.clear();
            for (BluetoothDevice device : pairedDevices) {
                String deviceName = device.getName();
                bondedNames.add(deviceName);
            }
        }

        // Each non-matching name writes "Unpaired" until a match writes "Paired" and breaks, so
        // the last write wins; with an empty list tv_bstate is left unchanged.
        for (String name : bondedNames) {
            if (name != null && name.equalsIgnoreCase(myDevice.getName())) {
                tv_bstate.setText("Paired");
                break;
            } else {
                tv_bstate.setText("Unpaired");
            }
        }

    }

    /**
     * Handles discovery broadcasts: ACTION_FOUND for the tracked address refreshes the readings,
     * and DISCOVERY_FINISHED restarts the scan, giving a continuous loop until discovery is
     * cancelled or this receiver is unregistered.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Matches on the MAC string from Utils.model, so other devices found by the same
                // scan are ignored.
                if (Utils.model.getMacAddress().equals(device.getAddress())) {
                    // Discovery has found a device. Get the RSSI
                    rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                    // Set the suggestion
                    setSuggestion(rssi);
                    int x = setRange(rssi);
                    signal.setImageResource(getStrength(rssi));
                    setDistance(x);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Start the discovery again
                mBluetoothAdapter.startDiscovery();
            }
        }
    };
    /**
     * Tracks bond changes of myDevice only, whether started by pairDevice or elsewhere, and writes
     * the new state back to Utils.model.
     */
    private final BroadcastReceiver mPairReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())
                    && myDevice.equals(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))) {
                final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                final int prevState
                        = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);
                // Only a BONDING-to-BONDED step counts as paired, so a failed attempt (BONDING to
                // NONE) shows nothing; the unpaired branch updates the model but does not show the
                // pair button again.
                if (state == BluetoothDevice.BOND_BONDED
                        && prevState == BluetoothDevice.BOND_BONDING) {
                    Toast.makeText(context, "paired", Toast.LENGTH_SHORT).show();
                    pair.setVisibility(View.GONE);
                    Utils.model.setStatus("Paired");
                } else if (state == BluetoothDevice.BOND_NONE
                        && prevState == BluetoothDevice.BOND_BONDED) {
                    Toast.makeText(context, "unpaired", Toast.LENGTH_SHORT).show();
                    Utils.model.setStatus("Unpaired");
                }
            }
        }
    };

    /**
     * Maps RSSI linearly onto 0..50, nearer being lower: -40 dBm or stronger gives 0, -90 or
     * weaker gives 50, and e.g. -65 gives 65 - 40 = 25. It both moves the bar and returns the
     * value for setDistance.
     */
    private int setRange(int rssi) {
        if (rssi >= -40) {
            range.setProgress(0);
            return 0;
        } else if (rssi <= -90) {
            range.setProgress(50);
            return 50;
        } else {
            int result = (rssi * -1) - 40;
            Log.d(TAG, "setRange: " + result);
            range.setProgress(result);
            return result;
        }
    }

    /**
     * Branches are tested from strongest to weakest and the first that holds wins, e.g. -57 fails
     * > -50 and > -55 but passes > -60, giving "Keep going slowly."
     */
    private void setSuggestion(int rssi) {
        String result;
        if (rssi > -50)
            result = "You are almost near to your device. look around to find.";
        else if (rssi > -55)
            result = "You are going in correct direction, keep going.";
        else if (rssi > -60)
            result = "Keep going slowly.";
        else if (rssi > -65)
            result = "You are going away.";
        else if (rssi > -70)
            result = "Device is far from you.";
        else
            result = "You are going on wrong direction, kindly change your direction.";
        suggest.setText(result);
    }


    private void setDistance(int x) {
        // rough estimation
        String d = ((float) (x / 10)) + " Meters";
        distance.setText(d);
        extra.setText(d);
    }

    /**
     * All three buttons share this handler, so isPressed picks which one was tapped; the 2000 ms
     * check drops repeated taps, e.g. a second tap 1500 ms later.
     */
    private void onSearchButtons() {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        if (pair.isPressed())
            pairDevice(myDevice);
        else if (found.isPressed()) {
            Intent intent = new Intent(this, CongoActivity.class);
            startActivity(intent);
            // Finishing here skips onBackPressed, so onDestroy is where mReceiver is unregistered
            // for this way out.
            finish();
        } else if (help.isPressed()) {
            Intent intent1 = new Intent(this, HelpActivity.class);
            startActivity(intent1);
        }
    }

    private void pairDevice(BluetoothDevice device) {
        try {
            // createBond is looked up and called by reflection; any exception is printed and
            // swallowed, and the outcome reaches the screen only through mPairReceiver.
            Method method = device.getClass().getMethod("createBond", (Class[]) null);
            method.invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_ENABLE_BT and REQUEST_LOCATION_SETTINGS both end by registering mReceiver and
        // starting discovery. Bluetooth may first lead to the location settings screen when GPS is
        // off. Any other request code returns to MainActivity.
        if (requestCode == REQUEST_ENABLE_BT) {
            // Bluetooth is assumed on without checking resultCode; GPS is then checked before
            // discovery is restarted.
            Toast.makeText(getApplicationContext(), "Turned on", Toast.LENGTH_SHORT).show();
            LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
            boolean enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!enabled) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, REQUEST_LOCATION_SETTINGS);
            } else {
                IntentFilter filter = new IntentFilter();
                filter.addAction(BluetoothDevice.ACTION_FOUND);
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                registerReceiver(mReceiver, filter);
                boolean discovery = mBluetoothAdapter.startDiscovery();
                Log.d(TAG, "onCreate: bt enabled" + discovery);
            }
        } else if (requestCode == REQUEST_LOCATION_SETTINGS) {
            Toast.makeText(getApplicationContext(), "GPS Turned on", Toast.LENGTH_SHORT).show();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            registerReceiver(mReceiver, filter);
            boolean discovery = mBluetoothAdapter.startDiscovery();
            Log.d(TAG, "onCreate: gps enabled" + discovery);

        } else {
            Toast.makeText(getApplicationContext(), "Please Accept all permissions to use this feature.", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Picks one of three ways to leave: show the preloaded shared interstitial, load one on demand
     * behind a progress dialog, or finish at once. Each ad path finishes only from its dismissed
     * or failed callback, and each way out asks HelperResizer to load the next interstitial.
     */
    @Override
    public void onBackPressed() {
        // mReceiver is unregistered before leaving, so scan broadcasts stop updating views while
        // the ad is shown. A second Back finds it gone and finishes at once.
        try {
            unregisterReceiver(mReceiver);
            // Uses the shared preloaded ad unless SplashActivity.fullscreen_search equals "11".
            if(HelperResizer.interstitialAd!=null && !SplashActivity.fullscreen_search.equalsIgnoreCase("11")){
                // Set before show and cleared in both end callbacks, so MyApplication sees a
                // full-screen ad in progress for exactly that span.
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
                        // Clears the shared reference once shown so the same ad object is not
                        // shown again; loadInterstitial in the end callbacks fills it anew.
                        HelperResizer.interstitialAd=null;
                    }
                });

                HelperResizer.interstitialAd.show(SearchActivity.this);
            }
            else if(!SplashActivity.fullscreen_search.equalsIgnoreCase("11")&&SplashActivity.ads_loading_flg_all.equalsIgnoreCase("1")){
                final ProgressDialog progressDialog = new ProgressDialog(SearchActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Showing Ads...");
                progressDialog.show();
                InterstitialAd.load(SearchActivity.this, SplashActivity.fullscreen_search, ConsentSDK.getAdRequest(SearchActivity.this), new InterstitialAdLoadCallback() {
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
                        // The flag is raised only once an ad has loaded, so a failed load never
                        // sets it.
                        MyApplication.needToShow = true;
                        interstitialAd.show(SearchActivity.this);
                        if(progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        if(progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        HelperResizer.loadInterstitial(getApplicationContext());
                        // A failed load still finishes, so Back always leaves the screen on this
                        // path.
                        finish();
                    }
                });
            }
            else {
                // No ad is shown; a load is still requested for later screens.
                HelperResizer.loadInterstitial(getApplicationContext());
                finish();

            }
        }catch (Exception e){
            // Covers the second-Back case and any exception from the ad code: the screen still
            // finishes.
            HelperResizer.loadInterstitial(getApplicationContext());
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Back has already unregistered mReceiver; the found button and other ways out have not.
        try {
            // Discovery broadcasts must stop before the views go away, since mReceiver updates
            // them.
            unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            // already unregistered
        }
        // Registered once in onCreate and removed only here, so it stays unconditional.
        unregisterReceiver(mPairReceiver);
        // Stops the running scan; with mReceiver gone, DISCOVERY_FINISHED no longer restarts it.
        mBluetoothAdapter.cancelDiscovery();
        super.onDestroy();
    }

    private void loadBanner() {
        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        // The ad unit id comes from SplashActivity.banner_search, and the request is built by
        // ConsentSDK for this activity.
        adView.setAdUnitId(SplashActivity.banner_search);
        adContainerView.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = ConsentSDK.getAdRequest(SearchActivity.this);
        adView.loadAd(adRequest);
    }
    /**
     * Converts the screen width from pixels to dp for the adaptive banner, e.g. 1080 px at density
     * 3.0 gives 360 dp; the cast truncates any fraction.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Picks one of five signal icons in 10 dB steps from > -50 down to -80 or weaker, e.g. -65
     * fails > -50 and > -60 but passes > -70, giving level 2.
     */
    private int getStrength(int rssi) {
        int id;
        if (rssi > -50)
            id = R.drawable.ic_signal_level_4;
        else if (rssi > -60)
            id = R.drawable.ic_signal_level_3;
        else if (rssi > -70)
            id = R.drawable.ic_signal_level_2;
        else if (rssi > -80)
            id = R.drawable.ic_signal_level_1;
        else
            id = R.drawable.ic_signal_level_0;
        return id;
    }

}
