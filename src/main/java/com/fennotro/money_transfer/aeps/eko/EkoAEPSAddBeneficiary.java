/*
 * Collects a beneficiary's name, bank, IFSC code and account number and checks them against a bank
 * list fetched on start. It then posts the encrypted bank id, account number and IFSC to the AEPS
 * add-beneficiary endpoint. onCreate starts the bank-list request, onBanksLoaded fills the bank
 * autocomplete and the beneficiaries list, and onAddClick validates the form against that list
 * before sending. Picking a bank writes its id into bankIdText and its IFSC into the IFSC field,
 * so the id held in bankIdText, not the typed bank name, is what gets validated and sent. onResult
 * closes the screen with RESULT_OK only when the reply's status is "1".
 */
package com.fennotro.money_transfer.aeps.eko;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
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
import com.fennotro.data.ResponseProcessor;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;
import com.fennotro.money_transfer.aeps.AEPSBeneficiaries;

import bank.BankInfo;
import bank.BankListCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class EkoAEPSAddBeneficiary extends AppCompatActivity implements BankListCallback, ResponseListener {

    public TextInputEditText beneficiaryNameInput, accountNumberInput, ifscCodeInput;
    public TextView bankIdText;
    public AutoCompleteTextView bankInput;
    public Button addButton;

    /**
     * Holds the banks received in onBanksLoaded; it stays empty until then, so a submit before the
     * list arrives fails the bank lookup with the "valid bank" error.
     */
    public ArrayList<BankInfo> beneficiaries = new ArrayList<BankInfo>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_aepsadd_beneficiary);

        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        beneficiaryNameInput = findViewById(R.id.txtBeneficiaryName);
        ifscCodeInput = findViewById(R.id.txtIFSCCode);
        accountNumberInput = findViewById(R.id.txtAccountNumber);
        bankInput = findViewById(R.id.txtBeneficiaryBank);
        addButton = findViewById(R.id.btnAdd);
        bankIdText = findViewById(R.id.txtBankID);

        // IFSC input is forced to upper case and capped at 11 characters, which together with the
        // length check in onAddClick means only an 11-character code passes.
        InputFilter[] inputFilters = new InputFilter[]{
                new InputFilter.AllCaps(),
                new InputFilter.LengthFilter(11)
        };
        ifscCodeInput.setFilters(inputFilters);

        HashMap<String, String> data = new HashMap<>();
        // The activity is handed in as context, response listener and bank-list callback, and the
        // request carries no parameters.
        ResponseProcessor responseProcessor = new ResponseProcessor(this, this, ApiUrls.EKO_AEPS_BANK_LIST, data, this, true, 4);
        responseProcessor.execute();

        ViewUtils.applyButtonStyle(addButton);
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, marking that field with an
     * error and focusing it; every failing branch sets focusView, so it is non-null whenever
     * allValid is false.
     */
    public void onAddClick(View v){
        Boolean allValid = true;
        View focusView = null;

        if(FormFields.trimmedTextEquals(beneficiaryNameInput, "")){
            allValid = false;
            beneficiaryNameInput.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            focusView = beneficiaryNameInput;
        } else if(FormFields.trimmedTextEquals(bankIdText, "0") || FormFields.trimmedTextEquals(bankInput, "")){
            allValid = false;
            bankInput.setError(getResources().getString(R.string.please_enter_bank));
            focusView = bankInput;
        } else {

            String bankId = FormFields.trimmedText(bankIdText);

            // the selected bank id must belong to a bank from the loaded list
            Boolean bankFound = false;
            // The match is on the trimmed id only, not on the bank name currently shown in
            // bankInput.
            for (int i = 0; i < beneficiaries.size(); i++) {
                if (beneficiaries.get(i).id.trim().equals(bankId)) {
                    bankFound = true;
                }
            }

            if(!bankFound){
                allValid = false;
                bankInput.setError(getResources().getString(R.string.please_enter_valid_bank));
                focusView = bankInput;
            }
            else if(FormFields.trimmedTextEquals(ifscCodeInput, "")){
                allValid = false;
                ifscCodeInput.setError(getResources().getString(R.string.please_enter_ifsc_code));
                focusView = ifscCodeInput;
            } else if(FormFields.trimmedLength(ifscCodeInput) < 11){
                allValid = false;
                ifscCodeInput.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
                focusView = ifscCodeInput;
            } else if(FormFields.trimmedTextEquals(accountNumberInput, "")) {
                allValid = false;
                accountNumberInput.setError(getResources().getString(R.string.please_enter_account_number));
                focusView = accountNumberInput;
            }
        }
        if(!allValid){
            focusView.requestFocus();
        }
        else{

            HashMap<String, String> data = new HashMap<String, String>();
            // Bank id and account number go through FormFields.putEncryptedText, while the IFSC is
            // trimmed and encrypted inline.
            FormFields.putEncryptedText(bankIdText, data, "BankID");
            FormFields.putEncryptedText(accountNumberInput, data, "account_number");
            data.put("ifsc", AppUtils.encrypt(ifscCodeInput.getText().toString().trim()));

            ApiRequestTask addBeneficiary = new ApiRequestTask(this, this, ApiUrls.EKO_AEPS_ADD_BENEFICIARY, data, this, true);
            addBeneficiary.send();
        }
    }

    @Override
    public final void onBanksLoaded(ArrayList<BankInfo> banks){
        beneficiaries = banks;
        ArrayAdapter<BankInfo> adapter = new ArrayAdapter<BankInfo>(EkoAEPSAddBeneficiary.this, R.layout.list_item, R.id.txt, beneficiaries);
        bankInput.setAdapter(adapter);
        bankInput.setThreshold(3);
        bankInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BankInfo selectedBank = (BankInfo) bankInput.getAdapter().getItem(position);
                // Selecting a bank fills both its id and its IFSC, overwriting any IFSC typed
                // before.
                bankIdText.setText(selectedBank.id);
                ifscCodeInput.setText(selectedBank.ifsc);
            }
        });
    }

    @Override
    public final void onResult(String result, boolean isError) {
        if(!isError){
            try {

                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                if(status.equals("1")){
                    AppUtils.showToast(EkoAEPSAddBeneficiary.this, message);

                    Intent intent = new Intent(EkoAEPSAddBeneficiary.this, AEPSBeneficiaries.class);
                    // RESULT_OK tells the caller a beneficiary was added. Any other
                    // status shows the message and keeps the form open.
                    setResult(RESULT_OK, intent);
                    finish();
                }
                else {
                    AppUtils.showToast(EkoAEPSAddBeneficiary.this, message);
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp(){
        // The toolbar up arrow behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
