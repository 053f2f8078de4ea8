/*
 * Screen for adding a bank beneficiary for a remitter whose mobile number arrives as an intent
 * extra. On creation it requests the bank list and fills an autocomplete field with it. Tapping
 * add validates the form in a fixed order, encrypts each value and posts it. Both requests report
 * back through onResult, which tells them apart only by pendingRequest, set just before each send.
 * When the add call returns status "1", it sets RESULT_OK and closes, which makes the list screen
 * reload.
 */
package com.fennotro.money_transfer.dmt.teldevik;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;
import com.fennotro.data.ViewHelpers;
import com.fennotro.data.TextFormat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import datepicker.BirthDateSetListener;

public class TeldevikAddBeneficiary extends AppCompatActivity implements ResponseListener {

    public TextInputLayout remitterMobileLayout;
    public TextInputEditText remitterMobile, beneficiaryName, accountNumber, ifscCode, birthDate, address, pincode;
    public AutoCompleteTextView beneficiaryBank;
    public Button addButton;
    public TextView bankIdView;

    /**
     * Tells onResult which request it is answering. It is set to bankRequestCode or addRequestCode
     * right before sending and is not reset by this class, so a reply is always read as belonging
     * to the last request sent.
     */
    public Integer pendingRequest = DEFAULT_CODE;
    public final Integer bankRequestCode = 1;
    public final Integer addRequestCode = 2;

    /**
     * Bank options from the last bank-list reply. The list is replaced, not appended to, each time
     * that reply arrives, and it serves both as autocomplete data and for checking the chosen bank
     * id.
     */
    public ArrayList<BankOption> beneficiaryBanks = new ArrayList<>();

    /**
     * Checks fields one at a time and stops at the first failure, so only one error shows per tap
     * and the first failing field takes focus. Only when every check passes is the add request
     * built and sent.
     */
    public void onAddClick(View view) {
        Boolean isValid = true;
        View firstInvalidField = null;

        if (FormFields.trimmedTextEquals(beneficiaryName, "")) {
            isValid = false;
            firstInvalidField = beneficiaryName;
            beneficiaryName.setError(getResources().getString(R.string.please_enter_beneficiary_name));
        } else if (FormFields.trimmedTextEquals(bankIdView, "")) {
            isValid = false;
            firstInvalidField = beneficiaryBank;
            beneficiaryBank.setError(getResources().getString(R.string.please_enter_bank));
        } else {

            // The id in the bank id view must equal the trimmed id of one of the loaded options.
            // With an empty bank list, or one that failed to load, nothing can match and the form
            // cannot pass this step.
            String sBankId = FormFields.trimmedText(bankIdView);
            Boolean isBankNameAvailable = false;
            for (int i = 0; i<beneficiaryBanks.size(); i++) {
                BankOption bankOption = beneficiaryBanks.get(i);
                if (bankOption.bankId.trim().equals(sBankId)) {
                    isBankNameAvailable = true;
                }
            }

            if (!isBankNameAvailable) {
                isValid = false;
                firstInvalidField = beneficiaryBank;
                beneficiaryBank.setError(getResources().getString(R.string.please_enter_valid_bank));
            } else if (FormFields.trimmedTextEquals(accountNumber, "")) {
                isValid = false;
                firstInvalidField = accountNumber;
                accountNumber.setError(getResources().getString(R.string.please_enter_account_number));
            } else if (FormFields.trimmedTextEquals(ifscCode, "")) {
                isValid = false;
                firstInvalidField = ifscCode;
                ifscCode.setError(getResources().getString(R.string.please_enter_ifsc_code));
            } else if (FormFields.trimmedLength(ifscCode) < 11) {
                isValid = false;
                firstInvalidField = ifscCode;
                ifscCode.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
            } else if (FormFields.trimmedTextEquals(birthDate, "")) {
                isValid = false;
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_birth_date));
            } else if (FormFields.trimmedTextEquals(address, "")) {
                isValid = false;
                firstInvalidField = address;
                address.setError(getResources().getString(R.string.please_enter_address));
            } else if (FormFields.trimmedTextEquals(pincode, "")) {
                isValid = false;
                firstInvalidField = pincode;
                pincode.setError(getResources().getString(R.string.please_enter_pincode));
            } else if (FormFields.trimmedLength(pincode) != 6) {
                isValid = false;
                firstInvalidField = pincode;
                pincode.setError(getResources().getString(R.string.please_enter_valid_pincode));
            }
        }

        if (firstInvalidField != null)
            firstInvalidField.requestFocus();

        if (isValid) {
            HashMap<String, String> params = new HashMap<>();
            // The remitter mobile is read from the hidden field that onCreate filled from the
            // intent extra.
            FormFields.putEncryptedText(remitterMobile, params, "mobile_number");
            FormFields.putEncryptedText(beneficiaryName, params, "bene_name");
            FormFields.putEncryptedText(bankIdView, params, "bank_id");
            FormFields.putEncryptedText(accountNumber, params, "account_number");
            FormFields.putEncryptedText(ifscCode, params, "ifsc");

            // The picker text in dd/MM/yyyy is reformatted to yyyy-MM-dd, so 05/03/1990 becomes
            // 1990-03-05. If parsing fails, the empty string is encrypted and sent as dob.
            String sBirthDate = "";
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                Date date = sdf.parse(birthDate.getText().toString().trim());
                sBirthDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (Exception ignored) {}
            params.put("dob", AppUtils.encrypt(sBirthDate));

            FormFields.putEncryptedText(address, params, "address");
            FormFields.putEncryptedText(pincode, params, "pincode");

            // Set before sending so that onResult treats the reply as the add response.
            pendingRequest = addRequestCode;
            new ApiRequestTask(this, this, ApiUrls.TELDEVIK_ADD_BENEFICIARY, params, this, true).send();
        }
    }

    /**
     * Initial value of pendingRequest. It matches neither request code, so onResult handles no
     * reply while it is set.
     */
    public static final int DEFAULT_CODE = 0;

    /**
     * Binds views, sets the IFSC filters, copies the remitter mobile from the intent and wires the
     * birth-date picker. The bank-list request comes last, after the views its reply fills are
     * bound.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_add_beneficiary);
        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        remitterMobileLayout = findViewById(R.id.txtILRemitterMobile);
        remitterMobile = findViewById(R.id.txtRemitterMobile);
        beneficiaryName = findViewById(R.id.txtBeneficiaryName);
        beneficiaryBank = findViewById(R.id.txtBeneficiaryBank);
        accountNumber = findViewById(R.id.txtAccountNumber);
        ifscCode = findViewById(R.id.txtIFSCCode);
        birthDate = findViewById(R.id.txtBirthDate);
        address = findViewById(R.id.txtAddress);
        pincode = findViewById(R.id.txtPincode);
        addButton = findViewById(R.id.btnAdd);
        bankIdView = findViewById(R.id.tvBankID);

        // Upper-cases IFSC input as it is typed and limits it to 11 characters.
        ifscCode.setFilters(new InputFilter[] {new InputFilter.AllCaps(), new InputFilter.LengthFilter(11)});

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber")) {
            String sMobile = intent.getStringExtra("MobileNumber");
            remitterMobile.setText(sMobile);
        }

        // The mobile field is hidden but still read when the add request is built.
        remitterMobileLayout.setVisibility(View.GONE);

        birthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on today's date, or on the date already in the field when it
                // holds one.
                final Calendar c = Calendar.getInstance();
                if (!FormFields.trimmedTextEquals(birthDate, "")) {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    Date date;
                    try {
                        date = sdf.parse(birthDate.getText().toString().trim());
                    } catch (ParseException e) {
                        date = TextFormat.reportParseFailure(e);
                    }
                    c.setTime(date);
                }

                // on below line we are getting
                // our day, month and year.
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                // on below line we are creating a variable for date picker dialog.
                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        // on below line we are passing context.
                        TeldevikAddBeneficiary.this,
                        new BirthDateSetListener(TeldevikAddBeneficiary.this),
                        // on below line we are passing year, month
                        // and day for the selected date in our date picker.
                        year, month, day);
                // The dialog is handed to ViewHelpers.showUpToToday together with its picker; the
                // user's choice goes to BirthDateSetListener.
                ViewHelpers.showUpToToday(datePickerDialog.getDatePicker(), datePickerDialog);
            }
        });

        ViewUtils.applyToViews(addButton);

        getBeneficiaryBanks();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Marks the pending request as the bank list, then sends it with no parameters.
     */
    private void getBeneficiaryBanks() {
        pendingRequest = bankRequestCode;
        new ApiRequestTask(this, this, ApiUrls.TELDEVIK_BANK_LIST, new HashMap<>(), this, true).send();
    }

    /**
     * Error replies are dropped without feedback; otherwise the reply is parsed according to
     * pendingRequest.
     */
    @Override
    public void onResult(String result, boolean isError) {
        if (!isError) {
            if (pendingRequest.compareTo(bankRequestCode) == 0) {
                // The list is replaced before parsing. If an entry lacks BANKID or BANKNAME, the
                // options parsed before it are kept and the adapter is still set with them.
                beneficiaryBanks = new ArrayList<>();
                try {
                    JSONArray jsonarray = new JSONArray(result);
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        String bankId = jsonobject.getString("BANKID");
                        String bankName = jsonobject.getString("BANKNAME");
                        BankOption bankOption = new BankOption(bankId, bankName);
                        beneficiaryBanks.add(bankOption);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // ArrayAdapter displays and filters each option by its toString, which is the bank
                // name. Suggestions appear after 3 typed characters, and item clicks go to
                // AddBeneficiaryItemClickListener.
                ArrayAdapter<BankOption> adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, beneficiaryBanks);
                beneficiaryBank.setAdapter(adapter);
                beneficiaryBank.setThreshold(3);
                beneficiaryBank.setOnItemClickListener(new AddBeneficiaryItemClickListener(this));
            } else if (pendingRequest.compareTo(addRequestCode) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    // Status "1" means success, and RESULT_OK lets TeldevikBeneficiaries reload
                    // its list. Any other status only shows the server message and keeps the form
                    // open.
                    if (status.equals("1")) {
                        AppUtils.showToast(this, message);
                        setResult(Activity.RESULT_OK, new Intent(this, TeldevikBeneficiaries.class));
                        finish();
                    } else {
                        AppUtils.showToast(this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * One entry of the bank list. toString returns the name, so the dropdown shows names while
     * bankId is kept for the validation in onAddClick.
     */
    public static final class BankOption {
        public final String bankId;
        public final String bankName;

        public BankOption(String bankId, String bankName) {
            this.bankId = bankId;
            this.bankName = bankName;
        }

        @Override
        public String toString() {
            return bankName;
        }
    }

}
