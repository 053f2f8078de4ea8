package com.fennotro.payment_gateway.cashfree;

import android.content.Intent;
import android.net.Uri;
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
import com.fennotro.data.GetApiTask;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;
import com.fennotro.ecommerce.data.EcommerceApiCallback;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import qr.share.TokenCallback;
import qr.share.VpaCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddMoneyCashfreeVPA extends AppCompatActivity implements ResponseListener, TokenCallback, VpaCallback {

    public EditText amountInput;
    public Button payButton;
    public TextView infoText, vpaText, maxLimitText;
    public LinearLayout maxLimitLayout;

    /**
     * The floor checked before paying. It stays empty until a reply sets it, and an empty value
     * parses as 0.0.
     */
    public String minAmount = "";
    public String maxAmount = "";
    public Integer requestType = 0;
    public final Integer REQUEST_LIMITS = 1;
    public final Integer REQUEST_VPA_LIST = 2;
    public String vpa = "";


    public String token = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_cashfree_vpa);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        amountInput = (EditText) findViewById(R.id.txtUPIAmount);
        payButton = (Button) findViewById(R.id.btnPayAmount);
        infoText = (TextView) findViewById(R.id.text1);
        vpaText = (TextView) findViewById(R.id.tvVPA);
        maxLimitLayout = (LinearLayout) findViewById(R.id.maxLimitLayout);
        // This id comes from the appintro library's R class, and its containing layout is hidden
        // just below.
        maxLimitText = (TextView) findViewById(com.github.appintro.R.id.text2);
        maxLimitLayout.setVisibility(View.GONE);

        ViewUtils.applyStyle(payButton);

        Intent intent = getIntent();
        // Without this extra, no VPA is shown or requested here, and vpaText keeps its layout text
        // until onVpaReceived fills it.
        if (intent.hasExtra("vpa")) {
            vpa = intent.getStringExtra("vpa");
            // The literal "null" is treated like an empty value.
            if (vpa.equals("") || vpa.equals("null")) {
                new GetApiTask(this, this, ApiUrls.VPA_LIST, new HashMap<>(), this, Boolean.TRUE, 4).execute();
            } else {
                vpaText.setText(vpa);
            }
            if (intent.hasExtra("isDMT")) {
                boolean isDMT = intent.getBooleanExtra("isDMT", false);
            }

        }


        // Routes the fund-lock reply into the first branch of onResult.
        requestType = REQUEST_LIMITS;
        HashMap<String, String> request = new HashMap<>();
        new ApiRequestTask(this, this, ApiUrls.GET_FUND_LOCK_LIMITS, request, this, Boolean.TRUE).send();
    }

    @Override
    public void onResult(String result, boolean hasError) {
        // Error replies are dropped silently, and the limit fields keep their previous values.
        if (!hasError) {
            if (requestType.compareTo(REQUEST_LIMITS) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    BigDecimal lockAmount;
                    try {
                        lockAmount = new BigDecimal(jsonObject.getString("fund_request_lock"));
                    } catch (Exception e) {
                        lockAmount = BigDecimal.ZERO;
                    }
                    minAmount = lockAmount.stripTrailingZeros().toPlainString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                infoText.setText(getResources().getString(R.string.inst_1, minAmount));
            } else if (requestType.compareTo(REQUEST_VPA_LIST) == 0) {
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    // Only the first entry's limits are used, and an empty array leaves both
                    // unchanged. For example, a min_amount of "10" makes the hint show 10.
                    if (jsonArray.length() > 0) {
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        String minAmt = jsonObject.getString("min_amount");
                        String maxAmt = jsonObject.getString("max_amount");
                        minAmount = minAmt;
                        maxAmount = maxAmt;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                infoText.setText(getResources().getString(R.string.inst_1, minAmount));
                maxLimitText.setText(getResources().getString(R.string.inst_6, maxAmount));
            }
        }
    }

    @Override
    public void onTokenReceived(String generatedToken) {
        token = generatedToken;

        HashMap<String, String> map = new HashMap<>();
        map.put("token", AppUtils.encrypt(token));
        new EcommerceApiCallback(this, this, ApiUrls.VPA_TOKEN, map, this, Boolean.TRUE, 4).execute();
    }

    @Override
    public void onVpaReceived(String vpa) {
        vpaText.setText(vpa);
    }

    public void onPayAmountClick(View view) {
        String strAmount = FormFields.trimmedText(amountInput);

        Double amount;
        try {
            amount = Double.parseDouble(strAmount);
        } catch (Exception e) {
            amount = 0.0;
        }

        Double allowedMinAmount;
        Double allowedMaxAmount;
        try {
            allowedMinAmount = Double.parseDouble(minAmount);
        } catch (Exception e) {
            allowedMinAmount = 0.0;
        }

        try {
            allowedMaxAmount = Double.parseDouble(maxAmount);
        } catch (Exception e) {
            allowedMaxAmount = 0.0;
        }


        Boolean isValid;

        // Checked in order: positive amount, not below minAmount, then a non-empty VPA. So the
        // missing-VPA toast appears only once the amount has passed.
        if (amount.compareTo(0.0) <= 0) {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (amount.compareTo(allowedMinAmount) < 0) {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.inst_1, minAmount));
            amountInput.requestFocus();
        } else {
            if (FormFields.trimmedTextEquals(vpaText, "")) {
                isValid = false;
                AppUtils.showToast(this, getResources().getString(R.string.vpa_not_found));
            } else {
                isValid = true;
            }
        }

        if (isValid) {
            // For example, an amount of "250" adds am=250, and Uri.Builder percent-encodes values
            // such as the space between first and last name.
            Uri upiPaymentUri = Uri.parse("upi://pay").buildUpon()
                    .appendQueryParameter("pa", vpaText.getText().toString().trim())
                    .appendQueryParameter("pn", AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname())
                    .appendQueryParameter("am", amountInput.getText().toString().trim()).build();

            Intent upiPayIntent = new Intent();
            upiPayIntent.setAction(Intent.ACTION_VIEW);
            upiPayIntent.setData(upiPaymentUri);

            Intent chooser = Intent.createChooser(upiPayIntent, getResources().getString(R.string.pay_with));

            // Resolves the plain VIEW intent, not the chooser, because a chooser intent always
            // resolves to the system chooser and so would never reveal that no UPI app is
            // installed.
            if (upiPayIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(chooser, 0);
            } else {
                AppUtils.showToast(this, getResources().getString(R.string.no_upi_app_found));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts result code -1 (RESULT_OK) or 11. Any other code, including cancel (0), is
        // ignored and leaves the screen open.
        if (requestCode == 0 && (-1 == resultCode || resultCode == 11)) {
            if (data != null) {
                String trxt = data.getStringExtra("response");
                ArrayList<String> dataList = new ArrayList<>();
                dataList.add(trxt);

                handleUpiResponse(dataList);
            } else {
                ArrayList<String> dataList = new ArrayList<>();
                // The placeholder "nothing" contains no "=", so no status is found and the screen
                // stays open.
                dataList.add("nothing");
                handleUpiResponse(dataList);
            }
        }
    }

    // Closes the screen when the UPI app reports a success or submitted status.
    public void handleUpiResponse(ArrayList<String> alist) {
        String text = alist.get(0);
        // A missing response extra becomes "discard", which likewise yields no status.
        text = text == null ? "discard" : text;

        String status = "";

        String[] response = text.split("&");
        for (int i = 0; i < response.length; i++) {
            // For example, "txnId=X&Status=SUCCESS" yields the pair Status/SUCCESS, so status
            // becomes "success". The key matches case-insensitively, a later Status pair
            // overwrites an earlier one, and any text after a second "=" in a pair is dropped.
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
    public boolean onSupportNavigateUp() {
        this.onBackPressed();
        return super.onSupportNavigateUp();
    }
}
