package com.teldevik.microatmlib.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ServerSettings;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Stand-in for the Teldevik micro-ATM library's screen (a card reader and its provider, not to be had here): as a
 * reader that is attached with a card in it, it answers the transaction the caller asked for ("transactionType" BE
 * balance enquiry or CW cash withdrawal, "amount") from the card's account, and returns the result as the library
 * does (RESULT_OK, "status", "message" and the "data:*" extras). The card's account starts at 10000.00. As the
 * reader's provider does, it tells the backend (ServerSettings, path api/matm_callback) of each transaction first.
 */
public class HostActivity extends AppCompatActivity {

    private static BigDecimal cardBalance = new BigDecimal("10000.00");
    private static int transactions;
    private static HostActivity current;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host);
        current = this;
        if (savedInstanceState != null) {
            return;
        }
        Intent request = getIntent();
        String type = String.valueOf(request.getStringExtra("transactionType"));
        BigDecimal amount;
        try {
            amount = new BigDecimal(request.getStringExtra("amount")).setScale(2);
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }
        boolean withdrawal = type.equals("CW");
        boolean ok = type.equals("BE") || (withdrawal && amount.signum() > 0 && amount.compareTo(cardBalance) <= 0);
        if (ok && withdrawal) {
            cardBalance = cardBalance.subtract(amount);
        }
        transactions++;
        Intent result = new Intent();
        result.putExtra("status", ok);
        result.putExtra("response", ok ? 1 : 0);
        result.putExtra("message", ok ? "Transaction successful" : withdrawal ? "Insufficient balance" : "Invalid transaction");
        result.putExtra("data:response", ok ? "00" : "51");
        result.putExtra("data:transAmount", withdrawal ? amount.toPlainString() : "0.00");
        result.putExtra("data:balAmount", cardBalance.toPlainString());
        result.putExtra("data:bankRrn", String.valueOf(400000000000L + transactions));
        result.putExtra("data:txnid", request.getStringExtra("referenceNumber"));
        result.putExtra("data:transType", type);
        result.putExtra("data:type", withdrawal ? "Cash Withdrawal" : "Balance Enquiry");
        result.putExtra("data:cardNumber", "XXXXXXXXXXXX4321");
        result.putExtra("data:cardType", "RuPay");
        result.putExtra("data:terminalId", request.getStringExtra("merchantCode"));
        result.putExtra("data:bankName", "STATE BANK OF INDIA");
        // the provider tells the backend of the transaction, with the reader's credentials, before the caller has it
        new Thread(() -> {
            tell(request, result);
            runOnUiThread(() -> {
                current.setResult(Activity.RESULT_OK, result);
                current.finish();
                current = null;
            });
        }).start();
    }

    /** Posts the transaction (the result's extras, "data:" dropped) to the backend's micro-ATM callback as JSON. */
    private static void tell(Intent request, Intent result) {
        try {
            JSONObject notice = new JSONObject();
            for (String key : new String[]{"partnerId", "apiKey", "merchantCode", "mobileNumber"}) {
                notice.put(key, request.getStringExtra(key));
            }
            for (String key : result.getExtras().keySet()) {
                notice.put(key.replace("data:", ""), String.valueOf(result.getExtras().get(key)));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(ServerSettings.baseUrl() + "api/matm_callback").openConnection();
            try {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(notice.toString().getBytes(StandardCharsets.UTF_8));
                }
                connection.getResponseCode();
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.e("HostActivity", "the backend was not told of the transaction", e);
        }
    }

}
