/*
 * Lets the user add money through UPI: the screen loads a minimum amount on open, checks the typed
 * amount against it, asks the server for a UPI payment link, opens that link through an app
 * chooser, and closes when the returned UPI response reports success or submitted. requestType
 * tells onResult which of the two responses arrived, and minimumAmount is filled by the first
 * response and read by the click handler.
 */
package com.fennotro.payment_gateway.hdfc_bank;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AddMoneyHDFCBank extends AppCompatActivity implements ResponseListener {

    /**
     * Stays "" until the lock-limit response arrives; parsing it then fails to 0, so any positive
     * amount passes.
     */
    public String minimumAmount = "";

    public EditText amountInput;
    public Button payButton;
    public TextView balanceText;

    public Integer requestType = 0;
    public final Integer LOCK_REQUEST = 1, PAY_REQUEST = 2;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_hdfcbank);
        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        amountInput = findViewById(R.id.txtUPIAmount);
        payButton = findViewById(R.id.btnPayAmount);
        balanceText = findViewById(R.id.text1);

        requestType = LOCK_REQUEST;
        HashMap<String, String> validateData = new HashMap<>();
        ApiRequestTask task = new ApiRequestTask(AddMoneyHDFCBank.this, AddMoneyHDFCBank.this, ApiUrls.GET_FUND_LOCK_LIMITS, validateData, AddMoneyHDFCBank.this, true);
        task.send();

        ViewUtils.setupButton(payButton);
    }

    public void onPayAmountClick(View v) {
        String mobile = FormFields.trimmedText(amountInput);

        Double strAmount, minAmount;

        try {
            // Text that is not a number becomes 0.0 and is rejected with the enter-amount error.
            strAmount = Double.parseDouble(mobile);
        } catch (Exception e) {
            strAmount = 0.0;
        }

        try {
            minAmount = Double.parseDouble(minimumAmount);
        } catch (Exception e) {
            minAmount = 0.0;
        }

        Boolean cancel = false;
        View focusView = null;

        // With minimumAmount "100", an input of 50 shows inst_1 with "100", while 100 passes
        // because compareTo returns 0 for equal values.
        if (strAmount.compareTo(0.0) <= 0) {
            cancel = true;
            focusView = amountInput;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
        } else {
            if (strAmount.compareTo(minAmount) < 0) {
                cancel = true;
                focusView = amountInput;
                amountInput.setError(getResources().getString(R.string.inst_1, minimumAmount));
            }
        }

        if (cancel) {
            focusView.requestFocus();
        } else {

            requestType = PAY_REQUEST;
            HashMap<String, String> validateData = new HashMap<>();
            // The trimmed field text is encrypted and sent as typed, not the parsed double, so
            // "0100" goes out as "0100".
            validateData.put("amount", AppUtils.encrypt(amountInput.getText().toString().trim()));
            ApiRequestTask task = new ApiRequestTask(AddMoneyHDFCBank.this, AddMoneyHDFCBank.this, ApiUrls.ADD_MONEY_URL, validateData, AddMoneyHDFCBank.this, true);
            task.send();

        }
    }

    @Override
    public final void onResult(String result, boolean isFailed) {
        if (!isFailed) {
            if (requestType.compareTo(LOCK_REQUEST) == 0) {
                try {
                    JSONObject jsnobject = new JSONObject(result);

                    BigDecimal minAmount;

                    try {
                        minAmount = new BigDecimal(jsnobject.getString("fund_request_lock"));
                    } catch (Exception e) {
                        // A missing or non-numeric fund_request_lock makes the minimum zero.
                        minAmount = BigDecimal.ZERO;
                    }

                    // For example "100.00" strips to 1E+2 and prints as "100", so the label and
                    // error message show no scientific notation.
                    minimumAmount = minAmount.stripTrailingZeros().toPlainString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even when parsing failed, so the label shows whatever minimumAmount holds,
                // possibly "".
                balanceText.setText(getResources().getString(R.string.inst_1, minimumAmount));
            } else if (requestType.compareTo(PAY_REQUEST) == 0) {
                try {
                    JSONObject jsnobject = new JSONObject(result);
                    if (jsnobject.getString("status").equals("1")) {
                        Uri intentUri = Uri.parse(jsnobject.getString("string"));
                        Intent initialIntent = new Intent();
                        initialIntent.setAction(Intent.ACTION_VIEW);
                        initialIntent.setData(intentUri);
                        Intent chooser = Intent.createChooser(initialIntent, getResources().getString(R.string.pay_with));
                        // The check is made on the inner intent, since a chooser intent resolves
                        // even when no UPI app is installed.
                        if(initialIntent.resolveActivity(getPackageManager()) != null){
                            // Request code 0 is the case handled in onActivityResult.
                            startActivityForResult(chooser, 0);
                        }else{
                            AppUtils.showToast(AddMoneyHDFCBank.this, getResources().getString(R.string.no_upi_app_found));
                        }
                    } else {
                        AppUtils.showToast(AddMoneyHDFCBank.this, jsnobject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Closes the screen when the UPI response reports success or submitted
    public final void handlePaymentResponse(ArrayList<String> paymentResponse) {
        // A null response is treated as "discard", which has no Status field and so keeps the
        // screen open.
        String payStatus = paymentResponse.get(0);
        if (payStatus == null) {
            payStatus = "discard";
        }

        String status = "";
        // For "txnId=x&Status=SUCCESS" the loop yields status "success"; keys match
        // case-insensitively, pieces without "=" are skipped, a later Status overwrites an earlier
        // one, and for "Status=a=b" only "a" is used.
        String[] response = payStatus.split("&");
        for (int i = 0; i < response.length; i++) {
            String[] equalStr = response[i].split("=");
            if (equalStr.length >= 2) {
                if (equalStr[0].toLowerCase().equals("Status".toLowerCase())) {
                    status = equalStr[1].toLowerCase();
                }
            }
        }

        if (status.equals("success") || status.equals("submitted")) {
            finish();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        ArrayList<String> paymentResponse = new ArrayList<>();
        switch (requestCode) {
            case 0:
                // Result code 11 is accepted alongside RESULT_OK; any other code leaves the screen
                // open without parsing.
                if ((RESULT_OK == resultCode) || (resultCode == 11)) {

                    if (data != null) {
                        String message = data.getStringExtra("response");
                        paymentResponse.add(message);
                        handlePaymentResponse(paymentResponse);
                    } else {
                        // Without data the placeholder "nothing" has no Status, so the screen
                        // stays open.
                        paymentResponse.add("nothing");
                        handlePaymentResponse(paymentResponse);
                    }
                }
                break;
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
