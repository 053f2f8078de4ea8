/*
 * Collects a new beneficiary's name, bank, IFSC, account and mobile for the remitter passed in as
 * the MobileNumber extra, then either verifies the account or adds the beneficiary through the
 * API. onCreate binds the views and requests the bank list, and onBanksLoaded fills the bank
 * autocomplete; picking a suggestion writes the bank id into a hidden TextView and prefills the
 * IFSC. Both buttons run validateInputs first, then set mode before sending an encrypted request.
 * onResult reads mode to decide whether a reply is an add or a verify response, and a successful
 * add returns RESULT_OK to the caller and closes the screen.
 */
package com.fennotro.money_transfer.dmt.eko;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.fennotro.data.FormFields;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseProcessor;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;

import bank.BankInfo;
import bank.BankListCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EkoAddRecipient extends AppCompatActivity implements ResponseListener, BankListCallback {

    public TextInputEditText nameInput, ifscInput, accountInput, mobileInput;
    public AutoCompleteTextView bankInput;
    public Button addButton, verifyButton;
    // Tells onResult which request the response belongs to
    public Integer mode = 0;
    /**
     * onResult acts only on these two values; while mode is still its initial 0, any reply is
     * ignored.
     */
    public final Integer ADD_MODE = 2, VERIFY_MODE = 3;
    public String mobileNumber;
    /**
     * Filled by onBanksLoaded; validateInputs checks the picked bank id against this list.
     */
    public ArrayList<BankInfo> banks;
    /**
     * Holds the chosen bank's id and is written in this code only by picking a suggestion, so
     * typing a bank name without picking one leaves it empty.
     */
    public TextView bankIdView;

    public TextInputLayout nameLayout;

    /**
     * Checks the fields in screen order and stops at the first failure, so only one error is set
     * and focused at a time. Example: a picked bank with IFSC "ABCD0" yields the IFSC length error
     * and focuses ifscInput, leaving account and mobile unchecked.
     */
    public Boolean validateInputs() {
        Boolean valid = true;
        View requestFocusView = null;
        if (FormFields.trimmedTextEquals(nameInput, "")) {
            valid = false;
            nameInput.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            requestFocusView = nameInput;
        } else if (FormFields.trimmedTextEquals(bankIdView, "")) {
            valid = false;
            bankInput.setError(getResources().getString(R.string.please_enter_bank));
            requestFocusView = bankInput;
        } else {
            String bankID = FormFields.trimmedText(bankIdView);
            ArrayList<BankInfo> arrayList = banks;

            boolean isExist = false;
            // Confirms the picked id matches a loaded bank by comparing against each trimmed
            // bankId; a repeated id only sets the flag again.
            for (int i = 0; i < arrayList.size(); i++) {
                if (arrayList.get(i).bankId.trim().equals(bankID)) {
                    isExist = true;
                }
            }

            if (!isExist) {
                valid = false;
                bankInput.setError(getResources().getString(R.string.please_enter_valid_bank));
                requestFocusView = bankInput;
            } else if (FormFields.trimmedTextEquals(ifscInput, "")) {
                valid = false;
                ifscInput.setError(getResources().getString(R.string.please_enter_ifsc_code));
                requestFocusView = ifscInput;
            } else if (FormFields.trimmedLength(ifscInput) < 11) {
                valid = false;
                ifscInput.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
                requestFocusView = ifscInput;
            } else if (FormFields.trimmedTextEquals(accountInput, "")) {
                valid = false;
                accountInput.setError(getResources().getString(R.string.please_enter_account_number));
                requestFocusView = accountInput;
            } else if (FormFields.trimmedTextEquals(mobileInput, "")) {
                valid = false;
                mobileInput.setError(getResources().getString(R.string.please_enter_beneficiary_mobile_number));
                requestFocusView = mobileInput;
            } else if (FormFields.trimmedLength(mobileInput) != 10 || !FormFields.isValidMobile(mobileInput)) {
                valid = false;
                mobileInput.setError(getResources().getString(R.string.please_enter_valid_beneficiary_mobile_number));
                requestFocusView = mobileInput;
            }
        }

        if (!valid && requestFocusView != null) {
            requestFocusView.requestFocus();
        }

        return valid;
    }

    /**
     * Sends the remitter's number from the intent extra as mobile_number and the beneficiary's own
     * number as bene_mobile, with every value encrypted.
     */
    public void onAddClick(View view) {
        if (validateInputs()) {
            HashMap<String, String> postData = new HashMap<>();
            postData.put("mobile_number", AppUtils.encrypt(mobileNumber));
            FormFields.putEncryptedText(bankIdView, postData, "bank");
            FormFields.putEncryptedText(nameInput, postData, "bene_name");
            FormFields.putEncryptedText(mobileInput, postData, "bene_mobile");
            FormFields.putEncryptedText(ifscInput, postData, "ifsc");
            FormFields.putEncryptedText(accountInput, postData, "account_number");

            // mode must be set before sending so that onResult treats the reply as an add
            // response.
            mode = ADD_MODE;
            new ApiRequestTask(this, this, ApiUrls.EKO_ADD_RECIPIENT, postData, this, true).send();
        }
    }

    /**
     * Posts no bank id, yet validateInputs still requires a picked bank before the request goes
     * out.
     */
    public void onVerifyClick(View view) {
        if (validateInputs()) {
            HashMap<String, String> postData = new HashMap<>();
            FormFields.putEncryptedText(mobileInput, postData, "mobile_number");
            FormFields.putEncryptedText(ifscInput, postData, "ifsc_code");
            FormFields.putEncryptedText(accountInput, postData, "account_number");
            FormFields.putEncryptedText(nameInput, postData, "bene_name");

            mode = VERIFY_MODE;
            new ApiRequestTask(this, this, ApiUrls.EKO_VERIFY_ACCOUNT, postData, this, true).send();
        }
    }

    @Override
    public void onResult(String result, boolean isError) {
        if (!isError) {
            if (mode.compareTo(ADD_MODE) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // Add success is status "2", whereas verify success below is status "1"; on
                    // both outcomes the server message is toasted.
                    if (status.equals("2")) {
                        AppUtils.showToast(this, message);

                        Intent intent = new Intent(this, EkoRecipients.class);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        AppUtils.showToast(this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (mode.compareTo(VERIFY_MODE) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // On success the server-returned name is shown beside the bank, IFSC and
                    // account taken from the form. setCancelable(false) stops Back or outside taps
                    // from closing the dialog, and the OK button's listener receives the dialog
                    // and that name.
                    if (status.equals("1")) {
                        String name = jsonObject.getString("name");

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setCancelable(false);

                        View view = LayoutInflater.from(this).inflate(R.layout.verify_account_dialog, null);

                        TextView messageView = view.findViewById(R.id.tvMessage);
                        TextView accountHolderNameView = view.findViewById(R.id.tvAccountHolderName);
                        TextView bankView = view.findViewById(R.id.tvBank);
                        TextView ifscCodeView = view.findViewById(R.id.tvIFSCCode);
                        TextView accountNumberView = view.findViewById(R.id.tvAccountNumber);
                        Button okBtn = view.findViewById(R.id.btnOK);

                        accountHolderNameView.setText(name);
                        messageView.setText(message);
                        bankView.setText(bankInput.getText().toString().trim());
                        ifscCodeView.setText(ifscInput.getText().toString().trim());
                        accountNumberView.setText(accountInput.getText().toString().trim());

                        builder.setView(view);
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                        okBtn.setOnClickListener(new MobileConfirmClickListener(this, alertDialog, name));
                        ViewUtils.styleButtons(okBtn);
                    } else {
                        AppUtils.showToast(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBanksLoaded(ArrayList<BankInfo> bankList) {
        // Replaces the list that validateInputs checks against and rebuilds the autocomplete
        // adapter from it.
        banks = bankList;

        ArrayAdapter<BankInfo> adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, banks);
        bankInput.setAdapter(adapter);
        // Suggestions appear only once three characters have been typed.
        bankInput.setThreshold(3);
        bankInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item is read from the adapter rather than from banks because position i
                // indexes the filtered suggestions, not the full list.
                BankInfo bankInfo = (BankInfo) bankInput.getAdapter().getItem(i);
                bankIdView.setText(bankInfo.bankId);
                ifscInput.setText(bankInfo.ifscCode);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts like Back before the default handling runs.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_add_recipient);

        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        nameInput = findViewById(R.id.txtBeneficiaryName);
        ifscInput = findViewById(R.id.txtIFSCCode);
        accountInput = findViewById(R.id.txtAccountNumber);
        mobileInput = findViewById(R.id.txtBeneficiaryMobile);
        bankInput = findViewById(R.id.txtBeneficiaryBank);
        addButton = findViewById(R.id.btnAdd);
        bankIdView = findViewById(R.id.tvBankID);
        verifyButton = findViewById(R.id.btnVerify);
        nameLayout = findViewById(R.id.txtIpBeneficiaryName);

        Intent intent = getIntent();
        // Without this extra mobileNumber stays null, and onAddClick sends it as mobile_number.
        if (intent.hasExtra("MobileNumber"))
            mobileNumber = intent.getStringExtra("MobileNumber");

        // Upper-cases IFSC input and caps it at 11 characters, matching the minimum length in
        // validateInputs.
        ifscInput.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(11)});
        // Starts the bank list request with an empty body.
        new ResponseProcessor(this, this, ApiUrls.EKO_BANK_LIST, new HashMap<>(), this, true, 4).execute();

        ViewUtils.styleButtons(addButton, verifyButton);
    }
}
