/*
 * Confirms and submits a mobile recharge. onCreate reads the number, operator, circle, amount,
 * service type, IDs and operator image from the intent. For prepaid the amount is fixed by the
 * chosen plan; for postpaid it is editable and may be prefilled from a fetched bill. A promo code
 * is picked in SelectPromocode (request 1234), and a PIN is checked in EnterPIN (request 9874)
 * unless the user turned it off. After that, submitRecharge sends the encrypted parameters and
 * returns a result to the caller. onValue, onSettings and onPaymentResult form a separate
 * payment-menu path: onValue stores the wallet balance and requests payment settings, onSettings
 * shows the wallet and UPI choices, and onPaymentResult returns the response to the caller.
 */
package com.fennotro.recharge;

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

import app.listeners.SettingsListener;
import app.paymentmenu.MobileRechargeSubmitListener;
import app.paymentmenu.MobileWalletBalanceListener;
import app.results.ResponseHandler;
import payment.PaymentMenuListener;

import java.util.HashMap;

public class MobileRechargeConfirm extends AppCompatActivity implements PaymentMenuListener, ValueCallback, SettingsListener {

    /**
     * Filled from the intent in onCreate; all stay null if any required extra is missing.
     */
    public String mobileNumber, operatorName, circleName, serviceType, operatorId, circleId, serviceTypeId;

    public ImageView operatorImage, removePromocodeIcon;
    public TextView operatorCircleText, mobileNumberText, planText, applyPromocodeText, promocodeIdText, promocodeText, promocodeDescriptionText, nameText, dueDateText, billAmountText;
    public EditText amountInput;
    public LinearLayout promocodeLayout, postpaidLayout, planLayout;
    public Button confirmButton;
    /**
     * Empty unless a postpaid bill supplied "BillDetails"; it is always sent as bill_fetch.
     */
    public String billDetails = "";

    /**
     * pinStatus becomes "1" after a validated PIN and "0" when PIN checking is off. walletBalance
     * holds "0.00" until onValue replaces it.
     */
    public String pinStatus = "1", walletBalance = "0.00";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_recharge_confirm);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.confirmation);

        operatorImage = findViewById(R.id.ivOperator);
        removePromocodeIcon = findViewById(R.id.ivRemove);
        operatorCircleText = findViewById(R.id.tvOperatorCircle);
        mobileNumberText = findViewById(R.id.tvMobileNumber);
        planText = findViewById(R.id.tvPlan);
        amountInput = findViewById(R.id.txtAmount);
        applyPromocodeText = findViewById(R.id.tvApplyPromocode);
        promocodeIdText = findViewById(R.id.tvPromocodeID);
        promocodeText = findViewById(R.id.tvPromocode);
        promocodeDescriptionText = findViewById(R.id.tvPromocodeDescription);
        promocodeLayout = findViewById(R.id.promocode_layout);
        confirmButton = findViewById(R.id.btnConfirm);
        postpaidLayout = findViewById(R.id.postpaidLayout);
        planLayout = findViewById(R.id.planLayout);
        nameText = findViewById(R.id.tvName);
        dueDateText = findViewById(R.id.tvDueDate);
        billAmountText = findViewById(R.id.tvBillAmount);

        // ORing in the flag keeps any paint flags already set on the text.
        applyPromocodeText.setPaintFlags(applyPromocodeText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The promo code row appears only after a code is chosen, and the postpaid row only when
        // bill extras arrive.
        promocodeLayout.setVisibility(View.GONE);
        postpaidLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // All ten extras must be present; if any is missing, nothing in this block runs.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("Operator") && intent.hasExtra("Circle") && intent.hasExtra("Amount") && intent.hasExtra("ServiceType") && intent.hasExtra("OperatorID") && intent.hasExtra("CircleID") && intent.hasExtra("ServiceTypeID") && intent.hasExtra("OperatorImage") && intent.hasExtra("Plan")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            operatorName = intent.getStringExtra("Operator");
            circleName = intent.getStringExtra("Circle");
            String amount = intent.getStringExtra("Amount");
            serviceType = intent.getStringExtra("ServiceType");
            operatorId = intent.getStringExtra("OperatorID");
            circleId = intent.getStringExtra("CircleID");
            serviceTypeId = intent.getStringExtra("ServiceTypeID");
            byte[] byteArray = intent.getByteArrayExtra("OperatorImage");
            String plan = intent.getStringExtra("Plan");
            planText.setText(plan);
            operatorImage.setImageBitmap(AppUtils.bytesToBitmap(byteArray));

            // Only these two exact strings change the title, the plan row and whether the amount
            // can be edited; any other value leaves the layout defaults.
            if (serviceType.equals("Prepaid-Mobile")) {
                getSupportActionBar().setTitle(R.string.prepaid_mobile);
                planLayout.setVisibility(View.VISIBLE);
                amountInput.setEnabled(false);
            } else if (serviceType.equals("Postpaid-Mobile")) {
                getSupportActionBar().setTitle(R.string.postpaid_mobile);
                planLayout.setVisibility(View.GONE);
                amountInput.setEnabled(true);
            }
            amountInput.setText(amount);

            // A fetched postpaid bill replaces the amount when it is positive
            if (serviceType.equals("Postpaid-Mobile") && intent.hasExtra("DueDate") && intent.hasExtra("BillAmount") && intent.hasExtra("Name")) {
                String dueDate = intent.getStringExtra("DueDate");
                String billAmount = intent.getStringExtra("BillAmount");
                String name = intent.getStringExtra("Name");

                postpaidLayout.setVisibility(View.VISIBLE);
                nameText.setText(name);
                dueDateText.setText(dueDate);
                billAmountText.setText(billAmount);

                // A parse failure leaves 0.0, so the intent's amount stays. For example, "450.00"
                // parses to 450.0 and replaces the amount, while "0" or "N/A" keeps the original.
                Double fetchedAmount = 0.0;
                try {
                    fetchedAmount = Double.parseDouble(billAmount);
                } catch (Exception ignored) {
                }

                if (fetchedAmount > 0) {
                    amountInput.setText(billAmount);
                }

                // Optional; without it billDetails stays empty.
                if (intent.hasExtra("BillDetails")) {
                    billDetails = intent.getStringExtra("BillDetails");
                }
            }
        }
        mobileNumberText.setText(mobileNumber);
        operatorCircleText.setText(operatorName + ", " + circleName);

        applyPromocodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MobileRechargeConfirm.this, SelectPromocode.class);
                FormFields.putTrimmedExtra(amountInput, intent, "recharge_amount");
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", serviceType);
                // The request code 1234 is matched in onActivityResult to read the chosen code.
                startActivityForResult(intent, 1234);
            }
        });

        removePromocodeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the ID text is what makes submitRecharge send an empty promocode_id.
                promocodeIdText.setText("");
                promocodeText.setText("");
                promocodeDescriptionText.setText("");
                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeText.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.applyClickEffect(confirmButton, applyPromocodeText, removePromocodeIcon);
    }

    /**
     * Validates the amount and then either asks for a PIN or submits at once. An empty or
     * non-numeric entry parses as 0.0, so "", "abc" and "-5" all show the error and submit
     * nothing.
     */
    public void onConfirmClick(View view) {
        Double amount;
        try {
            amount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = 0.0;
        }

        if (amount.compareTo(0.0) <= 0) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else {
            // PIN validation is on unless the user turned it off
            Boolean isPINEnabled = true;
            SharedPreferences pref = getSharedPreferences("pin_pref", MODE_PRIVATE);
            // With no stored preference, PIN checking stays on; once the key exists, its stored
            // value decides.
            if (pref.contains("validate_pin")) {
                isPINEnabled = pref.getBoolean("validate_pin", false);
            }

            if (isPINEnabled) {
                Intent intent = new Intent(MobileRechargeConfirm.this, EnterPIN.class);
                intent.putExtra("isRecharge", true);
                intent.putExtra("ServiceType", "Mobile");
                // The result comes back under 9874 and triggers submitRecharge("1") only on
                // success.
                startActivityForResult(intent, 9874);
            } else {
                // Skipping the PIN sends checkToken "0".
                pinStatus = "0";
                submitRecharge("0");
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 9874 && resultCode == RESULT_OK && intent != null) {
            if (FormFields.booleanExtra(intent, "Status", false)) {
                pinStatus = "1";
                submitRecharge("1");
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK && intent != null) {
            String promocodeID = intent.getStringExtra("promocode_id");
            String promocode = intent.getStringExtra("promocode");
            String description = intent.getStringExtra("description");
            promocodeIdText.setText(promocodeID);
            promocodeText.setText(promocode);
            promocodeDescriptionText.setText(description);
            promocodeLayout.setVisibility(View.VISIBLE);
            applyPromocodeText.setVisibility(View.GONE);
        } else if (requestCode == 0) {
            // Results with request code 0 are handed to ResponseHandler unchanged.
            ResponseHandler.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * checkToken is "1" after a validated PIN and "0" when PIN checking is off. Every value is
     * encrypted with AppUtils.encrypt before it is put in params.
     */
    public final void submitRecharge(String checkToken) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_service_type", AppUtils.encrypt(serviceTypeId));
        params.put("mobile", AppUtils.encrypt(mobileNumber));
        params.put("mobile_operator", AppUtils.encrypt(operatorId));
        params.put("circle", AppUtils.encrypt(circleId));
        FormFields.putEncryptedText(amountInput, params, "amount");
        // Sends an encrypted empty string when no promo code is applied or it was removed.
        params.put("promocode_id", AppUtils.encrypt(promocodeIdText.getText().toString().trim()));
        params.put("checkToken", AppUtils.encrypt(checkToken));
        params.put("bill_fetch", AppUtils.encrypt(billDetails));


        new SecureRequestSender(this, ApiUrls.MOBILE_RECHARGE, params).send();

        Intent intent = new Intent(MobileRechargeConfirm.this, MobileActivity.class);
        // The caller gets whatever ResultCodes.response holds once send() returns, plus the
        // amount, with RESULT_OK.
        intent.putExtra("Response", ResultCodes.response.toString());
        FormFields.putTrimmedExtra(amountInput, intent, "Amount");
        setResult(RESULT_OK, intent);
        finish();

    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Makes the action bar's up arrow behave like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }


    @Override
    public final void onSettings(Boolean wallet, Boolean cash_collection, Boolean payonline, Boolean upi, Boolean qrcode, Boolean activate_paylink, String activation_amount, String qrcode_image, String upi_id, String max_transfer_amount, Boolean m_commission_require, String m_commission_type) {
        String walletAmount = walletBalance;
        AlertDialog.Builder bldr = new AlertDialog.Builder(MobileRechargeConfirm.this);
        View v = LayoutInflater.from(MobileRechargeConfirm.this).inflate(R.layout.payment_menu, null);
        RoundRectView walletLayout = v.findViewById(R.id.wallet_layout);
        RoundRectView upiLayout = v.findViewById(R.id.upi_layout);
        TextView name = v.findViewById(R.id.tvWallet);
        TextView balance = v.findViewById(R.id.tvWalletBalance);


        if (upi) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        name.setText(String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name)));
        balance.setText(walletAmount);
        bldr.setView(v);
        AlertDialog alertDialog = bldr.create();
        // A transparent window background lets the layout's own rounded shapes show instead of the
        // default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        // Listeners are attached after show() and each receives the dialog itself; the wallet
        // listener also gets the balance view.
        walletLayout.setOnClickListener(new MobileWalletBalanceListener(MobileRechargeConfirm.this, alertDialog, balance));
        upiLayout.setOnClickListener(new MobileRechargeSubmitListener(MobileRechargeConfirm.this, alertDialog));


    }

    @Override
    public final void onPaymentResult(String response) {
        Intent intent = new Intent(MobileRechargeConfirm.this, MobileActivity.class);
        intent.putExtra("Response", response);
        FormFields.putTrimmedExtra(amountInput, intent, "Amount");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public final void onValue(String value) {
        walletBalance = value;
        new EcommerceApiCallback(this, this, ApiUrls.PAYMENT_SETTINGS, new HashMap<>(), this, Boolean.TRUE, 5).execute();
    }
}
