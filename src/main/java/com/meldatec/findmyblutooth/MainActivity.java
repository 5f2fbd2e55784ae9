package com.meldatec.findmyblutooth;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Home screen. Start opens the menu behind the fullscreen_main interstitial, the privacy control
 * opens the policy, and Back asks for a rating until one of 4 or 5 stars is stored as "rated".
 */
public class MainActivity extends AppCompatActivity {
    private long mLastClickTime = 0;
    Button btn_start, btn_privacy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        btn_start = findViewById(R.id.btn_start);
        btn_privacy = findViewById(R.id.btn_privacy);
        btn_start.setOnClickListener(view -> {
            // mis-clicking prevention, using threshold of 2000 ms
            if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            HelperResizer.showInterstitial(MainActivity.this, SplashActivity.fullscreen_main, SplashActivity.ads_loading_flg,
                    () -> startActivity(new Intent(MainActivity.this, OptActivity.class)));
        });
        btn_privacy.setOnClickListener(view -> startActivity(new Intent(MainActivity.this, PolicyActivity.class)));
    }

    @Override
    public void onBackPressed() {
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("rated", false)) {
            finish();
            return;
        }
        new RateDialog(this, this::finish).show();
    }
}
