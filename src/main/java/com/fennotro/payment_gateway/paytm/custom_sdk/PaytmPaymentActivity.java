/*
 * Reads the order details from the launching Intent and builds a PaytmSDK for them, with this
 * activity as the callback listener. It then shows either the UPI app list or the net banking
 * list, depending on payment_mode. Clicks on either list go through UpiAppHandler or
 * NetBankingHandler back to this activity. When the SDK reports a generic error, onGenericError
 * builds a failure reply and finishes with it.
 */
package com.fennotro.payment_gateway.paytm.custom_sdk;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.bvmpe.R;

import net.one97.paytm.nativesdk.PaytmSDK;
import net.one97.paytm.nativesdk.common.listeners.PaytmSDKCallbackListener;
import net.one97.paytm.nativesdk.instruments.upicollect.models.UpiOptionsModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import models.NetBankingItem;

/**
 * Pays a created Paytm order through the SDK: UPI mode (9) lists the installed UPI apps, net
 * banking (7) the banks. The SDK's outcome goes back to the caller (request 9999) as the "Response"
 * extra, a JSON object with STATUS and RESPMSG.
 */
public class PaytmPaymentActivity extends AppCompatActivity implements PaytmSDKCallbackListener {
    public PaytmSDK paytmSDK;
    /**
     * May be null; onGenericError checks for null before dismissing it.
     */
    public AlertDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paytm_payment);
        getSupportActionBar().setTitle(R.string.add_money);

        Intent intent = getIntent();
        String amount = intent.getStringExtra("amount");
        // Defaults to 0 when absent, which falls into the net banking branch, since only 9 selects
        // UPI.
        int paymentMode = intent.getIntExtra("payment_mode", 0);
        double value = 0;
        // A missing or non-numeric amount throws, and the catch leaves value at 0; the SDK is
        // still built. E.g. "100.50" gives 100.5.
        try {
            value = Double.parseDouble(amount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        paytmSDK = new PaytmSDK.Builder(this, intent.getStringExtra("mid"), intent.getStringExtra("order_id"),
                intent.getStringExtra("txnToken"), value, this).build();

        ((TextView) findViewById(R.id.tvAmount)).setText("\u20b9 " + amount);
        RecyclerView upiList = findViewById(R.id.rvUpiApps);
        RecyclerView bankList = findViewById(R.id.rvNetBanking);
        upiList.setLayoutManager(new LinearLayoutManager(this));
        bankList.setLayoutManager(new LinearLayoutManager(this));
        if (paymentMode == 9) {
            ArrayList<UpiOptionsModel> apps = new ArrayList<>();
            PackageManager packageManager = getPackageManager();
            Intent upiIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay"));
            for (ResolveInfo info : packageManager.queryIntentActivities(upiIntent, 0)) {
                apps.add(new UpiOptionsModel(info.loadLabel(packageManager).toString(), info.loadIcon(packageManager), info));
            }
            upiList.setAdapter(new UpiAppAdapter(apps, new UpiAppHandler(this)));
            // Only one list is visible at a time; the other is hidden.
            bankList.setVisibility(View.GONE);
        } else {
            // The banks are the SDK's.
            ArrayList<NetBankingItem> banks = new ArrayList<>();
            for (String[] bank : PaytmSDK.NET_BANKING_BANKS) {
                // Only the first two strings of each SDK entry are used; the other NetBankingItem
                // fields start as empty and false.
                banks.add(new NetBankingItem(bank[0], bank[1], "", false, false));
            }
            bankList.setAdapter(new NetBankingAdapter(this, banks, new NetBankingHandler(this)));
            upiList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGenericError(int errorCode, String errorMessage) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The reply has STATUS TXN_FAILURE and the SDK's message, in the same shape as other
        // outcomes sent back to the caller.
        JSONObject response = new JSONObject();
        try {
            response.put("STATUS", "TXN_FAILURE");
            response.put("RESPMSG", errorMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent result = new Intent();
        result.putExtra("Response", response.toString());
        // RESULT_OK is set even for this failure, so the caller must read STATUS in the Response
        // extra to tell success from failure.
        setResult(RESULT_OK, result);
        finish();
    }
}
