/*
 * Adds money to the wallet through Razorpay without an on-screen mode list. On creation it loads a
 * minimum amount, and a valid amount then requests an order with a txn_type. The string reaching
 * onText is handed to a QrRequestHandler as the order id. onFlags takes four mode flags plus an
 * order id and opens checkout with them. A successful payment is verified with the server, with an
 * extra fund_request_type when the screen was opened with isDMT true, and onResult tells the two
 * kinds of reply apart only by the state field.
 */
package com.fennotro.payment_gateway.razorpay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;
import com.fennotro.data.TextFormat;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.GetApiTask;
import com.fennotro.data.QrRequestHandler;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

import app.listeners.ConstantsHolder;
import app.listeners.FlagsListener;
import app.listeners.StringCallback;

public class RazorpayAddMoney extends AppCompatActivity implements ResponseListener, StringCallback, FlagsListener, PaymentResultWithDataListener {

    public EditText amountInput;
    public Button payButton;
    public TextView statusText;
    public String minimumAmount = "";

    /**
     * The two values of state that onResult handles; only the fact that they differ matters.
     */
    public final Integer stateLoadLock = 7;
    public final Integer stateAddMoney = 1;
    /**
     * Stays at stateLoadLock from onCreate until verifyPayment switches it, so any onResult call
     * in between goes through the lock-limit branch.
     */
    public Integer state = 0;
    /**
     * Set from the isDMT intent extra. When true, verifyPayment adds fund_request_type.
     */
    public Boolean isDmt = false;

    @Override
    public void onResult(String result, boolean status) {
        // A missing or non-numeric fund_request_lock becomes zero, and "250.00" is stored and
        // shown as "250". Nothing else is requested after this reply.
        if (state.compareTo(stateLoadLock) == 0) {
            try {
                JSONObject object = new JSONObject(result);
                BigDecimal minAmount;
                try {
                    minAmount = new BigDecimal(object.getString("fund_request_lock"));
                } catch (Exception e) {
                    minAmount = BigDecimal.ZERO;
                }
                minimumAmount = minAmount.stripTrailingZeros().toPlainString();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            statusText.setText(getResources().getString(R.string.inst_1, minimumAmount));
        } else if (state.compareTo(stateAddMoney) == 0) {
            try {
                JSONObject object = new JSONObject(result);
                String responseStatus = object.getString("status");

                if (responseStatus.equals("1")) {
                    AppUtils.showToast(RazorpayAddMoney.this, getResources().getString(R.string.amount_added_successfully));
                    finish();
                } else {
                    String message = object.getString("message");
                    AppUtils.showToast(RazorpayAddMoney.this, message);
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_razorpay_add_money);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Checkout.preload(getApplicationContext());

        amountInput = findViewById(R.id.txtUPIAmount);
        payButton = findViewById(R.id.btnPayAmount);
        statusText = findViewById(R.id.text1);

        // Set before sending so the reply is read as the lock limit.
        state = stateLoadLock;
        HashMap<String, String> params = new HashMap<>();
        new ApiRequestTask(RazorpayAddMoney.this, this, ApiUrls.GET_FUND_LOCK_LIMITS, params, RazorpayAddMoney.this, true).send();

        ViewUtils.applyClickEffect(payButton);

        Intent intent = getIntent();
        if (intent.hasExtra("isDMT")) {
            isDmt = intent.getBooleanExtra("isDMT", false);
        }
    }

    public void onPayAmountClick(View v) {
        Boolean isValid;

        String amount = FormFields.trimmedText(amountInput);

        Double amountValue = 0.0;
        try {
            amountValue = Double.parseDouble(amount);
        } catch (Exception ignored) {
        }

        Double minAmount = 0.0;
        try {
            minAmount = Double.parseDouble(minimumAmount);
        } catch (Exception ignored) {
        }

        // Checks run in order: a positive amount, then the minimum. Non-numeric input parses to
        // 0.0 and fails the first check. An empty minimumAmount parses to 0.0, so no minimum
        // applies.
        if (amountValue.compareTo(0.0) <= 0) {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (amountValue.compareTo(minAmount) < 0) {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.inst_1, minimumAmount));
            amountInput.requestFocus();
        } else {
            isValid = true;
        }

        if (isValid) {
            HashMap<String, String> params = new HashMap<>();
            // The amount goes in under "amount" through FormFields. txn_type carries
            // ConstantsHolder.defaultFlag as encrypted text.
            FormFields.putEncryptedText(amountInput, params, "amount");
            params.put("txn_type", AppUtils.encrypt(ConstantsHolder.defaultFlag.toString()));
            new GetApiTask(RazorpayAddMoney.this, RazorpayAddMoney.this, ApiUrls.ADD_MONEY_ORDER, params, RazorpayAddMoney.this, true, 5).execute();
        }
    }

    @Override
    public void onText(String order_id) {
        // The order id goes to QrRequestHandler with an empty parameter map. Checkout itself is
        // opened in onFlags, not here.
        new QrRequestHandler(RazorpayAddMoney.this, this, ApiUrls.QR_REQUEST, new HashMap<>(), RazorpayAddMoney.this, true, order_id).sendRequest();
    }

    /**
     * Moves state to stateAddMoney before sending so onResult reads the reply as the verification
     * result. The amount is re-read from the field and sent with the Razorpay ids and signature,
     * all encrypted.
     */
    public void verifyPayment(String orderID, String paymentID, String signature) {
        state = stateAddMoney;

        HashMap<String, String> params = new HashMap<>();
        params.put("amount", AppUtils.encrypt(amountInput.getText().toString().trim()));
        params.put("razorpay_order_id", AppUtils.encrypt(orderID));
        params.put("razorpay_payment_id", AppUtils.encrypt(paymentID));
        params.put("razorpay_signature", AppUtils.encrypt(signature));

        // DMT top-ups add fund_request_type "2", encrypted.
        if (isDmt) {
            params.put("fund_request_type", AppUtils.encrypt("2"));
        }

        new ApiRequestTask(RazorpayAddMoney.this, this, ApiUrls.VERIFY_PAYMENT, params, RazorpayAddMoney.this, true).send();
    }

    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {
        // Known codes append a reason. Any other code shows the bare error prefix.
        String message = getResources().getString(R.string.error) + ": ";

        if (i == Checkout.NETWORK_ERROR) {
            message = TextFormat.startBuilder(message).append(getResources().getString(R.string.network_error)).toString();
        } else if (i == Checkout.INVALID_OPTIONS) {
            message = TextFormat.startBuilder(message).append(getResources().getString(R.string.invalid_options)).toString();
        } else if (i == Checkout.PAYMENT_CANCELED) {
            message = TextFormat.startBuilder(message).append(getResources().getString(R.string.payment_cancelled)).toString();
        } else if (i == Checkout.TLS_ERROR) {
            message = TextFormat.startBuilder(message).append(getResources().getString(R.string.tls_error)).toString();
        }

        AppUtils.showToast(RazorpayAddMoney.this, message);
    }

    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        // Passes the checkout's order id, payment id and signature to verifyPayment. Any exception
        // is only logged, and no verification is sent.
        try {
            String orderID = paymentData.getOrderId();
            String paymentID = paymentData.getPaymentId();
            String signature = paymentData.getSignature();

            verifyPayment(orderID, paymentID, signature);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Runs the back action before the superclass handles up navigation.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onFlags(Boolean netBankingStatus, Boolean cardStatus, Boolean upiStatus, Boolean walletStatus, String order_id, Boolean isDebitCard) {
        String amount;
        try {
            // Multiplies the typed amount by 100 and strips trailing zeros, so "99.99" becomes
            // "9999". Non-numeric text gives "0".
            amount = new BigDecimal(amountInput.getText().toString().trim()).multiply(new BigDecimal(100)).stripTrailingZeros().toPlainString();
        } catch (Exception e) {
            amount = BigDecimal.ZERO.toPlainString();
        }

        // The four flags are passed to the opener in the order received: net banking, card, UPI,
        // wallet.
        RazorpayCheckoutOpener handler = new RazorpayCheckoutOpener(RazorpayAddMoney.this, this, amount, order_id, "Add to Wallet", netBankingStatus, cardStatus, upiStatus, walletStatus);
        handler.fetchKeyAndOpen();
    }
}
