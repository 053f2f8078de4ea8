/*
 * Collects a remitter's details, checks them in a fixed order and posts them encrypted to the
 * remitter registration endpoint. onCreate binds the fields, takes the mobile number and the
 * stateresp value from the launching intent, and makes the birth date field open a date picker
 * that starts from the date already typed. onRegisterClick stops at the first failed check.
 * Otherwise it builds the post data and sends an ApiRequestTask with this activity as its
 * ResponseListener. The reply arrives in onResult, which on status "1" finishes with RESULT_OK.
 * stateResponse carries the intent value through to the request, unchanged.
 */
package com.fennotro.money_transfer.dmt.teldevik;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.ViewHelpers;
import com.fennotro.data.FormFields;
import com.fennotro.data.TextFormat;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import datepicker.RemitterBirthDateListener;

import org.json.JSONException;
import org.json.JSONObject;

public class TeldevikRemitterRegistration extends AppCompatActivity implements ResponseListener {

    public TextInputEditText mobileNumber, firstName, lastName, address, pincode, birthDate, otp;
    public Button registerButton;
    /**
     * Value from the launching intent that is sent back, encrypted, under "stateresp"; it stays
     * null unless both expected extras are present.
     */
    public String stateResponse;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_remitter_registration);
        getSupportActionBar().setTitle(R.string.remitter_registration);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mobileNumber = findViewById(R.id.txtMobileNumber);
        firstName = findViewById(R.id.txtFirstName);
        lastName = findViewById(R.id.txtLastName);
        address = findViewById(R.id.txtAddress);
        pincode = findViewById(R.id.txtPincode);
        birthDate = findViewById(R.id.txtBirthDate);
        otp = findViewById(R.id.txtOTP);
        registerButton = findViewById(R.id.btnRegister);

        Intent intent = getIntent();
        // Both extras must be present; if only one is there, neither the mobile number nor
        // stateResponse is filled in.
        if(intent.hasExtra("stateresp") && intent.hasExtra("mobile")) {
            stateResponse = intent.getStringExtra("stateresp");
            mobileNumber.setText(intent.getStringExtra("mobile"));
        }

        ViewUtils.applyStyle(registerButton);

        birthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar.getInstance starts at the current date and time, so an empty field
                // opens the picker on today.
                final Calendar c = Calendar.getInstance();

                if (!FormFields.trimmedTextEquals(birthDate, "")) {
                    Date date;
                    try {
                        // The field is read as day/month/year; for example "05/03/1990" parses to
                        // 5 March 1990.
                        date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDate.getText().toString().trim());
                    } catch (ParseException e) {
                        date = TextFormat.reportParseFailure(e);
                    }
                    c.setTime(date);
                }

                int mYear = c.get(Calendar.YEAR);
                // Calendar.MONTH counts from zero, so March is 2, which is the form
                // DatePickerDialog expects for its month argument.
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(TeldevikRemitterRegistration.this, new RemitterBirthDateListener(TeldevikRemitterRegistration.this), mYear, mMonth, mDay);
                ViewHelpers.showUpToToday(datePickerDialog.getDatePicker(), datePickerDialog);
            }
        });

    }

    public void onRegisterClick(View v) {
        // The else-if chain reports only the first failed check, in this order: mobile, first
        // name, last name, address, pincode, birth date, OTP. A user with several empty fields
        // sees them one at a time.
        Boolean dataHasError = false;

        if (FormFields.trimmedTextEquals(mobileNumber, "")) {
            dataHasError = true;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_mobile_number));
        } else if (FormFields.trimmedLength(mobileNumber) != 10) {
            dataHasError = true;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_mobile_number));
        } else if (FormFields.trimmedTextEquals(firstName, "")) {
            dataHasError = true;
            firstName.setError(getResources().getString(R.string.please_enter_first_name));
            firstName.requestFocus();
        } else if (FormFields.trimmedTextEquals(lastName, "")) {
            dataHasError = true;
            lastName.setError(getResources().getString(R.string.please_enter_last_name));
            lastName.requestFocus();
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
        } else if (FormFields.trimmedTextEquals(birthDate, "")) {
            dataHasError = true;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_birth_date));
        } else if (FormFields.trimmedTextEquals(otp, "")) {
            dataHasError = true;
            otp.setError(getResources().getString(R.string.please_enter_otp));
            otp.requestFocus();
        } else if (FormFields.trimmedLength(otp) !=6) {
            dataHasError = true;
            otp.setError(getResources().getString(R.string.please_enter_valid_otp));
            otp.requestFocus();
        }

        if (!dataHasError) {
            HashMap<String, String> postData = new HashMap<>();
            // Each field is stored encrypted under the key name used by the API; the birth date is
            // added separately below because it needs a format change first.
            FormFields.putEncryptedText(mobileNumber, postData, "mobile_number");
            FormFields.putEncryptedText(firstName, postData, "first_name");
            FormFields.putEncryptedText(lastName, postData, "last_name");
            FormFields.putEncryptedText(address, postData, "address");
            FormFields.putEncryptedText(otp, postData, "otp");
            FormFields.putEncryptedText(pincode, postData, "pincode");
            postData.put("stateresp", AppUtils.encrypt(stateResponse));
            String convertedDate = "";
            try {
                // SimpleDateFormat is lenient by default, so "05/03/1990" becomes "1990-03-05",
                // and an out-of-range "31/02/1990" rolls over to "1990-03-03" instead of failing.
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDate.getText().toString().trim());
                convertedDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (Exception e) {
                // an unparsable date is sent as an empty dob
            }
            // dob is always put into the map, even when it holds an empty string.
            postData.put("dob", AppUtils.encrypt(convertedDate));

            // The reply comes back through onResult, because this activity is passed as the
            // ResponseListener.
            ApiRequestTask request = new ApiRequestTask(this, this, ApiUrls.TELDEVIK_REMITTER_REGISTRATION, postData,this, true);
            request.send();
        }
    }

    @Override
    public final void onResult(String result, boolean isError) {
        // When isError is true, this method shows nothing and leaves the screen as it is.
        if(!isError) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Both keys are read with getString, so a reply missing either one ends in the
                // catch below, where it is logged and a toast is shown.
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                // status is compared as the string "1"; any other value, such as "0", shows the
                // server message and keeps the form open so it can be corrected.
                if (status.equals("1")) {
                    AppUtils.showToast(this,message);
                    Intent data = new Intent(this, TeldevikMobileVerification.class);
                    // The caller receives RESULT_OK only on this path. Leaving by back or up
                    // returns the default cancelled result.
                    setResult(Activity.RESULT_OK, data);
                    finish();
                } else {
                    AppUtils.showToast(this, message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppUtils.showToast(this, getResources().getString(R.string.error_msg));
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // onBackPressed finishes the activity with no result set, so the caller sees it as
        // cancelled.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
