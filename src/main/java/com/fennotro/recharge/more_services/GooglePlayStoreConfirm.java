/*
 * Shows the recharge chosen on GooglePlayStore for confirmation, lets the user attach or remove a
 * promocode, and submits the recharge. onConfirmClick either submits at once or goes through
 * EnterPIN first, depending on the pin_pref setting; submitRecharge then sends the encrypted
 * request and returns resultCode15. Separately, onValue stores a wallet balance and requests
 * payment settings, onSettings shows a wallet/UPI menu built from them, and onPaymentResult
 * forwards that menu's outcome. These exits return a Response extra to the caller, which
 * GooglePlayStore reads under request code 7001.
 */
package com.fennotro.recharge.more_services;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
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

import java.util.HashMap;

import app.listeners.SettingsListener;

import app.recharge.listeners.GooglePlayStoreBalanceCheckListener;
import app.recharge.listeners.GooglePlayStoreConfirmSubmitListener;

import payment.PaymentMenuListener;

public class GooglePlayStoreConfirm extends AppCompatActivity implements ValueCallback, SettingsListener, PaymentMenuListener {

    public TextView operatorText, numberText, amountText, applyPromocodeText, promocodeIdText, promocodeText, promocodeDescriptionText;
    public Button confirmButton;
    public LinearLayout promocodeLayout;
    /**
     * paymentStatus is sent as the checkToken: "0" when PIN entry is off and "1" after the PIN
     * screen reports success. walletBalance stays "0.00" until onValue stores a balance.
     */
    public String operatorName, mobileNumber, operatorId, paymentStatus = "1", walletBalance = "0.00";
    public ImageView operatorImage, removePromocodeIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_play_store_confirm);

        getSupportActionBar().setTitle(R.string.google_play_store);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorText = (TextView) findViewById(R.id.tvOperator);
        numberText = (TextView) findViewById(R.id.tvNumber);
        amountText = (TextView) findViewById(R.id.tvAmount);
        confirmButton = (Button) findViewById(R.id.btnConfirm);
        operatorImage = (ImageView) findViewById(R.id.ivOperator);
        applyPromocodeText = (TextView) findViewById(R.id.tvApplyPromocode);
        promocodeLayout = (LinearLayout) findViewById(R.id.promocode_layout);
        promocodeIdText = (TextView) findViewById(R.id.tvPromocodeID);
        promocodeText = (TextView) findViewById(R.id.tvPromocode);
        removePromocodeIcon = (ImageView) findViewById(R.id.ivRemove);
        promocodeDescriptionText = (TextView) findViewById(R.id.tvPromocodeDescription);

        applyPromocodeText.setPaintFlags(applyPromocodeText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        promocodeLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // All five extras must be present; otherwise the views stay blank and operatorName,
        // mobileNumber and operatorId stay null.
        if (intent.hasExtra("Operator") && intent.hasExtra("Number") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID") && intent.hasExtra("OperatorImage")) {
            operatorName = intent.getStringExtra("Operator");
            mobileNumber = intent.getStringExtra("Number");
            String amount = intent.getStringExtra("Amount");
            operatorId = intent.getStringExtra("OperatorID");

            numberText.setText(mobileNumber);
            amountText.setText(amount);
            operatorText.setText(operatorName);

            // GooglePlayStore turns the operator icon into bytes with AppUtils.bitmapToBytes, and
            // here they are turned back into a bitmap.
            byte[] arr = intent.getByteArrayExtra("OperatorImage");
            Bitmap bitmap = AppUtils.bytesToBitmap(arr);
            operatorImage.setImageBitmap(bitmap);
        }

        // Request code 1234 brings the chosen promocode back through onActivityResult, which fills
        // the promocode views and swaps the apply link for the promocode box.
        applyPromocodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GooglePlayStoreConfirm.this, SelectPromocode.class);
                FormFields.putTrimmedExtra(amountText, intent, "recharge_amount");
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", "Google Play");
                startActivityForResult(intent, 1234);
            }
        });

        // Clearing promocodeIdText matters, because submitRecharge reads it, so after removal the
        // request carries an empty promocode_id. The visibility swap keeps exactly one of the
        // promocode box and the apply link on screen.
        removePromocodeIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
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
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Builds the request from the values captured in onCreate and the current promocode ID,
     * encrypting each one. After send() it sets RESULT_OK with resultCode15 and finishes, so what
     * it returns does not depend on any reply to this request.
     */
    public void submitRecharge(String checkToken) {
        HashMap<String, String> request = new HashMap<>();
        request.put("number", AppUtils.encrypt(mobileNumber));
        request.put("operator_id", AppUtils.encrypt(operatorId));
        FormFields.putEncryptedText(amountText, request, "amount");
        request.put("promocode_id", AppUtils.encrypt(promocodeIdText.getText().toString().trim()));
        request.put("checkToken", AppUtils.encrypt(checkToken));
        SecureRequestSender requestSender = new SecureRequestSender(this, ApiUrls.GOOGLE_PLAY_RECHARGE, request);
        requestSender.send();
        Intent intent = new Intent(GooglePlayStoreConfirm.this, GooglePlayStore.class);
        intent.putExtra("Response", ResultCodes.resultCode15.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 9874 is the PIN screen: only a Status extra of true submits, with checkToken "1", and a
        // false or missing Status leaves this screen open. Request code 0 is handed to
        // ResponseHandler.
        if (requestCode == 9874) {
            if (resultCode == RESULT_OK && data != null) {
                Boolean status = FormFields.booleanExtra(data, "Status", false);
                if (status) {
                    paymentStatus = "1";
                    submitRecharge(paymentStatus);
                }
            }
        } else if (requestCode == 1234) {
            if (resultCode == RESULT_OK && data != null) {
                String promocodeID = data.getStringExtra("promocode_id");
                String promocode = data.getStringExtra("promocode");
                String promocodeDescription = data.getStringExtra("description");

                promocodeIdText.setText(promocodeID);
                promocodeText.setText(promocode);
                promocodeDescriptionText.setText(promocodeDescription);
                promocodeLayout.setVisibility(View.VISIBLE);
                applyPromocodeText.setVisibility(View.GONE);
            }
        } else if (requestCode == 0) {
            ResponseHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onConfirmClick(View view) {
        // PIN entry is on by default, and only a stored validate_pin of false skips it. For
        // example, when pin_pref has no validate_pin entry, isEnable stays true and EnterPIN opens
        // with request code 9874.
        Boolean isEnable = true;
        SharedPreferences settings = getSharedPreferences("pin_pref", Context.MODE_PRIVATE);
        if(settings.contains("validate_pin"))
            isEnable = settings.getBoolean("validate_pin",false);

        if(!isEnable) {
            paymentStatus = "0";
            submitRecharge(paymentStatus);
        } else {
            Intent intent = new Intent(GooglePlayStoreConfirm.this, EnterPIN.class);
            intent.putExtra("isRecharge", true);
            intent.putExtra("ServiceType", "Google Play");
            startActivityForResult(intent, 9874);
        }
    }

    @Override
    public void onValue(String walletBalance) {
        this.walletBalance = walletBalance;

        // Settings are requested only after the balance is stored, so onSettings can show it.
        EcommerceApiCallback apiCallback = new EcommerceApiCallback(GooglePlayStoreConfirm.this, GooglePlayStoreConfirm.this, ApiUrls.PAYMENT_SETTINGS, new HashMap<>(), GooglePlayStoreConfirm.this, true, 5);
        apiCallback.execute();
    }

    @Override
    public void onSettings(Boolean walletPayment, Boolean upiPayment, Boolean cardPayment, Boolean netbankingPayment, Boolean paytmPayment, Boolean payuPayment, String razorPayKeyID, String razorPayKeyName, String currencyName, String orderID, Boolean prefill, String onWalletAmount) {
        // This copies the field before a local TextView, also named walletBalance, hides it, so
        // the menu shows the stored balance string.
        String paymentWalletBalance = walletBalance;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(GooglePlayStoreConfirm.this);

        @SuppressLint("InflateParams") View payment_menu = LayoutInflater.from(GooglePlayStoreConfirm.this).inflate(R.layout.payment_menu, null);

        RoundRectView wallet_layout = (RoundRectView) payment_menu.findViewById(R.id.wallet_layout);
        RoundRectView upi_layout = (RoundRectView) payment_menu.findViewById(R.id.upi_layout);
        TextView wallet = (TextView) payment_menu.findViewById(R.id.tvWallet);
        TextView walletBalance = (TextView) payment_menu.findViewById(R.id.tvWalletBalance);

        // Only the UPI option depends on the settings; the wallet option is always visible.
        if (upiPayment) {
            upi_layout.setVisibility(View.VISIBLE);
        } else {
            upi_layout.setVisibility(View.GONE);
        }

        wallet.setText(String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name)));
        walletBalance.setText(paymentWalletBalance);

        alertDialogBuilder.setView(payment_menu);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        wallet_layout.setOnClickListener(new GooglePlayStoreBalanceCheckListener(this,alertDialog,walletBalance));
        upi_layout.setOnClickListener(new GooglePlayStoreConfirmSubmitListener(this,alertDialog));
    }

    @Override
    public void onPaymentResult(String response) {
        Intent intent = new Intent(GooglePlayStoreConfirm.this, GooglePlayStore.class);
        intent.putExtra("Response", response);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void onBackClick(View view) {
        onBackPressed();
    }
}
