/*
 * Takes a beneficiary passed in by the list screen, collects a mode and an amount, and sends a
 * transfer request after two confirmations. onTransferClick validates the form and shows a yes/no
 * dialog. "Yes" opens EnterPIN with request code 9874. Only when that screen returns RESULT_OK
 * with a true "Status" extra does onActivityResult build and send the request. The server's reply
 * reaches onResult, which shows its message and closes the screen for some statuses.
 */
package com.fennotro.money_transfer.aeps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import com.fennotro.data.FormFields;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.EnterPIN;
import com.fennotro.bvmpe.R;
import com.fennotro.data.AEPSBeneficiary;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import dialog.ActionHost;
import dialog.ConfirmDialog;
import dialogmodel.DialogButton;

import org.json.JSONObject;

public class AEPSFundTransfer extends AppCompatActivity implements ResponseListener {
    public TextInputEditText txtBeneficiaryName, txtIFSCCode, txtAccountNumber, txtBeneficiaryBank, txtAmount;
    public AutoCompleteTextView txtMode;
    public AEPSBeneficiary selectedBeneficiary;
    public Button btnTransfer;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three conditions must hold; a cancelled PIN screen or a missing or false "Status"
        // extra sends nothing.
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            if (FormFields.booleanExtra(data, "Status", false)) {
                HashMap<String, String> jsonParams = new HashMap<>();
                String transferUrl = ApiUrls.transferUrl;
                // The amount is read from the field at send time and encrypted under "amount".
                FormFields.putEncryptedText(txtAmount, jsonParams, "amount");
                String mode = FormFields.trimmedText(txtMode);
                // The chosen text is compared with the same string resources that fill the
                // drop-down and mapped to a server code. For example, picking the NEFT entry sends
                // "4". Text that matches none of them sends an empty code.
                if (mode.equals(getResources().getString(R.string.imps))) {
                    mode = "5";
                } else if (mode.equals(getResources().getString(R.string.neft))) {
                    mode = "4";
                } else if (mode.equals(getResources().getString(R.string.rtgs))) {
                    mode = "13";
                } else {
                    mode = "";
                }
                jsonParams.put("mode", AppUtils.encrypt(mode));
                // The beneficiary's bank name is sent, encrypted, under "bene".
                jsonParams.put("bene", AppUtils.encrypt(selectedBeneficiary.getBank_name()));

                new ApiRequestTask(this, this, transferUrl, jsonParams, this, true).send();
            }
        }
    }

    /**
     * Checks in order and reports only the first problem: beneficiary, then mode, then amount.
     */
    public void onTransferClick(View view) {
        BigDecimal amount;
        try {
            // An empty or non-numeric amount becomes zero, so it fails the amount check below
            // instead of throwing. For example, "abc" becomes 0.
            amount = new BigDecimal(txtAmount.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        Boolean errors = false;

        if (selectedBeneficiary == null) {
            errors = true;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_beneficiary));
        } else if (FormFields.trimmedTextEquals(txtMode, "")) {
            errors = true;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_mode));
        } else if (amount.compareTo(BigDecimal.ZERO) < 1) {
            errors = true;
            txtAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtAmount.requestFocus();
        }

        if (!errors) {
            String cTitle = getResources().getString(R.string.transfer);
            String cDisplayMessage = getResources().getString(R.string.are_you_sure_you_want_to_transfer);
            String cPositiveButtonTitle = getResources().getString(R.string.yes);
            DialogButton confirmButton = new DialogButton(cPositiveButtonTitle, R.drawable.ic_baseline_check_30, new ActionHost.DialogButtonListener() {
                @Override
                public void onClick(ActionHost confirmDialog) {
                    confirmDialog.dismiss();
                    Intent intent = new Intent(AEPSFundTransfer.this, EnterPIN.class);
                    intent.putExtra("isRecharge", true);
                    intent.putExtra("ServiceType", "AePS Transfer");
                    // Request code 9874 pairs this launch with the check in onActivityResult.
                    startActivityForResult(intent, 9874);
                }
            });
            String cNegativeButtonTitle = getResources().getString(R.string.no);
            DialogButton cancelButton = new DialogButton(cNegativeButtonTitle, R.drawable.ic_baseline_close_24, new ActionHost.DialogButtonListener() {
                @Override
                public void onClick(ActionHost confirmDialog) {
                    confirmDialog.dismiss();
                }
            });
            new ConfirmDialog(AEPSFundTransfer.this, cTitle, cDisplayMessage, false, confirmButton, cancelButton).show();
        }
    }

    @Override
    public final void onResult(String result, boolean status) {
        // The reply is handled only when status is false. Both "status" and "message" must be
        // present, or the catch shows the unknown-result toast.
        if (!status) {
            try {
                JSONObject response = new JSONObject(result);

                String resultCode = response.getString("status");
                String message = response.getString("message");

                AppUtils.showToast(this, message);
                // Status "1" or "3" closes the screen. Any other status keeps the form open after
                // showing the message. Malformed JSON says so and keeps the form open.
                if (resultCode.equals("1") || resultCode.equals("3")) {
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showToast(this, getResources().getString(R.string.transfer_result_unknown));
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_e_p_s_fund_transfer);

        getSupportActionBar().setTitle(R.string.transfer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        txtBeneficiaryName = (TextInputEditText) findViewById(R.id.txtBeneficiaryName);
        txtIFSCCode = (TextInputEditText) findViewById(R.id.txtIFSCCode);
        txtAccountNumber = (TextInputEditText) findViewById(R.id.txtAccountNumber);
        txtBeneficiaryBank = (TextInputEditText) findViewById(R.id.txtBeneficiaryBank);
        btnTransfer = (Button) findViewById(R.id.btnTransfer);
        txtMode = (AutoCompleteTextView) findViewById(R.id.txtMode);
        txtAmount = (TextInputEditText) findViewById(R.id.txtAmount);
        TextInputLayout txtIpBeneficiaryBank = (TextInputLayout) findViewById(R.id.txtIpBeneficiaryBank);

        // The bank field is hidden, but it is still filled from the beneficiary below.
        txtIpBeneficiaryBank.setVisibility(View.GONE);

        txtMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtMode.showDropDown();
            }
        });

        // The drop-down offers two entries, IMPS and NEFT. Their text must stay equal to the
        // strings onActivityResult compares against, or the mode is sent empty.
        ArrayList<String> modes = new ArrayList<>();
        modes.add(getResources().getString(R.string.imps));
        modes.add(getResources().getString(R.string.neft));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, modes);
        txtMode.setAdapter(adapter);

        Intent intent = getIntent();
        // Without this extra, selectedBeneficiary stays null and onTransferClick refuses with the
        // select-beneficiary toast.
        if (intent.hasExtra("Beneficiary")) {
            selectedBeneficiary = (AEPSBeneficiary) intent.getSerializableExtra("Beneficiary");
            txtBeneficiaryName.setText(selectedBeneficiary.getBeneficiary_name());
            txtIFSCCode.setText(selectedBeneficiary.getIfsc_code());
            txtAccountNumber.setText(selectedBeneficiary.getAccount_number());
            txtBeneficiaryBank.setText(selectedBeneficiary.getBank_name());
        }

        ViewUtils.applyFeedback(btnTransfer);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
