/*
 * Confirms a FASTag recharge before it is sent. The launching intent supplies the operator,
 * vehicle number, amount and logo, plus optional bill details. The user can attach a promocode
 * through SelectPromocode, and a positive amount triggers a PIN check through EnterPIN unless the
 * preferences turn it off. Then submitRecharge sends encrypted parameters and hands a result back
 * to the caller. A second path is driven by callbacks: onValue stores a balance and requests
 * payment settings, and onSettings shows a payment dialog whose wallet and UPI options get
 * listeners built around this activity. Request codes 1234 and 9874 link each
 * startActivityForResult call to its branch in onActivityResult.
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.EnterPIN;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ValueCallback;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.SecureRequestSender;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.AppUtils;
import com.fennotro.ecommerce.data.EcommerceApiCallback;
import com.fennotro.recharge.SelectPromocode;

import app.results.ResponseHandler;

import java.util.HashMap;

import app.listeners.SettingsListener;

import app.recharge.listeners.FastagBalanceCheckListener;
import app.recharge.listeners.FastagSubmitListener;

import payment.PaymentMenuListener;

import com.fennotro.data.ViewUtils;

/**
 * Receives callbacks through three interfaces: onPaymentResult from PaymentMenuListener, onValue
 * from ValueCallback and onSettings from SettingsListener.
 */
public class FastagConfirm extends AppCompatActivity implements PaymentMenuListener, ValueCallback, SettingsListener {

    public TextView operator, vehicleNumberTextView, applyPromocode, promocodeId, promocode, promocodeDescription, customerName, billNumber, billPeriod, billDueDate, billDate, billAmount, maxRechargeAmount, tagStatus, vehicleModel;
    public LinearLayout promocodeLayout, billLayout;
    public String vehicleNumber, operatorId, operatorName;
    public EditText txtAmount;
    public Button btnConfirm;
    public ImageView operatorImage, removePromocode;
    /**
     * pinValidated is sent as the checkToken. It is "1" after a successful PIN entry and "0" when
     * the PIN step is skipped. balance is shown in the payment dialog and keeps "0.00" until
     * onValue replaces it.
     */
    public String pinValidated = "1", balance = "0.00";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fastag_confirm);
        
        getSupportActionBar().setTitle(R.string.fastag);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operator = findViewById(R.id.tvOperator);
        vehicleNumberTextView = findViewById(R.id.tvVehicleRegistrationNumber);
        txtAmount = findViewById(R.id.txtAmount);
        btnConfirm = findViewById(R.id.btnConfirm);
        operatorImage = findViewById(R.id.ivOperator);
        applyPromocode = findViewById(R.id.tvApplyPromocode);
        promocodeLayout = findViewById(R.id.promocode_layout);
        promocodeId = findViewById(R.id.tvPromocodeID);
        promocode = findViewById(R.id.tvPromocode);
        removePromocode = findViewById(R.id.ivRemove);
        promocodeDescription = findViewById(R.id.tvPromocodeDescription);
        billLayout = findViewById(R.id.billLayout);
        customerName = findViewById(R.id.tvCustomerName);
        billNumber = findViewById(R.id.tvBillNumber);
        billPeriod = findViewById(R.id.tvBillPeriod);
        billDueDate = findViewById(R.id.tvBillDueDate);
        billDate = findViewById(R.id.tvBillDate);
        billAmount = findViewById(R.id.tvBillAmount);
        maxRechargeAmount = findViewById(R.id.tvMaxRechargeAmount);
        tagStatus= findViewById(R.id.tvTagStatus);
        vehicleModel = findViewById(R.id.tvVehicleModel);

        applyPromocode.setPaintFlags(applyPromocode.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        promocodeLayout.setVisibility(View.GONE);
        billLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // All five extras must be present for any of them to be read. If one is missing, the views
        // stay blank, and vehicleNumber and operatorId stay null even though submitRecharge still
        // uses them.
        if(intent.hasExtra("Operator") && intent.hasExtra("VehicleRegistrationNumber") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID") && intent.hasExtra("OperatorImage")) {
            operatorName = intent.getStringExtra("Operator");
            vehicleNumber = intent.getStringExtra("VehicleRegistrationNumber");
            String amount = intent.getStringExtra("Amount");
            operatorId = intent.getStringExtra("OperatorID");
            vehicleNumberTextView.setText(vehicleNumber);
            txtAmount.setText(amount);
            operator.setText(operatorName);

            byte[] image = intent.getByteArrayExtra("OperatorImage");
            operatorImage.setImageBitmap(AppUtils.bytesToBitmap(image));

            // Bill details are shown only when CustomerName is present. The other bill extras are
            // read without their own presence checks.
            if(intent.hasExtra("CustomerName")) {
                billLayout.setVisibility(View.VISIBLE);

                String customer_name = intent.getStringExtra("CustomerName");
                String bill_number = intent.getStringExtra("BillNumber");
                String bill_period = intent.getStringExtra("BillPeriod");
                String bill_date = intent.getStringExtra("BillDate");
                String bill_due_date = intent.getStringExtra("BillDueDate");
                String bill_amount = intent.getStringExtra("BillAmount");
                String maxRechargeAmount1 = intent.getStringExtra("max_recharge_amount");
                String tagStatus1 = intent.getStringExtra("tag_status");
                String vehicleModel1 = intent.getStringExtra("vehical_model");

                customerName.setText(customer_name);
                billNumber.setText(bill_number);
                billPeriod.setText(bill_period);
                billDate.setText(bill_date);
                billDueDate.setText(bill_due_date);
                billAmount.setText(bill_amount);
                maxRechargeAmount.setText(maxRechargeAmount1);
                tagStatus.setText(tagStatus1);
                vehicleModel.setText(vehicleModel1);

                // A positive bill amount replaces the amount passed in
                Double f_bill_amount = 0.0;
                // A null or non-numeric bill amount makes parseDouble throw, which leaves 0.0 and
                // keeps the passed-in amount. For example, a bill amount of "250.00" parses to
                // 250.0 and replaces the amount, while "0" leaves the passed-in amount unchanged.
                try {
                    f_bill_amount = Double.parseDouble(bill_amount);
                }catch (Exception e){}
                if(f_bill_amount > 0){
                    txtAmount.setText(bill_amount);
                }
            }
        }

        applyPromocode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses request code 1234, which onActivityResult handles by filling the promocode
                // views from the returned promocode_id, promocode and description extras.
                Intent promocodeIntent = new Intent(FastagConfirm.this, SelectPromocode.class);
                FormFields.putTrimmedExtra(txtAmount, promocodeIntent, "recharge_amount");
                promocodeIntent.putExtra("operator_id", operatorId);
                promocodeIntent.putExtra("service_type", "FasTag");
                startActivityForResult(promocodeIntent, 1234);
            }
        });

        removePromocode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the ID text matters because submitRecharge reads promocodeId. With no
                // promocode applied, an empty string is encrypted and sent as promocode_id.
                promocodeId.setText("");
                promocode.setText("");
                promocodeDescription.setText("");
                promocodeLayout.setVisibility(View.GONE);
                applyPromocode.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.styleViews(btnConfirm, applyPromocode, removePromocode);
    }
    
    @Override
    public boolean onSupportNavigateUp() {
        // Navigating up behaves the same as the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onValue(String value) {
        // The balance is stored before settings are requested so that onSettings can show it in
        // the dialog. The settings request is made with an empty parameter map.
        balance = value;

        EcommerceApiCallback apiCallback = new EcommerceApiCallback(FastagConfirm.this, this, ApiUrls.PAYMENT_SETTINGS, new HashMap<>(), this, true, 5);
        apiCallback.execute();
    }

    @Override
    public void onSettings(Boolean isWallet, Boolean isCard, Boolean isNetBanking, Boolean isUPI, Boolean isPayLater, Boolean isEMIOrPostPaid, String minWalletLimit, String maxWalletLimit, String QRCodeImage, String upiIDs, Boolean isMobileNumberLocked, String defaultPG) {
        AlertDialog.Builder builder = new AlertDialog.Builder(FastagConfirm.this);
        LayoutInflater inflater = LayoutInflater.from(FastagConfirm.this);
        View dialogView = inflater.inflate(R.layout.payment_menu, null);

        RoundRectView wallet = dialogView.findViewById(R.id.wallet_layout);
        RoundRectView qr = dialogView.findViewById(R.id.upi_layout);
        TextView name = dialogView.findViewById(R.id.tvWallet);
        TextView tvBalance = dialogView.findViewById(R.id.tvWalletBalance);

        // Of all the flags, only isUPI is read here. It toggles the UPI option, while the wallet
        // option is always shown.
        if (isUPI) {
            qr.setVisibility(View.VISIBLE);

        } else {
            qr.setVisibility(View.GONE);
        }

        name.setText(String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name)));
        tvBalance.setText(balance);

        builder.setView(dialogView);
        final AlertDialog paymentDialog = builder.create();
        // A transparent window background lets the rounded payment_menu layout show without the
        // default dialog frame around it.
        paymentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        paymentDialog.show();

        // Both listeners receive the dialog, and the wallet listener also receives the balance
        // view. They are attached after show() and are built with this activity.
        wallet.setOnClickListener(new FastagBalanceCheckListener(FastagConfirm.this,paymentDialog, tvBalance));
        qr.setOnClickListener(new FastagSubmitListener(FastagConfirm.this,paymentDialog));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // This branch handles the result from EnterPIN. The recharge is submitted only when Status
        // is true. A false status, a cancel or a null intent leaves the user on this screen.
        if (requestCode == 9874 && resultCode == RESULT_OK && intent != null) {
            if (FormFields.booleanExtra(intent, "Status", false)) {
                pinValidated = "1";
                submitRecharge(pinValidated);
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK && intent != null) {
            String promocodeIDText = intent.getStringExtra("promocode_id");
            String promocodeText = intent.getStringExtra("promocode");
            String promocodeDescriptionText = intent.getStringExtra("description");

            promocodeId.setText(promocodeIDText);
            promocode.setText(promocodeText);
            promocodeDescription.setText(promocodeDescriptionText);
            promocodeLayout.setVisibility(View.VISIBLE);
            applyPromocode.setVisibility(View.GONE);
        } else if (requestCode == 0) {
            ResponseHandler.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    public void onConfirmClick(View view) {
        // Starts at 0.0 so that empty or non-numeric text fails the check below. For example,
        // "abc" stays 0.0 and "-5" is negative, so both show the error, while "100" goes on to the
        // PIN step.
        Double f_amount = 0.0;
        try {
            String vehicleRegistrationNumberText = txtAmount.getText().toString().trim();
            f_amount = Double.parseDouble(vehicleRegistrationNumberText);
        }catch (Exception e){}

        if(f_amount.compareTo(0.0) <= 0) {
            txtAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtAmount.requestFocus();
        } else {
            // PIN entry is required unless it has been turned off in the preferences
            boolean validatePin = true;
            // If validate_pin has never been stored, the PIN stays required. Once the key exists,
            // its stored value decides.
            SharedPreferences sharedPreferences = getSharedPreferences("pin_pref", MODE_PRIVATE);
            if (sharedPreferences.contains("validate_pin")) {
                validatePin = sharedPreferences.getBoolean("validate_pin", false);
            }

            if (validatePin) {
                Intent intent = new Intent(this, EnterPIN.class);
                intent.putExtra("isRecharge", true);
                intent.putExtra("ServiceType", "FasTag");
                startActivityForResult(intent, 9874);
            } else {
                // Skipping the PIN marks the token "0" so the request records that no PIN was
                // entered.
                pinValidated = "0";
                submitRecharge(pinValidated);
            }
        }
    }

    /**
     * Each value is encrypted before being put in the map, and the amount is read from the field
     * at submit time, so any edits after loading are included. The result SUBMITTED, together with
     * the trimmed amount, is set right after send() returns, and the activity finishes. This
     * method does not read a response.
     */
    public void submitRecharge(String checkToken) {
        HashMap<String, String> params = new HashMap<>();
        params.put("number", AppUtils.encrypt(vehicleNumber));
        params.put("operator_id", AppUtils.encrypt(operatorId));
        FormFields.putEncryptedText(txtAmount, params, "amount");
        params.put("promocode_id", AppUtils.encrypt(promocodeId.getText().toString().trim()));
        params.put("checkToken", AppUtils.encrypt(checkToken));

        SecureRequestSender requestHandler = new SecureRequestSender(FastagConfirm.this, ApiUrls.FASTAG_RECHARGE, params);
        requestHandler.send();

        Intent i = new Intent(FastagConfirm.this, Fastag.class);
        i.putExtra("Response", ResultCodes.SUBMITTED.toString());
        FormFields.putTrimmedExtra(txtAmount, i, "Amount");
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public void onPaymentResult(String response) {
        // Passes the payment response string and the trimmed amount back to the caller with
        // RESULT_OK, then closes this screen.
        Intent i = new Intent(FastagConfirm.this, Fastag.class);
        i.putExtra("Response", response);
        FormFields.putTrimmedExtra(txtAmount, i, "Amount");
        setResult(RESULT_OK, i);
        finish();
    }
}
