/*
 * Drives a profile and KYC screen: it shows the saved user's details across three tabs and a
 * six-step document wizard, collects a location fix and document images, and submits everything as
 * one update request. onCreate binds views and hands the activity to ResponseHandler;
 * onToggle(true) fills the form from AppUtils.currentUser and starts background downloads of
 * stored images. Pincode lookup, OTP and eKYC replies are all read in onResult, which chooses how
 * to parse by the shared requestType field. Images pass from a camera screen or the gallery
 * through the crop library into onActivityResult, which routes them by the uploadTarget string,
 * and the coordinates set by fetchLocation gate validateForm.
 */
package com.fennotro.profile;

import com.fennotro.data.IgnoreResultListener;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.Task;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.DeviceChecks;
import com.fennotro.data.FormFields;
import com.fennotro.data.ViewHelpers;
import com.fennotro.data.TextFormat;

import com.android.volley.Request;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.mukesh.OtpView;
import com.fennotro.AppConstants;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.BooleanCallback;
import com.fennotro.data.ClientAdapter;
import com.fennotro.data.DashboardItemType;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.ValueCallback;
import com.fennotro.data.ViewUtils;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.theartofdev.edmodo.cropper.CropImage;

import app.ekyc.DialogDismissListener;
import app.ekyc.Profile1DateSetListener;
import app.ekyc.Profile1DismissListener;
import app.ekyc.Profile1OtpVerifyListener;
import app.ekyc.Profile1SubmitListener;
import app.results.ResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three callback interfaces so one instance can stand in for BooleanCallback,
 * ResponseListener and ValueCallback; onToggle, onResult and onValue are the matching entry
 * points, and all of them work on the same view fields.
 */
public class Profile1 extends AppCompatActivity implements BooleanCallback, ResponseListener, ValueCallback {

    /**
     * Bound in onCreate; most are filled from the saved user in onToggle and read back by
     * validateForm, onNextClick and the eKYC confirmation dialog.
     */
    public TextInputEditText userTypeInput, firstNameInput, lastNameInput, addressInput, birthDateInput, pinCodeInput,
            cityInput, talukaInput, districtInput, stateInput, countryInput, emailInput, mobileNumberInput, aadharNumberInput, panNumberInput, businessNameInput, gstNumberInput;
    /**
     * previousButton and nextButton are enabled and relabelled only by showStep; updateButton is
     * clicked in code from the last wizard step.
     */
    public Button updateButton, previousButton, nextButton;
    /**
     * The three tabs are added in a fixed order, so index 0 is personal, 1 address and 2 KYC;
     * validateForm and onToggle select tabs by these indexes.
     */
    public TabHost tabHost;
    /**
     * stepIcon1 to stepIcon6 mark wizard progress; the five document images also act as upload
     * state, because onNextClick treats a null drawable as not uploaded.
     */
    public ImageView aadharImage, aadharBackImage, panImage, photoImage, bankDocumentImage, stepIcon1, stepIcon2, stepIcon3, stepIcon4, stepIcon5, stepIcon6;
    /**
     * Holds one of five localized upload_* strings set by the upload click handlers; openCamera
     * and onActivityResult compare it with the same resources to choose the sample shown and the
     * view that receives the cropped bitmap. It is reset to empty after every crop result.
     */
    public String uploadTarget = "";
    /**
     * The document layouts are the upload tap targets; each is hidden while its image is present
     * and shown again on removal or a failed download. stepLayout1 to stepLayout6 are the wizard
     * pages, with only one visible at a time.
     */
    public LinearLayout aadharLayout, aadharBackLayout, panLayout, photoLayout, bankDocumentLayout, stepLayout1, stepLayout2, stepLayout3, stepLayout4, stepLayout5, stepLayout6;
    public TextInputLayout emailLayout;
    /**
     * All five are set to true together when the saved KYC status matches
     * DashboardItemType.TYPE_TWO, at the same moment the matching image views are disabled and
     * their upload layouts hidden.
     */
    public Boolean aadharFrontLocked = false, panLocked = false, photoLocked = false, aadharBackLocked = false, bankDocumentLocked = false;
    /**
     * Stays false until onToggle has written the saved pincode, so filling the form does not fire
     * a lookup; only edits made afterwards do.
     */
    public Boolean pincodeLookupEnabled = false;

    /**
     * Tells onResult how to parse the next reply. It starts at DEFAULT_INDEX, 0, which matches
     * none of the three codes 1, 2 and 3, so a reply arriving before any of them is set is
     * ignored; the field is public.
     */
    public Integer requestType = DEFAULT_INDEX;
    public final Integer pincodeRequestCode = 1;

    /**
     * locationText and timeText hold the KYC location and time, either from the saved profile or
     * stamped when a photo is cropped. pageNumberText holds the current wizard step as text and is
     * the only record of which step is showing.
     */
    public TextView locationText, timeText, ekycVerifiedText, pageNumberText, stepLabel1, stepLabel2, stepLabel3, stepLabel4, stepLabel5, stepLabel6;
    /**
     * Connector lines between the six step icons; line n turns primary-coloured once step n+1 or a
     * later step is shown.
     */
    public View stepLine1, stepLine2, stepLine3, stepLine4, stepLine5;
    /**
     * Replaced on each fetchLocation call; kept so the location callback and onDestroy can remove
     * updates.
     */
    public FusedLocationProviderClient fusedLocationClient;
    public LocationCallback locationCallback;
    /**
     * Copied from the is_kyc_view extra only when both KYC extras are present; in the shown code
     * it only decides whether the KYC tab is selected.
     */
    public Boolean isKycView = false;
    public static final int DEFAULT_INDEX = 0;
    /**
     * Values of requestType for the OTP reply and the eKYC verification reply, matched in
     * onResult.
     */
    public final Integer otpRequestCode = 2, ekycRequestCode = 3;
    /**
     * Both at 0.0 is read as no fix yet: validateForm refuses to pass until the location callback
     * overwrites them.
     */
    public Double longitude = 0.0, latitude = 0.0;

    /**
     * Binds every view, adds the three tabs, attaches input filters and listeners, then shows
     * wizard step 1 and starts the location check; the saved profile is written later, in
     * onToggle, not here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile1);
        getSupportActionBar().setTitle(R.string.profile);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // setup must run before any addTab call because this TabHost is looked up by id rather
        // than hosted by a TabActivity.
        tabHost = findViewById(R.id.tabHost);
        tabHost.setup();

        // First Tab Creation
        TabHost.TabSpec tab1 = tabHost.newTabSpec(getResources().getString(R.string.personal));
        tab1.setContent(R.id.tab1);
        tab1.setIndicator(getResources().getString(R.string.personal));
        tabHost.addTab(tab1);

        // Second Tab Creation
        TabHost.TabSpec tab2 = tabHost.newTabSpec(getResources().getString(R.string.address));
        tab2.setContent(R.id.tab2);
        tab2.setIndicator(getResources().getString(R.string.address));
        tabHost.addTab(tab2);

        // Third Tab Creation
        TabHost.TabSpec tab3 = tabHost.newTabSpec(getResources().getString(R.string.kyc));
        tab3.setContent(R.id.tab3);
        tab3.setIndicator(getResources().getString(R.string.kyc));
        tabHost.addTab(tab3);

        userTypeInput = findViewById(R.id.txtUserType);
        firstNameInput = findViewById(R.id.txtFirstName);
        lastNameInput = findViewById(R.id.txtLastName);
        addressInput = findViewById(R.id.txtAddress);
        birthDateInput = findViewById(R.id.txtBirthDate);
        pinCodeInput = findViewById(R.id.txtPinCode);
        cityInput = findViewById(R.id.txtCity);
        districtInput = findViewById(R.id.txtDistrict);
        stateInput = findViewById(R.id.txtState);
        countryInput = findViewById(R.id.txtCountry);
        emailInput = findViewById(R.id.txtEmailID);
        mobileNumberInput = findViewById(R.id.txtMobileNumber);
        updateButton = findViewById(R.id.btnUpdate);
        aadharNumberInput = findViewById(R.id.txtAadharNumber);
        panNumberInput = findViewById(R.id.txtPANNumber);
        aadharImage = findViewById(R.id.ivUploadAadhar);
        panImage = findViewById(R.id.ivUploadPAN);
        photoImage = findViewById(R.id.ivUploadPhoto);
        aadharBackImage = findViewById(R.id.ivUploadAadharBack);
        emailLayout = findViewById(R.id.txtIpEmail);
        talukaInput = findViewById(R.id.txtTaluka);
        businessNameInput = findViewById(R.id.txtBusinessName);
        gstNumberInput = findViewById(R.id.txtGSTNumber);
        bankDocumentImage = findViewById(R.id.ivUploadBankDocument);

        locationText = findViewById(R.id.tvLocation);
        timeText = findViewById(R.id.tvTime);
        ekycVerifiedText = findViewById(R.id.tveKYCVerified);
        pageNumberText = findViewById(R.id.tvPageNumber);

        stepIcon1 = findViewById(R.id.imageView1);
        stepIcon2 = findViewById(R.id.imageView2);
        stepIcon3 = findViewById(R.id.imageView3);
        stepIcon4 = findViewById(R.id.imageView4);
        stepIcon5 = findViewById(R.id.imageView5);
        stepIcon6 = findViewById(R.id.imageView6);

        stepLine1 = findViewById(R.id.view1);
        stepLine2 = findViewById(R.id.view2);
        stepLine3 = findViewById(R.id.view3);
        stepLine4 = findViewById(R.id.view4);
        stepLine5 = findViewById(R.id.view5);

        stepLabel1 = findViewById(R.id.textView1);
        stepLabel2 = findViewById(R.id.textView2);
        stepLabel3 = findViewById(R.id.textView3);
        stepLabel4 = findViewById(R.id.textView4);
        stepLabel5 = findViewById(R.id.textView5);
        stepLabel6 = findViewById(R.id.textView6);

        stepLayout1 = findViewById(R.id.layout1);
        stepLayout2 = findViewById(R.id.layout2);
        stepLayout3 = findViewById(R.id.layout3);
        stepLayout4 = findViewById(R.id.layout4);
        stepLayout5 = findViewById(R.id.layout5);
        stepLayout6 = findViewById(R.id.layout6);

        previousButton = findViewById(R.id.btnPrevious);
        nextButton = findViewById(R.id.btnNext);

        aadharLayout = findViewById(R.id.aadhaar_layout);
        panLayout = findViewById(R.id.pan_layout);
        photoLayout = findViewById(R.id.photo_layout);
        aadharBackLayout = findViewById(R.id.aadhaar_layout_back);
        bankDocumentLayout = findViewById(R.id.bank_document_layout);

        // Hidden until onToggle or a successful eKYC reply shows it; onNextClick uses its
        // visibility as the record that eKYC is done.
        ekycVerifiedText.setVisibility(View.GONE);

        // PAN is forced to capitals with at most 10 characters and GST to capitals with at most
        // 15; validateForm and onNextClick still run their own format checks on the trimmed text.
        panNumberInput.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(10)});
        gstNumberInput.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(15)});
        // Name and address fields are only upper-cased, with no length cap.
        businessNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        firstNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        lastNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        addressInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        cityInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        talukaInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        districtInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        stateInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        // The activity is passed once for each of the three callback roles it implements; the flag
        // and the number 3 are handed on unchanged.
        new ResponseHandler(this, this, this, Boolean.TRUE, 3).requestData();

        // Opens the date picker at the date already in the field, or at today when the field is
        // blank; for example 05/11/1990 opens on 5 November 1990, held as month 10 because
        // Calendar months count from 0.
        birthDateInput.setOnClickListener(v -> {
            Calendar birthDate = Calendar.getInstance();

            if (!FormFields.trimmedTextEquals(birthDateInput, "")) {
                Date date;
                try {
                    // dd/MM/yyyy is the only layout read back from the field; text in any other
                    // layout goes to the catch branch, and the Date returned by
                    // TextFormat.reportParseFailure is used instead.
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDateInput.getText().toString().trim());
                } catch (ParseException e) {
                    date = TextFormat.reportParseFailure(e);
                }
                birthDate.setTime(date);
            }

            int year = birthDate.get(Calendar.YEAR);
            int month = birthDate.get(Calendar.MONTH);
            int dayOfMonth = birthDate.get(Calendar.DAY_OF_MONTH);
            // Profile1DateSetListener is given the activity; the dialog is not shown here but
            // passed with its picker to ViewHelpers.showUpToToday.
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, new Profile1DateSetListener(this), year, month, dayOfMonth);
            ViewHelpers.showUpToToday(datePickerDialog.getDatePicker(), datePickerDialog);
        });

        // Only afterTextChanged does work; the other two callbacks are required by TextWatcher and
        // left empty.
        pinCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Sends whenever the trimmed text is exactly six characters after an edit: typing
                // 41100 sends nothing, the sixth digit sends one lookup, and each later edit that
                // still leaves six characters sends another.
                if (pincodeLookupEnabled && FormFields.trimmedLength(pinCodeInput) == 6) {
                    HashMap<String, String> data = new HashMap<>();
                    // The pincode is added to the request map under the key pincode by
                    // FormFields.putEncryptedText, not written into the map directly.
                    FormFields.putEncryptedText(pinCodeInput, data, "pincode");

                    // requestType must be set before send so that onResult parses the reply as a
                    // pincode lookup and fills taluka, district and state.
                    requestType = pincodeRequestCode;
                    ApiRequestTask task = new ApiRequestTask(Profile1.this, Profile1.this, ApiUrls.pincodeUrl, data, Profile1.this, Boolean.TRUE);
                    task.send();
                }
            }
        });

        // One shared click-feedback setup for the date field, the update button and all five
        // document images.
        ViewUtils.setupClickFeedback(birthDateInput, updateButton, aadharImage, panImage, photoImage, aadharBackImage, bankDocumentImage);

        // The wizard starts on step 1 and the location check begins at once, since validateForm
        // needs a fix before any submit or eKYC step can pass.
        showStep(1);
        checkLocationPermission();
    }

    /**
     * Only a true argument does anything: it copies the saved user from AppUtils.currentUser into
     * the form, locks documents already accepted, starts downloads of stored document images and
     * picks the starting tab from the launch intent.
     */
    @Override
    public void onToggle(Boolean isRequest) {
        if (isRequest) {
            String userType = "";
            // type stays 0 when the stored type is not a number, and 0 matches no case, so the
            // user type field gets an empty string; for example 5 gives the retailer label and abc
            // gives blank.
            int type = 0;
            try {
                type = Integer.parseInt(AppUtils.currentUser.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            switch (type) {
                case 1:
                    userType = getResources().getString(R.string.master_admin);
                    break;
                case 2:
                    userType = getResources().getString(R.string.white_label);
                    break;
                case 3:
                    userType = getResources().getString(R.string.master_distributor);
                    break;
                case 4:
                    userType = getResources().getString(R.string.distributor);
                    break;
                case 5:
                    userType = getResources().getString(R.string.retailer);
                    break;
                case 6:
                    userType = getResources().getString(R.string.customer);
                    break;
                case 7:
                    userType = getResources().getString(R.string.api_user);
                    break;
            }

            userTypeInput.setText(userType);
            firstNameInput.setText(AppUtils.currentUser.getFname());
            lastNameInput.setText(AppUtils.currentUser.getLname());
            addressInput.setText(AppUtils.currentUser.getAddress());
            birthDateInput.setText(AppUtils.currentUser.getDob());
            pinCodeInput.setText(AppUtils.currentUser.getPincode());
            cityInput.setText(AppUtils.currentUser.getCity());
            districtInput.setText(AppUtils.currentUser.getDist());
            stateInput.setText(AppUtils.currentUser.getState());
            // Country is always written as India, whatever the saved profile holds.
            countryInput.setText("India");
            emailInput.setText(AppUtils.currentUser.getEmail());
            mobileNumberInput.setText(AppUtils.currentUser.getMobile());
            aadharNumberInput.setText(AppUtils.currentUser.getAdhar_no());
            panNumberInput.setText(AppUtils.currentUser.getPan_no());
            talukaInput.setText(AppUtils.currentUser.getTaluka());
            businessNameInput.setText(AppUtils.currentUser.getBusiness_name());
            gstNumberInput.setText(AppUtils.currentUser.getGst_number());

            // The saved location and time are compared with the literal text null, so a value
            // stored as that word leaves the text views as they were.
            if (!AppUtils.currentUser.getKyc_location().equals("null")) {
                locationText.setText(AppUtils.currentUser.getKyc_location());
            }
            if (!AppUtils.currentUser.getKyc_time().equals("null")) {
                timeText.setText(AppUtils.currentUser.getKyc_time());
            }

            // Enabled only after pinCodeInput was filled above, so loading the saved pincode never
            // triggers a lookup.
            pincodeLookupEnabled = true;

            // The verified label is shown when the eKYC status equals the text of
            // DashboardItemType.TYPE_TWO; while it is visible, onNextClick skips the eKYC dialog
            // on step 2.
            if (AppUtils.currentUser.getEkyc_status().equals(DashboardItemType.TYPE_TWO.toString())) {
                ekycVerifiedText.setVisibility(View.VISIBLE);
            } else {
                ekycVerifiedText.setVisibility(View.GONE);
            }

            // When the KYC status matches the same value, every document upload is locked: the
            // Aadhaar and PAN numbers become read-only and all five upload layouts and image taps
            // are disabled.
            if (AppUtils.currentUser.getKyc_status().equals(DashboardItemType.TYPE_TWO.toString())) {
                aadharFrontLocked = true;
                aadharNumberInput.setEnabled(false);
                aadharLayout.setVisibility(View.GONE);
                aadharImage.setEnabled(false);

                aadharBackLocked = true;
                aadharNumberInput.setEnabled(false);
                aadharBackLayout.setVisibility(View.GONE);
                aadharBackImage.setEnabled(false);

                panLocked = true;
                panNumberInput.setEnabled(false);
                panLayout.setVisibility(View.GONE);
                panImage.setEnabled(false);

                photoLocked = true;
                photoLayout.setVisibility(View.GONE);
                photoImage.setEnabled(false);

                bankDocumentLocked = true;
                bankDocumentLayout.setVisibility(View.GONE);
                bankDocumentImage.setEnabled(false);
            }

            // For each stored file name that is not blank, the upload layout is hidden at once and
            // the image is fetched from AppConstants.imageBaseUrl followed by that name; if the
            // download fails, the loader shows the layout again.
            if (!AppUtils.currentUser.getAdhar_file().trim().equals("")) {
                aadharLayout.setVisibility(View.GONE);
                new AadhaarFrontLoader().execute(AppConstants.imageBaseUrl + AppUtils.currentUser.getAdhar_file());
            }

            if (!AppUtils.currentUser.getAdhar_file_back().trim().equals("")) {
                aadharBackLayout.setVisibility(View.GONE);
                new AadhaarBackLoader().execute(AppConstants.imageBaseUrl + AppUtils.currentUser.getAdhar_file_back());
            }

            if (!AppUtils.currentUser.getPan_file().trim().equals("")) {
                panLayout.setVisibility(View.GONE);
                new PanImageLoader().execute(AppConstants.imageBaseUrl + AppUtils.currentUser.getPan_file());
            }

            if (!AppUtils.currentUser.getPhoto_file().trim().equals("")) {
                photoLayout.setVisibility(View.GONE);
                new PhotoLoader().execute(AppConstants.imageBaseUrl + AppUtils.currentUser.getPhoto_file());
            }

            if (!AppUtils.currentUser.getBank_document().trim().equals("")) {
                bankDocumentLayout.setVisibility(View.GONE);
                new BankDocumentLoader().execute(AppConstants.imageBaseUrl + AppUtils.currentUser.getBank_document());
            }

            // Email is editable only while empty; once a value exists it is read-only with a light
            // gray box.
            if (FormFields.trimmedTextEquals(emailInput, "")) {
                emailInput.setEnabled(true);
                emailLayout.setBoxBackgroundColor(Color.WHITE);
            } else {
                emailInput.setEnabled(false);
                emailLayout.setBoxBackgroundColor(ContextCompat.getColor(this, R.color.light_gray));
            }

            Intent intent = getIntent();

            // Both KYC extras must be present for this branch, and with is_kyc_view true the KYC
            // tab at index 2 is selected; the is_qr_view extra on its own leads to the same tab.
            if (intent.hasExtra("is_kyc_view") && intent.hasExtra("request_type")) {
                isKycView = intent.getBooleanExtra("is_kyc_view", false);

                int requestType = intent.getIntExtra("request_type", DEFAULT_INDEX);

                if (isKycView) {
                    tabHost.setCurrentTab(2);

                }

            } else if (intent.hasExtra("is_qr_view")) {
                Boolean isQRView = FormFields.booleanExtra(intent, "is_qr_view", false);

                if (isQRView) {
                    tabHost.setCurrentTab(2);
                }
            }
        }
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, reporting it by field error
     * or toast, switching to the tab that holds the field and, for text fields, focusing it. It
     * returns true only when every check passes.
     */
    public Boolean validateForm() {
        Boolean isValid = true;
        View focusField = null;
        String gstl = FormFields.trimmedText(gstNumberInput);

        // The location test comes first, so no field error is shown while the fix is missing;
        // exactly 0.0 for both coordinates counts as missing.
        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            isValid = false;
            showLocationDisabledDialog();
        } else  if (FormFields.trimmedTextEquals(firstNameInput, "")) {
            isValid = false;
            firstNameInput.setError(getResources().getString(R.string.please_enter_first_name));
            tabHost.setCurrentTab(0);
            focusField = firstNameInput;
        } else if (FormFields.trimmedTextEquals(lastNameInput, "")) {
            isValid = false;
            lastNameInput.setError(getResources().getString(R.string.please_enter_last_name));
            tabHost.setCurrentTab(0);
            focusField = lastNameInput;
        }  else if (FormFields.trimmedTextEquals(birthDateInput, "")) {
            isValid = false;
            AppUtils.showToast(Profile1.this, getResources().getString(R.string.please_enter_birth_date));
            tabHost.setCurrentTab(0);
            focusField = birthDateInput;
        } else if (FormFields.trimmedTextEquals(pinCodeInput, "")) {
            isValid = false;
            pinCodeInput.setError(getResources().getString(R.string.please_enter_pincode));
            tabHost.setCurrentTab(1);
            focusField = pinCodeInput;
        }  else if (FormFields.trimmedTextEquals(addressInput, "")) {
            isValid = false;
            addressInput.setError(getResources().getString(R.string.please_enter_address));
            tabHost.setCurrentTab(1);
            focusField = addressInput;
        } else if (!FormFields.trimmedTextEquals(pinCodeInput, "") && FormFields.trimmedLength(pinCodeInput) != 6) {
            isValid = false;
            pinCodeInput.setError(getResources().getString(R.string.please_enter_valid_pincode));
            tabHost.setCurrentTab(1);
            focusField = pinCodeInput;
        } else if (FormFields.trimmedTextEquals(cityInput, "")) {
            isValid = false;
            cityInput.setError(getResources().getString(R.string.please_enter_village));
            tabHost.setCurrentTab(1);
            focusField = cityInput;
        } else if (FormFields.trimmedTextEquals(talukaInput, "")) {
            isValid = false;
            talukaInput.setError(getResources().getString(R.string.please_enter_taluka));
            tabHost.setCurrentTab(1);
            focusField = talukaInput;
        }   else if (FormFields.trimmedTextEquals(districtInput, "")) {
            isValid = false;
            districtInput.setError(getResources().getString(R.string.please_enter_district));
            tabHost.setCurrentTab(1);
            focusField = districtInput;
        }  else if (FormFields.trimmedTextEquals(stateInput, "")) {
            isValid = false;
            stateInput.setError(getResources().getString(R.string.please_enter_state));
            tabHost.setCurrentTab(1);
            focusField = stateInput;
        }   else if (FormFields.trimmedTextEquals(aadharNumberInput, "")) {
            isValid = false;
            AppUtils.showToast(Profile1.this, getResources().getString(R.string.please_enter_aadhar_number));
            tabHost.setCurrentTab(2);
        } else if (FormFields.trimmedLength(aadharNumberInput) != 12) {
            isValid = false;
            AppUtils.showToast(Profile1.this, getResources().getString(R.string.please_enter_valid_aadhar_number));
            tabHost.setCurrentTab(2);
        }  else if (FormFields.trimmedTextEquals(panNumberInput, "")) {
            isValid = false;
            AppUtils.showToast(Profile1.this, getResources().getString(R.string.please_enter_pan_number));
            tabHost.setCurrentTab(2);
        } else if (!AppUtils.isValidPan(panNumberInput.getText().toString().trim())) {
            isValid = false;
            AppUtils.showToast(Profile1.this, getResources().getString(R.string.please_enter_valid_pan_number));
            tabHost.setCurrentTab(2);
        }  else if (!gstl.equals("") && (gstl.length() != 15 || !AppUtils.isValidGstin(gstl))) {
            isValid = false;
            gstNumberInput.setError(getResources().getString(R.string.please_enter_valid_gst_number));
            gstNumberInput.requestFocus();
            tabHost.setCurrentTab(0);
        }

        // Focus is requested after the tab switch, so the field is on the visible tab when it
        // takes focus.
        if (focusField != null) focusField.requestFocus();
        return isValid;
    }

    /**
     * Downloads a stored image on a background thread and decodes it; onPostExecute then runs on
     * the main thread. A null bitmap, from a network error or undecodable data, makes the upload
     * layout visible again so the user can upload anew.
     */
    public class PhotoLoader extends AsyncTask {

        @Override
        public Bitmap doInBackground(Object[] objects) {
            String url = (String) objects[0];
            Bitmap bitmap = null;
            // The stream is opened through FirebasePerfUrlConnection and closed by
            // try-with-resources; any exception is printed and leaves the bitmap null.
            try (InputStream inputStream = FirebasePerfUrlConnection.openStream(new URL(url))) {
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Object object) {
            Bitmap bitmap = (Bitmap) object;
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                photoImage.setImageBitmap(bitmap);
            } else {
                photoLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same download and fallback as PhotoLoader, for panImage and panLayout.
     */
    public class PanImageLoader extends AsyncTask {

        @Override
        public Bitmap doInBackground(Object[] objects) {
            String url = (String) objects[0];
            Bitmap bitmap = null;
            try (InputStream inputStream = FirebasePerfUrlConnection.openStream(new URL(url))) {
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Object object) {
            Bitmap bitmap = (Bitmap) object;
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                panImage.setImageBitmap(bitmap);
            } else {
                panLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same download and fallback, for the Aadhaar front image and its layout.
     */
    public class AadhaarFrontLoader extends AsyncTask {

        @Override
        public Bitmap doInBackground(Object[] objects) {
            String url = (String) objects[0];
            Bitmap bitmap = null;
            try (InputStream inputStream = FirebasePerfUrlConnection.openStream(new URL(url))) {
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Object object) {
            Bitmap bitmap = (Bitmap) object;
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                aadharImage.setImageBitmap(bitmap);
            } else {
                aadharLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same download and fallback, for the Aadhaar back image and its layout.
     */
    public class AadhaarBackLoader extends AsyncTask {

        @Override
        public Bitmap doInBackground(Object[] objects) {
            String url = (String) objects[0];
            Bitmap bitmap = null;
            try (InputStream inputStream = FirebasePerfUrlConnection.openStream(new URL(url))) {
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Object object) {
            Bitmap bitmap = (Bitmap) object;
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                aadharBackImage.setImageBitmap(bitmap);
            } else {
                aadharBackLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same download and fallback, for the bank document image and its layout.
     */
    public class BankDocumentLoader extends AsyncTask {

        @Override
        public Bitmap doInBackground(Object[] objects) {
            String url = (String) objects[0];
            Bitmap bitmap = null;
            try (InputStream inputStream = FirebasePerfUrlConnection.openStream(new URL(url))) {
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Object object) {
            Bitmap bitmap = (Bitmap) object;
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                bankDocumentImage.setImageBitmap(bitmap);
            } else {
                bankDocumentLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * If fine location is not granted it is requested with code 12, whichever way the rationale
     * check goes, and onRequestPermissionsResult then calls fetchLocation or shows the location
     * dialog; if already granted, fetchLocation runs at once.
     */
    public void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(Profile1.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 12);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 12);
            }
        } else {
            fetchLocation();
        }
    }

    /**
     * Checks the device location settings for a high-accuracy request and, if they pass, asks for
     * updates; the callback keeps only the first fix. If the settings need a change, the system
     * resolution is started with request code 1, whose result onActivityResult turns into another
     * fetchLocation or the location dialog.
     */
    public void fetchLocation() {
        // A new client and callback replace the fields on every call; onDestroy removes updates
        // only for the latest pair.
        fusedLocationClient = new FusedLocationProviderClient(this);
        SettingsClient settingsClient = new SettingsClient(this);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location location = locationResult.getLastLocation();
                // Only one fix is needed, so updates are removed after the first result
                Task removeTask = fusedLocationClient.removeLocationUpdates(locationCallback);
                // The removal task's outcome is not used; IgnoreResultListener is attached for
                // completion, success and failure, each scoped to this activity so the listeners
                // are dropped when it stops.
                removeTask.addOnCompleteListener(Profile1.this, new IgnoreResultListener());
                removeTask.addOnSuccessListener(Profile1.this, new IgnoreResultListener()).addOnFailureListener(Profile1.this, new IgnoreResultListener());
                // A null location leaves both coordinates at their previous values, 0.0 until a
                // fix arrives, so validateForm keeps failing.
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    AppUtils.showToast(Profile1.this, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        LocationRequest locationRequest = DeviceChecks.newLocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        Task locationSettingsResponseTask = DeviceChecks.checkLocationSettings(DeviceChecks.singleRequestList(locationRequest), false, false, settingsClient);

        // This success listener runs on the main thread, so Looper.myLooper is the main looper and
        // location results arrive on the UI thread, where they can touch views.
        locationSettingsResponseTask.addOnSuccessListener(this, locationSettingsResponse -> fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper()));

        locationSettingsResponseTask.addOnFailureListener(this, e -> {
            // The cast treats every failure as an ApiException; status codes other than the two
            // handled below do nothing.
            int statusCode = ((ApiException) e).getStatusCode();
            switch (statusCode) {
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    try {
                        ResolvableApiException resolvableApiException = (ResolvableApiException) e;
                        // Request code 1 is matched in the switch at the end of onActivityResult.
                        resolvableApiException.startResolutionForResult(Profile1.this, 1);
                    } catch (IntentSender.SendIntentException sendIntentException) {
                        AppUtils.showToast(Profile1.this, getResources().getString(R.string.unable_to_execute_request));
                    }
                    break;
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    String errorMessage = getResources().getString(R.string.gps_not_enabled);
                    AppUtils.showToast(Profile1.this, errorMessage);
                    break;
            }
        });
    }

    /**
     * Resets all six steps to gray, hides every page and disables both buttons, then highlights
     * the requested step, marks every earlier step done with check icons and coloured lines, and
     * enables the buttons that apply. A number outside 1 to 6 leaves every page hidden and both
     * buttons off.
     */
    public void showStep(int stepNumber) {
        stepIcon1.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon2.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon3.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon4.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon5.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon6.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);

        ViewHelpers.setBackgroundDrawable(this, R.drawable.horizontal_line_gray, null, stepLine1);
        ViewHelpers.setBackgroundDrawable(this, R.drawable.horizontal_line_gray, null, stepLine2);
        ViewHelpers.setBackgroundDrawable(this, R.drawable.horizontal_line_gray, null, stepLine3);
        ViewHelpers.setBackgroundDrawable(this, R.drawable.horizontal_line_gray, null, stepLine4);
        ViewHelpers.setBackgroundDrawable(this, R.drawable.horizontal_line_gray, null, stepLine5);

        stepLabel1.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLabel2.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLabel3.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLabel4.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLabel5.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLabel6.setTextColor(ContextCompat.getColor(this, R.color.gray));

        stepLayout1.setVisibility(View.GONE);
        stepLayout2.setVisibility(View.GONE);
        stepLayout3.setVisibility(View.GONE);
        stepLayout4.setVisibility(View.GONE);
        stepLayout5.setVisibility(View.GONE);
        stepLayout6.setVisibility(View.GONE);

        // Both buttons start disabled so that only the matched branch decides which ones work.
        previousButton.setEnabled(false);
        nextButton.setEnabled(false);
        nextButton.setText(R.string.next);
        // pageNumberText is the wizard's only state; onNextClick and onPreviousClick parse it back
        // to find the current step.
        pageNumberText.setText(String.valueOf(stepNumber));

        if (stepNumber == 1) {
            stepIcon1.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel1.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepLayout1.setVisibility(View.VISIBLE);
            previousButton.setEnabled(false);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
        } else if (stepNumber == 2) {
            stepIcon2.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel2.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepLayout2.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);

            ViewHelpers.setBackgroundDrawable(this, R.drawable.horizontal_line_color_primary, null, stepLine1);

            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (stepNumber == 3) {
            stepIcon3.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel3.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepLayout3.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);

            ViewHelpers.setBackgroundDrawable(this, R.drawable.horizontal_line_color_primary, null, stepLine1);
            ViewHelpers.setBackgroundDrawable(this, R.drawable.horizontal_line_color_primary, null, stepLine2);

            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (stepNumber == 4) {
            stepIcon4.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel4.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepLayout4.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);

            ViewHelpers.setBackgroundDrawable(this, R.drawable.horizontal_line_color_primary, null, stepLine1);
            ViewHelpers.setBackgroundDrawable(this, R.drawable.horizontal_line_color_primary, null, stepLine2);
            ViewHelpers.setBackgroundDrawable(this, R.drawable.horizontal_line_color_primary, null, stepLine3);

            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon3.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        }  else if (stepNumber == 5) {
            stepIcon5.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel5.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepLayout5.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);

            ViewHelpers.setBackgroundDrawable(this, R.drawable.horizontal_line_color_primary, null, stepLine1);
            ViewHelpers.setBackgroundDrawable(this, R.drawable.horizontal_line_color_primary, null, stepLine2);
            ViewHelpers.setBackgroundDrawable(this, R.drawable.horizontal_line_color_primary, null, stepLine3);
            ViewHelpers.setBackgroundDrawable(this, R.drawable.horizontal_line_color_primary, null, stepLine4);

            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon3.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon4.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (stepNumber == 6) {
            stepIcon6.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel6.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepLayout6.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.update);

            ViewHelpers.setBackgroundDrawable(this, R.drawable.horizontal_line_color_primary, null, stepLine1);
            ViewHelpers.setBackgroundDrawable(this, R.drawable.horizontal_line_color_primary, null, stepLine2);
            ViewHelpers.setBackgroundDrawable(this, R.drawable.horizontal_line_color_primary, null, stepLine3);
            ViewHelpers.setBackgroundDrawable(this, R.drawable.horizontal_line_color_primary, null, stepLine4);
            ViewHelpers.setBackgroundDrawable(this, R.drawable.horizontal_line_color_primary, null, stepLine5);

            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon3.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon4.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon5.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        }
    }

    /**
     * Validates the current step and calls showStep with the next number; each failed check shows
     * a toast and returns without moving. Step 2 may instead open the eKYC confirmation dialog and
     * return, and step 6 clicks the update button rather than advancing.
     */
    public void onNextClick(View view) {
        int currentPage = 0;
        Boolean isStepValidate = false;
        try {
            // An unreadable page number leaves currentPage at 0, which falls to the final else and
            // does nothing.
            currentPage = Integer.parseInt(pageNumberText.getText().toString().trim());
        } catch (Exception e) {
        }

        if (currentPage == 1) {
            // Step 1 checks only the Aadhaar number: non-empty and exactly 12 trimmed characters.
            if (FormFields.trimmedTextEquals(aadharNumberInput, "")) {
                isStepValidate = false;
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_aadhar_number));
            } else if (FormFields.trimmedLength(aadharNumberInput) != 12) {
                isStepValidate = false;
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_aadhar_number));
            } else {
                isStepValidate = true;
            }
            if (!isStepValidate) return;
        } else if (currentPage == 2) {
            if (FormFields.trimmedTextEquals(panNumberInput, "")) {
                isStepValidate = false;
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_pan_number));
            } else if (!AppUtils.isValidPan(panNumberInput.getText().toString().trim())) {
                isStepValidate = false;
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_pan_number));
            } else {
                isStepValidate = true;
            }
            if (!isStepValidate) return;

            // While eKYC is not shown as verified, the whole form is validated and the
            // confirmation dialog opened, and the method returns without advancing either way.
            // Once onResult has made the verified label visible, a later call skips this block and
            // moves on to step 3.
            if (ekycVerifiedText.getVisibility() != View.VISIBLE) {
                boolean isFormValidate = false;

                isFormValidate = validateForm();

                if (isFormValidate) {
                    try {

                        // The dialog cannot be dismissed by tapping outside; it echoes the trimmed
                        // PAN, Aadhaar, email and mobile values before Verify is pressed.
                        AlertDialog.Builder builder = new AlertDialog.Builder(Profile1.this);
                        builder.setCancelable(false);
                        View content = LayoutInflater.from(Profile1.this).inflate(R.layout.ekyc_dialog, null);

                        TextView tvPanNumber = content.findViewById(R.id.tvPANNumber);
                        TextView tvAadhaarNumber = content.findViewById(R.id.tvAadhaarNumber);
                        TextView tvEmail = content.findViewById(R.id.tvEmail);
                        TextView tvMobileNumber = content.findViewById(R.id.tvMobileNumber);
                        Button btnCancel = content.findViewById(R.id.btnCancel);
                        Button btnVerify = content.findViewById(R.id.btnVerify);


                        tvPanNumber.setText(panNumberInput.getText().toString().trim());
                        tvAadhaarNumber.setText(aadharNumberInput.getText().toString().trim());
                        tvEmail.setText(emailInput.getText().toString().trim());
                        tvMobileNumber.setText(mobileNumberInput.getText().toString().trim());

                        builder.setView(content);

                        AlertDialog dialog = builder.create();
                        dialog.show();

                        btnCancel.setOnClickListener(new DialogDismissListener(dialog));

                        // Profile1SubmitListener is given the activity, the four echoed text views
                        // and the dialog; the OTP and eKYC replies that follow are read in
                        // onResult.
                        btnVerify.setOnClickListener(new Profile1SubmitListener(this, tvMobileNumber, tvPanNumber, tvEmail, tvAadhaarNumber, dialog));
                        ViewUtils.setupClickFeedback(btnCancel, btnVerify);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                } else {
                    return;
                }
            }

        } else if (currentPage == 3) {
            // Steps 3 to 5 treat an image view with no drawable as not uploaded; the remove menus
            // clear the drawable, so a removed image blocks its step again.
            if (aadharImage.getDrawable() == null) {
                isStepValidate = false;
                AppUtils.showToast(this, getResources().getString(R.string.please_upload_front_side_of_aadhaar_card));
            } else if (aadharBackImage.getDrawable() == null) {
                isStepValidate = false;
                AppUtils.showToast(this, getResources().getString(R.string.please_upload_back_side_of_aadhaar_card));
            } else {
                isStepValidate = true;
            }
            if (!isStepValidate) return;
        } else if (currentPage == 4) {
            if (panImage.getDrawable() == null) {
                isStepValidate = false;
                AppUtils.showToast(this, getResources().getString(R.string.please_upload_pan_card));
            } else {
                isStepValidate = true;
            }
            if (!isStepValidate) return;
        } else if (currentPage == 5) {
            if (photoImage.getDrawable() == null) {
                isStepValidate = false;
                AppUtils.showToast(this, getResources().getString(R.string.please_upload_photo));
            } else {
                isStepValidate = true;
            }
            if (!isStepValidate) return;
        } else if (currentPage == 6) {
            if (bankDocumentImage.getDrawable() == null) {
                isStepValidate = false;
                AppUtils.showToast(this, getResources().getString(R.string.please_upload_bank_passbook_cheque));
            } else {
                isStepValidate = true;
            }
            // On step 6 a present bank document clicks updateButton; the method returns here
            // either way, so there is no step 7.
            if (isStepValidate) {
                updateButton.performClick();
            }
            return;
        } else {
            return;
        }
        // Reached only by steps 1, 3, 4 and 5 after their checks pass, and by step 2 once the
        // verified label is visible.
        showStep(currentPage + 1);
    }

    /**
     * Moves back one step, staying on step 1 when already there; the current step again comes from
     * pageNumberText.
     */
    public void onPreviousClick(View view) {
        int currentPage = 0;
        try {
            currentPage = Integer.parseInt(pageNumberText.getText().toString().trim());
        } catch (Exception e) {
        }
        if (currentPage != 1) {
            currentPage = currentPage - 1;
        }
        showStep(currentPage);
    }

    /**
     * Re-runs the full form validation, then shows the progress dialog and queues the profile
     * update request; ProfileUpdateRequest2 and both listeners receive the same progress helper.
     */
    public void onUpdateClick(View v) {

        if (validateForm() ) {
            final ProgressDialogHelper progress = new ProgressDialogHelper();
            Request request = new ProfileUpdateRequest2(progress, ApiUrls.profileUpdateUrl,
                    new Profile1UpdateResponseListener(progress), new ProfileUpdateErrorListener2(progress));

            com.android.volley.RequestQueue queue = ClientAdapter.getInstance(getApplicationContext()).initClient();
            // A 60 000 ms timeout, zero retries and a backoff multiplier of 1.0 mean one attempt
            // that may last up to a minute.
            request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(60000, 0, 1.0F));
            queue.add(request);
        }
    }

    /**
     * Offers remove or change for the Aadhaar front image. Remove clears the image and shows the
     * upload layout, which makes step 3 fail until a new image is set; change clicks the upload
     * layout as if the user had tapped it.
     */
    public void onAadhaarImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View menuView = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);
        TextView tvRemoveImage = menuView.findViewById(R.id.tvRemoveImage);
        TextView tvChangeImage = menuView.findViewById(R.id.tvChangeImage);
        builder.setView(menuView);
        AlertDialog dialog = builder.create();
        // A transparent window background means only the inflated menu layout is drawn, not the
        // dialog's default background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        tvRemoveImage.setOnClickListener(view12 -> {
            dialog.dismiss();
            aadharImage.setImageDrawable(null);
            aadharLayout.setVisibility(View.VISIBLE);
        });
        tvChangeImage.setOnClickListener(view13 -> {
            dialog.dismiss();
            aadharLayout.performClick();
        });
        ViewUtils.setupClickFeedback(tvRemoveImage, tvChangeImage);
    }

    /**
     * Same remove or change menu for the Aadhaar back image; removing it also blocks step 3.
     */
    public void onAadhaarBackImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View menuView = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);
        TextView tvRemoveImage = menuView.findViewById(R.id.tvRemoveImage);
        TextView tvChangeImage = menuView.findViewById(R.id.tvChangeImage);
        builder.setView(menuView);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        tvRemoveImage.setOnClickListener(view12 -> {
            dialog.dismiss();
            aadharBackImage.setImageDrawable(null);
            aadharBackLayout.setVisibility(View.VISIBLE);
        });
        tvChangeImage.setOnClickListener(view13 -> {
            dialog.dismiss();
            aadharBackLayout.performClick();
        });
        ViewUtils.setupClickFeedback(tvRemoveImage, tvChangeImage);
    }

    /**
     * Same remove or change menu for the bank document; removing it blocks the final update on
     * step 6.
     */
    public void onBankDocumentClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View menuView = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);
        TextView tvRemoveImage = menuView.findViewById(R.id.tvRemoveImage);
        TextView tvChangeImage = menuView.findViewById(R.id.tvChangeImage);
        builder.setView(menuView);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        tvRemoveImage.setOnClickListener(view12 -> {
            dialog.dismiss();
            bankDocumentImage.setImageDrawable(null);
            bankDocumentLayout.setVisibility(View.VISIBLE);
        });
        tvChangeImage.setOnClickListener(view13 -> {
            dialog.dismiss();
            bankDocumentLayout.performClick();
        });
        ViewUtils.setupClickFeedback(tvRemoveImage, tvChangeImage);
    }

    /**
     * Same remove or change menu for the PAN image; removing it blocks step 4.
     */
    public void onPANImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View menuView = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);
        TextView tvRemoveImage = menuView.findViewById(R.id.tvRemoveImage);
        TextView tvChangeImage = menuView.findViewById(R.id.tvChangeImage);
        builder.setView(menuView);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        tvRemoveImage.setOnClickListener(view12 -> {
            dialog.dismiss();
            panImage.setImageDrawable(null);
            panLayout.setVisibility(View.VISIBLE);
        });
        tvChangeImage.setOnClickListener(view13 -> {
            dialog.dismiss();
            panLayout.performClick();
        });
        ViewUtils.setupClickFeedback(tvRemoveImage, tvChangeImage);
    }

    /**
     * Same remove or change menu for the photo; removing it blocks step 5 but keeps the stamped
     * location and time.
     */
    public void onPhotoImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View menuView = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);
        TextView tvRemoveImage = menuView.findViewById(R.id.tvRemoveImage);
        TextView tvChangeImage = menuView.findViewById(R.id.tvChangeImage);
        builder.setView(menuView);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        tvRemoveImage.setOnClickListener(view12 -> {
            dialog.dismiss();
            photoImage.setImageDrawable(null);
            photoLayout.setVisibility(View.VISIBLE);
        });
        tvChangeImage.setOnClickListener(view13 -> {
            dialog.dismiss();
            photoLayout.performClick();
        });
        ViewUtils.setupClickFeedback(tvRemoveImage, tvChangeImage);
    }

    /**
     * Each upload handler records its document in uploadTarget before the source menu opens; the
     * value stays until a crop result clears it.
     */
    public void onBankDocumentUploadClick(View view) {
        uploadTarget = getResources().getString(R.string.upload_bank_passbook_cheque);
        showPhotoSourceMenu();
    }

    public void onAadhaarUploadClick(View view) {
        uploadTarget = getResources().getString(R.string.upload_aadhar);
        showPhotoSourceMenu();
    }

    public void onAadhaarBackUploadClick(View view) {
        uploadTarget = getResources().getString(R.string.upload_aadhaar_back);
        showPhotoSourceMenu();
    }

    public void onPANUploadClick(View view) {
        uploadTarget = getResources().getString(R.string.upload_pan);
        showPhotoSourceMenu();
    }

    /**
     * The photo skips the source menu and always uses the camera, asking for camera permission
     * with code 6874 first when needed.
     */
    public void onPhotoUploadClick(View view) {
        uploadTarget = getResources().getString(R.string.upload_photo);
        if (ContextCompat.checkSelfPermission(Profile1.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 6874);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 6874);
            }
        } else {
            openCamera();
        }
    }

    /**
     * Resumes the action that asked for permission: 12 fetches location or shows the location
     * dialog, 6874 opens the camera, 7844 opens the gallery picker with request code 100. An empty
     * grantResults, as when the request is interrupted, counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 12: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fetchLocation();
                } else {
                    showLocationDisabledDialog();
                }
                break;
            }

            case 6874: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    AppUtils.showToast(this, getResources().getString(R.string.permission_denied));
                }
                break;
            }

            case 7844: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 100);
                } else {
                    AppUtils.showToast(this, getResources().getString(R.string.permission_denied));
                }
                break;
            }
        }
    }

    /**
     * Starts PhotoCameraActivity for the photo and CameraActivity for every other document,
     * passing a title, a message and a sample drawable chosen by uploadTarget. The result returns
     * under request code 101 with a file_path extra; if uploadTarget matches none of the five
     * strings, title and message are empty and Photo is 0.
     */
    public void openCamera() {
        int sampleImage = 0;

        Intent intent;

        // uploadTarget is compared with the localized strings on each use, so it matches only when
        // it was set from the same resources.
        if (uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
            intent = new Intent(this, PhotoCameraActivity.class);
        } else {
            intent = new Intent(this, CameraActivity.class);
        }

        String title = "", message = "";

        if (uploadTarget.equals(getResources().getString(R.string.upload_aadhar))) {
            title = getResources().getString(R.string.aadhaar_card);
            message = getResources().getString(R.string.aadhaar_msg_front);
            sampleImage = R.drawable.aadhaar_front;
        } else if (uploadTarget.equals(getResources().getString(R.string.upload_aadhaar_back))) {
            title = getResources().getString(R.string.aadhaar_card);
            message = getResources().getString(R.string.aadhaar_msg_back);
            sampleImage = R.drawable.aadhaar_back;
        } else if (uploadTarget.equals(getResources().getString(R.string.upload_pan))) {
            title = getResources().getString(R.string.pan_card);
            message = getResources().getString(R.string.pan_msg);
            sampleImage = R.drawable.sample_pan_card;
        } else if (uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
            title = getResources().getString(R.string.photo);
            message = getResources().getString(R.string.photo_msg);
            sampleImage = R.drawable.sample_photo;
        } else if (uploadTarget.equals(getResources().getString(R.string.upload_bank_passbook_cheque))) {
            title = getResources().getString(R.string.bank_passbook_cheque);
            message = getResources().getString(R.string.bank_passbook_msg);
            sampleImage = R.drawable.cheque;
        }

        intent.putExtra("Title", title);
        intent.putExtra("Message", message);
        intent.putExtra("Photo", sampleImage);

        startActivityForResult(intent, 101);
    }

    /**
     * Lets the user choose camera or gallery for the document in uploadTarget; each option checks
     * its own permission first and, when it has to ask, resumes in onRequestPermissionsResult.
     */
    public void showPhotoSourceMenu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Profile1.this);
        View view = LayoutInflater.from(Profile1.this).inflate(R.layout.photo_menu, null);

        TextView tvTakePhoto = view.findViewById(R.id.tvTakePhoto);
        TextView tvSelectImage = view.findViewById(R.id.tvSelectImage);

        builder.setView(view);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        tvTakePhoto.setOnClickListener(v -> {
            dialog.dismiss();
            if (ContextCompat.checkSelfPermission(Profile1.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(Profile1.this, new String[]{Manifest.permission.CAMERA}, 6874);
                } else {
                    ActivityCompat.requestPermissions(Profile1.this, new String[]{Manifest.permission.CAMERA}, 6874);
                }
            } else {
                openCamera();
            }
        });

        tvSelectImage.setOnClickListener(v -> {
            dialog.dismiss();
            String permission;
            // From API 33 the gallery needs READ_MEDIA_IMAGES and older releases
            // READ_EXTERNAL_STORAGE; both are requested with code 7844.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permission = Manifest.permission.READ_MEDIA_IMAGES;
            } else {
                permission = Manifest.permission.READ_EXTERNAL_STORAGE;
            }
            if (ContextCompat.checkSelfPermission(Profile1.this, permission) != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(permission)) {
                    ActivityCompat.requestPermissions(Profile1.this, new String[]{permission}, 7844);
                } else {
                    ActivityCompat.requestPermissions(Profile1.this, new String[]{permission}, 7844);
                }
            } else {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 100);
            }
        });
        ViewUtils.setupClickFeedback(tvTakePhoto, tvSelectImage);
    }

    // Compresses the bitmap as JPEG, lowering the quality until it fits in 300 KB
    public byte[] compressImage(Bitmap bitmap, String imageName) {
        // The first pass is at full quality; the loop only runs when that result is too large.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        // For example, if the quality 100 JPEG is 450 KB, the loop recompresses at 90, then 80 and
        // so on, checking the new size each time. The byte count is divided by 1024 with integer
        // division, so output up to 308 223 bytes, 300 KB plus 1023 bytes, already counts as
        // fitting.
        int quality = 90;
        while (stream.toByteArray().length / 1024 > 300) {
            stream.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            quality -= 10;
        }
        return stream.toByteArray();
    }

    /**
     * Handles three chains: a gallery pick (100) and a camera file (101) both open the crop
     * screen, the crop result sets the image for uploadTarget, and request code 1 carries the
     * location settings resolution.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick does not return RESULT_OK and is skipped; otherwise the chosen image
        // Uri comes from data.getData.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            if (data != null) {
                Uri selectedImage = data.getData();
                // Size pair passed to the crop builder: the photo ends up with height 700 and
                // width 1000, every other document with height 1000 and width 500.
                int height = 700, width = 500;
                if (uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
                    width = 1000;
                } else {
                    height = 1000;
                }
                CropImage.ActivityBuilder activityBuilder = CropImage.activity(selectedImage);
                activityBuilder.setAutoZoomEnabled(false);
                activityBuilder.setRequestedSize(height, width);
                activityBuilder.start(this);
            }
        } else if (requestCode == 101 && resultCode == RESULT_OK) {
            if (data != null) {
                // The camera screens return the saved image as a file path in file_path, which
                // becomes a file Uri for the crop library.
                String selectedImagePath = data.getStringExtra("file_path");
                Uri selectedImage = Uri.fromFile(new File(selectedImagePath));
                int height = 700, width = 500;
                if (uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
                    width = 1000;
                } else {
                    height = 1000;
                }
                CropImage.ActivityBuilder activityBuilder = CropImage.activity(selectedImage);
                activityBuilder.setAutoZoomEnabled(false);
                activityBuilder.setRequestedSize(height, width);
                activityBuilder.start(this);
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The crop result is read before the result code is checked, so both the success Uri
            // and the error are at hand.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                try {
                    Uri resultUri = result.getUri();
                    // The cropped image is read back from its Uri; any exception is printed and
                    // leaves the views unchanged.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                    if (bitmap != null) {
                        if (uploadTarget.equals(getResources().getString(R.string.upload_aadhar))) {
                            aadharImage.setImageBitmap(bitmap);
                            aadharLayout.setVisibility(View.GONE);
                        } else if (uploadTarget.equals(getResources().getString(R.string.upload_aadhaar_back))) {
                            aadharBackImage.setImageBitmap(bitmap);
                            aadharBackLayout.setVisibility(View.GONE);
                        } else if (uploadTarget.equals(getResources().getString(R.string.upload_pan))) {
                            panImage.setImageBitmap(bitmap);
                            panLayout.setVisibility(View.GONE);
                        } else if (uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
                            photoImage.setImageBitmap(bitmap);
                            photoLayout.setVisibility(View.GONE);
                            // A photo also stamps the KYC location as latitude,longitude, for
                            // example 18.52,73.85, and the current time as yyyy-MM-dd HH:mm:ss;
                            // the coordinates are whatever the last fix set, 0.0,0.0 if none has
                            // arrived.
                            locationText.setText(latitude + "," + longitude);
                            Date date = new Date();
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            timeText.setText(dateFormat.format(date));
                        } else if (uploadTarget.equals(getResources().getString(R.string.upload_bank_passbook_cheque))) {
                            bankDocumentImage.setImageBitmap(bitmap);
                            bankDocumentLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // On a crop error the library's Throwable is printed and uploadTarget is still
                // cleared below.
                Throwable error = result.getError();
                error.printStackTrace();
            }
            // Cleared after every crop result, successful or not, so a later result cannot land on
            // the previous target.
            uploadTarget = "";
        }
        // Runs for every request code, but only 1, the location settings resolution, is handled:
        // OK fetches location again and cancel shows the location dialog.
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        fetchLocation();
                        break;
                    case Activity.RESULT_CANCELED:
                        showLocationDisabledDialog();
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * A non-cancellable dialog whose only button re-runs checkLocationPermission, so a refused
     * permission or setting leads back here until location is available. show is wrapped so a
     * failure to display is printed instead of thrown.
     */
    public void showLocationDisabledDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_login_into_app);
        builder.setPositiveButton(R.string.enable_location, (dialog, which) -> checkLocationPermission());
        Dialog dialog = builder.create();
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the parser by the requestType field and ignores replies flagged as errors. Pincode
     * replies fill taluka, district and state; an OTP reply with status 1 opens the OTP dialog; an
     * eKYC reply with status 1 marks eKYC verified and moves the wizard on.
     */
    @Override
    public void onResult(String result, boolean isError) {
        if (!isError) {
            if (requestType.compareTo(pincodeRequestCode) == 0) {
                // A result equal to the text of ResultCodes.NO_INTERNET is reported as an invalid
                // pincode. getString stops at the first missing key, so if district is missing,
                // taluka is already set and state is not.
                if (result.equals(ResultCodes.NO_INTERNET.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.invalid_pincode));
                } else {
                    try {
                        JSONObject responseObject = new JSONObject(result);
                        talukaInput.setText(responseObject.getString("taluka"));
                        districtInput.setText(responseObject.getString("district"));
                        stateInput.setText(responseObject.getString("state"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestType.compareTo(otpRequestCode) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws on a missing status or message; the catch prints it and the
                    // user sees nothing.
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    // Status is compared as the string 1; any other value only shows the server's
                    // message.
                    if (status.equals("1")) {
                        AppUtils.showToast(this, message);

                        JSONObject data = jsonObject.getJSONObject("data");

                        // otpReferenceID and hash from the data object are handed, with the
                        // OtpView, to Profile1OtpVerifyListener.
                        String otpReferenceId = data.getString("otpReferenceID");
                        String hash = data.getString("hash");

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setCancelable(false);

                        View content = LayoutInflater.from(this).inflate(R.layout.ekyc_otp_dialog, null);

                        OtpView otpView = content.findViewById(R.id.otp_view);
                        Button btnCancel = content.findViewById(R.id.btnCancel);
                        Button btnVerify = content.findViewById(R.id.btnVerify);

                        builder.setView(content);

                        // Stored in the otpDialog field so the eKYC success branch can dismiss it.
                        otpDialog = builder.create();
                        otpDialog.show();

                        btnCancel.setOnClickListener(new Profile1DismissListener(this));
                        btnVerify.setOnClickListener(new Profile1OtpVerifyListener(this, otpView, otpReferenceId, hash));

                        ViewUtils.setupClickFeedback(btnCancel, btnVerify);

                    } else {
                        AppUtils.showToast(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(ekycRequestCode) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A status other than 1 hides the verified label again and shows the server's
                    // message.
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    if (status.equals("1")) {
                        AppUtils.showToast(this, message);
                        ekycVerifiedText.setVisibility(View.VISIBLE);
                        if (otpDialog != null) {
                            otpDialog.dismiss();
                        }

                        // The label is made visible before nextButton is clicked, because
                        // onNextClick uses that visibility to skip the confirmation dialog on step
                        // 2 and advance.
                        nextButton.performClick();
                    } else {
                        ekycVerifiedText.setVisibility(View.GONE);
                        AppUtils.showToast(this, message);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Set when the OTP dialog is created in onResult and null until then, which the eKYC branch
     * checks before dismissing.
     */
    public AlertDialog otpDialog = null;

    /**
     * Parses the value as a decimal, treating unparsable text as zero, and blocks the screen with
     * a dialog when it is below 50; the dialog's only button closes the activity. For example
     * 49.99 and abc both show the dialog, while 50 and 120.5 do not.
     */
    @Override
    public void onValue(String value) {
        BigDecimal openingBalance;
        try {
            openingBalance = new BigDecimal(value);
        } catch (Exception e) {
            openingBalance = BigDecimal.ZERO;
        }

        BigDecimal minimumBalance = new BigDecimal(50);
        int result = openingBalance.compareTo(minimumBalance);
        // BigDecimal.compareTo returns exactly -1, 0 or 1, so this test means less than 50.
        if (result == -1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage("Your wallet balance is low. Please add minimum \u20b950 in your wallet before proceeding with KYC.");
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Removes updates in case no fix arrived before the screen closed; after a fix the callback
     * has already removed itself.
     */
    @Override
    protected void onDestroy() {
        if (fusedLocationClient != null && locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }

    /**
     * The up arrow in the action bar behaves like back.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Constructing the helper builds a non-cancellable dialog from progress_dialog on a
     * transparent window and shows it immediately; because it cannot be cancelled, it stays up
     * until code holding the helper dismisses progressDialog. profile and profile1 both refer to
     * the enclosing activity.
     */
    public final class ProgressDialogHelper {
        public Dialog progressDialog;
        public final Profile1 profile = Profile1.this;
        public final Profile1 profile1 = Profile1.this;

        public ProgressDialogHelper() {
            if (progressDialog == null) {
                progressDialog = new Dialog(Profile1.this);
                progressDialog.setContentView(R.layout.progress_dialog);
                progressDialog.setCancelable(false);
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            progressDialog.show();
        }
    }
}
