/*
 * Loads the URL from the intent with JavaScript enabled. The WebView stays hidden while each page
 * loads, then a script deletes some page elements, and only after that is the WebView shown. The
 * back key steps back through the WebView's history first.
 */
package com.fennotro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;

public class WebViewActivityNoToolbar extends AppCompatActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_no_toolbar);

        webView = findViewById(R.id.webview);
        // Without a Url extra nothing loads and the WebView stays hidden.
        webView.setVisibility(View.GONE);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Hiding on every page start means later navigations inside the WebView also stay
                // hidden until the script has run.
                webView.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The script removes the first header element and the third div in document order
                // (index 2) from the loaded page.
                webView.loadUrl("javascript:(function() { var head = document.getElementsByTagName('header')[0];head.parentNode.removeChild(head);var first_div = document.getElementsByTagName('div')[2];first_div.parentNode.removeChild(first_div);})()");
                webView.setVisibility(View.VISIBLE);
            }
        });

        Intent intent = getIntent();
        if (intent.hasExtra("Url")) {
            String url = intent.getStringExtra("Url");
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
