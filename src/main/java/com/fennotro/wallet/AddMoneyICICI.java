/*
 * Two server calls share a single onResult, and the requestType field tells them apart. onCreate
 * asks for the fund limits, and pay() sends the amount. A successful pay reply holds a UPI link in
 * "string", which opens through an app chooser, and onActivityResult then reads the UPI app's
 * response. The minimum starts at zero, so until the limits reply arrives an amount is only
 * checked for being positive.
 */
package com.fennotro.wallet;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds money to the wallet through the ICICI UPI collection: the amount (at least the server's
 * fund-request minimum) is sent, the server answers with a UPI payment link, and a UPI app pays
 * it. With the "isDMT" extra the money goes to the money-transfer wallet. The screen closes when
 * the UPI app reports the payment as successful or submitted.
 */
public class AddMoneyICICI extends AppCompatActivity implements ResponseListener {

    /**
     * LIMITS_REQUEST and PAY_REQUEST are values of requestType, while UPI_PAYMENT is the request
     * code for startActivityForResult.
     */
    private static final int LIMITS_REQUEST = 1, PAY_REQUEST = 2, UPI_PAYMENT = 0;

    public EditText amountInput;
    public Button payButton;
    public TextView minimumText;
    /**
     * Stays zero until the limits reply is parsed, and falls back to zero when the server's value
     * is not a number.
     */
    public BigDecimal minimumAmount = BigDecimal.ZERO;
    public boolean isDmt;
    /**
     * Set just before each send so that onResult parses the reply in the right branch.
     */
    public int requestType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_icici);
        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        amountInput = findViewById(R.id.txtUPIAmount);
        payButton = findViewById(R.id.btnPayAmount);
        minimumText = findViewById(R.id.text1);
        isDmt = getIntent().getBooleanExtra("isDMT", false);

        payButton.setOnClickListener(v -> pay());
        ViewUtils.applyClickEffect(payButton);

        requestType = LIMITS_REQUEST;
        new ApiRequestTask(this, this, ApiUrls.GET_FUND_LOCK_LIMITS, new HashMap<>(), this, true).send();
    }

    public void pay() {
        String text = amountInput.getText().toString().trim();
        BigDecimal amount;
        try {
            // Text that is not a number, including empty text, counts as zero and ends at the
            // please-enter-amount error.
            amount = new BigDecimal(text);
        } catch (NumberFormatException e) {
            amount = BigDecimal.ZERO;
        }
        if (amount.signum() <= 0) {
            amountInput.setError(getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (amount.compareTo(minimumAmount) < 0) {
            amountInput.setError(getString(R.string.inst_1, minimumAmount.toPlainString()));
            amountInput.requestFocus();
        } else {
            HashMap<String, String> params = new HashMap<>();
            // The trimmed text is sent, encrypted, rather than the parsed BigDecimal.
            params.put("amount", AppUtils.encrypt(text));
            // Without the isDMT extra, no fund_request_type is sent at all.
            if (isDmt) {
                params.put("fund_request_type", AppUtils.encrypt("2"));
            }
            requestType = PAY_REQUEST;
            new ApiRequestTask(this, this, ApiUrls.ADD_MONEY_URL, params, this, true).send();
        }
    }

    @Override
    public void onResult(String result, boolean failed) {
        // A failed request changes nothing on this screen.
        if (failed) {
            return;
        }
        try {
            JSONObject reply = new JSONObject(result);
            if (requestType == LIMITS_REQUEST) {
                try {
                    // stripTrailingZeros turns "100.00" into 1E+2, which toPlainString shows as
                    // "100" rather than in exponent form.
                    minimumAmount = new BigDecimal(reply.getString("fund_request_lock")).stripTrailingZeros();
                } catch (NumberFormatException e) {
                    minimumAmount = BigDecimal.ZERO;
                }
                minimumText.setText(getString(R.string.inst_1, minimumAmount.toPlainString()));
            } else if (reply.getString("status").equals("1")) {
                Intent upi = new Intent(Intent.ACTION_VIEW, Uri.parse(reply.getString("string")));
                Intent chooser = Intent.createChooser(upi, getString(R.string.pay_with));
                // The check is made on the UPI intent itself, because a chooser intent would
                // resolve even when no UPI app is installed.
                if (upi.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(chooser, UPI_PAYMENT);
                } else {
                    AppUtils.showToast(this, getString(R.string.no_upi_app_found));
                }
            } else {
                AppUtils.showToast(this, reply.getString("message"));
            }
        } catch (JSONException e) {
            // A reply that lacks an expected key is only logged, and the screen stays as it is.
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == UPI_PAYMENT && data != null && data.getStringExtra("response") != null) {
            // The UPI app answers with "key=value&key=value…"; Status is success, submitted or failure.
            String status = "";
            // For "txnId=ab&Status=SUCCESS", status becomes "success". The key is matched ignoring
            // case, and if Status appears twice the later pair wins.
            for (String pair : data.getStringExtra("response").split("&")) {
                // A pair with no "=" or with an empty value yields fewer than two parts and is
                // skipped.
                String[] parts = pair.split("=");
                if (parts.length >= 2 && parts[0].equalsIgnoreCase("Status")) {
                    status = parts[1].toLowerCase();
                }
            }
            // Any other status, including failure or no Status at all, keeps the screen open for
            // another try.
            if (status.equals("success") || status.equals("submitted")) {
                finish();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
