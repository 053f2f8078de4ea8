/*
 * Shows the bill chosen on Water, lets the user attach or remove a promocode, submits the payment
 * and returns a response code to Water. onCreate fills the views from the extras sent by Water's
 * onProceedClick. Confirming either asks for a PIN through EnterPIN or submits directly, depending
 * on a stored preference, and a successful PIN result also ends in submitRecharge. The payment
 * menu built in onSettings shows the wallet balance last stored by onValue and routes taps to the
 * wallet and UPI listeners. Both onPaymentResult and submitRecharge finish with a Response extra
 * that Water's onActivityResult decodes.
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

import app.results.ResponseHandler;

import java.util.HashMap;

import app.listeners.SettingsListener;

import app.recharge.listeners.WaterBalanceCheckListener;
import app.recharge.listeners.WaterSubmitListener;

import payment.PaymentMenuListener;

public class WaterConfirm extends AppCompatActivity implements ValueCallback, SettingsListener, PaymentMenuListener {

    public TextView operatorView, consumerIdView, amountView, applyPromocodeView,promocodeView, promocodeIdView, promocodeDescriptionView;
    public Button confirmButton;
    public String operatorName, consumerId, operatorId;
    public ImageView operatorImageView, removePromocodeView;
    /**
     * Starts at "0.00" and is overwritten by onValue; onSettings shows whatever value is stored
     * when it runs.
     */
    public String walletBalance = "0.00";
    public LinearLayout promocodeLayout;
    /**
     * Sent as the checkToken: "1" after a successful PIN entry, "0" when PIN checking is turned
     * off.
     */
    public String pinValidation = "1";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_water_confirm);

        getSupportActionBar().setTitle(R.string.water);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorView = (TextView) findViewById(R.id.tvOperator);
        consumerIdView = (TextView) findViewById(R.id.tvConsumerID);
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
        // The views are filled only when all five extras are present; otherwise they stay empty
        // and consumerId, operatorId and operatorName stay null.
        if (intent.hasExtra("Operator") && intent.hasExtra("ConsumerID") &&
                intent.hasExtra("Amount") &&
                intent.hasExtra("OperatorID") && intent.hasExtra("OperatorImage")) {
            operatorName = intent.getStringExtra("Operator");
            consumerId = intent.getStringExtra("ConsumerID");
            String amount = intent.getStringExtra("Amount");
            operatorId = intent.getStringExtra("OperatorID");
            consumerIdView.setText(consumerId);
            amountView.setText(amount);
            operatorView.setText(operatorName);

            byte[] image = intent.getByteArrayExtra("OperatorImage");
            // The icon arrives as bytes from Water's onProceedClick and is decoded back into a
            // bitmap.
            operatorImageView.setImageBitmap(AppUtils.bytesToBitmap(image));
        }

        applyPromocodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WaterConfirm.this, SelectPromocode.class);
                // The promocode picker receives the displayed amount, the operator ID and the
                // service type, and its choice comes back under request code 1234.
                FormFields.putTrimmedExtra(amountView, intent, "recharge_amount");
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", "Water");
                startActivityForResult(intent, 1234);
            }
        });

        removePromocodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removing a promocode also clears the hidden ID, so submitRecharge sends the
                // cleared ID instead of the old promocode.
                promocodeIdView.setText("");
                promocodeView.setText("");
                promocodeDescriptionView.setText("");
                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeView.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.styleViews(confirmButton, applyPromocodeView, removePromocodeView);
    }

    @Override
    public final void onValue(String value) {
        // The balance is stored first, then a wallet-balance request is sent with this activity as
        // its listener.
        walletBalance = value;

        new EcommerceApiCallback(this, this, ApiUrls.WALLET_BALANCE, new HashMap<>(), this,
                true, 5).execute();
    }

    /**
     * Builds and shows the payment menu: the UPI option appears only when isUPIActive is true, the
     * wallet option always shows, and none of the other settings are read here.
     */
    @Override
    public final void onSettings(Boolean isWalletActive, Boolean isWalletUpdateNeeded, Boolean hasParentWallet,
                           Boolean isUPIActive, Boolean isUPIUpdateNeeded, Boolean hasParentUPI,
                           String merchantMID, String merchantKey, String minDepositAmount,
                           String maxDepositAmount, Boolean paymentMode, String salesmanCode) {
        String balance = walletBalance;

        AlertDialog.Builder builder = new AlertDialog.Builder(WaterConfirm.this);
        LayoutInflater inflater = LayoutInflater.from(WaterConfirm.this);
        View paymentView = inflater.inflate(R.layout.payment_menu, null);

        RoundRectView walletLayout = (RoundRectView) paymentView.findViewById(R.id.wallet_layout);
        RoundRectView upiLayout = (RoundRectView) paymentView.findViewById(R.id.upi_layout);
        TextView walletLabel = (TextView) paymentView.findViewById(R.id.tvWallet);
        TextView walletBalanceView = (TextView) paymentView.findViewById(R.id.tvWalletBalance);

        if (isUPIActive) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        walletLabel.setText(String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name)));
        walletBalanceView.setText(balance);

        builder.setView(paymentView);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // Both listeners receive the dialog, and the wallet listener also receives the balance
        // view.
        walletLayout.setOnClickListener(new WaterBalanceCheckListener(WaterConfirm.this, dialog, walletBalanceView));
        upiLayout.setOnClickListener(new WaterSubmitListener(WaterConfirm.this, dialog));
    }
    /**
     * Each parameter is encrypted on its own; the amount is read from the displayed amount view
     * and the promocode ID from the hidden view, which is cleared when no promocode is applied.
     */
    public final void submitRecharge(String checkToken) {
        HashMap<String, String> params = new HashMap<>();

        params.put("number", AppUtils.encrypt(consumerId));
        params.put("operator_id", AppUtils.encrypt(operatorId));
        FormFields.putEncryptedText(amountView, params, "amount");
        params.put("promocode_id", AppUtils.encrypt(promocodeIdView.getText().toString().trim()));
        params.put("checkToken", AppUtils.encrypt(checkToken));

        // Result code 15 is set right after send() and the screen finishes, so Water shows its
        // submitted dialog without any server reply being passed back from here.
        new SecureRequestSender(WaterConfirm.this, ApiUrls.WATER_RECHARGE, params).send();
        Intent intent = new Intent(WaterConfirm.this, Water.class);
        intent.putExtra("Response", ResultCodes.resultCode15.toString());
        setResult(RESULT_OK, intent);
        finish();
    }
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            // PIN result: only a Status of true submits; false, or a missing flag (which defaults
            // to false), leaves the screen open.
            Boolean status = FormFields.booleanExtra(data, "Status", false);
            if (status) {
                pinValidation = "1";
                submitRecharge(pinValidation);
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            String promocodeId = data.getStringExtra("promocode_id");
            String promocode = data.getStringExtra("promocode");
            String promocodeDescription = data.getStringExtra("description");

            promocodeIdView.setText(promocodeId);
            promocodeView.setText(promocode);
            promocodeDescriptionView.setText(promocodeDescription);
            promocodeLayout.setVisibility(View.VISIBLE);
            applyPromocodeView.setVisibility(View.GONE);
        } else if (requestCode == 0) {
            ResponseHandler.onActivityResult(requestCode, resultCode, data);
        }
    }
    public void onConfirmClick(View view) {
        Boolean isValidate = true;

        // If the key was never stored, isValidate stays true and a PIN is required; only a stored
        // false skips the PIN screen.
        SharedPreferences preferences = WaterConfirm.this.getSharedPreferences("pin_pref", MODE_PRIVATE);
        if (preferences.contains("validate_pin")) {
            isValidate = preferences.getBoolean("validate_pin", false);
        }
        if(isValidate)
        {
            Intent intent = new Intent(WaterConfirm.this, EnterPIN.class);
            intent.putExtra("isRecharge", true);
            intent.putExtra("ServiceType", "Water");
            startActivityForResult(intent, 9874);
        } else {
            pinValidation = "0";
            submitRecharge(pinValidation);
        }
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
        // Forwards the payment response to Water, where the 7001 branch of onActivityResult turns
        // it into a toast or the dialog.
        Intent intent = new Intent(WaterConfirm.this, Water.class);
        intent.putExtra("Response", response);
        setResult(RESULT_OK, intent);
        finish();
    }
}
