/*
 * Shows the details of a DTH customer handed over in the launching intent, lets the user adjust
 * the amount and attach or remove a promo code, then submits an encrypted recharge request.
 * onPayClick validates the amount and either starts the PIN screen, whose result arrives in
 * onActivityResult, or submits at once. Both paths end in submitRecharge, which sends the request,
 * returns RESULT_OK with a response and the amount, and finishes. A promo code chosen in
 * SelectPromocode is kept in text views that submitRecharge reads. onValue stores a wallet balance
 * that onSettings shows in the payment menu dialog it builds.
 */
package com.fennotro.recharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.EnterPIN;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.SecureRequestSender;
import com.fennotro.data.ValueCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.ecommerce.data.EcommerceApiCallback;

import payment.PaymentMenuListener;
import app.paymentmenu.DthRechargeSubmitListener;
import app.paymentmenu.DthWalletBalanceListener;
import app.results.ResponseHandler;
import app.listeners.SettingsListener;

import java.util.HashMap;

public class DTHCustomerInfo extends AppCompatActivity implements PaymentMenuListener, ValueCallback, SettingsListener {

    /**
     * Operator ID from the launching intent. It is sent with the recharge and passed to the promo
     * code screen, and it stays null if the intent lacked the required extras.
     */
    public String operatorId;
    public TextView customerNumberView, balanceView, customerNameView, planNameView, planAmountView, dueDateView, lastRechargeDateView, lastRechargeView, operatorView, promocodeIdView, promocodeView, promocodeDescriptionView, applyPromocodeView;
    public Button payButton;
    public EditText amountInput;
    /**
     * Sent as the encrypted checkToken: "1" after a PIN check or by default, and "0" when the PIN
     * preference is turned off.
     */
    public String pinCheckFlag = "1";
    /**
     * Wallet balance shown in the payment menu; it is "0.00" until onValue supplies a value.
     */
    public String balance = "0.00";
    public String operatorName;
    public ImageView operatorImageView, removePromocodeButton;
    public LinearLayout detailsLayout, promocodeLayout;

    /**
     * Builds and shows the payment menu dialog. Of the flags passed in, only UPI is used here, to
     * show or hide the UPI option. The wallet row is always shown, labelled with the app name and
     * the stored balance.
     */
    @Override
    public void onSettings(Boolean W, Boolean C, Boolean NB, Boolean UPI, Boolean G, Boolean COD, String WName, String CName, String NBName, String UPIName, Boolean GEnabled, String GName) {
        String walletBalance = this.balance;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View paymentMenuLayout = LayoutInflater.from(this).inflate(R.layout.payment_menu, null);

        RoundRectView walletLayout = (RoundRectView) paymentMenuLayout.findViewById(R.id.wallet_layout);
        RoundRectView upiLayout = (RoundRectView) paymentMenuLayout.findViewById(R.id.upi_layout);
        TextView walletTextView = (TextView) paymentMenuLayout.findViewById(R.id.tvWallet);
        TextView balanceTextView = (TextView) paymentMenuLayout.findViewById(R.id.tvWalletBalance);

        if (UPI)
            upiLayout.setVisibility(View.VISIBLE);
        else
            upiLayout.setVisibility(View.GONE);

        walletTextView.setText(String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name)));
        balanceTextView.setText(walletBalance);

        dialogBuilder.setView(paymentMenuLayout);
        AlertDialog alertDialog = dialogBuilder.create();
        // The transparent window background lets the menu layout's own rounded shape show.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        // Listeners are attached after show. Both receive the dialog, and the wallet listener also
        // gets the balance view.
        walletLayout.setOnClickListener(new DthWalletBalanceListener(this, alertDialog, balanceTextView));
        upiLayout.setOnClickListener(new DthRechargeSubmitListener(this, alertDialog));
    }

    public void submitRecharge(String checkToken) {
        // Builds the request from the visible fields, with each value encrypted. The promo code ID
        // is sent even when none is applied, as an encrypted empty string, because removing a code
        // clears its view.
        HashMap<String, String> params = new HashMap<>();
        FormFields.putEncryptedText(customerNumberView, params, "dth_number");
        FormFields.putEncrypted(operatorId, params, "dth_operator", 25, "dth_circle");
        FormFields.putEncryptedText(amountInput, params, "dth_amount");
        params.put("promocode_id", AppUtils.encrypt(promocodeIdView.getText().toString().trim()));
        params.put("checkToken", AppUtils.encrypt(checkToken));

        new SecureRequestSender(this, ApiUrls.SUBMIT_DTH_RECHARGE, params).send();

        // After sending, the result intent carries ResultCodes.response as it stands at this point
        // together with the trimmed amount, and the screen closes.
        Intent intent = new Intent(this, DTHActivity.class);
        intent.putExtra("Response", ResultCodes.response.toString());
        FormFields.putTrimmedExtra(amountInput, intent, "Amount");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 9874 is the PIN screen started from onPayClick. The recharge is submitted
        // only when that screen reports Status true; otherwise nothing happens and the user stays
        // on this screen.
        if (requestCode == 9874 && resultCode == RESULT_OK && intent != null) {
            if (FormFields.booleanExtra(intent, "Status", false)) {
                pinCheckFlag = "1";
                submitRecharge(pinCheckFlag);
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK && intent != null) {
            String id = intent.getStringExtra("promocode_id");
            String promocode = intent.getStringExtra("promocode");
            String description = intent.getStringExtra("description");

            promocodeIdView.setText(id);
            promocodeView.setText(promocode);
            promocodeDescriptionView.setText(description);
            promocodeLayout.setVisibility(View.VISIBLE);
            applyPromocodeView.setVisibility(View.GONE);
        } else if (requestCode == 0) {
            // Results for request code 0 are passed on to ResponseHandler unchanged.
            ResponseHandler.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_t_h_customer_info);
        getSupportActionBar().setTitle(R.string.dth);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        customerNumberView = (TextView) findViewById(R.id.tvCustomerNumber);
        customerNameView = (TextView) findViewById(R.id.tvCustomerName);
        balanceView = (TextView) findViewById(R.id.tvBalance);
        planNameView = (TextView) findViewById(R.id.tvPlanName);
        planAmountView = (TextView) findViewById(R.id.tvPlanAmount);
        operatorView = (TextView) findViewById(R.id.tvOperator);
        amountInput = (EditText) findViewById(R.id.txtAmount);
        operatorImageView = (ImageView) findViewById(R.id.ivOperator);
        payButton = (Button) findViewById(R.id.btnPay);
        dueDateView = (TextView) findViewById(R.id.tvDueDate);
        lastRechargeDateView = (TextView) findViewById(R.id.tvLastRechargeDate);
        lastRechargeView = (TextView) findViewById(R.id.tvLastRecharge);
        applyPromocodeView = (TextView) findViewById(R.id.tvApplyPromocode);
        promocodeLayout = (LinearLayout) findViewById(R.id.promocode_layout);
        promocodeIdView = (TextView) findViewById(R.id.tvPromocodeID);
        promocodeView = (TextView) findViewById(R.id.tvPromocode);
        removePromocodeButton = (ImageView) findViewById(R.id.ivRemove);
        promocodeDescriptionView = (TextView) findViewById(R.id.tvPromocodeDescription);
        detailsLayout = (LinearLayout) findViewById(R.id.layout2);

        // Underlines the apply link so it reads as clickable text.
        applyPromocodeView.setPaintFlags(applyPromocodeView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        promocodeLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // All five extras must be present for any field to be filled; otherwise the screen shows
        // the layout's defaults and operatorId stays null.
        if (intent.hasExtra("CustomerNumber") && intent.hasExtra("Amount") && intent.hasExtra("Operator") && intent.hasExtra("OperatorID") && intent.hasExtra("OperatorImage")) {
            String customerNumber = intent.getStringExtra("CustomerNumber");
            String amount = intent.getStringExtra("Amount");
            operatorName = intent.getStringExtra("Operator");
            operatorId = intent.getStringExtra("OperatorID");

            customerNumberView.setText(customerNumber);
            operatorView.setText(operatorName);
            amountInput.setText(amount);
            byte[] image = intent.getByteArrayExtra("OperatorImage");
            // The operator logo arrives as a byte array and is turned into a bitmap for display.
            operatorImageView.setImageBitmap(AppUtils.bytesToBitmap(image));

            // Customer detail rows are filled only when all seven of these extras exist; a partial
            // set leaves every detail row as laid out.
            if (intent.hasExtra("CustomerName") && intent.hasExtra("CustomerPlanName") && intent.hasExtra("CustomerPlanAmount")
                    && intent.hasExtra("CustomerBalance") && intent.hasExtra("NextDueDate")
                    && intent.hasExtra("LastRechargeDate") && intent.hasExtra("LastRecharge")) {
                String customerName = intent.getStringExtra("CustomerName");
                String customerPlanName = intent.getStringExtra("CustomerPlanName");
                String customerPlanAmount = intent.getStringExtra("CustomerPlanAmount");
                String customerBalance = intent.getStringExtra("CustomerBalance");
                String nextDueDate = intent.getStringExtra("NextDueDate");
                String lastRechargeDate = intent.getStringExtra("LastRechargeDate");
                String lastRecharge = intent.getStringExtra("LastRecharge");

                customerNameView.setText(customerName);
                planNameView.setText(customerPlanName);
                planAmountView.setText(customerPlanAmount);
                balanceView.setText(customerBalance);
                dueDateView.setText(nextDueDate);
                lastRechargeDateView.setText(lastRechargeDate);
                lastRechargeView.setText(lastRecharge);
            }

            // The details block is hidden only when IsDetailsView is present and false; a missing
            // flag keeps it visible.
            if (intent.hasExtra("IsDetailsView")) {
                if (!FormFields.booleanExtra(intent, "IsDetailsView", false))
                    detailsLayout.setVisibility(View.GONE);
            }
        }

        applyPromocodeView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(DTHCustomerInfo.this, SelectPromocode.class);
                // The picker receives the amount typed at the moment of the tap, the operator ID
                // and the service type "DTH".
                FormFields.putTrimmedExtra(amountInput, intent, "recharge_amount");
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", "DTH");
                startActivityForResult(intent, 1234);
            }
        });

        removePromocodeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing the hidden ID view is what removes the code from the next request,
                // because submitRecharge reads the ID from there.
                promocodeIdView.setText("");
                promocodeView.setText("");
                promocodeDescriptionView.setText("");
                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeView.setVisibility(View.VISIBLE);
            }
        });
        ViewUtils.setupPromocodeViews(payButton, applyPromocodeView, removePromocodeButton);
    }

    public void onPayClick(View view) {
        Double amount;
        try {
            // Text that does not parse as a number counts as 0.0. So "abc", an empty field and
            // "-50" all show the amount error, while "199" goes on to the PIN step.
            amount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = 0.0;
        }

        if (amount.compareTo(0.0) <= 0) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else {
            // pin_pref is read on each tap, so a change to validate_pin applies to the next
            // payment.
            SharedPreferences sharedPreferences = getSharedPreferences("pin_pref", MODE_PRIVATE);
            // PIN entry is required unless the preference explicitly turns it off
            if (!sharedPreferences.contains("validate_pin") || sharedPreferences.getBoolean("validate_pin", false)) {
                Intent intent = new Intent(this, EnterPIN.class);
                intent.putExtra("isRecharge", true);
                intent.putExtra("ServiceType", "DTH");
                startActivityForResult(intent, 9874);
            } else {
                // The PIN check is skipped on this branch, so the token sent is "0".
                pinCheckFlag = "0";
                submitRecharge(pinCheckFlag);
            }
        }
    }

    @Override
    public void onPaymentResult(String paymentResponse) {
        Intent intent = new Intent(this, DTHActivity.class);
        intent.putExtra("Response", paymentResponse);
        FormFields.putTrimmedExtra(amountInput, intent, "Amount");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onValue(String value) {
        // The balance is stored before the call starts, so any payment menu built afterwards by
        // onSettings shows this value.
        balance = value;
        new EcommerceApiCallback(this, this, ApiUrls.DTH_BALANCE, new HashMap<>(), this, true, 5).execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation acts like back and closes the screen without setting a result here.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
