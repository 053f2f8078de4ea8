/*
 * Shows a form for one of the user's bank accounts and, when opened for editing, prefills it and
 * keeps the record's id. save checks the fields in order and posts them encrypted to the add-bank
 * endpoint, with this activity as the listener; onResult reads the reply. bankId is the state they
 * share: empty for a new account, otherwise sent as id.
 */
package com.fennotro.other_services;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.CustomerBank;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds one of the user's own bank accounts (the accounts fund requests and offline transfers are
 * made from), or edits one passed as "Bank" with "isEdit". On success it returns RESULT_OK, so the
 * screen that opened it reloads its bank list.
 */
public class AddBank extends AppCompatActivity implements ResponseListener {

    public EditText holderNameInput, bankNameInput, accountTypeInput, accountNumberInput, ifscInput, branchInput, mobileInput;
    public Button saveButton;
    /**
     * Stays empty for a new account. save adds the id parameter only when this is non-empty.
     */
    public String bankId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank);
        getSupportActionBar().setTitle(R.string.add_bank);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        holderNameInput = findViewById(R.id.txtAccountHolderName);
        bankNameInput = findViewById(R.id.txtBankName);
        accountTypeInput = findViewById(R.id.txtAccountType);
        accountNumberInput = findViewById(R.id.txtAccountNumber);
        ifscInput = findViewById(R.id.txtIFSC);
        branchInput = findViewById(R.id.txtBranch);
        mobileInput = findViewById(R.id.txtMobileNumber);
        saveButton = findViewById(R.id.btnSave);

        Intent intent = getIntent();
        // Prefilling needs both the isEdit flag and a Bank extra. With either missing, the form
        // opens blank and bankId stays empty.
        if (intent.getBooleanExtra("isEdit", false) && intent.hasExtra("Bank")) {
            CustomerBank bank = (CustomerBank) intent.getSerializableExtra("Bank");
            bankId = bank.getId();
            holderNameInput.setText(bank.getAc_holder_name());
            bankNameInput.setText(bank.getBank_name());
            accountTypeInput.setText(bank.getAc_type());
            accountNumberInput.setText(bank.getAc_number());
            ifscInput.setText(bank.getIfsc());
            branchInput.setText(bank.getBranch());
            mobileInput.setText(bank.getMobile_number());
            getSupportActionBar().setTitle(R.string.update);
        }

        saveButton.setOnClickListener(v -> save());
        ViewUtils.applyClickEffect(saveButton);
    }

    public void save() {
        // The first failing check wins: error and message record it, and the else-if chain skips
        // later checks, so only one field shows an error at a time.
        EditText error = null;
        int message = 0;
        if (text(holderNameInput).isEmpty()) {
            error = holderNameInput;
            message = R.string.please_enter_account_holder_name;
        } else if (text(bankNameInput).isEmpty()) {
            error = bankNameInput;
            message = R.string.please_enter_bank;
        } else if (text(accountTypeInput).isEmpty()) {
            error = accountTypeInput;
            message = R.string.please_select_account_type;
        } else if (text(accountNumberInput).isEmpty()) {
            error = accountNumberInput;
            message = R.string.please_enter_account_number;
        } else if (text(ifscInput).isEmpty()) {
            error = ifscInput;
            message = R.string.please_enter_ifsc_code;
        } else if (!text(ifscInput).matches("[A-Za-z]{4}0[A-Za-z0-9]{6}")) {
            error = ifscInput;
            message = R.string.please_enter_valid_ifsc_code;
        } else if (text(mobileInput).isEmpty()) {
            error = mobileInput;
            message = R.string.please_enter_mobile_number;
        } else if (!text(mobileInput).matches("[6-9][0-9]{9}")) {
            error = mobileInput;
            message = R.string.please_enter_valid_mobile_number;
        }
        if (error != null) {
            error.setError(getString(message));
            error.requestFocus();
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        if (!bankId.isEmpty()) {
            params.put("id", AppUtils.encrypt(bankId));
        }
        params.put("ac_holder_name", AppUtils.encrypt(text(holderNameInput)));
        params.put("name", AppUtils.encrypt(text(bankNameInput)));
        params.put("ac_type", AppUtils.encrypt(text(accountTypeInput)));
        params.put("account_number", AppUtils.encrypt(text(accountNumberInput)));
        params.put("ifsc", AppUtils.encrypt(text(ifscInput).toUpperCase()));
        // Branch is the only field not validated, so it may be sent empty.
        params.put("branch", AppUtils.encrypt(text(branchInput)));
        params.put("mobile_number", AppUtils.encrypt(text(mobileInput)));
        // This activity serves as context, activity and listener, so the reply comes back to
        // onResult.
        new ApiRequestTask(this, this, ApiUrls.ADD_BANK, params, this, true).send();
    }

    /**
     * Trimmed text, so a field holding only spaces counts as empty in the checks.
     */
    private static String text(EditText input) {
        return input.getText().toString().trim();
    }

    /** The reply is {status, message}: status "1" saved. */
    @Override
    public void onResult(String result, boolean failed) {
        // A failed request does nothing here and leaves the form open for another try.
        if (failed) {
            return;
        }
        try {
            JSONObject reply = new JSONObject(result);
            AppUtils.showToast(this, reply.getString("message"));
            // On any status other than "1", the message is still shown and the screen stays open
            // with its input.
            if (reply.getString("status").equals("1")) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like back and closes the screen without setting RESULT_OK.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
