/*
 * Adds a bank beneficiary for a sender, or first checks the account, against the netlink
 * endpoints. onCreate reads the sender's mobile number and id, then requests the bank list. All
 * three replies (bank list, account verify, add) arrive in one onResult, which tells them apart by
 * the shared requestType field, set just before each request is sent. So a reply is always read as
 * belonging to the most recent request. validateForm must pass before add or verify sends
 * anything, and it needs the bank id held in bankIdView to match a bank from the loaded list.
 */
package com.fennotro.money_transfer.dmt.netlink;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import listeners.BankItemClickListener;
import listeners.VerifyDialogOkListener;
import models.BankItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetlinkAddBeneficiary extends AppCompatActivity implements ResponseListener {

    public TextInputEditText beneficiaryNameInput, ifscInput, accountNumberInput;
    public AutoCompleteTextView bankField;
    public TextView bankIdView;
    public Button addButton, verifyButton;
    public TextInputLayout beneficiaryNameLayout;
    /**
     * Tells onResult how to read the next reply. The initial 0 matches no type, so a reply then is
     * ignored.
     */
    public Integer requestType = 0;
    /**
     * These are boxed Integers, which is why onResult compares them by value with compareTo rather
     * than ==.
     */
    public final Integer TYPE_LIST = 1, TYPE_ADD = 2, TYPE_VERIFY = 3;
    /**
     * Set only when both extras are present; otherwise they stay null and are still passed to
     * AppUtils.encrypt.
     */
    public String mobileNumber, senderId;
    /**
     * Rebuilt each time the bank-list reply arrives; validateForm searches it for the chosen bank
     * id.
     */
    public ArrayList<BankItem> banks;

    @Override
    public final void onResult(String result, boolean flag) {
        // Only a false flag is handled; with a true flag the reply is ignored.
        if (!flag) {
            String Status, Message;
            // An add success shows the message and returns RESULT_OK to the caller; a failure only
            // shows the message and keeps the form.
            if(requestType.compareTo(TYPE_ADD) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Status = jsonObject.getString("status");
                    Message = jsonObject.getString("message");
                    if (Status.equals("1")) {
                        AppUtils.showToast(NetlinkAddBeneficiary.this, Message);
                        setResult(RESULT_OK, new Intent(NetlinkAddBeneficiary.this, NetlinkBeneficiaries.class));
                        finish();
                    } else {
                        AppUtils.showToast(NetlinkAddBeneficiary.this, Message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                if (requestType.compareTo(TYPE_VERIFY) == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        Status = jsonObject.getString("status");
                        Message = jsonObject.getString("message");
                        if (Status.equals("1")) {
                            // The account holder's name is read from the top level of the reply
                            // and used in the dialog.
                            String BeneName = jsonObject.getString("name");
                            AlertDialog.Builder builder = new AlertDialog.Builder(NetlinkAddBeneficiary.this);
                            // Back presses and outside taps do not dismiss the dialog; its OK
                            // button gets a VerifyDialogOkListener holding the dialog and the
                            // returned name.
                            builder.setCancelable(false);
                            LayoutInflater inflater = LayoutInflater.from(this);
                            View mView = inflater.inflate(R.layout.verify_account_dialog, null);
                            TextView tvMessage = mView.findViewById(R.id.tvMessage);
                            TextView tvAccountHolderName = mView.findViewById(R.id.tvAccountHolderName);
                            TextView tvBank = mView.findViewById(R.id.tvBank);
                            TextView tvIFSCCode = mView.findViewById(R.id.tvIFSCCode);
                            TextView tvAccountNumber = mView.findViewById(R.id.tvAccountNumber);
                            Button btnOK = mView.findViewById(R.id.btnOK);
                            tvAccountHolderName.setText(BeneName);
                            tvMessage.setText(Message);
                            // The bank, IFSC and account shown are the values currently in the
                            // form, not values from the reply.
                            tvBank.setText(bankField.getText().toString().trim());
                            tvIFSCCode.setText(ifscInput.getText().toString().trim());
                            tvAccountNumber.setText(accountNumberInput.getText().toString().trim());
                            builder.setView(mView);
                            final AlertDialog dialog = builder.create();
                            dialog.show();

                            btnOK.setOnClickListener(new VerifyDialogOkListener(this, dialog, BeneName));
                            ViewUtils.prepareButtons(btnOK);
                        } else {
                            AppUtils.showToast(NetlinkAddBeneficiary.this, Message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (requestType.compareTo(TYPE_LIST) == 0) {
                    // Replaced before parsing, so a failed reply leaves an empty list, the adapter
                    // is still attached, and validateForm then rejects every bank id.
                    banks = new ArrayList<>();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        Status = jsonObject.getString("status");
                        if (Status.equals("1")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("list");
                            BankItem bankItem;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                // "name" is required, and a missing one throws and ends the loop,
                                // keeping the banks parsed so far. "bankID" and "defaultIFSC"
                                // default to "".
                                String BankName = jsonObject1.getString("name");
                                String BankId = jsonObject1.has("bankID") ? jsonObject1.getString("bankID") : "";
                                String DefaultIFSC = jsonObject1.has("defaultIFSC") ? jsonObject1.getString("defaultIFSC") : "";
                                bankItem = new BankItem(BankName, BankId, DefaultIFSC);
                                banks.add(bankItem);
                            }
                        } else {
                            Message = jsonObject.getString("message");
                            AppUtils.showToast(NetlinkAddBeneficiary.this, Message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // ArrayAdapter shows each BankItem by its toString in the R.id.txt view of
                    // list_item.
                    ArrayAdapter<BankItem> adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, banks);
                    bankField.setAdapter(adapter);
                    // Suggestions appear only after 3 characters are typed.
                    bankField.setThreshold(3);
                    bankField.setOnItemClickListener(new BankItemClickListener(this));
                }
            }
        }
    }

    /**
     * Checks fields in order and records only the first failing view, which gets focus once at the
     * end. Returns true only when every check passes.
     */
    public final Boolean validateForm() {
        Boolean isValidate = true;
        View v = null;
        if (FormFields.trimmedTextEquals(beneficiaryNameInput, "")) {
            isValidate = false;
            beneficiaryNameInput.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            v = beneficiaryNameInput;
        } else if (FormFields.trimmedTextEquals(bankIdView, "")) {
            isValidate = false;
            bankField.setError(getResources().getString(R.string.please_enter_bank));
            v = bankField;
        } else {
            String BankID = FormFields.trimmedText(bankIdView);
            ArrayList<BankItem> data = banks;
            Iterator<BankItem> it = data.iterator();
            boolean flag = false;
            // Linear search over the loaded banks comparing trimmed ids, so a bankIdView of "12"
            // matches an item whose bankId is " 12 ".
            while (true) {
                if (!it.hasNext()) {
                    flag = false;
                    break;
                } else if (it.next().bankId.trim().equals(BankID)) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                isValidate = false;
                bankField.setError(getResources().getString(R.string.please_enter_valid_bank));
                v = bankField;
            } else if (FormFields.trimmedTextEquals(ifscInput, "")) {
                isValidate = false;
                ifscInput.setError(getResources().getString(R.string.please_enter_ifsc_code));
                v = ifscInput;
            } else if (FormFields.trimmedLength(ifscInput) < 11) {
                isValidate = false;
                ifscInput.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
                v = ifscInput;
            } else if (FormFields.trimmedTextEquals(accountNumberInput, "")) {
                isValidate = false;
                accountNumberInput.setError(getResources().getString(R.string.please_enter_account_number));
                v = accountNumberInput;
            }
        }
        if (v != null) v.requestFocus();
        return isValidate;
    }

    public void onAddClick(View view) {
        if (validateForm()) {
            HashMap<String, String> postData = new HashMap<>();
            postData.put("mobile_number", AppUtils.encrypt(mobileNumber));
            postData.put("sender_id", AppUtils.encrypt(senderId));
            FormFields.putEncryptedText(beneficiaryNameInput, postData, "bene_name");
            // Add sends the bank id from bankIdView as "bank".
            FormFields.putEncryptedText(bankIdView, postData, "bank");
            FormFields.putEncryptedText(accountNumberInput, postData, "account_number");
            FormFields.putEncryptedText(ifscInput, postData, "ifsc");

            // Must be set before sending so onResult reads the reply as an add.
            requestType = TYPE_ADD;
            ApiRequestTask paisaSprintBeneficiaryVerify = new ApiRequestTask(NetlinkAddBeneficiary.this, NetlinkAddBeneficiary.this, ApiUrls.NETLINK_ADD_BENEFICIARY, postData, this, true);
            paisaSprintBeneficiaryVerify.send();
        }
    }

    public void onVerifyClick(View view) {
        if (validateForm()) {
            HashMap<String, String> postData = new HashMap<>();
            postData.put("mobile_number", AppUtils.encrypt(mobileNumber));
            // Verify sends the visible bank name from bankField as "bank", not the id that add
            // sends.
            postData.put("bank", AppUtils.encrypt(bankField.getText().toString().trim()));
            FormFields.putEncryptedText(accountNumberInput, postData, "account_number");
            FormFields.putEncryptedText(ifscInput, postData, "ifsc");
            postData.put("sender_id", AppUtils.encrypt(senderId));
            FormFields.putEncryptedText(beneficiaryNameInput, postData, "bene_name");

            // Must be set before sending so onResult reads the reply as a verify and shows the
            // dialog.
            requestType = TYPE_VERIFY;
            ApiRequestTask paisaSprintBeneficiaryVerify = new ApiRequestTask(NetlinkAddBeneficiary.this, NetlinkAddBeneficiary.this, ApiUrls.NETLINK_VERIFY_BENEFICIARY, postData, this, true);
            paisaSprintBeneficiaryVerify.send();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netlink_add_beneficiary);

        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        beneficiaryNameInput = findViewById(R.id.txtBeneficiaryName);
        ifscInput = findViewById(R.id.txtIFSCCode);
        accountNumberInput = findViewById(R.id.txtAccountNumber);
        bankField  = findViewById(R.id.txtBeneficiaryBank);
        addButton = findViewById(R.id.btnAdd);
        bankIdView = findViewById(R.id.tvBankID);
        verifyButton = findViewById(R.id.btnVerify);
        beneficiaryNameLayout = findViewById(R.id.txtIpBeneficiaryName);

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("SenderID")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            senderId = intent.getStringExtra("SenderID");
        }

        // AllCaps upper-cases typed IFSC letters, and LengthFilter stops input beyond 11
        // characters.
        ifscInput.setFilters(new InputFilter[]{
                new InputFilter.AllCaps(),
                new InputFilter.LengthFilter(11)
        });
        // The bank list is requested with an empty body as soon as the screen is created, so the
        // autocomplete and the bank-id check have data.
        requestType = TYPE_LIST;
        ApiRequestTask paisaSprintBeneficiaryVerify = new ApiRequestTask(NetlinkAddBeneficiary.this, NetlinkAddBeneficiary.this, ApiUrls.NETLINK_BANK_LIST, new HashMap<>(), this, true);
        paisaSprintBeneficiaryVerify.send();

        ViewUtils.prepareButtons(addButton, verifyButton);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The up arrow acts like back, which finishes with whatever result has been set,
        // RESULT_CANCELED if none.
        this.onBackPressed();
        return super.onSupportNavigateUp();
    }
}
