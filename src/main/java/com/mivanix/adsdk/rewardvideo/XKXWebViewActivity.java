/*
 * Activity showing a full-screen WebView that loads the url in its intent's "clickPath" extra; the
 * plain WebViewClient keeps followed links inside this view.
 */
package com.mivanix.adsdk.rewardvideo;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The SDK's in-app browser: opens the "clickPath" extra of its intent.
 */
public class XKXWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String clickPath = getIntent().getStringExtra("clickPath");
        // Without the extra the page stays blank.
        if (clickPath != null) {
            webView.loadUrl(clickPath);
        }
    }
}
