/*
 * Collects a new beneficiary's name, bank, IFSC, account number and mobile for the sender whose
 * number arrives as the "MobileNumber" intent extra, and posts them encrypted to the
 * add-beneficiary endpoint. onCreate wires the views and asks for the bank list through a
 * BankListLoader, which is given this activity in all three of its roles. Both buttons run ordered
 * field checks that stop at the first failure. Verify sends only the account details to an
 * AccountVerificationHandler. Add sends everything, and onResult closes the screen with RESULT_OK
 * once the server reports the beneficiary as added.
 */
package com.fennotro.money_transfer.dmt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennotro.data.FormFields;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.BeneficiaryValidator;
import com.fennotro.data.Callback;
import com.fennotro.data.MarkerInterface;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;

import banks.BankListLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implementing Callback, ResponseListener and MarkerInterface lets this one activity be passed
 * wherever the loader, the request task and the verification handler expect those roles.
 */
public class DMTAddBeneficiary extends AppCompatActivity implements Callback, ResponseListener, MarkerInterface {

    public TextInputEditText beneficiaryName, ifscCode, accountNumber, beneficiaryMobile;
    public AutoCompleteTextView beneficiaryBank;
    public Button addButton, verifyButton;
    /**
     * bankIdView holds the selected bank's id as text, and "0" counts as no bank chosen. While
     * ifscRequiredView is visible, the full 11-character IFSC check applies.
     */
    public TextView bankIdView, ifscRequiredView;

    public LinearLayout verificationLayout;
    public TextInputLayout nameLayout;

    /**
     * The bank id and name pair is accepted only if BeneficiaryValidator.isValidBank finds it
     * against this list.
     */
    public ArrayList<BeneficiaryValidator> beneficiaryList;
    /**
     * The sender's number stays null if the extra is absent, and it is encrypted into both the add
     * and verify requests.
     */
    public String mobileNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_add_beneficiary);

        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        beneficiaryName = (TextInputEditText) findViewById(R.id.txtBeneficiaryName);
        ifscCode = (TextInputEditText) findViewById(R.id.txtIFSCCode);
        accountNumber = (TextInputEditText) findViewById(R.id.txtAccountNumber);
        beneficiaryMobile = (TextInputEditText) findViewById(R.id.txtBeneficiaryMobile);
        beneficiaryBank = (AutoCompleteTextView) findViewById(R.id.txtBeneficiaryBank);
        addButton = (Button) findViewById(R.id.btnAdd);
        verifyButton = (Button) findViewById(R.id.btnVerify);
        bankIdView = (TextView) findViewById(R.id.tvBankID);
        verificationLayout = (LinearLayout) findViewById(R.id.verification_layout);
        ifscRequiredView = (TextView) findViewById(R.id.tvIFSCRequired);
        nameLayout = (TextInputLayout) findViewById(R.id.txtIpBeneficiaryName);

        // The number is re-checked after every edit, and the error and focus stay on the field
        // while isValidMobile rejects it.
        beneficiaryMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(!FormFields.isValidMobile(beneficiaryMobile)) {
                    beneficiaryMobile.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    beneficiaryMobile.requestFocus();
                }
            }
        });

        // AllCaps upper-cases the letters as they are typed, and the 11-character cap pairs with
        // the "< 11" checks. So while the required marker shows, only exactly 11 characters pass.
        ifscCode.setFilters(new InputFilter[]{new InputFilter.AllCaps(),new InputFilter.LengthFilter(11)});

        // Load the bank list used to validate the selected bank
        BankListLoader bankListLoader = new BankListLoader(this, this, this);
        // The bank list response goes to bankListLoader, not to this activity's onResult.
        ApiRequestTask bankRequest = new ApiRequestTask(this, (Activity) bankListLoader.activity, ApiUrls.BANK_LIST, new HashMap<>(), bankListLoader, true);
        bankRequest.send();
        Intent intent = getIntent();
        if(intent.hasExtra("MobileNumber")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
        }
        ViewUtils.setupButtons(addButton, verifyButton);
    }

    /**
     * Checks run in order: name, bank chosen, bank valid, IFSC present, IFSC length, account,
     * mobile present, then mobile valid. The first failure sets its error and focus, and nothing
     * is sent. For example, a filled name with bank id "0" stops at the bank error.
     */
    public void onAddClick(View v) {

        // Every branch that sets cancel also sets focusView, so the requestFocus call below always
        // has a target.
        Boolean cancel = false;
        View focusView = null;

        if(FormFields.trimmedTextEquals(beneficiaryName, "")) {
            cancel = true;
            beneficiaryName.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            focusView = beneficiaryName;
        } else if(FormFields.trimmedTextEquals(bankIdView, "0") || FormFields.trimmedTextEquals(beneficiaryBank, "")) {
            cancel = true;
            beneficiaryBank.setError(getResources().getString(R.string.please_enter_beneficiary_bank));
            focusView = beneficiaryBank;
        } else if(BeneficiaryValidator.isValidBank(FormFields.trimmedText(bankIdView), FormFields.trimmedText(beneficiaryBank), beneficiaryList)) {
            if(FormFields.trimmedTextEquals(ifscCode, "")) {
                cancel = true;
                ifscCode.setError(getResources().getString(R.string.please_enter_ifsc_code));
                focusView = ifscCode;
            } else if(ifscRequiredView.getVisibility() == View.VISIBLE && FormFields.trimmedLength(ifscCode) < 11) {
                cancel = true;
                ifscCode.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
                focusView = ifscCode;
            } else if(FormFields.trimmedTextEquals(accountNumber, "")) {
                cancel = true;
                accountNumber.setError(getResources().getString(R.string.please_enter_account_number));
                focusView = accountNumber;
            } else if(FormFields.trimmedTextEquals(beneficiaryMobile, "")) {
                cancel = true;
                beneficiaryMobile.setError(getResources().getString(R.string.please_enter_beneficiary_mobile_number));
                focusView = beneficiaryMobile;
            } else if(FormFields.trimmedLength(beneficiaryMobile) != 10 || !FormFields.isValidMobile(beneficiaryMobile)) {
                cancel = true;
                beneficiaryMobile.setError(getResources().getString(R.string.please_enter_valid_beneficiary_mobile_number));
                focusView = beneficiaryMobile;
            }  else {
                cancel = false;
            }
        } else {
            cancel = true;
            focusView = beneficiaryBank;
            beneficiaryBank.setError(getResources().getString(R.string.please_enter_valid_beneficiary_bank));
        }

        if(cancel) {
            focusView.requestFocus();
        } else {
            // Each view value is encrypted under its server key. The sender's number is a plain
            // String field, so it is encrypted directly.
            HashMap<String, String> user_data = new HashMap<>();
            FormFields.putEncryptedText(bankIdView, user_data, "bank_id");
            FormFields.putEncryptedText(beneficiaryName, user_data, "bene_name");
            FormFields.putEncryptedText(accountNumber, user_data, "account_number");
            FormFields.putEncryptedText(ifscCode, user_data, "ifsc");
            FormFields.putEncryptedText(beneficiaryMobile, user_data, "bene_mobile");
            user_data.put("mobile_number", AppUtils.encrypt(mobileNumber));

            // This activity is the listener, so the reply arrives in onResult below.
            ApiRequestTask volleyRequest = new ApiRequestTask(DMTAddBeneficiary.this, DMTAddBeneficiary.this, ApiUrls.ADD_BENEFICIARY, user_data, DMTAddBeneficiary.this, true);
            volleyRequest.send();
        }
    }

    /**
     * Runs the same bank, IFSC and account checks as onAddClick, but skips the name and mobile
     * checks. It sends only the sender's number, the account number and the IFSC.
     */
    public void onVerifyClick(View v) {

        Boolean cancel = false;
        View focusView = null;

        if(FormFields.trimmedTextEquals(bankIdView, "0") || FormFields.trimmedTextEquals(beneficiaryBank, "")) {
            cancel = true;
            beneficiaryBank.setError(getResources().getString(R.string.please_enter_beneficiary_bank));
            focusView = beneficiaryBank;
        } else if(BeneficiaryValidator.isValidBank(FormFields.trimmedText(bankIdView), FormFields.trimmedText(beneficiaryBank), beneficiaryList)) {
            if(FormFields.trimmedTextEquals(ifscCode, "")) {
                cancel = true;
                ifscCode.setError(getResources().getString(R.string.please_enter_ifsc_code));
                focusView = ifscCode;
            } else if(ifscRequiredView.getVisibility() == View.VISIBLE && FormFields.trimmedLength(ifscCode) < 11) {
                cancel = true;
                ifscCode.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
                focusView = ifscCode;
            } else if(FormFields.trimmedTextEquals(accountNumber, "")) {
                cancel = true;
                accountNumber.setError(getResources().getString(R.string.please_enter_account_number));
                focusView = accountNumber;
            }
        } else {
            cancel = true;
            beneficiaryBank.setError(getResources().getString(R.string.please_enter_valid_beneficiary_bank));
            focusView = beneficiaryBank;
        }

        if(cancel) {
            focusView.requestFocus();
        } else {
            HashMap<String, String> user_data = new HashMap<>();
            user_data.put("mobile_number", AppUtils.encrypt(mobileNumber));
            FormFields.putEncryptedText(accountNumber, user_data, "account_number");
            // The trimmed IFSC is sent under the key "bank_code".
            user_data.put("bank_code",  AppUtils.encrypt(ifscCode.getText().toString().trim()));

            // The handler takes this activity as context, callback and listener together with the
            // same map. The verification reply goes to the handler, not to onResult here.
            AccountVerificationHandler myAsyncTask = new AccountVerificationHandler(DMTAddBeneficiary.this, DMTAddBeneficiary.this, DMTAddBeneficiary.this, user_data);
            ApiRequestTask volleyRequest = new ApiRequestTask(DMTAddBeneficiary.this, (Activity) myAsyncTask.callback, ApiUrls.VERIFY_BENEFICIARY_ACCOUNT, user_data, myAsyncTask, true);
            volleyRequest.send();
        }

    }

    /**
     * A response is parsed only when flag is false. The message is shown as a toast for every
     * status, and a parse failure only prints the stack trace, so the screen stays open.
     */
    @Override
    public void onResult(String result, boolean flag) {
        if(!flag) {
            try {
                JSONObject jsonObj =  new JSONObject(result);
                String status = jsonObj.getString("status");
                String message = jsonObj.getString("message");
                AppUtils.showToast(DMTAddBeneficiary.this, message);

                if (status.equals(ResponseCodes.BENEFICIARY_ADDED.toString())) {
                    Intent intent = new Intent(DMTAddBeneficiary.this, DMTBeneficiaries.class);
                    // RESULT_OK is what DMTBeneficiaries waits for (request code 1111) before it
                    // reloads its list.
                    setResult(RESULT_OK, intent);
                    finish();
                } else if(status.equals(ResponseCodes.BENEFICIARY_NOT_ADDED.toString())) {

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Back navigation finishes this screen without setting a result, so the caller does not
        // reload.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
