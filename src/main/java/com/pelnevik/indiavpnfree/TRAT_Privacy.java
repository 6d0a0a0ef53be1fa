/*
 * Shows the privacy policy HTML bundled in the app assets inside a WebView with zoom controls and
 * JavaScript enabled; back returns to TRAT_MainActivity.
 */
package com.pelnevik.indiavpnfree;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class TRAT_Privacy extends AppCompatActivity {

    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trat_activity_privacy);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        webView = findViewById(R.id.webview);

        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("file:///android_asset/policy/privacy_policy.html");

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(TRAT_Privacy.this, TRAT_MainActivity.class));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * This name shadows the platform class, so the setWebViewClient call above uses it; deferring
     * to super keeps link clicks loading inside this WebView.
     */
    private class WebViewClient extends android.webkit.WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
