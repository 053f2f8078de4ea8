/*
 * Collects an amount to add through UPI and starts the gateway order. On create it asks the server
 * for the fund-request minimum and shows it. On pay it checks the entered amount against that
 * minimum and posts the encrypted amount. A successful reply carries a URL that is handed to
 * UpiGatewayOrder, and this screen closes. Every reply arrives through the single onResult
 * callback, which reads requestType to decide how to parse it, so requestType must be set before
 * each send.
 */
package com.fennotro.payment_gateway.upi_gateway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpiPayment extends AppCompatActivity implements ResponseListener {

    public EditText amountInput;
    public Button payButton;
    public TextView instructionText, limitText;
    public LinearLayout maxLimitLayout;
    /**
     * Kept as text so they can be put into messages as-is. While a limit is still empty, parsing
     * it in onPayAmountClick fails and falls back to 0.0, so no minimum is enforced until the
     * limits reply arrives.
     */
    public String minAmount = "", maxAmount = "";
    /**
     * Tags the request in flight. Only one is tracked, so a new send replaces the tag before the
     * earlier reply is handled.
     */
    public Integer requestType = 0;
    public final Integer REQUEST_FUND_LOCK = 1, REQUEST_PAY = 2, REQUEST_LIMITS = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upi_payment);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        amountInput = findViewById(R.id.txtUPIAmount);
        payButton = findViewById(R.id.btnPayAmount);
        instructionText = findViewById(R.id.text1);
        maxLimitLayout = findViewById(R.id.maxLimitLayout);
        limitText = findViewById(R.id.text2);
        maxLimitLayout.setVisibility(View.GONE);
        // Set before sending so that onResult parses the reply as the fund-lock limit.
        requestType = REQUEST_FUND_LOCK;
        HashMap<String, String> data = new HashMap<>();
        ApiRequestTask task = new ApiRequestTask(UpiPayment.this, this, ApiUrls.GET_FUND_LOCK_LIMITS, data, this, true);
        task.send();

        ViewUtils.styleButton(payButton);
    }

    @Override
    public void onResult(String result, boolean flag) {
        if(requestType.compareTo(REQUEST_FUND_LOCK) == 0) {
            try {
                JSONObject json = new JSONObject(result);

                BigDecimal hour6_minimum = BigDecimal.ZERO;
                try {
                    // A missing or non-numeric field leaves the minimum at zero instead of
                    // abandoning the whole reply.
                    hour6_minimum = new BigDecimal(json.getString("fund_request_lock"));
                } catch (Exception ignore) {}

                // Strips trailing zeros and prints in plain form, so "100.00" shows as "100" and
                // not as "1E+2".
                minAmount = hour6_minimum.stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs even when the reply failed to parse, showing whatever minAmount holds at that
            // point.
            instructionText.setText(getResources().getString(R.string.inst_1, minAmount));
        } else if(requestType.compareTo(REQUEST_PAY) == 0) {
            try {
                JSONObject json = new JSONObject(result);

                // Status "1" means an order URL was issued. Any other status shows the server's
                // message and leaves the user on this form to retry.
                if (json.getString("status").equals("1")) {

                    String url = json.getString("url");
                    Intent intent = new Intent(this, UpiGatewayOrder.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    // Finishing here means going back from the gateway page does not return to the
                    // amount form.
                    finish();
                } else {
                    String message = json.getString("message");

                    AppUtils.showToast(UpiPayment.this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(requestType.compareTo(REQUEST_LIMITS) == 0) {
            try {
                JSONArray jsonArray = new JSONArray(result);
                // An empty array keeps the limits already held.
                if(jsonArray.length() > 0) {
                    JSONObject json = jsonArray.getJSONObject(0);
                    minAmount = json.getString("min_amount");
                    maxAmount = json.getString("max_amount");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            instructionText.setText(getResources().getString(R.string.inst_1, minAmount));
            limitText.setText(getResources().getString(R.string.inst_6, maxAmount));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onPayAmountClick(View v) {
        // Every parse below falls back to 0.0 on failure, so empty or malformed text never throws
        // out of the click handler.
        String amountStr = FormFields.trimmedText(amountInput);

        Double amount, minAmountDouble, maxAmountDouble;
        try {
            amount = Double.parseDouble(amountStr);
        } catch (Exception e) {
            amount = 0.0;
        }

        try {
            minAmountDouble = Double.parseDouble(minAmount);
        } catch (Exception e) {
            minAmountDouble = 0.0;
        }

        try {
            maxAmountDouble = Double.parseDouble(maxAmount);
        } catch (Exception e) {
            maxAmountDouble = 0.0;
        }

        Boolean cancel = false;
        // Catches empty, unparseable and non-positive entries, which all arrive here as values at
        // or below zero.
        if(amount.compareTo(0.0) <= 0) {
            cancel = true;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if(amount.compareTo(minAmountDouble) < 0) {
            cancel = true;
            amountInput.setError(getResources().getString(R.string.inst_1, minAmount));
            amountInput.requestFocus();
        }

        if (!cancel) {
            HashMap<String, String> params = new HashMap<>();
            // The amount sent is taken from the input field through FormFields, not from the
            // parsed Double above.
            FormFields.putEncryptedText(amountInput, params, "amount");
            requestType = REQUEST_PAY;
            ApiRequestTask task = new ApiRequestTask(UpiPayment.this, this, ApiUrls.ADD_FUND_UPI, params, this, true);
            task.send();
        }
    }
}
