/*
 * Tracks one chosen Bluetooth device by its signal strength while the user walks around to find
 * it. onCreate reads the device, its last RSSI and its labels from the shared Utils.model, draws
 * the first readings and starts discovery. mReceiver then picks out discovery results whose
 * address matches Utils.model's MAC address and passes each new RSSI through setSuggestion,
 * setRange, getStrength, setSpeedometer and setDistance, and it restarts discovery whenever a pass
 * ends. The found, help and Back actions each try to show an interstitial ad before moving on,
 * using either the shared ad in HelperResizer or one loaded on demand, and
 * MyApplication.needToShow is set while an ad is being shown.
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.github.anastr.speedviewlib.PointerSpeedometer;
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

/**
 * Expects Utils.model to be filled before launch: onCreate reads getDevice, getSignal, getStatus
 * and the labels at once, and mReceiver compares every result against getMacAddress.
 */
public class ConnectionDetActivity extends AppCompatActivity {
    private static final String TAG = "SearchActivity";
    /**
     * adContainerView and adView are assigned only inside loadBanner.
     */
    private FrameLayout adContainerView;
    AdView adView;

    View ads;
    /**
     * Time of the last accepted found or help press, from SystemClock.elapsedRealtime. Later
     * presses within 2000 ms of it are dropped, so a double tap cannot start two ad flows or open
     * two screens.
     */
    private long mLastClickTime = 0;
    ImageView backBtn,tab, setting,bScale, bg1, icon, status,signal, tScale, pair, found, help;
    SeekBar range;
    TextView title, name,type, distance, suggest, tv_btype, tv_bstate, tv_bname, tv_bclass, tv_brssi, tv_bmac, extra;

    /**
     * Request codes checked in onActivityResult; REQUEST_LOCATION_SETTINGS is also the code that
     * method uses when it opens the location settings screen.
     */
    final int REQUEST_LOCATION_SETTINGS = 20;
    final int REQUEST_ENABLE_BT = 10;

    BluetoothDevice myDevice;
    /**
     * Latest RSSI in dBm for the tracked device; -100 is replaced in onCreate by the model's
     * stored signal. prevRssi keeps that launch reading, while rssi follows each later discovery
     * result.
     */
    int rssi=-100, prevRssi;
    BluetoothAdapter mBluetoothAdapter;
    PointerSpeedometer speedometer;
    /**
     * Names of the adapter's bonded devices, gathered in onCreate only to choose the tv_bstate
     * label. An entry can be null when a device's name is not known, so the loop that reads them
     * checks for null.
     */
    ArrayList<String> bondedNames = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_det);
        // Hides the status bar for this window on top of the layout set just above.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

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
        speedometer = findViewById(R.id.speedView);

        // A maximum of 100 covers the 10 to 90 values from setSpeedometer.
        speedometer.setMaxSpeed(100);
        HelperResizer.getheightandwidth(this);
        HelperResizer.setSize(backBtn, 90, 90);
        HelperResizer.setSize(tab, 1080, 150,true);
        HelperResizer.setSize(setting, 90, 90);
        HelperResizer.setSize(findViewById(R.id.piks), 900, 900);
        HelperResizer.setSize(findViewById(R.id.box2), 743, 121);
        HelperResizer.setSize(findViewById(R.id.box1), 743, 121);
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
        // The range bar runs from 0 to 50, which matches setRange's output: 0 means -40 dBm or
        // stronger and 50 means -90 or weaker. It only displays values, because
        // setClickable(false) is set and its progress always comes from setRange.
        range.setMax(50);
        range.setClickable(false);
        setting.setVisibility(View.GONE);
        // Either branch leaves the pair button hidden; mPairReceiver hides it again after a bond
        // completes.
        if (Utils.model.getStatus().equals("Paired")) {
            pair.setVisibility(View.GONE);
        } else {
            pair.setVisibility(View.GONE);
        }
        // myDevice is read once here and stays fixed for this screen's whole life, and
        // mPairReceiver compares bond broadcasts against it.
        myDevice = Utils.model.getDevice();
        // Seeds the gauges with the RSSI last stored in Utils.model, so they show a value before
        // the first discovery result arrives.
        rssi = Utils.model.getSignal();
        prevRssi=rssi;

        setSpeedometer(rssi);
        // setRange's progress value is also the input to setDistance. For example, rssi -65 gives
        // r = 65 - 40 = 25, and setDistance then shows 25 / 10 as 2.0 Meters.
        int r = setRange(rssi);
        signal.setImageResource(getStrength(rssi));
        setDistance(r);
        this.suggest.setText("Start walking slowly in any random direction to find your device.");

        // mPairReceiver keeps the pair button and the status in Utils.model in step with the
        // chosen device's bond changes, including those started by pairDevice.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        registerReceiver(mPairReceiver, filter);

        // The default adapter is used for discovery here, for the bonded list below, in
        // onActivityResult and for cancelDiscovery in onDestroy.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // mReceiver acts only on the found and finished actions. The started action is also
        // delivered to it, but it falls through both branches.
        IntentFilter stateFilter = new IntentFilter();
        stateFilter.addAction(BluetoothDevice.ACTION_FOUND);
        stateFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        stateFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mReceiver, stateFilter);

        // Starts an inquiry scan. The returned flag goes only to the log, and the results arrive
        // through mReceiver as ACTION_FOUND broadcasts.
        boolean finding = mBluetoothAdapter.startDiscovery();
        Log.d(TAG, "onCreate: all permissions granted"+finding);

        // All three buttons share one handler, which tells them apart by isPressed. It therefore
        // depends on the pressed state still being set when the click is delivered.
        pair.setOnClickListener(view -> onSearchButtons());
        found.setOnClickListener(view -> onSearchButtons());
        help.setOnClickListener(view -> onSearchButtons());
        backBtn.setOnClickListener(view ->onBackPressed());
        tv_bmac.setText(myDevice.getAddress());
        tv_brssi.setText(""+rssi);
        // The type label is always Classic, and the class label shows the model's type text.
        tv_btype.setText("Classic");
        tv_bclass.setText(Utils.model.getType());
        tv_bname.setText(Utils.model.getName());

        // When the bonded set is empty, bondedNames is left as it is, which is empty on a fresh
        // creation.
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            bondedNames.clear();
            for (BluetoothDevice device : pairedDevices) {
                String deviceBTName = device.getName();
                bondedNames.add(deviceBTName);
            }
        }

        // Compare the selected device against the names of the bonded devices
        for (String f : bondedNames) {
            // Matches by name, ignoring case, rather than by address, so any bonded device with
            // the same name counts as a match. Each non-matching name sets Unpaired, and the first
            // match sets Paired and ends the loop. With no bonded names the loop never runs and
            // tv_bstate is left unchanged.
            if (f != null && f.equalsIgnoreCase(myDevice.getName())) {
                tv_bstate.setText("Paired");
                break;
            } else {
                tv_bstate.setText("Unpaired");
            }
        }
    }

    /**
     * Public method taking a View, the form android:onClick expects. It runs the same unregister,
     * ad and finish flow as the back button.
     */
    public void BackMe(View view) {
        onBackPressed();
    }

    /**
     * Maps RSSI in dBm to 0..50 for the range bar and returns the same value. -40 or stronger
     * gives 0, -90 or weaker gives 50, and anything between gives r = -rssi - 40, so -72 gives 32.
     * A higher r means a weaker signal, so the bar fills as the device gets farther away.
     */
    private int setRange(int rssi){
        int r = 0;
        if (rssi >= -40) {
            range.setProgress(r);
        } else if (rssi <= -90) {
            r = 50;
            range.setProgress(r);
        } else {
            r = (rssi * -1) - 40;
            Log.d(TAG, "setRange: "+r);
            range.setProgress(r);
        }
        return r;
    }

    /**
     * Sorts the RSSI into five needle values, strongest first: above -50 gives 90, above -60 gives
     * 80, above -70 gives 60, above -80 gives 30, and anything else gives 10. The bounds are
     * exclusive, so exactly -60 shows 60. The callers here ignore the returned value.
     */
    private int setSpeedometer(int rssi) {
        int s = 0;
        if (rssi > -50) {
            s = 90;
        } else if (rssi > -60) {
            s = 80;
        } else if (rssi > -70) {
            s = 60;
        } else if (rssi > -80) {
            s = 30;
        } else {
            s = 10;
        }
        speedometer.speedTo(s);
        return s;
    }

    /**
     * Picks a hint from the current RSSI alone, in 5 dB steps from -50 down to -70. It keeps no
     * earlier readings, so the direction wording reflects only how strong the signal is now. For
     * example, -57 is not above -55 but is above -60, which gives "Keep going slowly."
     */
    private void setSuggestion(int rssi) {
        String s = "";
        if (rssi > -50) {
            s = "You are almost near to your device. look around to find.";
        } else if (rssi > -55) {
            s = "You are going in correct direction, keep going.";
        } else if (rssi > -60) {
            s = "Keep going slowly.";
        } else if (rssi > -65) {
            s = "You are going away.";
        } else if (rssi > -70) {
            s = "Device is far from you.";
        } else {
            s = "You are going on wrong direction, kindly change your direction.";
        }

        // Only mReceiver calls this, so the fixed hint set in onCreate stays until the first
        // matching discovery result.
        suggest.setText(s);
    }

    private void setDistance(int distance) {
        // Takes the setRange value, not meters, and divides it by 10 in integer math before the
        // float cast. So 0..50 becomes 0.0 to 5.0 in whole steps, and 37 shows as 3.0 Meters. Both
        // distance views get the same text.
        float d = (float) (distance/10);
        this.distance.setText(d + " Meters");
        this.extra.setText(d + " Meters");
    }

    /**
     * Handles all three buttons. Pair starts bonding, while found and help go through the ad flow
     * before opening CongoActivity or HelpActivity. Found finishes this screen after starting the
     * next one; help leaves it on the back stack.
     */
    private void onSearchButtons() {
        if (pair.isPressed()) {
            pairDevice(myDevice);
        } else if (found.isPressed()) {
            // found and help share mLastClickTime, so a press on either one blocks the other for 2
            // seconds.
            if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            try{
                // First path: the preloaded ad in HelperResizer.interstitialAd is shown when
                // fullscreen_connection is not "11". The next screen is opened only from the
                // dismiss or fail-to-show callback, so navigation waits until the ad is gone.
                if (HelperResizer.interstitialAd!=null && !SplashActivity.fullscreen_connection.equalsIgnoreCase("11")) {
                    MyApplication.needToShow = true;
                    HelperResizer.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            MyApplication.needToShow = false;
                            HelperResizer.loadInterstitial(getApplicationContext());
                            Intent intent = new Intent(ConnectionDetActivity.this, CongoActivity.class);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            MyApplication.needToShow = false;
                            HelperResizer.loadInterstitial(getApplicationContext());
                            Intent intent = new Intent(ConnectionDetActivity.this, CongoActivity.class);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Clears the shared ad once it is on screen so it cannot be shown
                            // twice; a new one is requested by loadInterstitial in the dismiss or
                            // fail callbacks.
                            HelperResizer.interstitialAd = null;
                        }
                    });
                    HelperResizer.interstitialAd.show(ConnectionDetActivity.this);
                } else {
                    // Second path: with no ad ready, one is loaded now using fullscreen_connection
                    // as the unit id, but only when ads_loading_flg_all is "1". Otherwise the user
                    // goes straight to CongoActivity. The dialog cannot be cancelled, so the user
                    // waits until onAdLoaded or onAdFailedToLoad dismisses it.
                    if (!SplashActivity.fullscreen_connection.equalsIgnoreCase("11") && SplashActivity.ads_loading_flg_all.equalsIgnoreCase("1")) {
                        ProgressDialog progressDialog = new ProgressDialog(ConnectionDetActivity.this);
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage("Showing Ads...");
                        progressDialog.show();
                        InterstitialAd.load(ConnectionDetActivity.this, SplashActivity.fullscreen_connection, ConsentSDK.getAdRequest(ConnectionDetActivity.this), new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        MyApplication.needToShow = false;
                                        HelperResizer.loadInterstitial(getApplicationContext());
                                        Intent intent = new Intent(ConnectionDetActivity.this, CongoActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        MyApplication.needToShow = false;
                                        HelperResizer.loadInterstitial(getApplicationContext());
                                        Intent intent = new Intent(ConnectionDetActivity.this, CongoActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                    }
                                });
                                MyApplication.needToShow = true;
                                interstitialAd.show(ConnectionDetActivity.this);
                                // The dialog is dismissed only after show is called, so the screen
                                // never sits bare between the load and the ad.
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                // A failed load still reloads the shared ad and navigates, so it
                                // does not leave the user stuck behind the dialog.
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                HelperResizer.loadInterstitial(getApplicationContext());
                                Intent intent = new Intent(ConnectionDetActivity.this, CongoActivity.class);
                                startActivity(intent);
                                finish();

                            }
                        });
                    }else {
                        HelperResizer.loadInterstitial(getApplicationContext());
                        Intent intent = new Intent(ConnectionDetActivity.this, CongoActivity.class);
                        startActivity(intent);
                        finish();
                    }

                }
            }
            catch (Exception e)
            {
                // Any exception thrown in the ad code, such as from a null SplashActivity string,
                // falls back to navigating without an ad.
                HelperResizer.loadInterstitial(getApplicationContext());
                Intent intent = new Intent(ConnectionDetActivity.this, CongoActivity.class);
                startActivity(intent);
                finish();
            }

        } else if (help.isPressed()) {
            // Help follows the same flow as found but opens HelpActivity without finish. Back from
            // help therefore returns here, with mReceiver still registered and the gauges still
            // updating.
            if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            try{
                if (HelperResizer.interstitialAd!=null && !SplashActivity.fullscreen_connection.equalsIgnoreCase("11")) {
                    MyApplication.needToShow = true;
                    HelperResizer.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            MyApplication.needToShow = false;
                            HelperResizer.loadInterstitial(getApplicationContext());
                            Intent intent = new Intent(ConnectionDetActivity.this, HelpActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            MyApplication.needToShow = false;
                            HelperResizer.loadInterstitial(getApplicationContext());
                            Intent intent = new Intent(ConnectionDetActivity.this, HelpActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            HelperResizer.interstitialAd = null;
                        }
                    });
                    HelperResizer.interstitialAd.show(ConnectionDetActivity.this);
                } else {
                    if (!SplashActivity.fullscreen_connection.equalsIgnoreCase("11") && SplashActivity.ads_loading_flg_all.equalsIgnoreCase("1")) {
                        ProgressDialog progressDialog = new ProgressDialog(ConnectionDetActivity.this);
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage("Showing Ads...");
                        progressDialog.show();
                        InterstitialAd.load(ConnectionDetActivity.this, SplashActivity.fullscreen_connection, ConsentSDK.getAdRequest(ConnectionDetActivity.this), new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        MyApplication.needToShow = false;
                                        HelperResizer.loadInterstitial(getApplicationContext());
                                        Intent intent = new Intent(ConnectionDetActivity.this, HelpActivity.class);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        MyApplication.needToShow = false;
                                        HelperResizer.loadInterstitial(getApplicationContext());
                                        Intent intent = new Intent(ConnectionDetActivity.this, HelpActivity.class);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                    }
                                });
                                MyApplication.needToShow = true;
                                interstitialAd.show(ConnectionDetActivity.this);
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
                                Intent intent = new Intent(ConnectionDetActivity.this, HelpActivity.class);
                                startActivity(intent);

                            }
                        });
                    }else {
                        HelperResizer.loadInterstitial(getApplicationContext());
                        Intent intent = new Intent(ConnectionDetActivity.this, HelpActivity.class);
                        startActivity(intent);
                    }

                }
            }
            catch (Exception e)
            {
                HelperResizer.loadInterstitial(getApplicationContext());
                Intent intent = new Intent(this, HelpActivity.class);
                startActivity(intent);
            }

        }
    }

    /**
     * Calls createBond through reflection on the device object, and any exception from the lookup
     * or the call is only printed. The outcome arrives later as an ACTION_BOND_STATE_CHANGED
     * broadcast, which mPairReceiver handles.
     */
    private void pairDevice(BluetoothDevice selectedDevice) {
        try {
            Method method = selectedDevice.getClass().getMethod("createBond", (Class[]) null);
            method.invoke(selectedDevice, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reacts only to bond changes of myDevice, comparing the device extra with equals. Bonding to
     * bonded marks Paired and hides the pair button, and bonded to none marks Unpaired. Other
     * transitions, such as a failed bond going from bonding to none, change nothing.
     */
    private final BroadcastReceiver mPairReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)
                    && myDevice.equals(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))) {
                // ERROR is the default when an extra is missing, and it matches neither of the
                // handled cases.
                final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                final int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);
                if (state == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING) {
                    Toast.makeText(context, "paired", Toast.LENGTH_SHORT).show();
                    pair.setVisibility(View.GONE);
                    Utils.model.setStatus("Paired");
                } else if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDED) {
                    Toast.makeText(context, "unpaired", Toast.LENGTH_SHORT).show();
                    Utils.model.setStatus("Unpaired");
                }
            }
        }
    };

    // Create a BroadcastReceiver for ACTION_FOUND.
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Discovery has found a device. Get the BluetoothDevice
                // object and its info from the Intent.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Only the tracked device's results update the views. Its address comes from
                // Utils.model rather than myDevice, and every other device found is ignored.
                if (Utils.model.getMacAddress().equals(device.getAddress())) {
                    // A missing RSSI extra gives Short.MIN_VALUE, -32768, which lands in the
                    // weakest bucket of every mapping: range 50, speedometer 10 and signal level
                    // 0.
                    rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                    setSuggestion(rssi);
                    int progress = setRange(rssi);
                    signal.setImageResource(getStrength(rssi));

                    setSpeedometer(rssi);

                    // progress is reused as the distance, so rssi -55 gives range 15 and shows 1.0
                    // Meters.
                    setDistance(progress);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Keep scanning so the signal readings stay current
                mBluetoothAdapter.startDiscovery();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The REQUEST_ENABLE_BT path also needs the GPS provider on. If it is off, location
        // settings open with REQUEST_LOCATION_SETTINGS, and the result comes back to the branch
        // below. Both branches register mReceiver and restart discovery. Any other request code
        // sends the user back to MainActivity.
        if (requestCode == REQUEST_ENABLE_BT) {
            Toast.makeText(getApplicationContext(),"Turned on",Toast.LENGTH_SHORT).show();

            // Only the GPS provider is checked; having network location on does not skip the
            // settings screen.
            LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
            boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!gps_enabled) {
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, REQUEST_LOCATION_SETTINGS);
            } else {
                IntentFilter filter = new IntentFilter();
                filter.addAction(BluetoothDevice.ACTION_FOUND);
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                registerReceiver(mReceiver, filter);
                boolean finding = mBluetoothAdapter.startDiscovery();
                Log.d(TAG, "onCreate: bt enabled" + finding);
            }
        }else if (requestCode == REQUEST_LOCATION_SETTINGS) {
            Toast.makeText(getApplicationContext(),"GPS Turned on",Toast.LENGTH_SHORT).show();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            registerReceiver(mReceiver, filter);
            boolean finding = mBluetoothAdapter.startDiscovery();
            Log.d(TAG, "onCreate: gps enabled" + finding);
        } else {
            Toast.makeText(getApplicationContext(),"Please Accept all permissions to use this feature.",Toast.LENGTH_SHORT).show();
            Intent i= new Intent(ConnectionDetActivity.this, MainActivity.class);
            startActivity(i);
            finish();
        }
    }

    /**
     * Back always ends this screen, with or without an ad, and never starts another activity.
     */
    @Override
    public void onBackPressed() {
        // mReceiver is unregistered before the ad step, so discovery results stop updating the
        // views while the ad is shown and the screen is finishing. A second Back finds it gone
        // and finishes at once.
        try{
            unregisterReceiver(mReceiver);
            // The same two-path ad flow as onSearchButtons, except that every way out just
            // finishes this screen.
            if (HelperResizer.interstitialAd!=null && !SplashActivity.fullscreen_connection.equalsIgnoreCase("11")) {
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
                        HelperResizer.interstitialAd = null;
                    }
                });
                HelperResizer.interstitialAd.show(ConnectionDetActivity.this);
            } else {
                if (!SplashActivity.fullscreen_connection.equalsIgnoreCase("11") && SplashActivity.ads_loading_flg_all.equalsIgnoreCase("1")) {
                    ProgressDialog progressDialog = new ProgressDialog(ConnectionDetActivity.this);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage("Showing Ads...");
                    progressDialog.show();
                    InterstitialAd.load(ConnectionDetActivity.this, SplashActivity.fullscreen_connection, ConsentSDK.getAdRequest(ConnectionDetActivity.this), new InterstitialAdLoadCallback() {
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
                            interstitialAd.show(ConnectionDetActivity.this);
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
                            finish();

                        }
                    });
                }else {
                    HelperResizer.loadInterstitial(getApplicationContext());
                    finish();
                }
            }
        }
        catch (Exception e)
        {
            // Also reached when unregisterReceiver throws because mReceiver was already removed by
            // an earlier Back; the shared ad is reloaded and the screen finishes.
            HelperResizer.loadInterstitial(getApplicationContext());
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Back has already unregistered mReceiver; the found button and other ways out have not.
        try {
            unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            // already unregistered
        }
        // mPairReceiver is registered once in onCreate and removed only here, so it stays active
        // while an ad is shown after Back.
        unregisterReceiver(mPairReceiver);
        // Stops the inquiry scan when the screen goes away. mReceiver is removed first, so the
        // resulting finished broadcast cannot restart discovery.
        mBluetoothAdapter.cancelDiscovery();
        super.onDestroy();
    }

    /**
     * Builds an adaptive banner inside ad_view_container using the banner_connectionDet unit id.
     * The size is set before loadAd, which the Mobile Ads SDK requires.
     */
    private void loadBanner() {
        // Create a new ad view.
        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(SplashActivity.banner_connectionDet);
        adContainerView.addView(adView);

        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        adView.loadAd(adRequest);

    }

    /**
     * Converts the display width from pixels to dp, because the anchored adaptive size takes a
     * width in dp. For example, 1080 px at density 2.75 gives 392 after the int cast.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this,(int) (outMetrics.widthPixels / outMetrics.density));
    }

    /**
     * Uses the same thresholds as setSpeedometer, so the signal icon and the speedometer change
     * bucket together. Exactly -50 gives level 3 and -80 gives level 0.
     */
    private int getStrength(int rssi) {
        // Returns a drawable resource id rather than a level number, and onCreate and mReceiver
        // pass it straight to setImageResource.
        if (rssi > -50) {
            return R.drawable.ic_signal_level_4;
        } else if (rssi > -60) {
            return R.drawable.ic_signal_level_3;
        } else if (rssi > -70) {
            return R.drawable.ic_signal_level_2;
        } else if (rssi > -80) {
            return R.drawable.ic_signal_level_1;
        }
        return R.drawable.ic_signal_level_0;
    }

}
