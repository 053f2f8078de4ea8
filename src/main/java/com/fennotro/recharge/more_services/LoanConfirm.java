/*
 * Shows the loan payment details passed from Loan and lets the user edit the amount, attach a
 * promocode and submit. onConfirmClick rejects an amount that is not positive, then either asks
 * for a PIN through EnterPIN with request 9874 or submits at once. submitLoanPayment sends the
 * encrypted fields with a checkToken of "1" after a PIN or "0" without one, returns resultCode15
 * to Loan and finishes. Promocodes return from SelectPromocode with request 1234 into the
 * promocode fields, and the remove icon clears them. onValue stores a wallet balance and requests
 * payment settings, and onSettings shows a payment menu that displays that balance.
 */
package com.fennotro.recharge.more_services;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import com.fennotro.recharge.SelectPromocode;

import app.results.ResponseHandler;
import app.listeners.SettingsListener;

import app.recharge.listeners.LoanBalanceCheckListener;
import app.recharge.listeners.LoanConfirmSubmitListener;

import java.util.HashMap;

import payment.PaymentMenuListener;

public class LoanConfirm extends AppCompatActivity implements ValueCallback, PaymentMenuListener, SettingsListener {

    public TextView txtOperator, txtLoanNumber, txtCustomerMobileNumber,
            tvApplyPromocode, tvPromocodeID, tvPromocode, tvPromocodeDescription;
    public EditText txtRechargeAmount;
    public Button btnConfirm;
    public ImageView ivOperator, ivRemove;
    /**
     * checkState becomes the checkToken on submit. wallet_balance is shown in the payment menu and
     * stays "0.00" until onValue replaces it.
     */
    public String operatorID, checkState = "1", loanNumber, operator, customerMobileNumber, wallet_balance = "0.00";
    public LinearLayout promocodeApplyLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_confirm);

        getSupportActionBar().setTitle(R.string.loan_emi);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        txtOperator = findViewById(R.id.tvOperator);
        txtLoanNumber = findViewById(R.id.tvLoanNumber);
        txtCustomerMobileNumber = findViewById(R.id.tvCustomerMobileNumber);
        txtRechargeAmount = findViewById(R.id.txtAmount);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        ivOperator = (ImageView) findViewById(R.id.ivOperator);
        tvApplyPromocode = findViewById(R.id.tvApplyPromocode);
        promocodeApplyLayout = findViewById(R.id.promocode_layout);
        tvPromocodeID = findViewById(R.id.tvPromocodeID);
        tvPromocode = findViewById(R.id.tvPromocode);
        ivRemove = findViewById(R.id.ivRemove);
        tvPromocodeDescription = findViewById(R.id.tvPromocodeDescription);

        tvApplyPromocode.setPaintFlags(tvApplyPromocode.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Hidden until a promocode is applied; tvApplyPromocode and this layout are always shown
        // one at a time.
        promocodeApplyLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // The fields are filled only when all six extras that Loan.onProceedClick puts are
        // present. Otherwise the views stay blank, and loanNumber, operatorID and
        // customerMobileNumber stay null.
        if (intent.hasExtra("Operator") && intent.hasExtra("LoanNumber") && intent.hasExtra("Amount")
                && intent.hasExtra("OperatorID") && intent.hasExtra("OperatorImage") && intent.hasExtra("CustomerMobileNumber")) {
            operator = intent.getStringExtra("Operator");
            loanNumber = intent.getStringExtra("LoanNumber");
            String amount = intent.getStringExtra("Amount");
            operatorID = intent.getStringExtra("OperatorID");
            customerMobileNumber = intent.getStringExtra("CustomerMobileNumber");
            txtLoanNumber.setText(loanNumber);
            txtCustomerMobileNumber.setText(customerMobileNumber);
            txtRechargeAmount.setText(amount);
            txtOperator.setText(operator);

            byte[] bytesOfImage = intent.getByteArrayExtra("OperatorImage");
            Bitmap operatorImg = AppUtils.bytesToBitmap(bytesOfImage);
            ivOperator.setImageBitmap(operatorImg);
        }

        tvApplyPromocode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoanConfirm.this, SelectPromocode.class);
                // Sends the amount as currently typed on this screen, which may differ from the
                // one received from Loan.
                FormFields.putTrimmedExtra(txtRechargeAmount, intent, "recharge_amount");
                intent.putExtra("operator_id", operatorID);
                intent.putExtra("service_type", "Loan Emi");
                startActivityForResult(intent, 1234);
            }
        });

        ivRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing tvPromocodeID makes submitLoanPayment send an encrypted empty
                // promocode_id.
                tvPromocodeID.setText("");
                tvPromocode.setText("");
                tvPromocodeDescription.setText("");
                promocodeApplyLayout.setVisibility(View.GONE);
                tvApplyPromocode.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.applyStyle(btnConfirm, tvApplyPromocode, ivRemove);
    }

    /**
     * Input that cannot be parsed counts as 0.0. So "", "abc" and "-5" all fail the check that the
     * amount is positive, while "0.01" passes.
     */
    public void onConfirmClick(View view) {
        Double txtAmount = 0.0;
        try {
            String amt = txtRechargeAmount.getText().toString().trim();
            txtAmount = Double.parseDouble(amt);
        } catch (Exception ex) {
            txtAmount = 0.0;
        }

        if (txtAmount.compareTo(0.0) <= 0) {
            txtRechargeAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtRechargeAmount.requestFocus();
        } else {
            SharedPreferences sharedPreferences = getSharedPreferences("pin_pref", MODE_PRIVATE);
            // PIN entry is required unless the preference has been saved as off
            Boolean validate_pin = sharedPreferences.contains("validate_pin") ? sharedPreferences.getBoolean("validate_pin", false) : true;
            if (validate_pin) {
                Intent intent = new Intent(LoanConfirm.this, EnterPIN.class);
                intent.putExtra("isRecharge", true);
                intent.putExtra("ServiceType", "Loan Emi");
                startActivityForResult(intent, 9874);
            } else {
                // No PIN was entered, so checkToken "0" is sent; the PIN path in onActivityResult
                // sends "1" instead.
                checkState = "0";
                submitLoanPayment(checkState);
            }
        }
    }

    /**
     * Every value is encrypted with AppUtils.encrypt, and the amount is taken from the field as
     * currently typed. The result is set to resultCode15 without reading any reply to the request,
     * so Loan shows its payment-submitted dialog.
     */
    public void submitLoanPayment(String checkState) {
        HashMap<String, String> map = new HashMap<>();
        map.put("loan_number", AppUtils.encrypt(loanNumber));
        map.put("operator_id", AppUtils.encrypt(operatorID));
        map.put("customer_mobile_number", AppUtils.encrypt(customerMobileNumber));
        FormFields.putEncryptedText(txtRechargeAmount, map, "amount");
        map.put("promocode_id", AppUtils.encrypt(tvPromocodeID.getText().toString().trim()));
        map.put("checkToken", AppUtils.encrypt(checkState));
        SecureRequestSender secureRequestSender = new SecureRequestSender(LoanConfirm.this, ApiUrls.LOAN_PAYMENT_URL, map);
        secureRequestSender.send();

        Intent intent = new Intent(LoanConfirm.this, Loan.class);
        intent.putExtra("Response", ResultCodes.resultCode15.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            // Only a true Status extra submits the payment; false or a missing extra leaves the
            // screen open for another try.
            Boolean status = FormFields.booleanExtra(data, "Status", false);
            if (status) {
                checkState = "1";
                submitLoanPayment(checkState);
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            // Replaces any promocode already applied; only the ID is sent on submit, while the
            // code and description are just shown.
            String promocode_id = data.getStringExtra("promocode_id");
            String promocode = data.getStringExtra("promocode");
            String description = data.getStringExtra("description");

            tvPromocodeID.setText(promocode_id);
            tvPromocode.setText(promocode);
            tvPromocodeDescription.setText(description);

            promocodeApplyLayout.setVisibility(View.VISIBLE);
            tvApplyPromocode.setVisibility(View.GONE);

        } else if (requestCode == 0) {
            // Results with request code 0 are forwarded to ResponseHandler.
            ResponseHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onValue(String value) {
        // The balance is stored before the settings request so that onSettings can show it in the
        // menu.
        wallet_balance = value;
        HashMap<String, String> map = new HashMap<>();
        EcommerceApiCallback ecommerceApiCallback = new EcommerceApiCallback(LoanConfirm.this, LoanConfirm.this,
                ApiUrls.PAYMENT_SETTINGS_URL, map, LoanConfirm.this, Boolean.TRUE, 5);
        ecommerceApiCallback.execute();
    }

    @Override
    public void onPaymentResult(String title) {
        Intent intent = new Intent(LoanConfirm.this, Loan.class);
        intent.putExtra("Response", title);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onSettings(Boolean walletStatus, Boolean cardStatus, Boolean netBankingStatus, Boolean upiStatus,
                           Boolean emiStatus, Boolean payLaterStatus, String walletNumber, String upiNumber,
                           String cardNumber, String netBankingNumber, Boolean cashbackStatus, String cashbackAmount) {
        AlertDialog.Builder builder = new AlertDialog.Builder(LoanConfirm.this);
        LayoutInflater inflater = LayoutInflater.from(LoanConfirm.this);
        View view = inflater.inflate(R.layout.payment_menu, null);

        RoundRectView walletLayout = (RoundRectView) view.findViewById(R.id.wallet_layout);
        RoundRectView upiLayout = (RoundRectView) view.findViewById(R.id.upi_layout);

        TextView tvWallet = view.findViewById(R.id.tvWallet);
        TextView tvWalletBalance = view.findViewById(R.id.tvWalletBalance);

        // Of the flags, only upiStatus changes the layout; the wallet option is always visible.
        if (upiStatus) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        // The wallet label is made by putting app_name into the app_name_wallet format string.
        tvWallet.setText(String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name)));
        tvWalletBalance.setText(wallet_balance);

        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        // The transparent window background lets the payment_menu layout's own rounded shapes
        // show.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        // The wallet option gets the dialog and the balance view, and the UPI option gets
        // LoanConfirmSubmitListener. The dialog is passed to each listener after show().
        walletLayout.setOnClickListener(new LoanBalanceCheckListener(this, alertDialog, tvWalletBalance));
        upiLayout.setOnClickListener(new LoanConfirmSubmitListener(LoanConfirm.this, alertDialog));
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
