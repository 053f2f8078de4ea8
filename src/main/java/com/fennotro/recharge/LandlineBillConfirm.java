/*
 * Confirmation screen for a landline bill payment. It shows the values sent by Landline, lets the
 * user attach or remove a promo code through SelectPromocode, and submits the payment.
 * onConfirmClick decides from the "pin_pref" preferences whether to ask for a PIN first. Both
 * paths end in submitRecharge, which sends the encrypted fields and returns resultCode15 to the
 * caller. Separately, onValue stores a wallet balance and requests payment-menu settings.
 * onSettings then builds a payment dialog showing that balance, and onPaymentResult sends its
 * outcome back to the caller and closes.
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
import app.paymentmenu.BalanceCheckListener;
import app.paymentmenu.PaymentSubmitListener;
import app.results.ResponseHandler;

import payment.PaymentMenuListener;

import java.util.HashMap;

public class LandlineBillConfirm extends AppCompatActivity implements PaymentMenuListener, ValueCallback , SettingsListener {

    public TextView operatorView, stdCodeView, landlineNumberView, amountView, accountNumberView, applyPromoView, promoIdView, promoCodeView, promoDescriptionView;
    public Button confirmButton;
    /**
     * pinCheckStatus is sent as checkToken: "1" after a PIN was entered, "0" when the PIN step was
     * skipped. walletBalance stays "0.00" until onValue sets it.
     */
    public String operatorName, landlineNumber, amount, accountNumber, operatorId, stdCode, pinCheckStatus = "1", walletBalance = "0.00";
    public ImageView operatorImageView, removePromoIcon;
    public LinearLayout accountLayout, promoLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landline_bill_confirm);


        getSupportActionBar().setTitle(R.string.landline);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorView = findViewById(R.id.tvOperator);
        stdCodeView = findViewById(R.id.tvSTDCode);
        landlineNumberView = findViewById(R.id.tvLandlineNumber);
        amountView = findViewById(R.id.tvAmount);
        confirmButton = findViewById(R.id.btnConfirm);
        accountLayout = findViewById(R.id.linear);
        accountNumberView = findViewById(R.id.tvAccountNumber);
        operatorImageView = findViewById(R.id.ivOperator);
        applyPromoView = findViewById(R.id.tvApplyPromocode);
        promoLayout = findViewById(R.id.promocode_layout);
        promoIdView = findViewById(R.id.tvPromocodeID);
        promoCodeView = findViewById(R.id.tvPromocode);
        removePromoIcon = findViewById(R.id.ivRemove);
        promoDescriptionView = findViewById(R.id.tvPromocodeDescription);

        applyPromoView.setPaintFlags(applyPromoView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        promoLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Landline's onProceedClick always puts all seven extras. If any is missing, none of the
        // string fields are read and they stay null.
        if (intent.hasExtra("Operator") && intent.hasExtra("STDCode") && intent.hasExtra("LandlineNumber") && intent.hasExtra("Amount") && intent.hasExtra("AccountNumber") && intent.hasExtra("OperatorID") && intent.hasExtra("OperatorImage")) {
            operatorName = intent.getStringExtra("Operator");
            landlineNumber = intent.getStringExtra("LandlineNumber");
            amount = intent.getStringExtra("Amount");
            accountNumber = intent.getStringExtra("AccountNumber");
            operatorId = intent.getStringExtra("OperatorID");
            stdCode = intent.getStringExtra("STDCode");
        }

        landlineNumberView.setText(landlineNumber);
        amountView.setText(amount);
        operatorView.setText(operatorName);
        stdCodeView.setText(stdCode);
        accountNumberView.setText(accountNumber);
        // The account row is hidden when Landline sent an empty account number.
        if (accountNumber.equals("")) {
            accountLayout.setVisibility(View.GONE);
        }

        // The inverse of AppUtils.bitmapToBytes in Landline, which turns the icon bytes back into
        // a Bitmap.
        byte[] operatorImageBytes = intent.getByteArrayExtra("OperatorImage");
        Bitmap operatorImage = AppUtils.bytesToBitmap(operatorImageBytes);

        operatorImageView.setImageBitmap(operatorImage);

        // The promo picker gets the amount, operator id and service type so it can offer fitting
        // codes; its choice comes back under request code 1234.
        applyPromoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LandlineBillConfirm.this, SelectPromocode.class);
                intent.putExtra("recharge_amount", amount);
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", "Landline");
                startActivityForResult(intent, 1234);
            }
        });

        // Clearing promoIdView matters, because submitRecharge reads the promo id from that view;
        // once cleared, an encrypted empty promocode_id is sent.
        removePromoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                promoIdView.setText("");
                promoCodeView.setText("");
                promoDescriptionView.setText("");
                promoLayout.setVisibility(View.GONE);
                applyPromoView.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.applyClickEffect(confirmButton, applyPromoView, removePromoIcon);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * When the "validate_pin" key has never been stored, pinStatus stays true, so the PIN screen
     * is shown by default; only a stored false skips it.
     */
    public void onConfirmClick(View view) {
        SharedPreferences sharedPreferences = getSharedPreferences("pin_pref", MODE_PRIVATE);

        Boolean pinStatus = true;
        if (sharedPreferences.contains("validate_pin")) {
            pinStatus = sharedPreferences.getBoolean("validate_pin", false);
        }

        if (pinStatus) {
            Intent intent = new Intent(this, EnterPIN.class);
            intent.putExtra("isRecharge", true);
            intent.putExtra("ServiceType", "Landline");

            startActivityForResult(intent, 9874);
        } else {
            pinCheckStatus = "0";
            submitRecharge(pinCheckStatus);
        }
    }

    /**
     * Every value is encrypted before sending, and the promo id is read from the view at call
     * time. The RESULT_OK with resultCode15 is set right after send() is called, so Landline shows
     * its request-submitted dialog as soon as this screen finishes.
     */
    public void submitRecharge(String Status) {
        HashMap<String, String> data = new HashMap<>();
        data.put("landline_std_code", AppUtils.encrypt(stdCode));
        data.put("landline_number", AppUtils.encrypt(landlineNumber));
        data.put("landline_operator", AppUtils.encrypt(operatorId));
        data.put("landline_amount", AppUtils.encrypt(amount));
        data.put("account_number", (accountNumber.equals("")) ? AppUtils.encrypt("")  : AppUtils.encrypt(accountNumber));
        data.put("promocode_id", AppUtils.encrypt(promoIdView.getText().toString().trim()));
        data.put("checkToken", AppUtils.encrypt(Status));
        new SecureRequestSender(this, ApiUrls.SUBMIT_RECHARGE_URL, data).send();

        Intent intent = new Intent(LandlineBillConfirm.this, Landline.class);
        intent.putExtra("Response", ResultCodes.resultCode15.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onPaymentResult(String result) {
        Intent intent = new Intent(LandlineBillConfirm.this, Landline.class);
        intent.putExtra("Response", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Handles three request codes: 9874 is the PIN screen, 1234 the promo picker, and 0 is passed
     * on to ResponseHandler.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 9874) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // A missing or false "Status" extra leaves the user on this screen without
                    // submitting.
                    if (FormFields.booleanExtra(data, "Status", false)) {
                        pinCheckStatus = "1";
                        submitRecharge(pinCheckStatus);
                    }
                }
            }
        } else if (requestCode == 1234) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String promoCodeID = data.getStringExtra("promocode_id");
                    String promoCode = data.getStringExtra("promocode");
                    String promoDescription = data.getStringExtra("description");

                    promoIdView.setText(promoCodeID);
                    promoCodeView.setText(promoCode);
                    promoDescriptionView.setText(promoDescription);

                    // Showing the promo block and hiding the apply link means only one promo code
                    // can be attached at a time.
                    promoLayout.setVisibility(View.VISIBLE);
                    applyPromoView.setVisibility(View.GONE);
                }
            }
        } else if (requestCode == 0) {
            ResponseHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onValue(String balance) {
        walletBalance = balance;

        HashMap<String, String> params = new HashMap<>();
        new EcommerceApiCallback(this, this, ApiUrls.PAYMENT_MENU_URL, params, this, true, 5).execute();
    }

    /**
     * Of all the settings passed in, only upiStatus is used, and it decides whether the UPI option
     * is visible. The wallet option's label is the app name put into the wallet string.
     */
    @Override
    public void onSettings(Boolean balanceTransferStatus, Boolean pgStatus, Boolean cfStatus, Boolean upiStatus, Boolean runOfferScheme, Boolean showInitialAlert, String initialAlertTitle, String initialAlertMessage, String offerImage, String offerTitle, Boolean isUpdateAvailable, String latestVersion) {
        Boolean N = upiStatus;

        String wallet_balance = walletBalance;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.payment_menu, null);

        RoundRectView walletLayout = dialogView.findViewById(R.id.wallet_layout);
        RoundRectView upiLayout = dialogView.findViewById(R.id.upi_layout);

        TextView tvWallet = dialogView.findViewById(R.id.tvWallet);
        TextView tvBalance = dialogView.findViewById(R.id.tvWalletBalance);

        if (N) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        String wallet = String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name));
        tvWallet.setText(wallet);
        tvBalance.setText(wallet_balance);


        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // Listeners are attached after show(); the wallet listener gets tvBalance so it can work
        // with the displayed balance, and both listeners get the dialog.
        walletLayout.setOnClickListener(new BalanceCheckListener(this, dialog, tvBalance));
        upiLayout.setOnClickListener(new PaymentSubmitListener(this, dialog));
    }
}
