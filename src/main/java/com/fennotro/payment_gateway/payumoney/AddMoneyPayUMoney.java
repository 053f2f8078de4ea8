/*
 * Lets the user add money through PayU after checking the typed amount against a minimum amount
 * fetched from the server. On creation the activity sets requestCode to the balance code and
 * requests the fund lock limits. onResult uses requestCode to tell which reply arrived, and stores
 * the returned minimum in fundRequestLock. A tap on the pay button checks the amount against that
 * value and hands the trimmed text and the paymentMode extra to PayUMoneyPayment. A reply that
 * reaches the add-money branch shows a toast, and on status "1" the activity finishes with
 * RESULT_OK.
 */
package com.fennotro.payment_gateway.payumoney;

import android.app.Activity;
import android.content.Intent;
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
import java.util.HashMap;

import org.json.JSONObject;

public class AddMoneyPayUMoney extends AppCompatActivity implements ResponseListener {

    public EditText amountField;
    public Button payButton;
    public TextView balanceText;
    /**
     * Taken from the "paymentMode" intent extra; it is 0 when the extra is absent and is only
     * passed on to PayUMoneyPayment.
     */
    public int paymentMode = 0;
    /**
     * Minimum amount as a plain decimal string. It stays empty until the limits reply is parsed,
     * and while it is empty the click handler treats it as 0.
     */
    public String fundRequestLock = "";

    public Integer requestCode = 0;
    public final Integer balanceRequestCode = 1;
    public final Integer addMoneyRequestCode = 2;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_pay_umoney);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        amountField = (EditText) findViewById(R.id.txtUPIAmount);
        payButton = (Button) findViewById(R.id.btnPayAmount);
        balanceText = (TextView) findViewById(R.id.text1);

        Intent intent = getIntent();
        if (intent.hasExtra("paymentMode")) paymentMode = intent.getIntExtra("paymentMode", 0);

        // Set before the request is sent so that onResult handles this reply in the fund-lock
        // branch.
        requestCode = balanceRequestCode;
        HashMap<String, String> params = new HashMap<>();
        ApiRequestTask apiRequestTask = new ApiRequestTask(AddMoneyPayUMoney.this, AddMoneyPayUMoney.this, ApiUrls.GET_FUND_LOCK_LIMITS, params, AddMoneyPayUMoney.this, true);
        apiRequestTask.send();

        ViewUtils.styleButton(payButton);
    }

    public void onPayAmountClick(View view) {
        Double amount, balance;

        boolean valid;
        String amountValue = FormFields.trimmedText(amountField);

        // Text that does not parse, including an empty field, becomes 0.0 and then fails the
        // positive-amount check below.
        try {
            amount = Double.parseDouble(amountValue);
        } catch (Exception e) {
            amount = 0.0;
        }

        try {
            balance = Double.parseDouble(fundRequestLock);
        } catch (Exception e) {
            balance = 0.0;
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
            // Passes the trimmed field text, not the parsed double, so "100.50" is sent exactly as
            // typed.
            PayUMoneyPayment payUMoneyPayment = new PayUMoneyPayment(AddMoneyPayUMoney.this, AddMoneyPayUMoney.this, FormFields.trimmedText(amountField), paymentMode);
            payUMoneyPayment.requestPaymentParams();
        }
    }

    @Override
    public final void onResult(String result, boolean isStored) {
        JSONObject jsonObject;
        if (requestCode.compareTo(balanceRequestCode) == 0) {
            try {
                BigDecimal b = null;
                jsonObject = new JSONObject(result);
                // A missing or non-numeric "fund_request_lock" falls back to zero. The finally
                // step then normalises the value, so "500.00" becomes "500" and "1.50" becomes
                // "1.5".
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
                // Any status other than "1" shows the server's message and leaves the activity
                // open for another try.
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
}
