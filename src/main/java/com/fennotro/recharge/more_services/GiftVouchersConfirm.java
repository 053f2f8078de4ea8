/*
 * Runs the gift-voucher confirmation screen, which shows the operator, number, amount and icon
 * received as extras and lets the user attach or remove a promocode. onConfirmClick reads a PIN
 * preference: when PIN entry is on, EnterPIN must report success under 9874; otherwise it submits
 * right away. Both paths end in submitRecharge, which sends an encrypted request and finishes at
 * once with requestSubmitted as the result for GiftVouchers. onValue stores the wallet balance and
 * then requests payment settings; onSettings builds a payment menu with wallet and UPI choices,
 * and onPaymentResult returns a payment response the same way.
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

import app.recharge.listeners.GiftVouchersBalanceCheckListener;
import app.recharge.listeners.GiftVouchersConfirmSubmitListener;
import payment.PaymentMenuListener;
import app.results.ResponseHandler;
import app.listeners.SettingsListener;

import java.util.HashMap;

public class GiftVouchersConfirm extends AppCompatActivity implements ValueCallback, SettingsListener, PaymentMenuListener {

    public TextView operatorText, numberText, amountText;
    public Button confirmButton;
    public ImageView operatorImage, removePromocodeImage;
    public TextView applyPromocodeText;
    public LinearLayout promocodeLayout;
    public TextView promocodeIdText, promocodeText, promocodeDescriptionText;

    /**
     * pinStatus becomes "1" after a verified PIN or "0" when PIN entry is off, and is sent as
     * checkToken; walletBalance stays "0.00" until onValue runs.
     */
    public String pinStatus = "1", walletBalance = "0.00";
    /**
     * Filled from the extras in onCreate; they stay null if any required extra is missing.
     */
    public String operatorName, number, operatorId;

    @Override
    public void onPaymentResult(String Response) {
        // The "Response" key and RESULT_OK match what GiftVouchers reads under its 7001 request
        // code.
        Intent intent = new Intent(GiftVouchersConfirm.this, GiftVouchers.class);
        intent.putExtra("Response", Response);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onSettings(Boolean walletAllow, Boolean payuAllow, Boolean upiAllow, Boolean cashfreeAllow, Boolean easebuzzAllow, Boolean phonepeAllow, String androidUpiId, String androidUpiName, String androidMessage, String androidTransactionNote, Boolean grid, String main_url) {
        // The menu shows the balance last stored by onValue.
        String walletBalance1 = walletBalance;
        AlertDialog.Builder builder = new AlertDialog.Builder(GiftVouchersConfirm.this);

        View view = LayoutInflater.from(GiftVouchersConfirm.this).inflate(R.layout.payment_menu, null);
        RoundRectView walletLayout = view.findViewById(R.id.wallet_layout);
        RoundRectView upiLayout = view.findViewById(R.id.upi_layout);
        TextView wallet = view.findViewById(R.id.tvWallet);
        TextView walletBalanceText = view.findViewById(R.id.tvWalletBalance);

        // UPI visibility depends only on cashfreeAllow.
        if (cashfreeAllow) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        wallet.setText(String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name)));
        walletBalanceText.setText(walletBalance1);

        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // The wallet option gets the dialog and the balance view; the UPI option gets only the
        // dialog.
        walletLayout.setOnClickListener(new GiftVouchersBalanceCheckListener(this, dialog, walletBalanceText));
        upiLayout.setOnClickListener(new GiftVouchersConfirmSubmitListener(this, dialog));
    }

    /**
     * Each value is encrypted; the promocode id is an empty string when no promocode is applied or
     * it was removed.
     */
    public void submitRecharge(String pinValidate) {
        HashMap<String, String> request = new HashMap<>();
        request.put("number", AppUtils.encrypt(number));
        request.put("operator_id", AppUtils.encrypt(operatorId));
        FormFields.putEncryptedText(amountText, request, "amount");
        request.put("promocode_id", AppUtils.encrypt(promocodeIdText.getText().toString().trim()));
        request.put("checkToken", AppUtils.encrypt(pinValidate));

        SecureRequestSender secureRequestSender = new SecureRequestSender(GiftVouchersConfirm.this, ApiUrls.GIFT_VOUCHER_RECHARGE, request);
        // The activity finishes right after sending, without waiting for the server's reply, so
        // GiftVouchers always receives requestSubmitted from this path.
        secureRequestSender.send();

        Intent intent = new Intent(GiftVouchersConfirm.this, GiftVouchers.class);
        intent.putExtra("Response", ResultCodes.requestSubmitted.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9874 is the EnterPIN request code; a false or missing Status means nothing is submitted
        // and the screen stays open.
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            String pinValidate = "1";

            Boolean pinStatus = FormFields.booleanExtra(data, "Status", false);
            if (pinStatus) {
                this.pinStatus = pinValidate;
                submitRecharge(this.pinStatus);
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            String promocodeID = data.getStringExtra("promocode_id");
            String promocode = data.getStringExtra("promocode");
            String promocodeDescription = data.getStringExtra("description");

            promocodeIdText.setText(promocodeID);
            promocodeText.setText(promocode);
            promocodeDescriptionText.setText(promocodeDescription);
            promocodeLayout.setVisibility(View.VISIBLE);
            applyPromocodeText.setVisibility(View.GONE);
        } else if(requestCode == 0) {
            ResponseHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onConfirmClick(View view) {
        SharedPreferences preferences = getSharedPreferences("pin_pref", MODE_PRIVATE);
        // PIN entry is required unless it was turned off in the preferences
        Boolean enable_pin = true;

        // The guard means getBoolean's false default is never used, so a missing key keeps PIN
        // entry on.
        if(preferences.contains("validate_pin")) {
            enable_pin = preferences.getBoolean("validate_pin", false);
        }

        if (enable_pin) {
            Intent intent = new Intent(GiftVouchersConfirm.this, EnterPIN.class);
            intent.putExtra("isRecharge", true);
            intent.putExtra("ServiceType", "Gift Vouchers");
            startActivityForResult(intent, 9874);
        } else {
            this.pinStatus = "0";
            submitRecharge(this.pinStatus);
        }
    }

    @Override
    public void onValue(String walletBalance) {
        // The balance is stored first so that the menu built later by onSettings can display it.
        this.walletBalance = walletBalance;
        // Requests payment settings with an empty parameter map, passing this activity as context
        // and listener.
        EcommerceApiCallback ecommerceApiCallback = new EcommerceApiCallback(this, GiftVouchersConfirm.this, ApiUrls.PAYMENT_SETTINGS, new HashMap<>(), this, true, 5);
        ecommerceApiCallback.execute();
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_vouchers_confirm);

        getSupportActionBar().setTitle(R.string.gift_vouchers);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorText = (TextView) findViewById(R.id.tvOperator);
        numberText = (TextView) findViewById(R.id.tvNumber);
        amountText = (TextView) findViewById(R.id.tvAmount);
        confirmButton = findViewById(R.id.btnConfirm);
        operatorImage = findViewById(R.id.ivOperator);
        applyPromocodeText = findViewById(R.id.tvApplyPromocode);
        promocodeLayout = findViewById(R.id.promocode_layout);
        promocodeIdText = findViewById(R.id.tvPromocodeID);
        promocodeText = findViewById(R.id.tvPromocode);
        removePromocodeImage = findViewById(R.id.ivRemove);
        promocodeDescriptionText = findViewById(R.id.tvPromocodeDescription);

        // Ors in the underline flag so the existing paint flags are kept.
        applyPromocodeText.setPaintFlags(applyPromocodeText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        promocodeLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // All five extras are required; if any is missing the views stay empty and the fields stay
        // null.
        if (intent.hasExtra("Operator") && intent.hasExtra("Number") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID") && intent.hasExtra("OperatorImage")) {
            operatorName = intent.getStringExtra("Operator");
            number = intent.getStringExtra("Number");
            String amount = intent.getStringExtra("Amount");
            operatorId = intent.getStringExtra("OperatorID");
            numberText.setText(number);
            amountText.setText(amount);
            operatorText.setText(operatorName);
            byte[] imageStream = intent.getByteArrayExtra("OperatorImage");
            // The icon bytes sent by GiftVouchers are turned back into a bitmap.
            operatorImage.setImageBitmap(AppUtils.bytesToBitmap(imageStream));
        }

        applyPromocodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GiftVouchersConfirm.this, SelectPromocode.class);
                // The promocode screen receives the trimmed amount, the operator id and the
                // service type.
                FormFields.putTrimmedExtra(amountText, intent, "recharge_amount");
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", "Gift Vouchers");
                startActivityForResult(intent, 1234);
            }
        });

        removePromocodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the id view means submitRecharge sends an empty promocode id.
                promocodeIdText.setText("");
                promocodeText.setText("");
                promocodeDescriptionText.setText("");
                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeText.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.applyClickEffect(confirmButton, applyPromocodeText, removePromocodeImage);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
