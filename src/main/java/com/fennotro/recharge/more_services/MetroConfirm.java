/*
 * Shows the metro recharge details passed from Metro, lets the user attach or remove a promocode,
 * and submits the recharge after an optional PIN check. Confirm either opens EnterPIN under
 * request 9874 or submits at once; submitRecharge then returns resultCode15 to Metro and finishes.
 * A separate payment path starts in onValue, which stores the wallet balance and requests payment
 * settings. onSettings then shows the wallet/UPI menu, and onPaymentResult returns the payment
 * response to Metro. The promocode state lives only in the promocode text views, which
 * submitRecharge reads.
 */
package com.fennotro.recharge.more_services;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;

import app.recharge.listeners.MetroBalanceCheckListener;
import app.recharge.listeners.MetroConfirmSubmitListener;
import app.results.ResponseHandler;
import app.listeners.SettingsListener;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.EnterPIN;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.SecureRequestSender;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.ValueCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.ecommerce.data.EcommerceApiCallback;
import com.fennotro.recharge.SelectPromocode;

import payment.PaymentMenuListener;

import java.util.HashMap;

public class MetroConfirm extends AppCompatActivity implements ValueCallback, PaymentMenuListener, SettingsListener {

    public TextView operatorView, numberView, amountView;
    public Button confirmButton;
    public ImageView operatorImageView, removePromocodeView;
    public TextView applyPromocodeView, promocodeIdView, promocodeView, promocodeDescriptionView;
    public LinearLayout promocodeLayout;

    public String operatorId, operatorName, number;

    /**
     * pinStatus is sent as checkToken: "1" after a verified PIN and "0" when PIN validation is
     * off. walletBalance holds the last value given to onValue and stays "0.00" until then.
     */
    public String pinStatus = "1", walletBalance = "0.00";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metro_confirm);

        getSupportActionBar().setTitle(R.string.metro);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorView = findViewById(R.id.tvOperator);
        numberView = findViewById(R.id.tvNumber);
        amountView = findViewById(R.id.tvAmount);
        confirmButton = findViewById(R.id.btnConfirm);
        operatorImageView = findViewById(R.id.ivOperator);
        applyPromocodeView = findViewById(R.id.tvApplyPromocode);
        promocodeLayout = findViewById(R.id.promocode_layout);
        promocodeIdView = findViewById(R.id.tvPromocodeID);
        promocodeView = findViewById(R.id.tvPromocode);
        removePromocodeView = findViewById(R.id.ivRemove);
        promocodeDescriptionView = findViewById(R.id.tvPromocodeDescription);

        applyPromocodeView.setPaintFlags(applyPromocodeView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        promocodeLayout.setVisibility(View.GONE);

        Intent i = getIntent();
        // All five extras must be present. Otherwise the views stay empty and operatorId,
        // operatorName and number stay null.
        if (i.hasExtra("Operator") && i.hasExtra("Number") && i.hasExtra("Amount") && i.hasExtra("OperatorID") && i.hasExtra("OperatorImage")) {
            operatorName = i.getStringExtra("Operator");
            number = i.getStringExtra("Number");
            String amount = i.getStringExtra("Amount");
            operatorId = i.getStringExtra("OperatorID");

            numberView.setText(number);
            amountView.setText(amount);
            operatorView.setText(operatorName);

            byte[] byteArray = i.getByteArrayExtra("OperatorImage");
            Bitmap bitmap = AppUtils.bytesToBitmap(byteArray);
            operatorImageView.setImageBitmap(bitmap);
        }

        // Sends the displayed amount, the operator ID and the service type to the promocode
        // picker; the choice returns under request code 1234.
        applyPromocodeView.setOnClickListener(view -> {
            Intent intent = new Intent(MetroConfirm.this, SelectPromocode.class);
            FormFields.putTrimmedExtra(amountView, intent, "recharge_amount");
            intent.putExtra("operator_id", operatorId);
            intent.putExtra("service_type", "Metro");
            startActivityForResult(intent, 1234);
        });

        // Clearing the ID view here means submitRecharge then reads an empty promocode ID.
        removePromocodeView.setOnClickListener(view -> {
            promocodeIdView.setText("");
            promocodeView.setText("");
            promocodeDescriptionView.setText("");

            promocodeLayout.setVisibility(View.GONE);
            applyPromocodeView.setVisibility(View.VISIBLE);
        });

        ViewUtils.applyClickEffect(confirmButton, applyPromocodeView, removePromocodeView);
    }

    /**
     * PIN validation is on by default when pin_pref has no validate_pin key. Only a stored false
     * skips EnterPIN and submits straight away with pinStatus "0".
     */
    public void onConfirmClick(View view) {
        SharedPreferences sp = getSharedPreferences("pin_pref", MODE_PRIVATE);
        Boolean validate_pin = true;
        if (sp.contains("validate_pin")) {
            validate_pin = sp.getBoolean("validate_pin", false);
        }
        if (validate_pin) {
            Intent intent = new Intent(MetroConfirm.this, EnterPIN.class);
            intent.putExtra("isRecharge", true);
            intent.putExtra("ServiceType", "Metro");
            startActivityForResult(intent, 9874);
        } else {
            pinStatus = "0";
            submitRecharge(pinStatus);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Submits only when EnterPIN returns a Status of true. A false or missing status leaves
        // the screen open without submitting.
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            Boolean verified = FormFields.booleanExtra(data, "Status", false);
            if (verified) {
                pinStatus = "1";
                submitRecharge(pinStatus);
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            String promocodeId = data.getStringExtra("promocode_id");
            String promocode = data.getStringExtra("promocode");
            String description = data.getStringExtra("description");

            promocodeIdView.setText(promocodeId);
            promocodeView.setText(promocode);
            promocodeDescriptionView.setText(description);

            promocodeLayout.setVisibility(View.VISIBLE);
            applyPromocodeView.setVisibility(View.GONE);
        } else if (requestCode == 0) {
            ResponseHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Encrypts each field and sends them to the metro recharge URL, with checkToken carrying the
     * PIN status. No server reply is read here: the method always returns resultCode15 to Metro,
     * which then shows its submitted dialog, and then finishes.
     */
    public final void submitRecharge(String checkToken) {
        HashMap<String, String> map = new HashMap<>();
        map.put("number", AppUtils.encrypt(number));
        map.put("operator_id", AppUtils.encrypt(operatorId));
        FormFields.putEncryptedText(amountView, map, "amount");
        // The ID comes from the hidden view set by the 1234 result, so it is empty when no
        // promocode is applied.
        map.put("promocode_id", AppUtils.encrypt(promocodeIdView.getText().toString().trim()));
        map.put("checkToken", AppUtils.encrypt(checkToken));

        new SecureRequestSender(this, ApiUrls.METRO_RECHARGE_URL, map).send();

        Intent intent = new Intent(MetroConfirm.this, Metro.class);
        intent.putExtra("Response", ResultCodes.resultCode15.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public final void onValue(String value) {
        // Stored before the settings request so that onSettings can show it in the menu.
        walletBalance = value;

        HashMap<String, String> map = new HashMap<>();
        new EcommerceApiCallback(this, this, ApiUrls.PAYMENT_SETTINGS_URL, map, this, true, 5).execute();
    }

    @Override
    public final void onSettings(Boolean AddMoney, Boolean Recharge, Boolean PayBill, Boolean VPA, Boolean CR, Boolean NB, String MinAmount, String MaxAmount, String BlockUpto, String UpiFetchApi, Boolean isInTransferSettlement, String PaymentMenu) {
        String balance = walletBalance;
        AlertDialog.Builder builder = new AlertDialog.Builder(MetroConfirm.this);
        @SuppressLint("InflateParams") View view = LayoutInflater.from(MetroConfirm.this).inflate(R.layout.payment_menu, null);

        RoundRectView wallet_layout = view.findViewById(R.id.wallet_layout);
        RoundRectView upi_layout = view.findViewById(R.id.upi_layout);

        TextView tvWallet = view.findViewById(R.id.tvWallet);
        TextView tvWalletBalance = view.findViewById(R.id.tvWalletBalance);

        if (VPA) {
            upi_layout.setVisibility(View.VISIBLE);
        } else {
            upi_layout.setVisibility(View.GONE);
        }

        // The wallet label puts the app name into the app_name_wallet format string.
        tvWallet.setText(String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name)));
        tvWalletBalance.setText(balance);

        builder.setView(view);

        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        wallet_layout.setOnClickListener(new MetroBalanceCheckListener(this, alertDialog, tvWalletBalance));
        upi_layout.setOnClickListener(new MetroConfirmSubmitListener(this, alertDialog));
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onPaymentResult(String response) {
        Intent intent = new Intent(MetroConfirm.this, Metro.class);
        intent.putExtra("Response", response);
        setResult(RESULT_OK, intent);
        finish();
    }

}
