/*
 * Confirms a broadband bill payment before it is sent. onCreate fills the screen from the
 * launching intent, shows optional bill details, and prefills the amount from a positive bill
 * amount. The user can pick a promocode through SelectPromocode or clear it. The confirm handler
 * checks the amount, then either asks for a PIN through EnterPIN or submits at once, and
 * submitRecharge sends encrypted parameters and returns SUBMITTED to the caller. A separate path
 * stores a wallet balance in onValue, loads payment settings and shows a payment-menu dialog in
 * onSettings.
 */
package com.fennotro.recharge.more_services;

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

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.EnterPIN;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ValueCallback;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.SecureRequestSender;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ViewUtils;
import com.fennotro.ecommerce.data.EcommerceApiCallback;
import com.fennotro.recharge.SelectPromocode;

import app.results.ResponseHandler;

import java.util.HashMap;

import app.listeners.SettingsListener;

import app.recharge.listeners.BroadbandSubmitListener;
import app.recharge.listeners.BroadbandBalanceCheckListener;

import payment.PaymentMenuListener;

/**
 * Acts as its own callback target: it receives a wallet balance as a ValueCallback, payment
 * settings as a SettingsListener, and a payment outcome as a PaymentMenuListener.
 */
public class BroadbandConfirm extends AppCompatActivity implements ValueCallback, SettingsListener, PaymentMenuListener {

    /**
     * promocodeIdView doubles as state: its text is what submitRecharge sends as promocode_id, and
     * it is an empty string when no promocode is applied.
     */
    public TextView operatorView, numberView, promocodeIdView, promocodeView, promocodeDescriptionView, mobileNumberView, applyPromocodeView,
            customerNameView, billDueDateView, billAmountView, billNumberView, billPeriodView, billDateView;
    public ImageView operatorImageView, removePromocodeView;
    public Button confirmButton;
    public EditText amountField;
    /**
     * pinStatus is "1" after a successful PIN entry and "0" when PIN checking is off;
     * walletBalance shows "0.00" until onValue replaces it.
     */
    public String number, operatorName, pinStatus = "1", walletBalance = "0.00", operatorId, mobileNumber;
    public LinearLayout promocodeLayout, billLayout;

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onSettings(Boolean eWallet, Boolean cashDeposit, Boolean creditCard, Boolean upi, Boolean netBanking, Boolean emi, String bankDetails, String bankDetailsImage, String otpAuthentication, String flashOnMatchedOTP, Boolean biometricAuthentication, String apiKey) {
        // Captures the balance at the moment the dialog is built, so a later onValue does not
        // change an open dialog.
        String walletAmt = walletBalance;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.payment_menu, null);
        RoundRectView walletLayout = view.findViewById(R.id.wallet_layout);
        RoundRectView upiLayout = view.findViewById(R.id.upi_layout);
        TextView tvWallet = view.findViewById(R.id.tvWallet);
        TextView availableBalanceView = view.findViewById(R.id.tvWalletBalance);
        // The UPI option depends on the settings flag, while the wallet option is always shown.
        if (upi) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }
        tvWallet.setText(String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name)));
        availableBalanceView.setText(walletAmt);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        // A transparent window background leaves only the inflated layout's own shape visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        // The listeners get the dialog so they can dismiss it; the wallet listener also gets the
        // balance view it may update.
        walletLayout.setOnClickListener(new BroadbandBalanceCheckListener(BroadbandConfirm.this, dialog, availableBalanceView));
        upiLayout.setOnClickListener(new BroadbandSubmitListener(BroadbandConfirm.this, dialog));
    }

    @Override
    public final void onPaymentResult(String result) {
        // Passes the payment result string and the trimmed amount back to Broadband with
        // RESULT_OK.
        Intent intent = new Intent(BroadbandConfirm.this, Broadband.class);
        intent.putExtra("Response", result);
        intent.putExtra("Amount", amountField.getText().toString().trim());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Every parameter goes through AppUtils.encrypt; checkToken carries the given PIN status, and
     * promocode_id is empty when none was chosen.
     */
    public final void submitRecharge(String status) {
        HashMap<String, String> params = new HashMap<>();
        params.put("number", AppUtils.encrypt(number));
        params.put("operator_id", AppUtils.encrypt(operatorId));
        params.put("amount", AppUtils.encrypt(amountField.getText().toString().trim()));
        params.put("promocode_id", AppUtils.encrypt(promocodeIdView.getText().toString().trim()));
        params.put("checkToken", AppUtils.encrypt(status));
        params.put("mobile_number", AppUtils.encrypt(mobileNumber));

        SecureRequestSender secureRequestSender = new SecureRequestSender(this, ApiUrls.BROADBAND_RECHARGE, params);
        secureRequestSender.send();

        // The screen reports SUBMITTED and finishes straight after send() is called, without
        // reading any server response here.
        Intent intent = new Intent(BroadbandConfirm.this, Broadband.class);
        intent.putExtra("Response", ResultCodes.SUBMITTED.toString());
        intent.putExtra("Amount", amountField.getText().toString().trim());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9874: PIN entry, 1234: promocode selection
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            // A missing or false Status leaves the user on this screen with nothing submitted.
            Boolean status = data.getBooleanExtra("Status", false);
            if (status) {
                pinStatus = "1";
                submitRecharge(pinStatus);
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            String promocodeId = data.getStringExtra("promocode_id");
            String promocode = data.getStringExtra("promocode");
            String promocodeDescription = data.getStringExtra("description");

            // Filling promocodeIdView is what makes the chosen promocode part of the submitted
            // request.
            promocodeIdView.setText(promocodeId);
            promocodeView.setText(promocode);
            promocodeDescriptionView.setText(promocodeDescription);

            promocodeLayout.setVisibility(View.VISIBLE);
            applyPromocodeView.setVisibility(View.GONE);
        } else if (requestCode == 0) {
            ResponseHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadband_confirm);
        getSupportActionBar().setTitle(R.string.broadband);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorView = findViewById(R.id.tvOperator);
        numberView = findViewById(R.id.tvNumber);
        amountField = findViewById(R.id.txtAmount);
        confirmButton = findViewById(R.id.btnConfirm);
        operatorImageView = findViewById(R.id.ivOperator);
        applyPromocodeView = findViewById(R.id.tvApplyPromocode);
        promocodeLayout = findViewById(R.id.promocode_layout);
        promocodeIdView = findViewById(R.id.tvPromocodeID);
        promocodeView = findViewById(R.id.tvPromocode);
        removePromocodeView = findViewById(R.id.ivRemove);
        promocodeDescriptionView = findViewById(R.id.tvPromocodeDescription);
        mobileNumberView = findViewById(R.id.tvMobileNumber);
        billLayout = findViewById(R.id.billLayout);
        customerNameView = findViewById(R.id.tvCustomerName);
        billDueDateView = findViewById(R.id.tvBillDueDate);
        billAmountView = findViewById(R.id.tvBillAmount);
        billNumberView = findViewById(R.id.tvBillNumber);
        billPeriodView = findViewById(R.id.tvBillPeriod);
        billDateView = findViewById(R.id.tvBillDate);

        applyPromocodeView.setPaintFlags(applyPromocodeView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        promocodeLayout.setVisibility(View.GONE);
        billLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // All six extras must be present; if any is missing the views stay blank and number,
        // operatorId and mobileNumber stay null.
        if (intent.hasExtra("Operator") && intent.hasExtra("Number") && intent.hasExtra("Amount")
                && intent.hasExtra("OperatorID") && intent.hasExtra("OperatorImage") && intent.hasExtra("MobileNumber")) {
            operatorName = intent.getStringExtra("Operator");
            number = intent.getStringExtra("Number");
            String amount = intent.getStringExtra("Amount");
            operatorId = intent.getStringExtra("OperatorID");
            mobileNumber = intent.getStringExtra("MobileNumber");

            numberView.setText(number);
            amountField.setText(amount);
            operatorView.setText(operatorName);
            mobileNumberView.setText(mobileNumber);

            byte[] byteArray = intent.getByteArrayExtra("OperatorImage");
            // The operator logo arrives as raw bytes and is turned back into a bitmap for display.
            operatorImageView.setImageBitmap(AppUtils.bytesToBitmap(byteArray));

            // The bill section appears only when CustomerName is present; the other bill extras
            // are read without checks.
            if (intent.hasExtra("CustomerName")) {
                billLayout.setVisibility(View.VISIBLE);
                String customerNameString = intent.getStringExtra("CustomerName");
                String billDueDateString = intent.getStringExtra("BillDueDate");
                String billAmountString = intent.getStringExtra("BillAmount");
                String billNumberString = intent.getStringExtra("BillNumber");
                String billPeriodString = intent.getStringExtra("BillPeriod");
                String billDateString = intent.getStringExtra("BillDate");

                customerNameView.setText(customerNameString);
                billDueDateView.setText(billDueDateString);
                billAmountView.setText(billAmountString);
                billNumberView.setText(billNumberString);
                billPeriodView.setText(billPeriodString);
                billDateView.setText(billDateString);

                // A bill amount of "450.00" parses to 450.0 and replaces the amount field; null or
                // "abc" throws, falls back to 0.0, and keeps the Amount extra.
                Double billAmount;
                try {
                    billAmount = Double.parseDouble(billAmountString);
                } catch (Exception e) {
                    billAmount = 0.0;
                }

                if (billAmount > 0) {
                    amountField.setText(billAmountString);
                }
            }
        }

        // The selection screen gets the current amount, operator id and service type, and its
        // result comes back under request code 1234.
        applyPromocodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BroadbandConfirm.this, SelectPromocode.class);
                intent.putExtra("recharge_amount", amountField.getText().toString().trim());
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", "BroadBand");
                startActivityForResult(intent, 1234);
            }
        });

        removePromocodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the id text means the next submission sends an empty promocode_id.
                promocodeIdView.setText("");
                promocodeView.setText("");
                promocodeDescriptionView.setText("");

                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeView.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.setupViews(confirmButton, applyPromocodeView, removePromocodeView);
    }

    @Override
    public final void onValue(String result) {
        // Stores the balance first so onSettings can show it, then requests payment settings with
        // an empty parameter map, passing this activity in as the callback target.
        walletBalance = result;
        new EcommerceApiCallback(BroadbandConfirm.this, this, ApiUrls.PAYMENT_SETTINGS, new HashMap<>(), BroadbandConfirm.this, true, 5).execute();
    }

    public void onConfirmClick(View view) {
        // Empty or non-numeric input counts as 0.0, so "", "abc" and "0" all show the error, while
        // "299" goes on.
        Double amount;
        try {
            amount = Double.parseDouble(amountField.getText().toString().trim());
        } catch (Exception e) {
            amount = 0.0;
        }

        if (amount.compareTo(0.0) <= 0) {
            amountField.setError(getResources().getString(R.string.please_enter_amount));
            amountField.requestFocus();
        } else {
            // With PIN checking on, submission waits for onActivityResult with code 9874; with it
            // off, pinStatus "0" is submitted at once.
            SharedPreferences preferences = getSharedPreferences("pin_pref", MODE_PRIVATE);
            // PIN validation is on unless it was explicitly stored as disabled
            if (preferences.contains("validate_pin") ? preferences.getBoolean("validate_pin", false) : Boolean.TRUE) {
                Intent intent = new Intent(BroadbandConfirm.this, EnterPIN.class);
                intent.putExtra("isRecharge", true);
                intent.putExtra("ServiceType", "BroadBand");
                startActivityForResult(intent, 9874);
            } else {
                pinStatus = "0";
                submitRecharge(pinStatus);
            }
        }
    }

    /**
     * Lets a layout button close the screen the same way as the system back action.
     */
    public void onBackClick(View view) {
        onBackPressed();
    }
}
