/*
 * Shows a payment page in a WebView with JavaScript on, loading the URL passed in the "url" extra.
 * The page can close this screen by calling methods on a bridge object exposed to its scripts as
 * "Interface". Both bridge methods finish the activity; the error method shows a toast first.
 */
package com.fennotro.payment_gateway.upi_gateway;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;

public class UpiGatewayOrder extends AppCompatActivity {

    public final class PaymentJsInterface {

        @JavascriptInterface
        public void errorResponse() {
            // Bridge methods are invoked on a WebView background thread rather than the main
            // thread.
            AppUtils.showToast(UpiGatewayOrder.this, "Transaction Error.");
            finish();
        }

        @JavascriptInterface
        public void paymentResponse(String txnId, String response) {
            finish();
        }
    }
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upi_gateway_order);

        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.setWebChromeClient(new WebChromeClient());
        // Objects added here become visible to scripts from the next page load, so the bridge is
        // registered before loadUrl below.
        webView.addJavascriptInterface(new PaymentJsInterface(), "Interface");

        Intent intent = getIntent();
        if(intent.hasExtra("url")) {
            String url = intent.getStringExtra("url");

            webView.loadUrl(url);
        }
    }
}
