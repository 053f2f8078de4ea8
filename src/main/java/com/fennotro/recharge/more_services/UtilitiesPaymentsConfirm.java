/*
 * Shows the chosen utilities payment for review, optionally with a promocode, and submits it. On
 * confirm, the pin_pref setting decides the path: if a PIN is required, EnterPIN is opened and a
 * successful result submits with checkToken "1"; otherwise the payment is submitted at once with
 * "0". submitRecharge sends encrypted parameters through SecureRequestSender and returns the
 * submitted code to the calling screen without waiting. Separately, onValue stores a wallet
 * balance and fires another request, onSettings builds a payment-choice dialog, and
 * onPaymentResult hands a payment status back as the activity result.
 */
package com.fennotro.recharge.more_services;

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

import app.listeners.SettingsListener;
import app.recharge.listeners.UtilitiesBalanceCheckListener;
import app.recharge.listeners.UtilitiesSubmitListener;
import app.results.ResponseHandler;
import payment.PaymentMenuListener;

import java.util.HashMap;

public class UtilitiesPaymentsConfirm extends AppCompatActivity implements ValueCallback, SettingsListener, PaymentMenuListener {

    public TextView operatorView, numberView, amountView, applyPromocodeView, promocodeIdView, promocodeView, promocodeDescriptionView;
    public Button confirmButton;
    public ImageView operatorImageView, removePromocodeView;
    public LinearLayout promocodeLayout;

    /**
     * statusFlag is set to "1" or "0" just before each submit. walletBalance stays "0.00" until
     * onValue stores a real value.
     */
    public String number, operatorId, operatorName, statusFlag = "1", walletBalance = "0.00";

    public void onConfirmClick(View view) {
        SharedPreferences sharedPreferences = getSharedPreferences("pin_pref", Context.MODE_PRIVATE);
        Boolean validatePin = true;
        // When the key has never been stored, a PIN is required. When it exists, the stored
        // boolean decides.
        if (sharedPreferences.contains("validate_pin")) {
            validatePin = sharedPreferences.getBoolean("validate_pin", false);
        }
        if (validatePin) {
            Intent intent = new Intent(UtilitiesPaymentsConfirm.this, EnterPIN.class);
            intent.putExtra("isRecharge", true);
            intent.putExtra("ServiceType", "Utilities Payments");
            // Request code 9874 routes the PIN outcome to onActivityResult, which submits only if
            // Status is true.
            startActivityForResult(intent, 9874);
        } else {
            statusFlag = "0";
            submitRecharge(statusFlag);
        }
    }

    @Override
    public void onValue(String balance) {
        // The balance is stored before the next request so that onSettings can show it in the
        // payment menu.
        walletBalance = balance;
        HashMap<String, String> qParams = new HashMap<>();
        new EcommerceApiCallback(UtilitiesPaymentsConfirm.this, UtilitiesPaymentsConfirm.this, ApiUrls.WALLET_BALANCE_URL, qParams, UtilitiesPaymentsConfirm.this, true, 5).execute();
    }

    public void submitRecharge(String validatePin) {
        HashMap<String, String> rechargeParams = new HashMap<>();
        rechargeParams.put("number", AppUtils.encrypt(number));
        rechargeParams.put("operator_id", AppUtils.encrypt(operatorId));
        FormFields.putEncryptedText(amountView, rechargeParams, "amount");
        // The ID is an empty string when no promocode was applied or after one was removed.
        rechargeParams.put("promocode_id", AppUtils.encrypt(promocodeIdView.getText().toString().trim()));
        // The flag tells the server whether a PIN was checked on this path: "1" after EnterPIN,
        // "0" when validation is off.
        rechargeParams.put("checkToken", AppUtils.encrypt(validatePin));
        SecureRequestSender secureRequestSender = new SecureRequestSender(UtilitiesPaymentsConfirm.this, ApiUrls.SUBMIT_RECHARGE_URL, rechargeParams);
        secureRequestSender.send();

        // The caller is told the request was submitted without waiting for the server's reply.
        Intent intent = new Intent(UtilitiesPaymentsConfirm.this, UtilitiesPayments.class);
        // UtilitiesPayments started this screen with code 7001, and this code makes it show the
        // submitted dialog. The class set on a result intent does not affect where the result is
        // delivered.
        intent.putExtra("Response", ResultCodes.resultCodeSubmitted.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_utilities_payments_confirm);

        getSupportActionBar().setTitle(R.string.utilities_payments);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorView = (TextView) findViewById(R.id.tvOperator);
        numberView = (TextView) findViewById(R.id.tvNumber);
        amountView = (TextView) findViewById(R.id.tvAmount);
        confirmButton = (Button) findViewById(R.id.btnConfirm);
        operatorImageView = (ImageView) findViewById(R.id.ivOperator);
        applyPromocodeView = (TextView) findViewById(R.id.tvApplyPromocode);
        promocodeLayout = (LinearLayout) findViewById(R.id.promocode_layout);
        promocodeIdView = (TextView) findViewById(R.id.tvPromocodeID);
        promocodeView = (TextView) findViewById(R.id.tvPromocode);
        removePromocodeView = (ImageView) findViewById(R.id.ivRemove);
        promocodeDescriptionView = (TextView) findViewById(R.id.tvPromocodeDescription);

        applyPromocodeView.setPaintFlags(applyPromocodeView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        promocodeLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        Bitmap operatorImage;
        // All five extras must be present. If any is missing, number, operatorId and operatorName
        // stay null and the views keep their layout text.
        if (intent.hasExtra("Operator") && intent.hasExtra("Number") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID") && intent.hasExtra("OperatorImage")) {
            operatorName = intent.getStringExtra("Operator");
            number = intent.getStringExtra("Number");
            String amount = intent.getStringExtra("Amount");
            operatorId = intent.getStringExtra("OperatorID");

            numberView.setText(number);
            amountView.setText(amount);
            operatorView.setText(operatorName);

            byte[] logo_bytes = intent.getByteArrayExtra("OperatorImage");
            // The icon arrives as bytes because UtilitiesPayments converted its bitmap with
            // AppUtils.bitmapToBytes.
            operatorImage = AppUtils.bytesToBitmap(logo_bytes);

            operatorImageView.setImageBitmap(operatorImage);
        }

        applyPromocodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UtilitiesPaymentsConfirm.this, SelectPromocode.class);
                FormFields.putTrimmedExtra(amountView, intent, "recharge_amount");
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", "Utilities Payments");
                startActivityForResult(intent, 1234);
            }
        });

        removePromocodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the ID view makes the next submit send an empty promocode_id.
                promocodeIdView.setText("");
                promocodeView.setText("");
                promocodeDescriptionView.setText("");
                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeView.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.applyClickEffect(confirmButton, applyPromocodeView, removePromocodeView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled PIN entry or a false Status leaves the screen open without submitting.
        if (requestCode == 9874) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Boolean status = FormFields.booleanExtra(data, "Status", false);
                    if (status) {
                        statusFlag = "1";
                        submitRecharge(statusFlag);
                    }
                }
            }
        } else if (requestCode == 1234) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String promocode_id = data.getStringExtra("promocode_id");
                    String promocode = data.getStringExtra("promocode");
                    String description = data.getStringExtra("description");

                    // The ID goes into a view that submitRecharge reads. The code and description
                    // are shown, and the apply link is hidden while a code is active.
                    promocodeIdView.setText(promocode_id);
                    promocodeView.setText(promocode);
                    promocodeDescriptionView.setText(description);

                    promocodeLayout.setVisibility(View.VISIBLE);
                    applyPromocodeView.setVisibility(View.GONE);
                }
            }
        } else if (requestCode == 0) {
            ResponseHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSettings(Boolean isWallet, Boolean isCard, Boolean isNetBanking, Boolean isUPI, Boolean isBNPL, Boolean isPayLater, String mid, String merchantKey, String paymentGatewayType, String paymentCallbackURL, Boolean isEmiCard, String unpaidAmount) {
        // Shows the balance stored by onValue, or "0.00" if none has arrived yet.
        String wallet_balance = walletBalance;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = LayoutInflater.from(UtilitiesPaymentsConfirm.this);
        View dialogView = inflater.inflate(R.layout.payment_menu, null);

        RoundRectView walletLayout = dialogView.findViewById(R.id.wallet_layout);
        RoundRectView upiLayout = dialogView.findViewById(R.id.upi_layout);
        TextView tvWallet = dialogView.findViewById(R.id.tvWallet);
        TextView tvWalletBalance = dialogView.findViewById(R.id.tvWalletBalance);

        // The UPI option is shown only when isUPI is true. The wallet option is always shown.
        if (isUPI) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        // The app name is formatted into the wallet label string.
        String payTitle = String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name));
        tvWallet.setText(payTitle);
        tvWalletBalance.setText(wallet_balance);

        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        // The listeners are attached after show() and each receives the dialog. The wallet
        // listener also gets the balance view.
        walletLayout.setOnClickListener(new UtilitiesBalanceCheckListener(UtilitiesPaymentsConfirm.this, alertDialog, tvWalletBalance));
        upiLayout.setOnClickListener(new UtilitiesSubmitListener(UtilitiesPaymentsConfirm.this, alertDialog));
    }

    @Override
    public void onPaymentResult(String status) {
        // Returns the status the same way submitRecharge does, so the 7001 branch in
        // UtilitiesPayments shows the matching message.
        Intent intent = new Intent(UtilitiesPaymentsConfirm.this, UtilitiesPayments.class);
        intent.putExtra("Response", status);
        setResult(RESULT_OK, intent);
        finish();
    }
}
