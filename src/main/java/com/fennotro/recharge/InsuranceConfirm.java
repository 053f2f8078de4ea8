/*
 * Shows a confirmation screen for an insurance payment, fills it from the launching intent's
 * extras, and sends the payment request. Pressing confirm checks the amount, then either opens the
 * PIN screen under request code 9874 or submits directly. A successful PIN result also ends in
 * submitInsurance, which encrypts the fields, sends them and closes the screen with
 * REQUEST_SUBMITTED. A promocode is picked through SelectPromocode under request code 1234 and is
 * kept in text views that submitInsurance reads back. Separately, onValue stores a wallet balance
 * and requests payment settings, and onSettings then shows a wallet/UPI payment menu dialog.
 */
package com.fennotro.recharge;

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
import com.fennotro.data.AppUtils;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.SecureRequestSender;
import com.fennotro.data.ValueCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.ecommerce.data.EcommerceApiCallback;

import app.results.ResponseHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import app.listeners.SettingsListener;

import app.paymentmenu.InsuranceWalletBalanceListener;
import app.paymentmenu.InsuranceSubmitListener;

import payment.PaymentMenuListener;

/**
 * Serves as the payment menu, value and settings callback for its own requests; onPaymentResult
 * passes the final outcome back to whichever screen started this one.
 */
public class InsuranceConfirm extends AppCompatActivity implements PaymentMenuListener, ValueCallback, SettingsListener {

    public String operator, policyId, mobileNumber;
    public TextView operatorText, policyIdText, mobileNumberText, applyPromocodeText, promocodeIdText, promocodeText, promocodeDescriptionText, birthDateText, emailText;
    public EditText amountInput;
    public Button confirmButton;
    public ImageView operatorImage, removePromocodeIcon;
    public String operatorId, birthDate;
    public LinearLayout promocodeLayout, emailLayout;
    /**
     * Records how the request was authorised: "1" after a successful PIN check, "0" when the PIN
     * preference turned checking off.
     */
    public String pinValidated = "1";
    /**
     * The last balance delivered to onValue; it starts at "0.00" and is the figure the payment
     * menu dialog displays.
     */
    public String walletBalance = "0.00";

    @Override
    public void onPaymentResult(String response) {
        // Hands the payment response and the current trimmed amount back to the starting screen as
        // RESULT_OK, then closes this one.
        Intent intent = new Intent(InsuranceConfirm.this, Insurance.class);
        intent.putExtra("Response", response);
        FormFields.putTrimmedExtra(amountInput, intent, "Amount");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onSettings(Boolean wallet, Boolean UPI, Boolean mpos, Boolean member_login, Boolean android_billpe, Boolean show_direct_uidai_option, String support_number_txt, String support_number, String whatsapp_txt, String whatsapp_number, Boolean api_and_upi_deposit_with_login, String fcm_key) {
        // Captures the balance that onValue stored before it fired the settings request.
        String wallet_balance = walletBalance;

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(InsuranceConfirm.this);
        LayoutInflater inflater = LayoutInflater.from(InsuranceConfirm.this);
        View dialogView = inflater.inflate(R.layout.payment_menu, null);

        RoundRectView rrWallet = (RoundRectView) dialogView.findViewById(R.id.wallet_layout);
        RoundRectView rrUPI = (RoundRectView) dialogView.findViewById(R.id.upi_layout);
        TextView tvWallet = (TextView) dialogView.findViewById(R.id.tvWallet);
        TextView tvWalletBalance = (TextView) dialogView.findViewById(R.id.tvWalletBalance);

        // The UPI option in the menu is shown or hidden according to the UPI setting.
        if (UPI) {
            rrUPI.setVisibility(View.VISIBLE);
        } else {
            rrUPI.setVisibility(View.GONE);
        }

        String wallet_txt = getResources().getString(R.string.app_name_wallet);
        // The wallet label resource is a format template, and the app name fills its placeholder.
        wallet_txt = String.format(wallet_txt, getResources().getString(R.string.app_name));
        tvWallet.setText(wallet_txt);
        tvWalletBalance.setText(wallet_balance);

        alertDialog.setView(dialogView);

        final AlertDialog dialog = alertDialog.create();
        // A transparent window background leaves only the inflated layout visible in place of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // Wallet Balance
        rrWallet.setOnClickListener(new InsuranceWalletBalanceListener(InsuranceConfirm.this, dialog, tvWalletBalance));

        // UPI
        rrUPI.setOnClickListener(new InsuranceSubmitListener(InsuranceConfirm.this, dialog));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_confirm);

        getSupportActionBar().setTitle(R.string.insurance);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        operatorText = (TextView) findViewById(R.id.tvOperator);
        policyIdText = (TextView) findViewById(R.id.tvPolicyID);
        amountInput = (EditText) findViewById(R.id.txtAmount);
        confirmButton = (Button) findViewById(R.id.btnConfirm);
        operatorImage = (ImageView) findViewById(R.id.ivOperator);
        mobileNumberText = (TextView) findViewById(R.id.tvMobileNumber);
        applyPromocodeText = (TextView) findViewById(R.id.tvApplyPromocode);
        promocodeLayout = (LinearLayout) findViewById(R.id.promocode_layout);
        promocodeIdText = (TextView) findViewById(R.id.tvPromocodeID);
        promocodeText = (TextView) findViewById(R.id.tvPromocode);
        removePromocodeIcon = (ImageView) findViewById(R.id.ivRemove);
        promocodeDescriptionText = (TextView) findViewById(R.id.tvPromocodeDescription);
        birthDateText = (TextView) findViewById(R.id.tvBirthDate);
        emailLayout = (LinearLayout) findViewById(R.id.email_layout);
        emailText = (TextView) findViewById(R.id.tvEmail);

        // Underlines the apply-promocode text so it reads as a link; the promocode and email rows
        // start hidden until there is data to show in them.
        applyPromocodeText.setPaintFlags(applyPromocodeText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        promocodeLayout.setVisibility(View.GONE);
        emailLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // The fields are read only if all seven extras are present; otherwise they stay null and
        // the views below get null text. Email is optional and reveals its row only when it is
        // sent.
        if (intent.hasExtra("Operator") && intent.hasExtra("PolicyID") && intent.hasExtra("Amount") && intent.hasExtra("MobileNumber") && intent.hasExtra("OperatorID") && intent.hasExtra("OperatorImage") && intent.hasExtra("BirthDate")) {
            operator = intent.getStringExtra("Operator");
            policyId = intent.getStringExtra("PolicyID");
            String amount = intent.getStringExtra("Amount");
            mobileNumber = intent.getStringExtra("MobileNumber");
            operatorId = intent.getStringExtra("OperatorID");
            birthDate = intent.getStringExtra("BirthDate");

            amountInput.setText(amount);

            if (intent.hasExtra("Email")) {
                emailLayout.setVisibility(View.VISIBLE);
                emailText.setText(intent.getStringExtra("Email"));
            }
        }

        policyIdText.setText(policyId);
        operatorText.setText(operator);
        mobileNumberText.setText(mobileNumber);
        birthDateText.setText(birthDate);
        // The image bytes are read here outside the check above, and AppUtils turns them into a
        // bitmap.
        byte[] bytes = getIntent().getByteArrayExtra("OperatorImage");
        Bitmap bitmap = AppUtils.bytesToBitmap(bytes);
        operatorImage.setImageBitmap(bitmap);

        applyPromocodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the current trimmed amount, the operator id and the service type so the
                // promocode list can match this payment; the choice comes back under request code
                // 1234.
                Intent intent = new Intent(InsuranceConfirm.this, SelectPromocode.class);
                FormFields.putTrimmedExtra(amountInput, intent, "recharge_amount");
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", "Insurance");
                startActivityForResult(intent, 1234);
            }
        });

        removePromocodeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the id view matters because submitInsurance sends whatever
                // promocodeIdText holds, so after removal an empty id is sent.
                promocodeIdText.setText("");
                promocodeText.setText("");
                promocodeDescriptionText.setText("");
                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeText.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.applyClickEffect(confirmButton, applyPromocodeText, removePromocodeIcon);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9874 is the PIN screen started by onConfirmClick. Only a RESULT_OK carrying Status true
        // submits, with checkToken "1"; a cancel or a false status leaves the screen open and
        // sends nothing.
        if (requestCode == 9874 && resultCode == RESULT_OK) {
            if (data != null) {
                if (FormFields.booleanExtra(data, "Status", false)) {
                    pinValidated = "1";
                    submitInsurance("1");
                }
            }

        } else if (requestCode == 1234 && resultCode == RESULT_OK) {
            if (data != null) {
                // The chosen promocode's id, code and description go into text views, and
                // submitInsurance reads the id view when it submits.
                String promocode_id = data.getStringExtra("promocode_id");
                String promocode = data.getStringExtra("promocode");
                String description = data.getStringExtra("description");

                promocodeIdText.setText(promocode_id);
                promocodeText.setText(promocode);
                promocodeDescriptionText.setText(description);

                promocodeLayout.setVisibility(View.VISIBLE);
                applyPromocodeText.setVisibility(View.GONE);
            }

        } else if (requestCode == 0) {
            ResponseHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onConfirmClick(View view) {
        boolean isCancel = false;

        Double amount;
        // Any text that cannot be parsed, such as "abc" or an empty field, becomes 0.0 and fails
        // the check below; "  150 " trims to 150.0 and passes.
        try {
            amount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = 0.0;
        }

        // Zero and negative amounts set an error on the field and stop before any PIN screen opens
        // or any request is sent.
        if (amount.compareTo(0.0) <= 0) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
            isCancel = true;
        }

        if(!isCancel) {
            SharedPreferences sharedPreferences = getSharedPreferences("pin_pref", MODE_PRIVATE);
            // A missing validate_pin key means PIN entry is required; only a stored false skips
            // it.
            Boolean validate_with_pin = sharedPreferences.contains("validate_pin") ? sharedPreferences.getBoolean("validate_pin", false) : true;
            if (validate_with_pin) {
                Intent intent = new Intent(InsuranceConfirm.this, EnterPIN.class);
                intent.putExtra("isRecharge", true);
                intent.putExtra("ServiceType", "Insurance");
                startActivityForResult(intent, 9874);
            } else {
                // Without a PIN check, checkToken "0" is sent to the server in place of "1".
                pinValidated = "0";
                submitInsurance("0");
            }
        }
    }

    public void submitInsurance(String checkToken) {
        HashMap<String, String> map = new HashMap<>();
        // Each value passes through AppUtils.encrypt before it goes into the map, and the
        // promocode id is included even when it is empty.
        map.put("insurance_number", AppUtils.encrypt(policyId));
        map.put("insurance_operator", AppUtils.encrypt(operatorId));
        FormFields.putEncryptedText(amountInput, map, "insurance_amount");
        map.put("mobile_number", AppUtils.encrypt(mobileNumber));
        map.put("promocode_id", AppUtils.encrypt(promocodeIdText.getText().toString().trim()));
        map.put("checkToken", AppUtils.encrypt(checkToken));

        // Converts the birth date from day/month/year to year-month-day, so "05/03/1990" becomes
        // "1990-03-05". If parsing fails, the stack trace is printed and an empty string is sent.
        SimpleDateFormat input = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd");
        Date formattedDate = null;
        String birth_date = "";

        try {
            formattedDate = input.parse(birthDate);
            birth_date = output.format(formattedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Unlike the other entries, this one encrypts the key as well as the value.
        map.put(AppUtils.encrypt("birth_date"), AppUtils.encrypt(birth_date));

        // SecureRequestSender sends the map to the insurance endpoint.
        SecureRequestSender request = new SecureRequestSender(InsuranceConfirm.this, ApiUrls.INSURANCE_URL, map);
        request.send();

        // The caller gets REQUEST_SUBMITTED and the amount as soon as the request is handed to
        // send(), without waiting for the server's reply, and this screen closes.
        Intent intent = new Intent(InsuranceConfirm.this, Insurance.class);
        intent.putExtra("Response", ResultCodes.REQUEST_SUBMITTED.toString());
        FormFields.putTrimmedExtra(amountInput, intent, "Amount");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onValue(String value) {
        // Stores the balance for onSettings, then requests payment settings with an empty map,
        // passing this activity for each of the callback's context and listener arguments.
        walletBalance = value;

        HashMap<String, String> map = new HashMap<>();
        new EcommerceApiCallback(InsuranceConfirm.this, InsuranceConfirm.this, ApiUrls.PAYMENT_SETTINGS_URL, map, InsuranceConfirm.this, true, 5).execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Treats the toolbar's up arrow the same as the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
