/*
 * Collects a new user's registration details and returns them to the caller once the mobile number
 * is verified. Name, email, phone and photo arrive as intent extras, and typing a six-digit
 * pincode triggers a lookup that fills taluka, district and state. The verify button validates the
 * form, then asks the server whether the mobile number is free. requestType records which request
 * was last sent so onResult can interpret the reply. A free number opens UserRegVerifyOTP with
 * request code 1234, and an OK result from that screen finishes this one with every field packed
 * into the result intent.
 */
package com.fennotro.b2c;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fennotro.data.FormFields;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.ViewHelpers;
import com.fennotro.data.TextFormat;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.LoginActivity;
import com.fennotro.VerifyMobileOTPNormal;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.BitmapLruCache;
import com.fennotro.data.ClientAdapter;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegistration extends AppCompatActivity implements ResponseListener {

    public Button verifyButton;
    public RadioButton customerRadio, retailerRadio;
    public TextInputEditText mobileInput, addressInput, pincodeInput, villageInput, talukaInput, districtInput, stateInput, businessNameInput, birthDateInput;
    public TextInputLayout birthDateLayout;
    public LinearLayout addressLayout;
    public NetworkImageView photoView;
    public TextView nameView, emailView, countryView;
    /**
     * Kind of the most recently sent server request. It is set just before each send and read by
     * onResult to pick the branch that parses the reply.
     */
    public Integer requestType = 0;
    /**
     * Request kinds stored in requestType; onResult matches them with compareTo, which compares
     * values.
     */
    public final Integer REQUEST_MOBILE = 1, REQUEST_PINCODE = 2, REQUEST_GOOGLE = 3;
    public static final int DEFAULT_VALUE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_registration);

        getSupportActionBar().setTitle(R.string.registration);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        photoView = findViewById(R.id.ivPhoto);
        nameView = findViewById(R.id.tvName);
        emailView = findViewById(R.id.tvEmail);
        verifyButton = findViewById(R.id.btnVerifyMobile);
        mobileInput = findViewById(R.id.txtMobileNumber);
        customerRadio = findViewById(R.id.rbCustomer);
        retailerRadio = findViewById(R.id.rbRetailer);
        addressLayout = findViewById(R.id.addressLayout);
        villageInput = findViewById(R.id.txtCity);
        districtInput = findViewById(R.id.txtDistrict);
        stateInput = findViewById(R.id.txtState);
        talukaInput = findViewById(R.id.txtTaluka);
        addressInput = findViewById(R.id.txtAddress);
        countryView = findViewById(R.id.tvCountry);
        pincodeInput = findViewById(R.id.txtPincode);
        businessNameInput = findViewById(R.id.txtBusinessName);
        birthDateLayout = findViewById(R.id.txtIpBirthDate);
        birthDateInput = findViewById(R.id.txtBirthDate);

        pincodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit but sends a lookup only while the trimmed pincode is
                // exactly six characters, for example when the sixth digit is typed. Five or seven
                // characters send nothing.
                if (FormFields.trimmedLength(pincodeInput) == 6) {
                    HashMap<String, String> postData = new HashMap<>();
                    FormFields.putEncryptedText(pincodeInput, postData, "pincode");
                    // requestType must be set before sending so the reply is read as pincode
                    // details.
                    requestType = REQUEST_PINCODE;
                    new ApiRequestTask(UserRegistration.this, UserRegistration.this, ApiUrls.PINCODE_DETAILS, postData, UserRegistration.this, Boolean.TRUE).send();
                }
            }
        });

        photoView.setDefaultImageResId(R.drawable.gray_background);
        photoView.setErrorImageResId(R.drawable.gray_background);
        // Defaults are: address section shown, birth date hidden, customer option checked. So the
        // customer type sent back is 6 unless retailer is picked.
        addressLayout.setVisibility(View.VISIBLE);
        birthDateLayout.setVisibility(View.GONE);
        customerRadio.setVisibility(View.VISIBLE);
        customerRadio.setChecked(true);

        Intent intent = getIntent();
        // Prefill happens only when all four extras are present; a null phone number leaves the
        // mobile field empty for the user to type.
        if(intent.hasExtra("DisplayName") && intent.hasExtra("Email") && intent.hasExtra("PhoneNumber") && intent.hasExtra("PhotoUrl")) {
            String displayName = intent.getStringExtra("DisplayName");
            String email = intent.getStringExtra("Email");
            String phoneNumber = intent.getStringExtra("PhoneNumber");
            String photoUrl = intent.getStringExtra("PhotoUrl");

            nameView.setText(displayName.toUpperCase());
            emailView.setText(email);
            if(phoneNumber != null)
                mobileInput.setText(phoneNumber);
            ClientAdapter imageLoader = ClientAdapter.getInstance(getApplicationContext());
            // Builds a Volley ImageLoader over the ClientAdapter's request queue with a
            // BitmapLruCache. The photo is set on the view and also requested through an image
            // listener scaled CENTER_INSIDE.
            ImageLoader mImageLoader = new ImageLoader(imageLoader.initClient(), new BitmapLruCache());
            photoView.setImageUrl(photoUrl, mImageLoader);
            mImageLoader.get(photoUrl, ImageLoader.getImageListener(photoView, 0, 0), 0, 0, ImageView.ScaleType.CENTER_INSIDE);
        }

        // setFilters replaces any filters already on a field, so only AllCaps applies to these six
        // inputs and typed letters are upper-cased.
        addressInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        villageInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        talukaInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        districtInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        stateInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        businessNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        birthDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int day, month, year;
                Calendar calendar = Calendar.getInstance();
                // An existing birth date reopens the picker on that date; with an empty field the
                // picker starts at today's date.
                if(!FormFields.trimmedTextEquals(birthDateInput, "")) {
                    Date birthDate;
                    try {
                        // Uses the same dd/MM/yyyy pattern that BirthDateSetListener writes, so a
                        // date it set parses back.
                        birthDate = new SimpleDateFormat("dd/MM/yyyy").parse(birthDateInput.getText().toString().trim());
                    } catch (ParseException e) {
                        birthDate = TextFormat.reportParseFailure(e);
                    }
                    calendar.setTime(birthDate);
                }

                year = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, as DatePickerDialog expects, so no adjustment is
                // needed here, unlike the +1 in BirthDateSetListener.
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);

                // The chosen date is written back by BirthDateSetListener; the dialog is shown
                // through ViewHelpers.showUpToToday.
                DatePickerDialog datePickerDialog = new DatePickerDialog(UserRegistration.this, new BirthDateSetListener(UserRegistration.this), year, month, day);
                ViewHelpers.showUpToToday(datePickerDialog.getDatePicker(), datePickerDialog);
            }
        });

        ViewUtils.initViews(verifyButton, birthDateInput);
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, which gets an error message
     * and focus. Business name and birth date are not checked. Only a fully valid form sends the
     * availability check.
     */
    public void onVerifyMobileClick(View view) {

        Boolean proceed;
        TextInputEditText focusView = null;
        if(FormFields.trimmedTextEquals(mobileInput, "")) {
            proceed = false;
            mobileInput.setError(getResources().getString(R.string.please_enter_mobile_number));
            focusView = mobileInput;
        }
        else if(FormFields.trimmedLength(mobileInput) != 10 || !FormFields.isValidMobile(mobileInput)) {
            proceed = false;
            mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            focusView = mobileInput;
        }
        else if(FormFields.trimmedTextEquals(addressInput, "")) {
            proceed = false;
            addressInput.setError(getResources().getString(R.string.please_enter_address));
            focusView = addressInput;
        }
        else if(FormFields.trimmedTextEquals(pincodeInput, "")) {
            proceed = false;
            pincodeInput.setError(getResources().getString(R.string.please_enter_pincode));
            focusView = pincodeInput;
        }
        else if(!(FormFields.trimmedTextEquals(pincodeInput, "")) && FormFields.trimmedLength(pincodeInput) != 6) {
            proceed = false;
            pincodeInput.setError(getResources().getString(R.string.please_enter_valid_pincode));
            focusView = pincodeInput;
        }
        else if(FormFields.trimmedTextEquals(villageInput, "")) {
            proceed = false;
            villageInput.setError(getResources().getString(R.string.please_enter_village));
            focusView = villageInput;
        }
        else if(FormFields.trimmedTextEquals(talukaInput, "")) {
            proceed = false;
            talukaInput.setError(getResources().getString(R.string.please_enter_taluka));
            focusView = talukaInput;
        }
        else if(FormFields.trimmedTextEquals(districtInput, "")) {
            proceed = false;
            districtInput.setError(getResources().getString(R.string.please_enter_district));
            focusView = districtInput;
        }
        else if(FormFields.trimmedTextEquals(stateInput, "")) {
            proceed = false;
            stateInput.setError(getResources().getString(R.string.please_enter_state));
            focusView = stateInput;
        }
        else
            proceed = true;

        if (!proceed) {
            // Every failing branch sets focusView, so it is non-null whenever proceed is false.
            focusView.requestFocus();
        }
        else {
            HashMap<String, String> postData = new HashMap<String, String>();
            FormFields.putEncryptedText(mobileInput, postData, "mobile");
            // Marks the reply to this request as a mobile-availability result for onResult.
            requestType = REQUEST_MOBILE;
            new ApiRequestTask(UserRegistration.this, UserRegistration.this, ApiUrls.CHECK_MOBILE_NUMBER, postData, UserRegistration.this, Boolean.TRUE).send();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The action bar's up arrow behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1234 is used for both OTP screens started from onResult. Only RESULT_OK
        // continues, and the returned data is not read.
        if(requestCode == 1234 && resultCode == RESULT_OK) {
            Intent intent = new Intent(UserRegistration.this, LoginActivity.class);
            FormFields.putTrimmedExtra(nameView, intent, "Name");
            FormFields.putTrimmedExtra(emailView, intent, "Email");
            intent.putExtra("Mobile", mobileInput.getText().toString().trim());
            // Customer type: retailer checked sends "5", otherwise "6".
            intent.putExtra("CustomerType", String.valueOf(retailerRadio.isChecked() ? 5 : 6));
            intent.putExtra("address", addressInput.getText().toString().trim());
            intent.putExtra("village", villageInput.getText().toString().trim());
            intent.putExtra("pincode", pincodeInput.getText().toString().trim());
            intent.putExtra("taluka", talukaInput.getText().toString().trim());
            intent.putExtra("district", districtInput.getText().toString().trim());
            intent.putExtra("state", stateInput.getText().toString().trim());
            // Business name is sent as typed, possibly empty, since validation does not check it.
            intent.putExtra("business_name", businessNameInput.getText().toString().trim());
            // Hands every field back to whoever started this activity, in an intent addressed to
            // LoginActivity, then closes this screen.
            setResult(AppCompatActivity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onResult(String result, boolean isConnected) {
        // Replies are handled only when isConnected is false; with true the result is ignored.
        if(!isConnected) {
            if(requestType.compareTo(REQUEST_MOBILE) == 0) {
                // Results are compared with the string forms of ResultCodes. A free number opens
                // the OTP screen with the Name, Email and Mobile extras it requires, and any other
                // reply is ignored.
                if (result.equals(ResultCodes.MOBILE_AVAILABLE.toString())) {
                    Intent intent = new Intent(UserRegistration.this, UserRegVerifyOTP.class);
                    FormFields.putTrimmedExtra(nameView, intent, "Name");
                    FormFields.putTrimmedExtra(emailView, intent, "Email");
                    intent.putExtra("Mobile", mobileInput.getText().toString().trim());
                    startActivityForResult(intent, 1234);
                } else if (result.equals(ResultCodes.MOBILE_EXISTS.toString())) {
                    AppUtils.showToast(UserRegistration.this, getResources().getString(R.string.mobile_number_already_exists));

                }
            }
            else if (requestType.compareTo(REQUEST_PINCODE) == 0) {
                // INVALID_PINCODE shows a toast; any other reply is parsed as a JSON object with
                // taluka, district and state keys.
                if (result.equals(ResultCodes.INVALID_PINCODE.toString())) {
                    AppUtils.showToast(UserRegistration.this, getResources().getString(R.string.invalid_pincode));
                }
                else {
                    try {
                        // A missing key or non-JSON reply throws JSONException, which is only
                        // logged. Fields set before the failing key keep their new values, and the
                        // country is not set.
                        JSONObject jsonObject = new JSONObject(result);
                        talukaInput.setText(jsonObject.getString("taluka"));
                        districtInput.setText(jsonObject.getString("district"));
                        stateInput.setText(jsonObject.getString("state"));
                        countryView.setText("India");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            else if (requestType.compareTo(REQUEST_GOOGLE) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    // Status "1" opens VerifyMobileOTPNormal with the OTP from the reply under
                    // request code 1234, so its OK result flows into onActivityResult like the
                    // phone verification. Other statuses show the server's message.
                    if (status.equals("1")) {
                        String otp = jsonObject.getString("otp");
                        Intent intent = new Intent(UserRegistration.this, VerifyMobileOTPNormal.class);
                        intent.putExtra("MobileNumber", mobileInput.getText().toString().trim());
                        intent.putExtra("OTP", otp);
                        intent.putExtra("isGoogleRegistration", true);
                        startActivityForResult(intent, 1234);
                    } else {
                        String message = jsonObject.getString("message");
                        AppUtils.showToast(UserRegistration.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
