/*
 * Startup screen that shows a loading animation, refreshes a set of ad unit ids and flags, handles
 * consent, shows a full-screen ad and then opens MainActivity. getOnlineIds first loads the values
 * from the bdcPref preferences, then, when online, downloads a '#'-separated text of key$value
 * pairs, overwrites the matching static fields and saves them all back. Offline, failed and
 * successful requests all continue to next(), which may ask for consent before calling goToMain.
 * goToMain picks between an interstitial (loadInterstitial) and an app open ad polled by a
 * countdown timer, and the callbacks of both routes call nextActivity, which starts MainActivity
 * and closes this screen.
 */
package com.meldatec.findmyblutooth;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SplashActivity extends AppCompatActivity {
    ImageView anim, logo, title;
    public static int checkAds;

    private ConsentSDK consentSDK;

    /**
     * Ad ids and flags kept public static so they can be read without this activity instance;
     * getOnlineIds replaces each of these initial values from preferences, with "11" wherever
     * nothing was saved.
     */
    public static String isShowInterestialSplash = "0", ads_loading_flg = "1",
            ads_loading_flg_all = "0", pubid = "11", banner_paired = "11", fullscreen_preload = "11", fullscreen_help = "11", banner_search = "11", banner_Scan = "11", banner_opt = "11", banner_connectionDet = "11", banner_bluetoothInfo = "11", banner_help = "11", nativeid_congo = "11",
            nativeid_main = "11", fullscreen_splash = "11", fullscreen_search = "11", fullscreen_opt = "11", fullscreen_connection = "11", fullscreen_bluetoothInfo = "11", fullscreen_main = "11",
            fullscreen_scan = "11", appopen = "11",
            fullscreen_prepaid = "11";
    /**
     * Where the ad settings file is fetched from; the package name and "New.txt" follow it.
     */
    public static String config_url = "https://ads-config.example/";
    /**
     * Opened on the bdcPref file in getOnlineIds; myEdit is its editor, used from the network
     * callback to save the fetched values.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor myEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // init must come first because it looks up anim, the view that onSuccess loads the
        // animation into.
        init();
        onSuccess();

    }

    private void onSuccess() {
        // Glide shows the splash_loading drawable in the anim view while the ids are fetched.
        Glide.with(this)
                .load(R.drawable.splash_loading)
                .into(anim);
        Handler handler1 = new Handler(Looper.myLooper());
        handler1.postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, 1000);
        getOnlineIds();
    }

    private void init() {
        anim = findViewById(R.id.splash_loading);
        logo = findViewById(R.id.splash_logo);
        title = findViewById(R.id.splash_title);

        HelperResizer.getheightandwidth(this);

        HelperResizer.setSize(logo, 837, 837);
        HelperResizer.setSize(title, 654, 147);
        HelperResizer.setSize(anim, 300, 300);


    }

    private void getOnlineIds() {

        // Cached values are loaded before any network work so they stay in effect when the device
        // is offline, the request fails or the download lacks a key.
        sharedPreferences = getSharedPreferences("bdcPref", Context.MODE_PRIVATE);
        myEdit = sharedPreferences.edit();

        // The "11" fallback replaces the field initializers when nothing was saved; on a first
        // launch isShowInterestialSplash becomes "11", which is not "0", so goToMain takes the
        // interstitial route unless the download supplies 0.
        isShowInterestialSplash = sharedPreferences.getString("isShowInterestialSplash", "11");
        ads_loading_flg = sharedPreferences.getString("ads_loading_flg", "11");
        ads_loading_flg_all = sharedPreferences.getString("ads_loading_flg_all", "11");

        banner_search = sharedPreferences.getString("banner_search", "11");
        banner_Scan = sharedPreferences.getString("banner_Scan", "11");
        banner_paired = sharedPreferences.getString("banner_paired", "11");
        banner_opt = sharedPreferences.getString("banner_opt", "11");
        banner_connectionDet = sharedPreferences.getString("banner_connectionDet", "11");
        banner_bluetoothInfo = sharedPreferences.getString("banner_bluetoothInfo", "11");
        banner_help = sharedPreferences.getString("banner_help", "11");
        fullscreen_preload = sharedPreferences.getString("fullscreen_preload", "11");
        fullscreen_help = sharedPreferences.getString("fullscreen_help", "11");
        fullscreen_splash = sharedPreferences.getString("fullscreen_splash", "11");

        fullscreen_opt = sharedPreferences.getString("fullscreen_opt", "11");
        fullscreen_search = sharedPreferences.getString("fullscreen_search", "11");
        fullscreen_connection = sharedPreferences.getString("fullscreen_connection", "11");
        fullscreen_main = sharedPreferences.getString("fullscreen_main", "11");
        fullscreen_scan = sharedPreferences.getString("fullscreen_scan", "11");
        fullscreen_bluetoothInfo = sharedPreferences.getString("fullscreen_bluetoothInfo", "11");
        fullscreen_prepaid = sharedPreferences.getString("fullscreen_prepaid", "11");

        nativeid_congo = sharedPreferences.getString("nativeid_congo", "11");

        nativeid_main = sharedPreferences.getString("nativeid_main", "11");
        appopen = sharedPreferences.getString("appopen", "11");
        pubid = sharedPreferences.getString("pubid", "11");

        // Offline goes straight to next() with the cached values; the callbacks below reach next()
        // on failure, on an unsuccessful code and after a successful parse.
        if (isNetworkAvailable()) {
            try {
                OkHttpClient client = new OkHttpClient();
                String file_txt = config_url + getPackageName() + "New.txt";
                Request request = new Request.Builder()
                        .url(file_txt)
                        .build();

                // enqueue runs the request off the main thread and calls back on an OkHttp worker
                // thread, which is why each callback hands next() to runOnUiThread.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                next();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (!response.isSuccessful()) {
                            // continue with the cached ids, the failed response still gets reported
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    next();
                                }
                            });
                            response.close();
                            throw new IOException("Unexpected code " + response);
                        }

                        // Each response header is printed to standard output as "name: value".
                        Headers responseHeaders = response.headers();
                        for (int i = 0, size = responseHeaders.size(); i < size; i++) {
                            System.out.println(responseHeaders.name(i) + ": " + responseHeaders.value(i));
                        }


                        // string() reads the whole body into memory and closes it; trim removes
                        // whitespace at the two ends of the text, such as a trailing newline.
                        String data = response.body().string();
                        data = data.trim();


                        // entries look like "key$value", separated by '#'
                        String[] dataarray = data.split("#");
                        // Example: "pubid$abc # banner_help$xyz#junk" splits into three entries;
                        // the first sets pubid to "abc", the second's key " banner_help" is
                        // trimmed to banner_help with value "xyz", and "junk" yields one piece and
                        // is skipped.
                        for (int i = 0; i < dataarray.length; i++) {
                            // '$' is a regex metacharacter, so it is escaped; for an entry with a
                            // second '$', as in "pubid$a$b", only "a" is taken as the value.
                            String[] dataarray2 = dataarray[i].split("\\$");
                            // An entry without a value keeps the cached one.
                            if (dataarray2.length < 2) {
                                continue;
                            }

                            // Keys match case-sensitively after trimming; an unknown key matches
                            // no case and changes nothing, and a key that appears twice keeps its
                            // later value.
                            switch (dataarray2[0].trim()) {

                                case "isShowInterestialSplash":
                                    // Each case splits the entry again rather than reusing
                                    // dataarray2, which gives the same second piece.
                                    isShowInterestialSplash = dataarray[i].split("\\$")[1].trim();
                                    break;
                                case "ads_loading_flg":
                                    ads_loading_flg = dataarray[i].split("\\$")[1].trim();
                                    break;

                                case "ads_loading_flg_all":
                                    ads_loading_flg_all = dataarray[i].split("\\$")[1].trim();
                                    break;


                                case "banner_search":
                                    banner_search = dataarray[i].split("\\$")[1].trim();
                                    break;
                                case "banner_Scan":
                                    banner_Scan = dataarray[i].split("\\$")[1].trim();
                                    break;
                                case "banner_paired":
                                    banner_paired = dataarray[i].split("\\$")[1].trim();
                                    break;

                                case "banner_opt":
                                    banner_opt = dataarray[i].split("\\$")[1].trim();
                                    break;

                                case "banner_connectionDet":
                                    banner_connectionDet = dataarray[i].split("\\$")[1].trim();
                                    break;
                                case "banner_bluetoothInfo":
                                    banner_bluetoothInfo = dataarray[i].split("\\$")[1].trim();
                                    break;

                                case "banner_help":
                                    banner_help = dataarray[i].split("\\$")[1].trim();
                                    break;

                                case "fullscreen_preload":
                                    fullscreen_preload = dataarray[i].split("\\$")[1].trim();
                                    break;

                                case "fullscreen_help":
                                    fullscreen_help = dataarray[i].split("\\$")[1].trim();
                                    break;
                                case "fullscreen_splash":
                                    fullscreen_splash = dataarray[i].split("\\$")[1].trim();
                                    break;

                                case "fullscreen_opt":
                                    fullscreen_opt = dataarray[i].split("\\$")[1].trim();
                                    break;

                                case "fullscreen_search":
                                    fullscreen_search = dataarray[i].split("\\$")[1].trim();
                                    break;

                                case "fullscreen_connection":
                                    fullscreen_connection = dataarray[i].split("\\$")[1].trim();
                                    break;


                                case "fullscreen_main":
                                    fullscreen_main = dataarray[i].split("\\$")[1].trim();
                                    break;

                                case "fullscreen_scan":
                                    fullscreen_scan = dataarray[i].split("\\$")[1].trim();
                                    break;

                                case "fullscreen_bluetoothInfo":
                                    fullscreen_bluetoothInfo = dataarray[i].split("\\$")[1].trim();
                                    break;

                                case "fullscreen_prepaid":
                                    fullscreen_prepaid = dataarray[i].split("\\$")[1].trim();
                                    break;
                                case "nativeid_congo":
                                    nativeid_congo = dataarray[i].split("\\$")[1].trim();
                                    break;

                                case "nativeid_main":
                                    nativeid_main = dataarray[i].split("\\$")[1].trim();
                                    break;
                                case "appopen":
                                    appopen = dataarray[i].split("\\$")[1].trim();
                                    break;
                                case "pubid":
                                    pubid = dataarray[i].split("\\$")[1].trim();
                                    break;

                            }
                        }


                        // Every field is written back, including those the download left
                        // untouched, so the file holds the full current set.
                        myEdit.putString("isShowInterestialSplash", isShowInterestialSplash);
                        myEdit.putString("ads_loading_flg", ads_loading_flg);
                        myEdit.putString("ads_loading_flg_all", ads_loading_flg_all);

                        myEdit.putString("banner_search", banner_search);
                        myEdit.putString("banner_Scan", banner_Scan);
                        myEdit.putString("banner_paired", banner_paired);
                        myEdit.putString("banner_opt", banner_opt);
                        myEdit.putString("banner_connectionDet", banner_connectionDet);
                        myEdit.putString("banner_bluetoothInfo", banner_bluetoothInfo);
                        myEdit.putString("banner_help", banner_help);

                        myEdit.putString("fullscreen_preload", fullscreen_preload);
                        myEdit.putString("fullscreen_help", fullscreen_help);
                        myEdit.putString("fullscreen_splash", fullscreen_splash);

                        myEdit.putString("fullscreen_opt", fullscreen_opt);
                        myEdit.putString("fullscreen_search", fullscreen_search);
                        myEdit.putString("fullscreen_connection", fullscreen_connection);
                        myEdit.putString("fullscreen_main", fullscreen_main);
                        myEdit.putString("fullscreen_scan", fullscreen_scan);
                        myEdit.putString("fullscreen_bluetoothInfo", fullscreen_bluetoothInfo);
                        myEdit.putString("fullscreen_prepaid", fullscreen_prepaid);
                        myEdit.putString("nativeid_congo", nativeid_congo);

                        myEdit.putString("nativeid_main", nativeid_main);
                        myEdit.putString("appopen", appopen);
                        myEdit.putString("pubid", pubid);


                        // commit blocks until the write finishes; it runs on the OkHttp worker
                        // thread, and next() is posted only after it returns.
                        myEdit.commit();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                next();
                            }
                        });
                    }

                });
            } catch (Exception e) {
                // Reached when building or enqueuing the request throws at once, for example on a
                // URL OkHttp cannot parse; startup goes on with the cached values.
                next();
            }

        } else {
            next();
        }


    }

    void next() {
        // The consent builder is created here, after getOnlineIds, so it gets the current pubid.
        initConsentSDK(getApplicationContext());
        // Consent is asked only when none was stored, the device is online and ConsentSDK reports
        // an EEA location; outside the EEA nothing is stored, so this check repeats on later
        // launches.
        if (!isConsentDone() && isNetworkAvailable()) {
            if (ConsentSDK.isUserLocationWithinEea(getApplicationContext())) {
                consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                    @Override
                    public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                        // setPref records consent as done before the dialog closes, so later
                        // launches skip this branch.
                        setPref();
                        ConsentSDK.Builder.dialog.dismiss();
                        goToMain();
                    }
                });
            } else {
                goToMain();
            }
        } else {
            goToMain();


        }
    }

    public void goToMain() {
        // Only the value "0" selects the app open route; any other value, including the "11"
        // fallback, loads an interstitial with fullscreen_splash as its unit id.
        if (isShowInterestialSplash.equalsIgnoreCase("0")) {
            secondsRemaining = 0;

            // A load starts only when MyApplication's appOpenAdManager has no ad ready; the timer
            // then polls for the result.
            if (!((MyApplication) getApplication()).appOpenAdManager.isAdAvailable()) {

                ((MyApplication) getApplication()).appOpenAdManager.loadAd(this);
            }

            // The 300 is in seconds; createTimer turns it into 300,000 ms and ticks every 1,000
            // ms.
            createTimer(300);
        } else {

            loadInterstitial();
        }

    }

    private void loadInterstitial() {
        // The request comes from ConsentSDK for this activity; results arrive through the callback
        // below.
        InterstitialAd.load(this, fullscreen_splash,
                ConsentSDK.getAdRequest(SplashActivity.this), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // needToShow is set true just before show and cleared on both ways
                                // the ad leaves the screen, each followed by nextActivity.
                                MyApplication.needToShow = false;
                                nextActivity();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                MyApplication.needToShow = false;
                                nextActivity();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {

                            }
                        });

                        MyApplication.needToShow = true;
                        interstitialAd.show(SplashActivity.this);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {

                        // A failed load goes straight to MainActivity with no ad.
                        nextActivity();
                    }
                });
    }

    private void nextActivity() {


        // HelperResizer.loadInterstitial gets the application context before MainActivity starts.
        HelperResizer.loadInterstitial(getApplicationContext());

        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        // finish removes this screen from the back stack, so Back from MainActivity does not
        // return here.
        finish();

    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // offline, as does a network that exists but is not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    private void initConsentSDK(final Context con) {
        // A new ConsentSDK is built on each call; the privacy link comes from string resources and
        // the publisher id from pubid, so this has to run after getOnlineIds.
        consentSDK = new ConsentSDK.Builder(this)
                .addCustomLogTag("CUSTOM_TAG")
                .addPrivacyPolicy(getString(R.string.privacy_link)) // add your privacy policy url
                .addPublisherId(pubid) // add your admob publisher id
                .build();
    }

    void setPref() {
        // The consentpreff file's isDone flag is the only consent state this class keeps; apply
        // saves it in the background.
        SharedPreferences.Editor editor = getSharedPreferences("consentpreff", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isDone", true);
        editor.apply();
    }

    boolean isConsentDone() {
        SharedPreferences consentPrefs = getSharedPreferences("consentpreff", Context.MODE_PRIVATE);
        // False until setPref has written true.
        return consentPrefs.getBoolean("isDone", false);
    }

    /**
     * Last computed whole seconds left on the app open countdown; goToMain and onFinish reset it
     * to 0.
     */
    private long secondsRemaining;

    private void createTimer(long seconds) {
        new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up: 299,500 ms left gives 299 + 1 = 300; any value of 299,000 ms or more
                // gives at least 300, so none of the checks below pass until about a second has
                // gone by.
                secondsRemaining = millisUntilFinished / 1000 + 1;

                // Checks run in this order: lost network, a failed app open load, then a loaded
                // ad; if none holds, ticking continues and onFinish handles the end.
                if (secondsRemaining < seconds && !isNetworkAvailable()) {
                    MyApplication.needToShow = false;
                    nextActivity();
                    cancel();

                } else if (secondsRemaining < seconds && ((MyApplication) getApplication()).appOpenAdManager.isFaildLoadingAd()) {
                    MyApplication.needToShow = false;
                    ((MyApplication) getApplication()).appOpenAdManager.isFaildLoadingAd = false;
                    nextActivity();
                    cancel();
                } else if (secondsRemaining < seconds && ((MyApplication) getApplication()).appOpenAdManager.isAdAvailable()) {

                    Application application = getApplication();

                    // If the Application is not MyApplication, no app open ad is shown and the
                    // screen moves on at once.
                    if (!(application instanceof MyApplication)) {
                        MyApplication.needToShow = false;
                        nextActivity();
                        cancel();
                        return;
                    }

                    ((MyApplication) application)
                            .showAdIfAvailable(SplashActivity.this, new MyApplication.OnShowAdCompleteListener() {
                                @Override
                                public void onShowAdComplete() {


                                    MyApplication.needToShow = false;
                                    nextActivity();
                                }
                            });
                    // cancel stops further ticks once the ad is handed to showAdIfAvailable;
                    // MainActivity opens from its completion listener.
                    cancel();
                }
            }


            @Override
            public void onFinish() {
                // Reached after the full 300 seconds with no branch taken; showAdIfAvailable is
                // still called, and its listener opens MainActivity.
                secondsRemaining = 0;

                Application application = getApplication();

                if (!(application instanceof MyApplication)) {
                    MyApplication.needToShow = false;
                    nextActivity();
                    return;
                }
                ((MyApplication) application).showAdIfAvailable(SplashActivity.this, new MyApplication.OnShowAdCompleteListener() {
                    @Override
                    public void onShowAdComplete() {
                        MyApplication.needToShow = false;
                        nextActivity();
                    }
                });
            }
        }.start();
    }


}
