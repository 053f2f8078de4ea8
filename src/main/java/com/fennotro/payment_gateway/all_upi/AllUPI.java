/*
 * Collects an amount for adding money through UPI, checks it against a minimum fetched from the
 * server, and hands the payment to a UPI app. onCreate requests the fund_request_lock value, and
 * onResult stores it and shows it in the instruction text. The pay handler validates the amount
 * and asks the server for an intent_string, which onResult passes to openUpiIntent to launch a
 * chooser. The UPI app's reply returns through onActivityResult, where checkPaymentStatus reads
 * its Status field and closes the screen on success or submitted. The shared requestMode field
 * tells onResult which request a response belongs to.
 */
package com.fennotro.payment_gateway.all_upi;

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

public class AllUPI extends AppCompatActivity implements ResponseListener {


    public EditText amountInput;
    public Button payButton;
    public TextView balanceText;
    /**
     * Holds the formatted text of the server value, so "500.00" becomes "500"; it is parsed again
     * in onPayAmountClick and stays empty if the response is not valid JSON.
     */
    public String fundRequestLock = "";

    /**
     * Set before each request so onResult can tell the limits reply from the pay reply; error
     * results are ignored in both modes.
     */
    public Integer requestMode = 0;
    public final Integer fetchBalanceMode = 7;
    public final Integer payRequestMode = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_upi);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        amountInput = findViewById(R.id.txtUPIAmount);
        payButton = findViewById(R.id.btnPayAmount);
        balanceText = findViewById(R.id.text1);

        requestMode = fetchBalanceMode;
        HashMap<String, String> params = new HashMap<>();
        new ApiRequestTask(this, AllUPI.this, ApiUrls.GET_FUND_LOCK_LIMITS, params, this, true).send();

        ViewUtils.prepareButtons(payButton);

        Intent intent = getIntent();
        if (intent.hasExtra("isDMT")) {
            intent.getBooleanExtra("isDMT", false);
        }
    }

    @Override
    public void onResult(String result, boolean isError) {
        if (!isError) {
            if (requestMode.compareTo(fetchBalanceMode) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    BigDecimal lockAmount = BigDecimal.ZERO;
                    try {
                        // A missing or non-numeric value falls back to zero, which removes the
                        // minimum.
                        lockAmount = new BigDecimal(jsonObject.getString("fund_request_lock"));
                    } catch (Exception e) {
                    }
                    fundRequestLock = lockAmount.stripTrailingZeros().toPlainString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                balanceText.setText(getResources().getString(R.string.inst_1, fundRequestLock));
            } else if (requestMode.compareTo(payRequestMode) == 0) {
                try {
                    JSONObject mainObj = new JSONObject(result);
                    // Status "1" carries a UPI link to open; any other status shows the server's
                    // message instead.
                    String status = mainObj.getString("status");
                    if (status.equals("1")) {
                        String intentUrl = mainObj.getString("intent_string");
                        openUpiIntent(intentUrl);
                    } else {
                        String message = mainObj.getString("message");
                        AppUtils.showToast(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public void onPayAmountClick(View view) {
        String amount = FormFields.trimmedText(amountInput);

        // An unparseable amount becomes 0 and is rejected below; an unparseable minimum becomes 0,
        // so only a positive amount is required.
        Double amountValue = 0.0;
        try {
            amountValue = Double.parseDouble(amount);
        } catch (Exception e) {
        }

        Double fundLockValue = 0.0;
        try {
            fundLockValue = Double.parseDouble(fundRequestLock);
        } catch (Exception e) {
        }

        Boolean isFormValid = false;
        // With a minimum of 100, entering 50 fails the second check and shows the minimum, while
        // 100 or more passes.
        if (amountValue.compareTo(0.0) <= 0) {
            isFormValid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (amountValue.compareTo(fundLockValue) < 0) {
            isFormValid = false;
            amountInput.setError(getResources().getString(R.string.inst_1, fundRequestLock));
            amountInput.requestFocus();
        } else {
            isFormValid = true;
        }

        if (isFormValid) {
            requestMode = payRequestMode;
            HashMap<String, String> params = new HashMap<>();
            // Sends the trimmed text as typed, not the parsed double, encrypted like other request
            // values.
            params.put("amount", AppUtils.encrypt(amountInput.getText().toString().trim()));
            new ApiRequestTask(this, AllUPI.this, ApiUrls.CREATE_UPI_INTENT, params, this, true).send();
        }
    }

    public void openUpiIntent(String intentUrl) {
        Uri uri = Uri.parse(intentUrl);
        Intent payIntent = new Intent();
        payIntent.setAction(Intent.ACTION_VIEW);
        payIntent.setData(uri);

        // The chooser lets the user pick among installed UPI apps, while the resolve check below
        // is done on the plain view intent.
        Intent chooserIntent = Intent.createChooser(payIntent, getResources().getString(R.string.pay_with));

        // When nothing can handle the UPI link, a toast is shown instead and no payment starts.
        if (payIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(chooserIntent, 0);
        } else {
            AppUtils.showToast(this, getResources().getString(R.string.no_upi_app_found));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0) {
            // Result code 11 is treated like RESULT_OK; any other code, including a cancel, leaves
            // the screen open without checking status.
            if (RESULT_OK == resultCode || resultCode == 11) {
                if (data != null) {
                    String response = data.getStringExtra("response");
                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add(response);
                    checkPaymentStatus(dataList);
                } else {
                    ArrayList<String> dataList = new ArrayList<>();
                    // Without reply data, a placeholder with no key=value pairs is checked, which
                    // yields no status and keeps the screen open.
                    dataList.add("nothing");
                    checkPaymentStatus(dataList);
                }
            }
        }
    }

    /**
     * Splits the reply on "&" and "=", matches the Status key case-insensitively and lowercases
     * its value, and the last Status pair wins. For example, "a=1&Status=SUCCESS" gives "success"
     * and closes the screen, while a null reply becomes "discard", which has no pair.
     */
    public void checkPaymentStatus(ArrayList<String> dataList) {
        String response = dataList.get(0);
        if (response == null) response = "discard";
        String status = "";
        String[] resArr = response.split("&");
        for (String s : resArr) {
            String[] equalStr = s.split("=");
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
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
