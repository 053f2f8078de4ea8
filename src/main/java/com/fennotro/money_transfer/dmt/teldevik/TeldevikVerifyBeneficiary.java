/*
 * Verifies a saved beneficiary's bank account for a remitter and shows the account holder name
 * that the server returns. onCreate fills the form from two intent extras: the remitter's mobile
 * number and a serialized TeldevikBeneficiary. It then hides the remitter mobile layout and makes
 * the birth date field open a date picker. onVerifyClick checks the form and then asks
 * IpAddressFetcher for the device IP. The request is only built and sent in onIpReceived, from the
 * stored beneficiary and the address, pincode and birth date fields. onResult shows a dialog that
 * can't be cancelled, whose OK button finishes with RESULT_OK.
 */
package com.fennotro.money_transfer.dmt.teldevik;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.ViewHelpers;
import com.fennotro.data.FormFields;
import com.fennotro.data.TextFormat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.IpAddressFetcher;
import com.fennotro.data.IpCallback;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;
import com.fennotro.money_transfer.dmt.teldevik.data.TeldevikBeneficiary;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import datepicker.BeneficiaryBirthDateListener;

import org.json.JSONObject;

public class TeldevikVerifyBeneficiary extends AppCompatActivity implements ResponseListener, IpCallback {

    public TextInputLayout remitterMobileLayout;
    public TextInputEditText remitterMobile, beneficiaryName, beneficiaryBank, accountNumber, ifscCode, birthDate, address, pincode;
    public Button verifyButton;
    /**
     * Set only when both extras are present; onVerifyClick refuses to go on while it is null,
     * which keeps onIpReceived from reading a null beneficiary.
     */
    public TeldevikBeneficiary beneficiary;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_verify_beneficiary);
        getSupportActionBar().setTitle(R.string.verify_beneficiary);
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
        verifyButton = findViewById(R.id.btnVerify);

        Intent intent = getIntent();
        if(intent.hasExtra("MobileNumber") && intent.hasExtra("Beneficiary")) {
            String remitterNumber = intent.getStringExtra("MobileNumber");
            remitterMobile.setText(remitterNumber);
            // The extra is cast directly to TeldevikBeneficiary, so the caller must put that type
            // under "Beneficiary".
            beneficiary = (TeldevikBeneficiary) intent.getSerializableExtra("Beneficiary");
            beneficiaryName.setText(beneficiary.getName());
            beneficiaryBank.setText(beneficiary.getBankname());
            accountNumber.setText(beneficiary.getAccno());
            ifscCode.setText(beneficiary.getIfsc());
        }

        // The layout is hidden, but the edit text still holds the intent's number, and
        // onIpReceived sends it as mobile_number.
        remitterMobileLayout.setVisibility(View.GONE);
        birthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();

                // When the field has text, the picker opens on that date; for example "17/11/1985"
                // opens on day 17, month index 10, year 1985.
                if (!FormFields.trimmedTextEquals(birthDate, "")) {
                    Date date;
                    try {
                        date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDate.getText().toString().trim());
                    } catch (ParseException e) {
                        date = TextFormat.reportParseFailure(e);
                    }
                    c.setTime(date);
                }

                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(TeldevikVerifyBeneficiary.this, new BeneficiaryBirthDateListener(TeldevikVerifyBeneficiary.this), mYear, mMonth, mDay);
                ViewHelpers.showUpToToday(datePickerDialog.getDatePicker(), datePickerDialog);
            }
        });

        ViewUtils.applyStyle(verifyButton);
    }

    public void onVerifyClick(View v) {
        // Checks run in this order: beneficiary, birth date, address, pincode. Only the first
        // failure is reported, and a pincode must be exactly 6 characters once trimmed.
        Boolean dataHasError = false;

        if (beneficiary == null) {
            dataHasError = true;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_beneficiary));
        } else if (FormFields.trimmedTextEquals(birthDate, "")) {
            dataHasError = true;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_birth_date));
        } else if (FormFields.trimmedTextEquals(address, "")) {
            dataHasError = true;
            address.setError(getResources().getString(R.string.please_enter_address));
            address.requestFocus();
        } else if (FormFields.trimmedTextEquals(pincode, "")) {
            dataHasError = true;
            pincode.setError(getResources().getString(R.string.please_enter_pincode));
            pincode.requestFocus();
        } else if (FormFields.trimmedLength(pincode) != 6) {
            dataHasError = true;
            pincode.setError(getResources().getString(R.string.please_enter_valid_pincode));
            pincode.requestFocus();
        }

        if (!dataHasError){
            // Nothing is sent here. The request is built only once the IP arrives in onIpReceived,
            // since this activity is passed as the IpCallback.
            new IpAddressFetcher(this,this, this).fetchIpAddress();
        }
    }

    @Override
    public final void onResult(String result, boolean isError) {
        if(!isError) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                if (status.equals("1")) {
                    // "name" is read only on success; if it is missing, a JSONException is raised,
                    // and the catch below logs it and shows the generic error.
                    String benName = jsonObject.getString("name");

                    AlertDialog.Builder Builder = new AlertDialog.Builder(this);
                    // The dialog can't be cancelled, so back or an outside tap won't close it.
                    // Only the OK button closes it, and that is the only path that sets RESULT_OK.
                    Builder.setCancelable(false);
                    View dialogBox = LayoutInflater.from(this).inflate(R.layout.verify_account_dialog_1, null);

                    TextView tvMessage = dialogBox.findViewById(R.id.tvMessage);
                    TextView tvAccountHolderName = dialogBox.findViewById(R.id.tvAccountHolderName);
                    TextView tvBankName = dialogBox.findViewById(R.id.tvBank);
                    TextView tvIFSCCode = dialogBox.findViewById(R.id.tvIFSCCode);
                    TextView tvAccountNumber = dialogBox.findViewById(R.id.tvAccountNumber);
                    Button btnOK = dialogBox.findViewById(R.id.btnOK);

                    tvAccountHolderName.setText(benName);
                    tvMessage.setText(message);

                    // Bank, IFSC and account number shown in the dialog are taken from the form
                    // fields prefilled from the beneficiary, not from the server reply.
                    tvBankName.setText(beneficiaryBank.getText().toString().trim());
                    tvIFSCCode.setText(ifscCode.getText().toString().trim());
                    tvAccountNumber.setText(accountNumber.getText().toString().trim());
                    Builder.setView(dialogBox);

                    AlertDialog dialog = Builder.create();
                    dialog.show();
                    btnOK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Dismissing before finish closes the dialog with its activity, and
                            // the caller receives RESULT_OK.
                            Intent data = new Intent(TeldevikVerifyBeneficiary.this, TeldevikBeneficiaries.class);
                            setResult(Activity.RESULT_OK, data);
                            finish();
                        }
                    });
                    ViewUtils.applyStyle(btnOK);
                } else {
                    AppUtils.showToast(this,message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showToast(this, getResources().getString(R.string.error_msg));
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onIpReceived(String ipAddress) {
        // Account number, bank id, name, beneficiary id and IFSC come from the stored beneficiary
        // object, so text typed into those fields is not sent. Mobile, pincode, address and birth
        // date come from the form.
        HashMap<String, String> postData = new HashMap<>();
        FormFields.putEncryptedText(remitterMobile, postData, "mobile_number");
        postData.put("account_number", AppUtils.encrypt(beneficiary.getAccno()));
        postData.put("bank_id", AppUtils.encrypt(beneficiary.getBankid()));
        postData.put("bene_name", AppUtils.encrypt(beneficiary.getName()));
        FormFields.putEncryptedText(pincode, postData, "pincode");
        FormFields.putEncryptedText(address, postData, "address");
        String convertedDate = "";
        try {
            // The date is changed from day/month/year to ISO order, so "17/11/1985" is sent as
            // "1985-11-17". Text that can't be parsed leaves dob as an empty string.
            Date date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDate.getText().toString().trim());
            convertedDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
        } catch (Exception e) {
            // an unparsable date is sent as an empty dob
        }
        postData.put("dob", AppUtils.encrypt(convertedDate));
        postData.put("bene_id", AppUtils.encrypt(beneficiary.getBene_id()));
        postData.put("ifsc", AppUtils.encrypt(beneficiary.getIfsc()));
        // The IP delivered by the fetcher is encrypted like every other field before it is posted.
        postData.put("ip", AppUtils.encrypt(ipAddress));
        // The server's reply comes back through onResult on this activity.
        ApiRequestTask request = new ApiRequestTask(this, this, ApiUrls.TELDEVIK_VERIFY_BENEFICIARY, postData,this, true);
        request.send();
    }
}
