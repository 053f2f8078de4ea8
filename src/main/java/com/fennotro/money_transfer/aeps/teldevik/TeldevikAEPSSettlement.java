/*
 * Confirms and submits an AePS settlement to a beneficiary chosen on the beneficiary list. The
 * flow runs through four callbacks in order. onTransferClick validates the form and asks for
 * confirmation, and Yes opens EnterPIN. onActivityResult starts an IP lookup when the PIN step
 * reports success. onIpReceived then sends the SETTLEMENT request, whose reply reaches onResult.
 * The beneficiary read from the intent in onCreate is the shared state that every later step uses.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.EnterPIN;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.IpAddressFetcher;
import com.fennotro.data.IpCallback;
import com.fennotro.data.ResponseListener;
import com.fennotro.money_transfer.aeps.teldevik.data.TeldevikAEPSBeneficiary;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;

import dialog.ActionHost;
import dialog.ConfirmDialog;
import dialogmodel.DialogButton;

import org.json.JSONObject;

public class TeldevikAEPSSettlement extends AppCompatActivity implements ResponseListener, IpCallback {

    /**
     * Stays null if the intent has no "Beneficiary" extra, and onTransferClick then refuses to go
     * on.
     */
    public TeldevikAEPSBeneficiary beneficiary;
    public TextInputEditText nameInput, bankInput, accountInput, ifscInput, amountInput;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_aepssettlement);
        getSupportActionBar().setTitle(R.string.aeps_settlement);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        nameInput = findViewById(R.id.txtBeneficiaryName);
        bankInput = findViewById(R.id.txtBeneficiaryBank);
        accountInput = findViewById(R.id.txtAccountNumber);
        ifscInput = findViewById(R.id.txtIFSCCode);
        amountInput = findViewById(R.id.txtAmount);

        Intent intent = getIntent();
        // The name, bank, account and IFSC fields show the beneficiary's details, but the request
        // later takes these values from beneficiary, not from the fields.
        if (intent.hasExtra("Beneficiary")) {
            beneficiary = (TeldevikAEPSBeneficiary) intent.getSerializableExtra("Beneficiary");

            nameInput.setText(beneficiary.getName());
            bankInput.setText(beneficiary.getBankname());
            accountInput.setText(beneficiary.getAccount());
            ifscInput.setText(beneficiary.getIfsc());
        }
    }

    public void onTransferClick(View view) {
        BigDecimal amount;

        // Text that is not a number, including an empty field, becomes zero and so fails the
        // amount check.
        try {
            amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        boolean valid;

        if (beneficiary == null) {
            valid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_beneficiary));
        } else if (amount.compareTo(BigDecimal.ZERO) < 1) {
            valid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else {
            valid = true;
        }

        if (valid) {
            // The dialog title is the action bar title set in onCreate.
            new ConfirmDialog(this, getSupportActionBar().getTitle().toString(), getResources().getString(R.string.are_you_sure_you_want_to_transfer),
                    false, new DialogButton(getResources().getString(R.string.yes), R.drawable.ic_baseline_check_30, new ActionHost.DialogButtonListener() {
                @Override
                public void onClick(ActionHost actionHost) {
                    actionHost.dismiss();

                    Intent intent = new Intent(TeldevikAEPSSettlement.this, EnterPIN.class);
                    // Request code 9874 ties the PIN result back to onActivityResult below.
                    intent.putExtra("isRecharge", true);
                    intent.putExtra("ServiceType", "Teldevik AePS Settlement");
                    startActivityForResult(intent, 9874);
                }
            }), new DialogButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, new DismissDialogListener())).show();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The IP lookup starts only for request 9874 with RESULT_OK, non-null data and a true
        // "Status" extra. A missing extra counts as false.
        if (requestCode == 9874) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    boolean status = FormFields.booleanExtra(data, "Status", false);
                    if (status) {
                        new IpAddressFetcher(this, this, this).fetchIpAddress();
                    }
                }
            }
        }
    }

    @Override
    public final void onIpReceived(String ip) {
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMinimumFractionDigits(4);
        decimalFormat.setMaximumFractionDigits(4);

        HashMap<String, String> dataList = new HashMap<>();
        // The amount is read again from amountInput here, rather than taken from the BigDecimal
        // parsed in onTransferClick.
        FormFields.putEncryptedText(amountInput, dataList, "amount");
        // beneficiary is non-null here, because the PIN screen opens only after onTransferClick
        // passes its null check.
        dataList.put("account", AppUtils.encrypt(beneficiary.getAccount()));
        dataList.put("ifsc", AppUtils.encrypt(beneficiary.getIfsc()));
        dataList.put("name", AppUtils.encrypt(beneficiary.getName()));
        dataList.put("bankname", AppUtils.encrypt(beneficiary.getBankname()));
        dataList.put("beneid", AppUtils.encrypt(beneficiary.getBene_id()));
        dataList.put("ip", AppUtils.encrypt(ip));

        new ApiRequestTask(this, TeldevikAEPSSettlement.this, ApiUrls.SETTLEMENT, dataList, TeldevikAEPSSettlement.this, true).send();
    }

    @Override
    public final void onResult(String result, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                // Statuses "1" and "3" both show the message and close the screen. Any other
                // status shows the message and keeps the screen open for another try.
                if (!status.equals("1") && !status.equals("3")) {
                    AppUtils.showToast(this, message);
                    return;
                }
                AppUtils.showToast(this, message);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showToast(this, getResources().getString(R.string.transfer_result_unknown));
            }
        }
    }

    /**
     * Up in the action bar acts like Back.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
