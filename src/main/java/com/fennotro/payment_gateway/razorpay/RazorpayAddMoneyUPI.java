/*
 * Lets the user add money by paying over UPI. It first asks the server for the receiving VPA, then
 * either takes a fixed amount passed in the Intent or asks the server for a minimum amount, and
 * checks the typed amount before launching a UPI app. Both requests report to the same onResult,
 * so requestType records which reply is expected; the limit request is sent only after a
 * successful VPA reply. The UPI app's answer comes back through onActivityResult and closes the
 * screen when it reports success or submitted.
 */
package com.fennotro.payment_gateway.razorpay;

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
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import dialog.ConfirmDialog;

import dialogmodel.DialogButton;

import org.json.JSONObject;

import app.listeners.PrimaryActionRunner;
import app.listeners.SecondaryActionRunner;

public class RazorpayAddMoneyUPI extends AppCompatActivity implements ResponseListener {

    public EditText txtUPIAmount;
    public Button btnPayAmount;
    public TextView text1, tvVPA;
    public LinearLayout minLimitLayout, maxLimitLayout;

    /**
     * Minimum amount as plain decimal text from the fund-lock reply. It stays empty when the
     * amount comes from the Intent, and onPayAmountClick then reads it as a limit of 0.
     */
    public String limit = "";
    /**
     * Tells onResult which request its reply belongs to. It must be set before each send because
     * both requests use the same listener.
     */
    public Integer requestType = 0;
    public final Integer LIMIT = 1, VPA = 2;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_razorpay_add_money_upi);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtUPIAmount = findViewById(R.id.txtUPIAmount);
        btnPayAmount = findViewById(R.id.btnPayAmount);
        text1 = findViewById(R.id.text1);
        tvVPA = findViewById(R.id.tvVPA);
        minLimitLayout = findViewById(R.id.minLimitLayout);
        maxLimitLayout = findViewById(R.id.maxLimitLayout);

        ViewUtils.setupButton(btnPayAmount);

        Intent intent = getIntent();
        Boolean isDMT = false;
        if(intent.hasExtra("isDMT")) {
            isDMT = intent.getBooleanExtra("isDMT", false);
        }

        // The VPA is fetched first, and the limit request is only sent from the VPA reply, so the
        // two requests never overlap.
        requestType = VPA;
        HashMap<String, String> data = new HashMap<String, String>();
        new ApiRequestTask(RazorpayAddMoneyUPI.this, this, ApiUrls.GET_UPI_VPA, data, this, Boolean.TRUE).send();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onResult(String result, boolean status) {
        // Only replies with status false are handled; any other reply is ignored here.
        if(!status) {
            if(requestType.compareTo(LIMIT) == 0) {
                try {
                    JSONObject object = new JSONObject(result);

                    BigDecimal fund_request_lock;
                    try {
                        // A missing or non-numeric fund_request_lock becomes zero rather than
                        // aborting the reply.
                        fund_request_lock = new BigDecimal(object.getString("fund_request_lock"));
                    } catch (Exception e) {
                        fund_request_lock = BigDecimal.ZERO;
                    }

                    // Example: "100.50" becomes "100.5" and "200.00" becomes "200", so the hint
                    // shows no trailing zeros.
                    limit = fund_request_lock.stripTrailingZeros().toPlainString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This runs even when JSON parsing fails; the hint then shows the previous limit
                // value, which starts out empty.
                text1.setText(getResources().getString(R.string.inst_1, limit));
            } else if(requestType.compareTo(VPA) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status_code = jsonObject.getString("status");
                    if (status_code.equals("1")) {
                        String vpa = jsonObject.getString("vpa");
                        tvVPA.setText(vpa);

                        Intent intent = getIntent();
                        // A preset Amount extra fixes the amount: the field is filled and locked
                        // and the limit rows are hidden. No limit is fetched, so limit stays
                        // empty.
                        if (intent.hasExtra("Amount")) {
                            String amount = intent.getStringExtra("Amount");
                            txtUPIAmount.setText(amount);
                            minLimitLayout.setVisibility(View.GONE);
                            maxLimitLayout.setVisibility(View.GONE);
                            txtUPIAmount.setEnabled(false);
                        } else {
                            // requestType is switched before sending so that the next onResult
                            // takes the LIMIT branch.
                            requestType = LIMIT;
                            HashMap<String, String> data = new HashMap<String, String>();
                            new ApiRequestTask(RazorpayAddMoneyUPI.this, this, ApiUrls.GET_FUND_LOCK_LIMITS, data, this, Boolean.TRUE).send();
                        }
                    } else {
                        // On any status other than "1" the server message is shown in an error
                        // dialog. No VPA is set, so a later pay tap is stopped by the empty-VPA
                        // check.
                        String message = jsonObject.getString("message");

                        SecondaryActionRunner onYesClick = new SecondaryActionRunner();
                        PrimaryActionRunner onNoClick = new PrimaryActionRunner();
                        DialogButton yesBtn = new DialogButton(
                                getResources().getString(R.string.ok),
                                R.drawable.ic_baseline_check_30, onYesClick
                        );
                        DialogButton noBtn = new DialogButton(
                                getResources().getString(R.string.cancel),
                                R.drawable.ic_baseline_close_24, onNoClick
                        );
                        ConfirmDialog dialog = new ConfirmDialog(
                                RazorpayAddMoneyUPI.this,
                                getResources().getString(R.string.error),
                                message, false, yesBtn, noBtn);
                        dialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Validates the typed amount against limit and the loaded VPA, then opens a chooser of UPI
     * payment apps.
     */
    public void onPayAmountClick(View v) {
        String Amount = FormFields.trimmedText(txtUPIAmount);

        Double a;
        try {
            // Unparsable amount or limit text counts as 0, so a blank field fails the
            // positive-amount check.
            a = Double.parseDouble(Amount);
        } catch (Exception e) {
            a = 0.00;
        }

        Double l;
        try {
            l = Double.parseDouble(limit);
        } catch (Exception e) {
            l = 0.00;
        }

        Boolean cancel = false;
        TextView focusView = null;

        // Example with limit "100": 0 or blank fails here, and 50 fails the last branch with the
        // minimum-amount hint. 100 or 150 passes as long as a VPA was loaded, so an amount equal
        // to the limit is accepted.
        if(a.compareTo(0.00) <= 0) {
            cancel = true;
            focusView = txtUPIAmount;
            focusView.setError(getResources().getString(R.string.please_enter_amount));
        }
        else if(a.compareTo(l) >= 0) {
            if(FormFields.trimmedTextEquals(tvVPA, "")) {
                cancel = true;
                focusView = null;
                AppUtils.showToast(RazorpayAddMoneyUPI.this, getResources().getString(R.string.vpa_not_found));
            }
        }
        else {
            cancel = true;
            focusView = txtUPIAmount;
            focusView.setError(getResources().getString(R.string.inst_1, limit));
        }

        if (cancel) {
            if (focusView != null) {
                focusView.requestFocus();
            }
        } else {

            Uri uri = Uri.parse("upi://pay").buildUpon()
                    .appendQueryParameter("pa", tvVPA.getText().toString().trim())
                    .appendQueryParameter("pn", AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname())
                    .appendQueryParameter("am", txtUPIAmount.getText().toString().trim())
                    .build();

            Intent payIntent = new Intent();
            payIntent.setAction(Intent.ACTION_VIEW);
            payIntent.setData(uri);

            Intent chooser = Intent.createChooser(payIntent, getResources().getString(R.string.pay_with));
            // This only checks that some app can handle payIntent. Request code 0 is what
            // onActivityResult matches on.
            if (payIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(chooser, 0);
            } else {
                AppUtils.showToast(this, getResources().getString(R.string.no_upi_app_found));
            }
        }
    }

    // Reads the "Status" value from the UPI app's "key=value&..." response
    public final void handlePaymentResponse(ArrayList<String> data)
    {
        // Only the first list entry is read. A null response becomes "discard", which has no '='
        // and so leaves status empty.
        String str_data = data.get(0);
        if (str_data == null) str_data = "discard";
        String status = "";
        String response[] = str_data.split("&");

        // Example: "txnId=abc&Status=SUCCESS" splits into two pairs, and the case-insensitive key
        // match gives status "success". A value containing '=' keeps only the text before its
        // second '='.
        for (int i = 0; i < response.length; i++) {
            String equalStr[] = response[i].split("=");
            if (equalStr.length >= 2) {
                if (equalStr[0].toLowerCase().equals("Status".toLowerCase())) {
                    status = equalStr[1].toLowerCase();
                }
            }
        }

        // Any other status, including empty, leaves the screen open so the user can pay again.
        if (status.equals("success") || status.equals("submitted")) {
            finish();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 0) {
            // Result code 11 is handled the same as RESULT_OK; all other codes are ignored.
            if (RESULT_OK == resultCode || resultCode == 11) {
                if (data != null) {
                    String resp = data.getStringExtra("response");
                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add(resp);
                    handlePaymentResponse(dataList);
                } else {
                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add("nothing");
                    handlePaymentResponse(dataList);
                }
            }
        }
    }
}
