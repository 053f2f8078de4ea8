/*
 * Collects a new money-transfer beneficiary's name, bank, bank code, IFSC code and account number,
 * checks them in a fixed order, and posts them encrypted to the add-beneficiary endpoint. onCreate
 * wires the views, starts loading the bank list and reads the remitter's mobile number from the
 * launching intent. onAddClick validates the fields and sends the request, and onResult reads the
 * reply. When the server asks for an OTP, the verification screen is opened with request code 100,
 * and onActivityResult closes this screen with RESULT_OK once that screen reports success;
 * otherwise this screen closes with RESULT_OK straight away.
 */
package com.fennotro.money_transfer.dmt.go_processing;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.fennotro.data.FormFields;
import androidx.appcompat.app.AppCompatActivity;

import bank.BankListTask;
import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseHolder;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;
import bank.BankListItem;
import bank.BankSearchListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class GPAddBeneficiary extends AppCompatActivity implements BankSearchListener, ResponseListener {

    /**
     * Remitter mobile number from the MobileNumber extra; it stays null if the extra is missing,
     * and it is sent with the add request and forwarded to the OTP screen.
     */
    public String MobileNumber;
    public Button btnAdd;
    public TextView tvBankID;
    public TextInputEditText txtBeneficiaryName, txtIFSCCode,txtAccountNumber,txtBankCode;
    public AutoCompleteTextView txtBeneficiaryBank;
    /**
     * onAddClick iterates this list to check the typed bank name and selected id, so it has to
     * hold the loaded bank entries before Add is pressed; this class does not assign it itself.
     */
    public ArrayList<BankListItem> beneficiaries;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_add_beneficiary);

        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        txtBeneficiaryName = findViewById(R.id.txtBeneficiaryName);
        txtIFSCCode = findViewById(R.id.txtIFSCCode);
        txtAccountNumber=findViewById(R.id.txtAccountNumber);
        txtBeneficiaryBank = findViewById(R.id.txtBeneficiaryBank);
        btnAdd = findViewById(R.id.btnAdd);
        tvBankID = findViewById(R.id.tvBankID);
        txtBankCode = findViewById(R.id.txtBankCode);
        // AllCaps upper-cases typed letters and LengthFilter caps the field at 11 characters, so
        // together with the length check in onAddClick the IFSC code must be exactly 11
        // characters.
        txtIFSCCode.setFilters(new InputFilter[] {new InputFilter.AllCaps(), new InputFilter.LengthFilter(11)});

        // Starts loading the bank list as soon as the screen is created; the activity is passed to
        // the task in all three of its arguments.
        BankListTask beneficiaryBankList = new BankListTask(this, this, this);
        beneficiaryBankList.load();

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber")) {
            MobileNumber = intent.getStringExtra("MobileNumber");
        }

        ViewUtils.applyButtonStyle(btnAdd);

    }
    /**
     * Checks the fields top to bottom and stops at the first failure, which gets the error message
     * and focus, so only one error shows per click; the request is sent only when every check
     * passes.
     */
    public void onAddClick(View view) {
        Boolean allFieldsVerified = false;

        if(FormFields.trimmedTextEquals(txtBeneficiaryName, "")) {
            allFieldsVerified = false;
            txtBeneficiaryName.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            txtBeneficiaryName.requestFocus();
        } else if(FormFields.trimmedTextEquals(tvBankID, "0") || FormFields.trimmedTextEquals(txtBeneficiaryBank, "")) {
            allFieldsVerified = false;
            txtBeneficiaryBank.setError(getResources().getString(R.string.please_enter_beneficiary_bank));
            txtBeneficiaryBank.requestFocus();
        } else {
            String BankID = FormFields.trimmedText(tvBankID);
            String beneficiaryBank = FormFields.trimmedText(txtBeneficiaryBank);
            ArrayList<BankListItem> beneficiaryList = beneficiaries;
            // The entered bank has to match an entry of the loaded bank list
            Boolean isValid = false;
            for(int i = 0; i < beneficiaryList.size(); i++) {
                BankListItem item = beneficiaryList.get(i);
                // Name and id must match the same entry, so a name that matches an entry with a
                // different id still fails; list names are trimmed too, so trailing spaces in the
                // list don't block a match.
                if(item.bankName.trim().equals(beneficiaryBank) && item.bankId.equals(BankID)) {
                    isValid = true;
                }
            }
            // An empty bank code is reported as an invalid bank, not as a separate error.
            if (!isValid || FormFields.trimmedTextEquals(txtBankCode, "")) {
                allFieldsVerified = false;
                txtBeneficiaryBank.setError(getResources().getString(R.string.please_enter_valid_beneficiary_bank));
                txtBeneficiaryBank.requestFocus();
            } else if(FormFields.trimmedTextEquals(txtIFSCCode, "")) {
                allFieldsVerified = false;
                txtIFSCCode.setError(getResources().getString(R.string.please_enter_ifsc_code));
                txtIFSCCode.requestFocus();
            } else if (FormFields.trimmedLength(txtIFSCCode) < 11) {
                allFieldsVerified =false;
                txtIFSCCode.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
                txtIFSCCode.requestFocus();
            }
            else if(FormFields.trimmedTextEquals(txtAccountNumber,"")) {
                allFieldsVerified = false;
                txtAccountNumber.setError(getResources().getString((R.string.please_enter_account_number)));
                txtAccountNumber.requestFocus();
            }
            else {
                allFieldsVerified = true;
            }
                }

        if (allFieldsVerified) {
            HashMap<String, String> params = new HashMap<>();
            // Each value is encrypted with AppUtils.encrypt before it goes into the request,
            // including the mobile number and the trimmed name.
            params.put("mobile_number", AppUtils.encrypt(MobileNumber));
            FormFields.putEncryptedText(txtAccountNumber, params, "account_number");
            FormFields.putEncryptedText(txtIFSCCode, params, "ifsc");
            FormFields.putEncryptedText(txtBankCode, params, "bank");
            params.put("bene_name", AppUtils.encrypt(txtBeneficiaryName.getText().toString().trim()));
            // The activity is also the response listener, so the reply arrives in onResult.
            ApiRequestTask objApiRequestTask = new ApiRequestTask(this, this, ApiUrls.GP_ADD_BENEFICIARY, params, this, true);
            objApiRequestTask.send();
        }
    }

    @Override
    public final void onResult(String result, boolean isError) {
        // Error responses are ignored here, and a reply missing any expected key throws and is
        // only logged, so the screen stays open.
        if(!isError) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                if (status.equals(ResponseHolder.BENEFICIARY_ADDED.toString())) {
                    // otp_status and remarks are read only on success, and the remarks toast is
                    // shown whether or not an OTP step follows.
                    String OTPStatus = jsonObject.getString("otp_status");
                    String remark = jsonObject.getString("remarks");
                    AppUtils.showToast(this, remark);
                    // An OTP status of "1" means the beneficiary still has to be confirmed:
                    // trans_id and the mobile number are forwarded, and request code 100 lets
                    // onActivityResult recognise the reply.
                    if(OTPStatus.equals("1")) {
                        String TransactionID = jsonObject.getString("trans_id");
                        Intent i = new Intent(this, GPAddBeneficiaryVerificationCode.class);
                        i.putExtra("MobileNumber", MobileNumber);
                        i.putExtra("TransactionID", TransactionID);
                        startActivityForResult(i, 100);
                    } else {
                        Intent intent = new Intent(this, GPBeneficiaries.class);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else if (status.equals(ResponseHolder.BENEFICIARY_NOT_ADDED.toString())) {
                    AppUtils.showToast(this, message);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /* Check if otp is verified */
        if(requestCode == 100) {
            // Only RESULT_OK closes this screen. Any other result, such as leaving the OTP screen with
            // back, keeps the entered details for another try.
            if(resultCode == RESULT_OK) {
                Intent intent = new Intent(this, GPBeneficiaries.class);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
