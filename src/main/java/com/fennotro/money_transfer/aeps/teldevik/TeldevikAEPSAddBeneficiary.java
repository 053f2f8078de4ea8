/*
 * Screen for adding an AePS settlement beneficiary. On creation it requests the bank list and,
 * when that arrives, fills the bank autocomplete with it. On Add it validates the form and posts
 * the new beneficiary. Both replies come to the one onResult, so requestState is set just before
 * each request and read there to tell a bank-list reply from an add reply. A successful add
 * returns RESULT_OK to the caller and closes the screen.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.fennotro.data.FormFields;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikAddBeneficiary;

import java.util.ArrayList;
import java.util.HashMap;

import listeners.BankItemClickListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeldevikAEPSAddBeneficiary extends AppCompatActivity implements ResponseListener {

    /**
     * Form inputs found in onCreate; onAddClick reads them, and setError marks the first one that
     * fails.
     */
    public TextInputEditText beneficiaryName, ifscCode, accountNumber;
    public AutoCompleteTextView bankInput;
    public Button addButton;
    /**
     * Banks from the last bank-list reply; onAddClick accepts a bank id only if it matches one of
     * these.
     */
    public ArrayList<TeldevikAddBeneficiary.BankOption> banks = new ArrayList<>();
    /**
     * Holds the selected bank's id as text; "0" or a blank bank name counts as no bank chosen.
     */
    public TextView bankIdView;

    // Tells which request the next response belongs to
    public Integer requestState = 0;

    /**
     * These are boxed Integers, so onResult compares them with compareTo, which compares values,
     * rather than with ==, which would test identity.
     */
    public final Integer STATE_LOAD_BANKS = 1;
    public final Integer STATE_ADD_BENEFICIARY = 2;

    @Override
    public final void onResult(String result, boolean isError) {
        // Error replies fall through with no message, and requestState keeps its value.
        if (!isError) {
            if (requestState.compareTo(STATE_LOAD_BANKS) == 0) {
                // The list is replaced rather than appended to, so only the latest reply's banks
                // count.
                banks = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(result);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String bankId = object.getString("BANKID");
                        String bankName = object.getString("BANKNAME");

                        TeldevikAddBeneficiary.BankOption bankOption = new TeldevikAddBeneficiary.BankOption(bankId, bankName);
                        banks.add(bankOption);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ArrayAdapter<TeldevikAddBeneficiary.BankOption> adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, banks);
                bankInput.setAdapter(adapter);
                // Suggestions appear only after three characters are typed.
                bankInput.setThreshold(3);
                bankInput.setOnItemClickListener(new BankItemClickListener(this));
            } else if (requestState.compareTo(STATE_ADD_BENEFICIARY) == 0) {
                try {
                    JSONObject object = new JSONObject(result);
                    String status = object.getString("status");
                    String message = object.getString("message");
                    // Status "1" means the beneficiary was added; any other status only shows the
                    // server message and keeps the form for correction.
                    if (status.equals("1")) {
                        AppUtils.showToast(this, message);
                        Intent intent = new Intent(TeldevikAEPSAddBeneficiary.this, TeldevikAEPSBeneficiaries.class);
                        // TeldevikAEPSBeneficiaries starts this screen with request code 1234 and
                        // reloads its list on RESULT_OK.
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        AppUtils.showToast(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, setting its error and focus:
     * name, bank chosen, bank id among the loaded banks, IFSC present, IFSC length, account
     * number. The add request is sent only when all of them pass.
     */
    public void onAddClick(View view) {
        boolean valid;

        if (FormFields.trimmedTextEquals(beneficiaryName, "")) {
            valid = false;
            beneficiaryName.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            beneficiaryName.requestFocus();
        } else {
            if ((FormFields.trimmedTextEquals(bankIdView, "0")) || (FormFields.trimmedTextEquals(bankInput, ""))) {
                valid = false;
                bankInput.setError(getResources().getString(R.string.please_enter_bank));
                bankInput.requestFocus();
            } else {
                String bankId = FormFields.trimmedText(bankIdView);

                Boolean flag = false;
                // The loop keeps going after a match; flag only records whether any loaded bank
                // has this id. Example: a bankIdView of "12" is accepted only if some BankOption's
                // trimmed bankId is "12".
                for (int i = 0; i < banks.size(); i++) {
                    if (banks.get(i).bankId.trim().equals(bankId)) {
                        flag = true;
                    }
                }

                if (!flag) {
                    valid = false;
                    bankInput.setError(getResources().getString(R.string.please_enter_valid_bank));
                    bankInput.requestFocus();
                } else {
                    if (FormFields.trimmedTextEquals(ifscCode, "")) {
                        valid = false;
                        ifscCode.setError(getResources().getString(R.string.please_enter_ifsc_code));
                        ifscCode.requestFocus();
                    } else {
                        // The filter set in onCreate caps IFSC at 11 characters, so this passes
                        // only at exactly 11. "SBIN0001234" passes, while "SBIN000" fails with the
                        // valid-IFSC error.
                        if (FormFields.trimmedLength(ifscCode) >= 11) {
                            if (FormFields.trimmedTextEquals(accountNumber, "")) {
                                valid = false;
                                accountNumber.setError(getResources().getString(R.string.please_enter_account_number));
                                accountNumber.requestFocus();
                            } else {
                                valid = true;
                            }
                        } else {
                            valid = false;
                            ifscCode.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
                            ifscCode.requestFocus();
                        }
                    }
                }
            }
        }

        if (valid) {
            HashMap<String, String> dataList = new HashMap<>();
            // The bank id sent comes from bankIdView, not from the text typed in bankInput.
            FormFields.putEncryptedText(bankIdView, dataList, "bank_id");
            FormFields.putEncryptedText(accountNumber, dataList, "account_number");
            FormFields.putEncryptedText(ifscCode, dataList, "ifsc");
            FormFields.putEncryptedText(beneficiaryName, dataList, "bene_name");

            // Set before send so that onResult reads the reply as an add result.
            requestState = STATE_ADD_BENEFICIARY;
            new ApiRequestTask(this, TeldevikAEPSAddBeneficiary.this, ApiUrls.ADD_BENEFICIARY, dataList, TeldevikAEPSAddBeneficiary.this, true).send();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_aepsadd_beneficiary);
        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        beneficiaryName = findViewById(R.id.txtBeneficiaryName);
        ifscCode = findViewById(R.id.txtIFSCCode);
        accountNumber = findViewById(R.id.txtAccountNumber);
        bankInput = findViewById(R.id.txtBeneficiaryBank);
        addButton = findViewById(R.id.btnAdd);
        bankIdView = findViewById(R.id.txtBankID);

        // Letters are upper-cased as they are typed, and input stops at 11 characters.
        ifscCode.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(11)});

        // Must be set before the request, because onResult routes the reply by this value.
        requestState = STATE_LOAD_BANKS;
        new ApiRequestTask(this, TeldevikAEPSAddBeneficiary.this, ApiUrls.BANK_LIST, new HashMap<>(), TeldevikAEPSAddBeneficiary.this, true).send();

        ViewUtils.applyClickEffect(addButton);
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
