/*
 * Loads the page whose URL is the privacy_link string resource into the activity's WebView when
 * the activity is created.
 */
package com.meldatec.findmyblutooth;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class PolicyActivity extends AppCompatActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        webView = findViewById(R.id.webView);
        webView.loadUrl(getString(R.string.privacy_link));
    }

}
