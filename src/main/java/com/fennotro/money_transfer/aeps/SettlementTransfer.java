/*
 * Takes a settlement amount, asks for confirmation, asks for the PIN, then sends the transfer.
 * onCreate reads SettlementType from the launching intent, which sets the title and the
 * transfer_type value. onTransferClick checks the amount and shows a ConfirmDialog whose yes
 * button starts EnterPIN with request code 9874. onActivityResult sends the encrypted amount and
 * type only when that activity returns RESULT_OK with a Status extra of true. onResult toasts the
 * server message and closes the screen when status is 1.
 */
package com.fennotro.money_transfer.aeps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;

import com.fennotro.EnterPIN;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ModeType;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;

import java.math.BigDecimal;
import java.util.HashMap;

import dialog.ActionHost;
import dialog.ConfirmDialog;

import dialogmodel.DialogButton;

import org.json.JSONObject;

public class SettlementTransfer extends AppCompatActivity implements ResponseListener {

    public EditText amountEdit;
    public Button transferButton;
    public TextView helperText;

    /**
     * Stays 0 when the launching intent carries no SettlementType extra, and is sent as
     * transfer_type.
     */
    public Integer settlementType = 0;
    /**
     * Compared with the entered amount only while helperText is visible.
     */
    public Double maxAmount = 0.0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This code must match the one passed to startActivityForResult in onTransferClick. Any
        // other result, a cancel, or a missing or false Status sends nothing.
        if (requestCode == 9874) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    if (FormFields.booleanExtra(data, "Status", false)) {
                        HashMap<String, String> params = new HashMap<>();

                        // The amount is read from the field again here, not taken from the value
                        // checked in onTransferClick.
                        FormFields.putEncryptedText(amountEdit, params, "amount");
                        params.put("transfer_type", AppUtils.encrypt(settlementType.toString()));

                        ApiRequestTask apiRequestTask = new ApiRequestTask(SettlementTransfer.this, SettlementTransfer.this, ApiUrls.AEPS_SETTLEMENT_TRANSFER, params, SettlementTransfer.this, true);
                        apiRequestTask.send();
                    }
                }
            }
        }
    }

    public void onTransferClick(View view) {
        // Text that is not a number becomes zero, so the positive check below rejects it.
        BigDecimal amount;
        try {
            amount = new BigDecimal(amountEdit.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        Boolean isAllFieldsAreFilled = false;

        // compareTo below 1 means zero or less, so entries such as 0, -5 or non-numeric text are
        // rejected.
        if (amount.compareTo(BigDecimal.ZERO) < 1) {
            amountEdit.setError(getResources().getString(R.string.please_enter_amount));
            amountEdit.requestFocus();
        } else if (helperText.getVisibility() == View.VISIBLE && amount.doubleValue() > maxAmount) {
            amountEdit.setError(helperText.getText());
            amountEdit.requestFocus();
        } else {
            isAllFieldsAreFilled = true;
        }

        if (isAllFieldsAreFilled) {
            // Uses the action bar title chosen in onCreate as the dialog title.
            String title = getSupportActionBar().getTitle().toString();
            String message = getResources().getString(R.string.are_you_sure_you_want_to_transfer);
            String positiveButtonText = getResources().getString(R.string.yes);
            // Yes closes the dialog and opens EnterPIN for a result. The transfer itself is only
            // sent from onActivityResult.
            ActionHost.DialogButtonListener positiveMethod = new ActionHost.DialogButtonListener() {
                @Override
                public void onClick(ActionHost dialog) {
                    dialog.dismiss();

                    Intent intent = new Intent(SettlementTransfer.this, EnterPIN.class);
                    intent.putExtra("isRecharge", true);
                    intent.putExtra("ServiceType", "AePS Settlement");
                    startActivityForResult(intent, 9874);
                }
            };
            DialogButton yesButton = new DialogButton(positiveButtonText, R.drawable.ic_baseline_check_30, positiveMethod);

            String negativeButtonText = getResources().getString(R.string.no);
            ActionHost.DialogButtonListener negativeMethod = new DismissListener();
            DialogButton noButton = new DialogButton(negativeButtonText, R.drawable.ic_baseline_close_24, negativeMethod);
            new ConfirmDialog(SettlementTransfer.this, title, message, false, yesButton, noButton).show();
        }
    }

    @Override
    public void onResult(String result, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");


                AppUtils.showToast(SettlementTransfer.this, message);

                if (status.equals("1")) {
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showToast(SettlementTransfer.this, getResources().getString(R.string.transfer_result_unknown));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settlement_transfer);

        getSupportActionBar().setTitle(R.string.transfer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        amountEdit = findViewById(R.id.txtAmount);

        transferButton = findViewById(R.id.btnTransfer);
        helperText = findViewById(R.id.tvHelperText);

        Intent intent = getIntent();
        // Without this extra the default title R.string.transfer stays in place.
        if (intent.hasExtra("SettlementType")) {
            settlementType = intent.getIntExtra("SettlementType", 0);

            // Only ModeType.MODE_ONE gets the recharge wallet title. Any other value gets the DMT
            // wallet title.
            if (settlementType.compareTo(ModeType.MODE_ONE) == 0) {
                getSupportActionBar().setTitle(R.string.transfer_to_recharge_wallet);
            } else {
                getSupportActionBar().setTitle(R.string.transfer_to_dmt_wallet);
            }
        }

        ViewUtils.setupViews(transferButton);
    }

    /**
     * The up arrow behaves like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
