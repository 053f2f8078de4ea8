/*
 * Shows a web page whose title and URL come from the launching intent, with an up button in the
 * action bar. Links whose host equals the website_url string stay inside the WebView. Any other
 * link is handed to the system as a view intent. The back key steps back through the WebView's
 * history before it leaves the screen.
 */
package com.fennotro;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;

/**
 * @noinspection ALL
 */
public class WebViewActivity extends AppCompatActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new UrlOverrideClient());

        Intent intent = getIntent();
        // Nothing loads unless both the Title and Url extras are present.
        if (intent.hasExtra("Title") && intent.hasExtra("Url")) {
            String title = intent.getStringExtra("Title");
            String url = intent.getStringExtra("Url");
            getSupportActionBar().setTitle(title);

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

    @Override
    public boolean onSupportNavigateUp() {
        // The up button behaves like the system back action.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    private class UrlOverrideClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String overrideUrl) {
            // Returning false lets the WebView load same-host links itself; the host must match
            // exactly, so a subdomain is opened outside the app.
            if(getResources().getString(R.string.website_url).equals(Uri.parse(overrideUrl).getHost()))
                return false;

            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(overrideUrl));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // True is returned even when no app could open the link, so the WebView never loads a
            // page from another host.
            return true;
        }

    }

}
