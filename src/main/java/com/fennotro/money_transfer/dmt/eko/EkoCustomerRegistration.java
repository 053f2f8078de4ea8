/*
 * Registers a new remitter from mobile number, name, birth date and address, then hands off to OTP
 * verification. onRegisterClick validates the form and posts encrypted fields, converting the
 * birth date from dd/MM/yyyy to yyyy-MM-dd. On status "1", onResult opens EkoVerifyOTP with the
 * returned otp_ref_id under request code 1234. A RESULT_OK from that screen is passed back up with
 * finish, so the caller learns that registration completed. Tapping the birth date field opens a
 * date picker seeded from the current text.
 */
package com.fennotro.money_transfer.dmt.eko;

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

import org.json.JSONObject;

public class EkoCustomerRegistration extends AppCompatActivity implements ResponseListener {

    public TextInputEditText mobileInput, nameInput, birthDateInput, addressInput;
    public Button registerButton;

    /**
     * Stops at the first failing field. Mobile and birth date problems are toasted, while name and
     * address errors are set on the field and focused.
     */
    public void onRegisterClick(View view) {
        Boolean valid = true;

        if (FormFields.trimmedTextEquals(mobileInput, "")) {
            valid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_mobile_number));
        } else if (FormFields.trimmedLength(mobileInput) != 10) {
            valid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_mobile_number));
        } else if (FormFields.trimmedTextEquals(nameInput, "")) {
            valid = false;
            nameInput.setError(getResources().getString(R.string.please_enter_name));
            nameInput.requestFocus();
        } else if (FormFields.trimmedTextEquals(birthDateInput, "")) {
            valid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_birth_date));
        } else if (FormFields.trimmedTextEquals(addressInput, "")) {
            valid = false;
            addressInput.setError(getResources().getString(R.string.please_enter_address));
            addressInput.requestFocus();
        }

        if (valid) {
            HashMap<String, String> postData = new HashMap<>();
            FormFields.putEncryptedText(mobileInput, postData, "mobile_number");
            FormFields.putEncryptedText(nameInput, postData, "name");
            FormFields.putEncryptedText(addressInput, postData, "address");

            String birthDate = "";
            try {
                // Converts display format to the posted format: "05/03/1990" becomes "1990-03-05".
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDateInput.getText().toString().trim());
                birthDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (Exception e) {
                // an unparsable date is sent as an empty dob
            }

            postData.put("dob", AppUtils.encrypt(birthDate));

            new ApiRequestTask(this, this, ApiUrls.EKO_CUSTOMER_REGISTRATION, postData, this, true).send();
        }
    }

    @Override
    public void onResult(String result, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                // Only statuses "1" and "2" are handled; any other status, or a parse failure,
                // leaves the screen unchanged without a message.
                if (status.equals("1")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    String otpRefID = data.getString("otp_ref_id");

                    AppUtils.showToast(this, message);

                    Intent intent = new Intent(this, EkoVerifyOTP.class);
                    // The trimmed number is passed as typed, unencrypted, with the otp_ref_id
                    // needed by the OTP screen.
                    intent.putExtra("MobileNumber", mobileInput.getText().toString().trim());
                    intent.putExtra("otp_ref_id", otpRefID);
                    startActivityForResult(intent, 1234);
                } else if (status.equals("2")) {
                    AppUtils.showToast(this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1234 matches the request code used when starting EkoVerifyOTP; other results and non-OK
        // outcomes are ignored.
        if (requestCode == 1234) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(this, EkoMobileVerification.class);
                // Finishing with RESULT_OK lets EkoMobileVerification, which opens this screen
                // under code 1234, check the number again.
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_customer_registration);

        getSupportActionBar().setTitle(R.string.remitter_registration);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mobileInput = findViewById(R.id.txtMobileNumber);
        nameInput = findViewById(R.id.txtName);
        birthDateInput = findViewById(R.id.txtBirthDate);
        addressInput = findViewById(R.id.txtAddress);
        registerButton = findViewById(R.id.btnRegister);

        Intent intent = getIntent();
        // Prefills the number handed over by EkoMobileVerification.
        if (intent.hasExtra("MobileNumber"))
            mobileInput.setText(intent.getStringExtra("MobileNumber"));

        ViewUtils.styleButtons(registerButton);

        birthDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();

                // When the field already holds a date, the picker opens on it; otherwise it opens
                // on the current date.
                if (!FormFields.trimmedTextEquals(birthDateInput, "")) {
                    Date date;
                    try {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                        date = dateFormat.parse(birthDateInput.getText().toString().trim());
                    } catch (ParseException e) {
                        date = TextFormat.reportParseFailure(e);
                    }
                    calendar.setTime(date);
                }

                // Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so no
                // adjustment is needed.
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                // BirthDateSetListener receives the activity so it can act on the chosen date.
                DatePickerDialog dialog = new DatePickerDialog(EkoCustomerRegistration.this, new BirthDateSetListener(EkoCustomerRegistration.this), year, month, day);
                ViewHelpers.showUpToToday(dialog.getDatePicker(), dialog);
            }
        });
    }
}
