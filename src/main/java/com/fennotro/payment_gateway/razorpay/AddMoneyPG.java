/*
 * Runs a Razorpay add-money flow. It fetches a minimum amount, checks the typed amount against it,
 * sends a PG payment request, opens checkout and then sends the checkout result to the
 * verify-payment endpoint. The steps are linked through callbacks. onFlags passes the amount in
 * subunits and the order id to RazorpayCheckoutOpener.fetchKeyAndOpen. onStringPair stores a
 * payment id and sends a create-order request. onPaymentSuccess passes Razorpay's order id,
 * payment id and signature to submitRazorpayPayment. requestCode is the shared switch that
 * onResult reads to tell the limits reply from the verification reply, so each ApiRequestTask is
 * sent only after requestCode is set.
 */
package com.fennotro.payment_gateway.razorpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;
import com.fennotro.data.TextFormat;

import app.listeners.ConstantsHolder;
import app.listeners.FlagsListener;
import app.listeners.StringPairListener;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiResponseHandler;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.QrRequestHandler;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

public class AddMoneyPG extends AppCompatActivity implements ResponseListener, StringPairListener, PaymentResultWithDataListener, FlagsListener {

    public EditText amountField;
    public Button payButton;
    public TextView balanceText;
    public String fundRequestLock = "";
    public String maxLimit = "";

    public Integer requestCode = 0;
    public final Integer balanceRequestCode = 7;
    public final Integer addMoneyRequestCode = 1;

    /**
     * Second value from onStringPair. It is sent as "payment_id" during verification, so
     * onStringPair must run before checkout succeeds.
     */
    public String paymentId = "";
    /**
     * From the "isDMT" intent extra, false when the extra is absent. When it is true, verification
     * adds fund_request_type.
     */
    public Boolean isDmt = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_p_g);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Preloads Razorpay checkout resources so that the later checkout screen opens faster.
        Checkout.preload(getApplicationContext());

        amountField = (EditText) findViewById(R.id.txtUPIAmount);
        payButton = (Button) findViewById(R.id.btnPayAmount);
        balanceText = (TextView) findViewById(R.id.text1);
        LinearLayout maxLimitLayout = (LinearLayout)findViewById(R.id.maxLimitLayout);
        maxLimitLayout.setVisibility(View.GONE);

        // Set before the request is sent so that the limits reply reaches the fund-lock branch of
        // onResult.
        requestCode = balanceRequestCode;
        HashMap<String, String> params = new HashMap<>();
        ApiRequestTask apiRequestTask = new ApiRequestTask(AddMoneyPG.this, AddMoneyPG.this, ApiUrls.GET_FUND_LOCK_LIMITS, params, AddMoneyPG.this, true);
        apiRequestTask.send();

        ViewUtils.styleButton(payButton);

        Intent intent = getIntent();
        if(intent.hasExtra("isDMT")) isDmt = intent.getBooleanExtra("isDMT", false);
    }

    public void onPayAmountClick(View view) {
        Double amount, balance, max;

        boolean valid;
        String amountValue = FormFields.trimmedText(amountField);

        try {
            amount = Double.parseDouble(amountValue);
        } catch (Exception e) {
            amount = 0.0;
        }

        // Until the limits reply is parsed, fundRequestLock is empty, so the minimum is 0 and any
        // positive amount passes.
        try {
            balance = Double.parseDouble(fundRequestLock);
        } catch (Exception e) {
            balance = 0.0;
        }

        try {
            max = Double.parseDouble(maxLimit);
        } catch (Exception e) {
            max = 0.0;
        }

        if (amount.compareTo(0.0) <= 0) {
            valid = false;
            amountField.setError(getResources().getString(R.string.please_enter_amount));
            amountField.requestFocus();
        } else if (amount.compareTo(balance) < 0) {
            valid = false;
            amountField.setError(getResources().getString(R.string.inst_1, fundRequestLock));
            amountField.requestFocus();
        } else {
            valid = true;
        }

        if (valid) {
            HashMap<String, String> params = new HashMap<String, String>();
            // The request carries the encrypted amount text and the encrypted default flag as
            // txn_type. This activity is passed as the listener, and requestCode is not changed
            // here.
            FormFields.putEncryptedText(amountField, params, "amount");
            params.put("txn_type", AppUtils.encrypt(ConstantsHolder.defaultFlag.toString()));
            ApiResponseHandler apiResponseHandler = new ApiResponseHandler(AddMoneyPG.this, AddMoneyPG.this, ApiUrls.PG_PAYMENT_REQUEST, params, AddMoneyPG.this, true, 4);
            apiResponseHandler.execute();
        }
    }

    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {
        String error = getResources().getString(R.string.error) + ": ";
        // Known Checkout codes add a readable reason to the message. Any other code shows only the
        // error text followed by a colon.
        if (i == Checkout.NETWORK_ERROR) {
            error = TextFormat.startBuilder(error).append(getResources().getString(R.string.network_error)).toString();
        } else if (i == Checkout.INVALID_OPTIONS) {
            error = TextFormat.startBuilder(error).append(getResources().getString(R.string.invalid_options)).toString();
        } else if (i == Checkout.PAYMENT_CANCELED) {
            error = TextFormat.startBuilder(error).append(getResources().getString(R.string.payment_cancelled)).toString();
        } else if (i == Checkout.TLS_ERROR) {
            error = TextFormat.startBuilder(error).append(getResources().getString(R.string.tls_error)).toString();
        }
        AppUtils.showToast(AddMoneyPG.this, error);
    }

    @Override
    public final void onResult(String result, boolean isStored) {
        JSONObject jsonObject;
        if (requestCode.compareTo(balanceRequestCode) == 0) {
            try {
                BigDecimal b = null;
                jsonObject = new JSONObject(result);
                // A missing or non-numeric "fund_request_lock" becomes zero. The finally step then
                // stores it without trailing zeros, so "250.00" becomes "250".
                try {
                    b = new BigDecimal(jsonObject.getString("fund_request_lock"));
                } catch (Exception e) {
                    b = BigDecimal.ZERO;
                } finally {
                    fundRequestLock = b.stripTrailingZeros().toPlainString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            balanceText.setText(getResources().getString(R.string.inst_1, fundRequestLock));
        } else if (requestCode.compareTo(addMoneyRequestCode) == 0) {
            try {
                jsonObject = new JSONObject(result);
                // On status "1" the screen closes with RESULT_OK. Otherwise the server message is
                // shown and the screen stays open.
                if (jsonObject.getString("status").equals("1")) {
                    AppUtils.showToast(this, getResources().getString(R.string.amount_added_successfully));
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    String message = jsonObject.getString("message");
                    AppUtils.showToast(this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onFlags(Boolean testFlag, Boolean rpFlag, Boolean dispFlag, Boolean defaultFlag, String orderId, Boolean taxNotification) {
        BigDecimal sameAmount;
        try {
            // Reads the field again instead of reusing the value checked in the click handler.
            // Text that does not parse gives 0.
            sameAmount = new BigDecimal(amountField.getText().toString().trim());
        } catch (Exception e) {
            sameAmount = BigDecimal.ZERO;
        }
        // Converts the amount to the smallest currency unit that Razorpay expects. For example,
        // "250.5" times 100 gives 25050.0, which is printed as "25050". "10" becomes "1000",
        // because toPlainString undoes the 1E+3 form that stripTrailingZeros produces.
        String amount = sameAmount.multiply(new BigDecimal(100)).stripTrailingZeros().toPlainString();
        RazorpayCheckoutOpener r2 = new RazorpayCheckoutOpener(AddMoneyPG.this, AddMoneyPG.this, amount, orderId, "Add to Wallet", testFlag, rpFlag, dispFlag, defaultFlag);
        r2.fetchKeyAndOpen();
    }

    @Override
    public final void onStringPair(String paymentID, String s1) {
        // Only the second value is kept for verification. The first value goes straight to the
        // create-order request.
        paymentId = s1;
        HashMap<String, String> params = new HashMap<String, String>();
        QrRequestHandler requestHandler = new QrRequestHandler(AddMoneyPG.this, AddMoneyPG.this, ApiUrls.RAZORPAY_CREATE_ORDER, params, AddMoneyPG.this, true, paymentID);
        requestHandler.sendRequest();
    }

    public final void submitRazorpayPayment(String razorpayOrderId, String razorpayPaymentId, String razorpaySignature) {
        // Changing requestCode before sending routes the verification reply to the add-money
        // branch of onResult.
        requestCode = addMoneyRequestCode;
        HashMap<String, String> params = new HashMap<>();
        // The amount is read from the field again, so it reflects what the field holds when the
        // payment succeeds.
        params.put("amount", AppUtils.encrypt(this.amountField.getText().toString().trim()));
        params.put("razorpay_order_id", AppUtils.encrypt(razorpayOrderId));
        params.put("razorpay_payment_id",AppUtils.encrypt(razorpayPaymentId));
        params.put("razorpay_signature", AppUtils.encrypt(razorpaySignature));
        params.put("payment_id", AppUtils.encrypt(this.paymentId));
        if(isDmt) params.put("fund_request_type", AppUtils.encrypt("2")); // DMT fund request
        ApiRequestTask apiRequestTask = new ApiRequestTask(AddMoneyPG.this, AddMoneyPG.this, ApiUrls.RAZORPAY_VERIFY_PAYMENT, params, AddMoneyPG.this, true);
        apiRequestTask.send();
    }

    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        try {
            submitRazorpayPayment(paymentData.getOrderId(), paymentData.getPaymentId(), paymentData.getSignature());
        } catch (Exception e) {
            // A failure while building the verification request is only logged, so the user sees
            // no message.
            e.printStackTrace();
        }
    }
}
