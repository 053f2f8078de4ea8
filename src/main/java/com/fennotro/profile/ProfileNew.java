/*
 * Edits a user's profile and KYC documents in one activity. It has personal, address and KYC tabs,
 * plus a five-step wizard that checks the Aadhaar number, both Aadhaar images, the PAN number, the
 * PAN image and a photo. Data enters through onToggle(true), which fills the fields from
 * AppUtils.currentUser and starts background loads of stored document images. User edits then flow
 * through the field filters, through a pincode lookup whose reply reaches onResult, and through
 * image capture or gallery pick followed by cropping in onActivityResult. The uploadTarget field
 * ties each image request to its destination: it must be set before the picker or camera opens,
 * and it is read again when the crop result returns. Submitting runs onUpdateClick, which
 * validates the form tab by tab and then queues a Volley profile update behind a blocking progress
 * dialog.
 */
package com.fennotro.profile;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.AppConstants;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.BooleanCallback;
import com.fennotro.data.ClientAdapter;
import com.fennotro.data.DashboardItemType;
import com.fennotro.data.FamilyRelation;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.ViewUtils;
import com.fennotro.data.FormFields;
import com.fennotro.data.TextFormat;
import com.fennotro.data.ViewHelpers;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.theartofdev.edmodo.cropper.CropImage;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import app.ekyc.ProfileNewDateSetListener;
import app.results.ResponseHandler;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BooleanCallback for onToggle and ResponseListener for onResult, so the activity
 * itself can be passed as the listener to ResponseHandler and ApiRequestTask.
 */
public class ProfileNew extends AppCompatActivity implements BooleanCallback,  ResponseListener {

    /**
     * Holds the text of one of the upload_aadhar, upload_aadhaar_back, upload_pan or upload_photo
     * string resources while an image is being picked, captured or cropped; the empty string means
     * no request is pending. Comparisons use the localized resource text, so every writer and
     * reader must resolve the same string ids through getResources().getString.
     */
    public String uploadTarget = "";
    public TabHost tabHost;
    public TextInputEditText userTypeInput, firstNameInput, lastNameInput, addressInput, birthDateInput, pincodeInput, cityInput, districtInput, stateInput, countryInput, emailInput, mobileInput, aadharInput, panInput, talukaInput, businessNameInput, gstInput;
    public AutoCompleteTextView genderInput, maritalStatusInput, nomineeRelationInput;
    public TextView stepLabel1, stepLabel2, stepLabel3, stepLabel4, stepLabel5, pageNumberText;
    public TextInputLayout emailLayout, genderLayout, maritalStatusLayout, occupationLayout, nomineeNameLayout, nomineeRelationLayout, landmarkLayout, userTypeLayout, middleNameLayout;
    public TextInputEditText middleNameInput, nomineeNameInput, landmarkInput, occupationInput;
    public Button updateButton, previousButton, nextButton;
    /**
     * The document image views double as the record of what has been captured: onNextClick tests
     * their drawables rather than a separate flag, so clearing a drawable is what marks an image
     * as missing again.
     */
    public ImageView radioIcon1, radioIcon2, radioIcon3, radioIcon4, radioIcon5, aadhaarFrontImage, aadhaarBackImage, panImage, photoImage;
    public View divider1, divider2, divider3, divider4;
    public LinearLayout stepLayout1, stepLayout2, stepLayout3, stepLayout4, stepLayout5, aadhaarLayout, aadhaarBackLayout, panLayout, photoLayout;
    /**
     * Boxed flags; pincodeLookupEnabled stays false until onToggle has filled the form, and the
     * other flags are written by onToggle from the user record and the launch intent.
     */
    public Boolean aadhaarDone = false, aadhaarBackDone = false, panDone = false, photoDone = false, pincodeLookupEnabled = false, isKycView = false, isUtiView = false;
    /**
     * Index of the single element read from permission grant arrays and from the one-element URL
     * array passed to each image loader.
     */
    public static final int DEFAULT_INDEX = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        getSupportActionBar().setTitle(R.string.profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tabHost = (TabHost) findViewById(R.id.tabHost);
        // setup() must run before addTab when the TabHost is found by id. The three tabs added
        // below get indexes 0, 1 and 2, which onUpdateClick and onToggle pass to setCurrentTab.
        tabHost.setup();

        TabHost.TabSpec tabSpec = tabHost.newTabSpec(getResources().getString(R.string.personal));
        tabSpec.setContent(R.id.tab1);
        tabSpec.setIndicator(getResources().getString(R.string.personal));
        tabHost.addTab(tabSpec);

        tabSpec = tabHost.newTabSpec(getResources().getString(R.string.address));
        tabSpec.setContent(R.id.tab2);
        tabSpec.setIndicator(getResources().getString(R.string.address));
        tabHost.addTab(tabSpec);

        tabSpec = tabHost.newTabSpec(getResources().getString(R.string.kyc));
        tabSpec.setContent(R.id.tab3);
        tabSpec.setIndicator(getResources().getString(R.string.kyc));
        tabHost.addTab(tabSpec);

        userTypeInput = (TextInputEditText) findViewById(R.id.txtUserType);
        firstNameInput = (TextInputEditText) findViewById(R.id.txtFirstName);
        lastNameInput = (TextInputEditText) findViewById(R.id.txtLastName);
        addressInput = (TextInputEditText) findViewById(R.id.txtAddress);
        birthDateInput = (TextInputEditText) findViewById(R.id.txtBirthDate);
        pincodeInput = (TextInputEditText) findViewById(R.id.txtPinCode);
        cityInput = (TextInputEditText) findViewById(R.id.txtCity);
        districtInput = (TextInputEditText) findViewById(R.id.txtDistrict);
        stateInput = (TextInputEditText) findViewById(R.id.txtState);
        countryInput = (TextInputEditText) findViewById(R.id.txtCountry);
        emailInput = (TextInputEditText) findViewById(R.id.txtEmailID);
        mobileInput = (TextInputEditText) findViewById(R.id.txtMobileNumber);
        updateButton = (Button) findViewById(R.id.btnUpdate);
        aadharInput = (TextInputEditText) findViewById(R.id.txtAadharNumber);
        panInput = (TextInputEditText) findViewById(R.id.txtPANNumber);
        aadhaarFrontImage = (ImageView) findViewById(R.id.ivUploadAadhar);
        panImage = (ImageView) findViewById(R.id.ivUploadPAN);
        photoImage = (ImageView) findViewById(R.id.ivUploadPhoto);
        aadhaarBackImage = findViewById(R.id.ivUploadAadharBack);
        emailLayout = (TextInputLayout) findViewById(R.id.txtIpEmail);
        talukaInput = (TextInputEditText) findViewById(R.id.txtTaluka);
        businessNameInput = (TextInputEditText) findViewById(R.id.txtBusinessName);
        gstInput = (TextInputEditText) findViewById(R.id.txtGSTNumber);
        genderLayout = findViewById(R.id.txtIpGender);
        genderInput = findViewById(R.id.txtGender);
        maritalStatusLayout = findViewById(R.id.txtIpMaritalStatus);
        maritalStatusInput = findViewById(R.id.txtMaritalStatus);
        occupationLayout = findViewById(R.id.txtIpOccupation);
        occupationInput = findViewById(R.id.txtOccupation);
        nomineeNameLayout = findViewById(R.id.txtIpNomineeName);
        nomineeNameInput = findViewById(R.id.txtNomineeName);
        nomineeRelationLayout = findViewById(R.id.txtIpNomineeRelation);
        nomineeRelationInput = findViewById(R.id.txtNomineeRelation);
        landmarkLayout = findViewById(R.id.txtIpLandmark);
        landmarkInput = findViewById(R.id.txtLandmark);
        userTypeLayout = findViewById(R.id.txtILUserType);
        pageNumberText = findViewById(R.id.tvPageNumber);

        radioIcon1 = findViewById(R.id.imageView1);
        radioIcon2 = findViewById(R.id.imageView2);
        radioIcon3 = findViewById(R.id.imageView3);
        radioIcon4 = findViewById(R.id.imageView4);
        radioIcon5 = findViewById(R.id.imageView5);
        divider1 = findViewById(R.id.view1);
        divider2 = findViewById(R.id.view2);
        divider3 = findViewById(R.id.view3);
        divider4 = findViewById(R.id.view4);
        stepLabel1 = findViewById(R.id.textView1);
        stepLabel2 = findViewById(R.id.textView2);
        stepLabel3 = findViewById(R.id.textView3);
        stepLabel4 = findViewById(R.id.textView4);
        stepLabel5 = findViewById(R.id.textView5);
        stepLayout1 = findViewById(R.id.layout1);
        stepLayout2 = findViewById(R.id.layout2);
        stepLayout3 = findViewById(R.id.layout3);
        stepLayout4 = findViewById(R.id.layout4);
        stepLayout5 = findViewById(R.id.layout5);
        previousButton = findViewById(R.id.btnPrevious);
        nextButton = findViewById(R.id.btnNext);
        aadhaarLayout = findViewById(R.id.aadhaar_layout);
        panLayout = findViewById(R.id.pan_layout);
        photoLayout = findViewById(R.id.photo_layout);
        aadhaarBackLayout=findViewById(R.id.aadhaar_layout_back);
        middleNameLayout=findViewById(R.id.txtIpMiddleName);
        middleNameInput=findViewById(R.id.txtMiddleName);
        // setFilters replaces whatever filters the field already had, so AllCaps and the length
        // cap are installed together: PAN accepts at most 10 characters and GST at most 15, both
        // upper-cased as they are typed.
        panInput.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(10)});
        gstInput.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(15)});
        // The remaining text fields are only upper-cased; no length cap is set on them here.
        businessNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        firstNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        lastNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        addressInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        cityInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        talukaInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        districtInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        stateInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        middleNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        nomineeNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        landmarkInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        occupationInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        // Starts the profile data request with this activity in all three listener positions; the
        // form stays empty until onToggle is called with true.
        new ResponseHandler(this, this, this, true, 3).requestData();

        birthDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int year, month, day;

                // The calendar starts at the current date. An existing dd/MM/yyyy value replaces
                // it: 05/08/1990 opens the picker on 5 August 1990, and because Calendar.MONTH is
                // zero-based, month holds 7.
                final Calendar c = Calendar.getInstance();
                if (!FormFields.trimmedTextEquals(birthDateInput, "")) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    Date date;
                    try {
                        date = dateFormat.parse(birthDateInput.getText().toString().trim());
                    } catch (ParseException e) {
                        // A parse failure is handed to TextFormat.reportParseFailure, and the Date
                        // it returns is used as the picker's start date.
                        date = TextFormat.reportParseFailure(e);
                    }
                    c.setTime(date);
                }

                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);

                // The chosen date is written back by ProfileNewDateSetListener, which receives
                // this activity; nothing here stores the date.
                DatePickerDialog datePickerDialog = new DatePickerDialog(ProfileNew.this, new ProfileNewDateSetListener(ProfileNew.this), year, month, day);
                ViewHelpers.showUpToToday(datePickerDialog.getDatePicker(), datePickerDialog);
            }
        });

        pincodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including setText from onToggle, so this flag holds back
                // lookups until the stored profile has been loaded.
                if(pincodeLookupEnabled) {
                    // A lookup goes out only when the trimmed text is exactly 6 characters. Typing
                    // 123456 sends on the sixth digit, while a seventh character or a deletion
                    // sends nothing. The pincode passes through AppUtils.encrypt before it goes
                    // into the parameter map, and the reply arrives in onResult.
                    if (FormFields.trimmedLength(pincodeInput) == 6) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("pincode", AppUtils.encrypt(pincodeInput.getText().toString().trim()));
                        new ApiRequestTask(ProfileNew.this, ProfileNew.this, ApiUrls.PINCODE_URL, params, ProfileNew.this, true).send();
                    }
                }
            }
        });

        ViewUtils.applyRippleEffect(birthDateInput, updateButton, aadhaarFrontImage, panImage, photoImage, aadhaarBackImage);
        // Opens the wizard on step 1 so the page number text holds 1 before either navigation
        // button is used; onPreviousClick and onNextClick read the current step back from that
        // text.
        showStep(1);
        middleNameLayout.setVisibility(View.VISIBLE);
        // The extended fields stay hidden even though onToggle fills them, while the middle name
        // and user type fields stay visible.
        genderLayout.setVisibility(View.GONE);
        maritalStatusLayout.setVisibility(View.GONE);
        occupationLayout.setVisibility(View.GONE);
        nomineeNameLayout.setVisibility(View.GONE);
        nomineeRelationLayout.setVisibility(View.GONE);
        landmarkLayout.setVisibility(View.GONE);
        userTypeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Redraws the five-step indicator from scratch. Every icon, divider and label is first reset
     * to gray, every step layout is hidden and both buttons are disabled; then the branch for
     * stepNo shows its own layout and marks earlier steps as done. For stepNo 3, dividers 1 and 2
     * turn primary, icons 1 and 2 show check circles, and icon 3 shows the filled radio. A value
     * outside 1 to 5 keeps only the reset state.
     */
    public final void showStep(int stepNo) {
        radioIcon1.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        radioIcon2.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        radioIcon3.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        radioIcon4.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        radioIcon5.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        divider1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        divider2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        divider3.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        divider4.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        stepLabel1.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLabel2.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLabel3.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLabel4.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLabel5.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLayout1.setVisibility(View.GONE);
        stepLayout2.setVisibility(View.GONE);
        stepLayout3.setVisibility(View.GONE);
        stepLayout4.setVisibility(View.GONE);
        stepLayout5.setVisibility(View.GONE);
        previousButton.setEnabled(false);
        nextButton.setEnabled(false);
        nextButton.setText(R.string.next);

        // The page number text is the only record of the current step; the navigation handlers
        // parse it back from here.
        pageNumberText.setText(String.valueOf(stepNo));
        if(stepNo == 1) {
            radioIcon1.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel1.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepLayout1.setVisibility(View.VISIBLE);
            // Step 1 has nothing before it, so Previous stays disabled.
            previousButton.setEnabled(false);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
        }
        else if(stepNo == 2) {
            previousButton.setEnabled(true);
            radioIcon2.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel2.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepLayout2.setVisibility(View.VISIBLE);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);

            divider1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            radioIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        }
        else if(stepNo == 3) {
            previousButton.setEnabled(true);
            radioIcon3.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel3.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepLayout3.setVisibility(View.VISIBLE);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);

            divider1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            divider2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            radioIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            radioIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        }
        else if(stepNo == 4){
            previousButton.setEnabled(true);
            radioIcon4.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel4.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepLayout4.setVisibility(View.VISIBLE);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);

            divider1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            divider2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            divider3.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            radioIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            radioIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            radioIcon3.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        }
        else if(stepNo == 5){
            previousButton.setEnabled(true);
            radioIcon5.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel5.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepLayout5.setVisibility(View.VISIBLE);
            nextButton.setEnabled(true);
            // On the last step the Next button is relabeled Update, and onNextClick submits
            // instead of advancing.
            nextButton.setText(R.string.update);

            divider1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            divider2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            divider3.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            divider4.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            radioIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            radioIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            radioIcon3.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            radioIcon4.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 100 is the gallery pick started from showImageSourcePicker or
        // onRequestPermissionsResult; the picked item's URI comes back in data.getData().
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            Uri imageUri = data.getData();

            // The requested crop size depends on the target: the portrait photo gets 700 by 1000,
            // and every document image gets 1000 by 500.
            int width = 700, height = 500;
            if(uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
                height = 1000;
            } else {
                width = 1000;
            }
            CropImage.ActivityBuilder cropImage;
            cropImage = CropImage.activity(imageUri);
            cropImage.setAutoZoomEnabled(false);
            cropImage.setRequestedSize(width, height);
            // The cropper reports back to this activity under
            // CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, which is handled in the third branch
            // below.
            cropImage.start(this);
        } else if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            // Request code 101 is the capture activity started by openCaptureActivity. It returns
            // a file_path extra instead of a URI, so the path is wrapped as a file URI and sent
            // through the same crop sizing.
            String filePath = data.getStringExtra("file_path");
            Uri imageUri = Uri.fromFile(new File(filePath));

            int width = 700, height = 500;
            if(uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
                height = 1000;
            } else {
                width = 1000;
            }
            CropImage.ActivityBuilder cropImage;
            cropImage = CropImage.activity(imageUri);
            cropImage.setAutoZoomEnabled(false);
            cropImage.setRequestedSize(width, height);
            cropImage.start(this);
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // uploadTarget still holds the value set before the picker opened, which decides which
            // view receives the cropped image.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            // The crop error result is handled below.
            if (resultCode == RESULT_OK) {
                try {
                    final Uri imageUri = result.getUri();

                    // The cropped image is read back as a full Bitmap through the content
                    // resolver; any failure is printed and leaves the image views unchanged.
                    final Bitmap imageBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);

                    if (imageBitmap != null) {
                        // The bitmap goes into the image view that matches uploadTarget, and that
                        // target's upload prompt is hidden; this drawable is what the step checks
                        // in onNextClick look for.
                        if (uploadTarget.equals(getResources().getString(R.string.upload_aadhar))) {
                            aadhaarFrontImage.setImageBitmap(imageBitmap);
                            aadhaarLayout.setVisibility(View.GONE);
                        }
                        else if(uploadTarget.equals(getResources().getString(R.string.upload_aadhaar_back))){
                            aadhaarBackImage.setImageBitmap(imageBitmap);
                            aadhaarBackLayout.setVisibility(View.GONE);
                        }
                        else if (uploadTarget.equals(getResources().getString(R.string.upload_pan))) {
                            panImage.setImageBitmap(imageBitmap);
                            panLayout.setVisibility(View.GONE);
                        } else if (uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
                            photoImage.setImageBitmap(imageBitmap);
                            photoLayout.setVisibility(View.GONE);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // A crop error is printed, and the image view keeps whatever it showed before.
                Throwable error = result.getError();
                error.printStackTrace();
            }
            // uploadTarget is cleared after every crop result, whether it succeeded, failed or was
            // cancelled, so the next request starts with no target.
            uploadTarget = "";
        }
    }

    /**
     * Re-encodes the bitmap as JPEG at quality 100, then lowers the quality by 10 until the size
     * in whole kilobytes is 300 or less. A 350 KB result at 100 is retried at 90, then at 80 if it
     * is still over. Because byteArray.length / 1024 truncates, anything under 301 × 1024 bytes
     * passes.
     */
    public final byte[] compressImage(Bitmap imageBitmap, String imagePath) {
        byte[] imageInByte;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        int quality = 100;
        while (byteArray.length / 1024 > 300) {
            byteArrayOutputStream.reset();
            quality -= 10;
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
            byteArray = byteArrayOutputStream.toByteArray();
        }
        // The stream still holds the last encoding, so this copy equals byteArray; the stream is
        // reset afterwards.
        imageInByte = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.reset();
        return imageInByte;
    }

    /**
     * Each upload entry point sets uploadTarget first, because the picker, the capture screen and
     * the crop result all read it later.
     */
    public void onAadhaarUploadClick(View view) {
        uploadTarget = getResources().getString(R.string.upload_aadhar);
        showImageSourcePicker();
    }

    public void onPANUploadClick(View view) {
        uploadTarget = getResources().getString(R.string.upload_pan);
        showImageSourcePicker();
    }

    /**
     * The photo path skips the camera-or-gallery dialog and goes straight to the camera. When
     * needed it asks for CAMERA permission under code 6874, and onRequestPermissionsResult
     * continues with openCaptureActivity once permission is granted.
     */
    public void onPhotoUploadClick(View view) {
        uploadTarget = getResources().getString(R.string.upload_photo);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(ProfileNew.this, new String[]{Manifest.permission.CAMERA}, 6874);
            } else {
                ActivityCompat.requestPermissions(ProfileNew.this, new String[]{Manifest.permission.CAMERA}, 6874);
            }
        } else {
            openCaptureActivity();
        }
    }

    /**
     * Validates in a fixed order and stops at the first failure: first name, last name, birth
     * date, pincode present, address, then a 6-character pincode, village, taluka, district,
     * state, Aadhaar, PAN and the optional GST. Each failure marks the field or shows a toast and
     * switches to the tab that holds it: 0 personal, 1 address, 2 KYC.
     */
    public void onUpdateClick(View view) {
        boolean isValid = true;
        View focusView = null;

        // GST is optional. An empty value passes; anything else must be exactly 15 characters and
        // pass AppUtils.isValidGstin.
        String gstNumber = FormFields.trimmedText(gstInput);

        if (FormFields.trimmedTextEquals(firstNameInput, "")) {
            isValid = false;
            firstNameInput.setError(getResources().getString(R.string.please_enter_first_name));
            tabHost.setCurrentTab(0);
            focusView = firstNameInput;
        } else if (FormFields.trimmedTextEquals(lastNameInput, "")) {
            isValid = false;
            lastNameInput.setError(getResources().getString(R.string.please_enter_last_name));
            tabHost.setCurrentTab(0);
            focusView = lastNameInput;
        } else if (FormFields.trimmedTextEquals(birthDateInput, "")) {
            isValid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_birth_date));
            tabHost.setCurrentTab(0);
            focusView = birthDateInput;
        } else if (FormFields.trimmedTextEquals(pincodeInput, "")) {
            isValid = false;
            pincodeInput.setError(getResources().getString(R.string.please_enter_pincode));
            tabHost.setCurrentTab(1);
            focusView = pincodeInput;
        } else if (FormFields.trimmedTextEquals(addressInput, "")) {
            isValid = false;
            addressInput.setError(getResources().getString(R.string.please_enter_address));
            tabHost.setCurrentTab(1);
            focusView = addressInput;
        } else if (FormFields.trimmedTextEquals(pincodeInput, "") || FormFields.trimmedLength(pincodeInput) == 6) {
            if (FormFields.trimmedTextEquals(cityInput, "")) {
                isValid = false;
                cityInput.setError(getResources().getString(R.string.please_enter_village));
                tabHost.setCurrentTab(1);
                focusView = cityInput;
            } else if (FormFields.trimmedTextEquals(talukaInput, "")) {
                isValid = false;
                talukaInput.setError(getResources().getString(R.string.please_enter_taluka));
                tabHost.setCurrentTab(1);
                focusView = talukaInput;
            } else if (FormFields.trimmedTextEquals(districtInput, "")) {
                isValid = false;
                districtInput.setError(getResources().getString(R.string.please_enter_district));
                tabHost.setCurrentTab(1);
                focusView = districtInput;
            } else if (FormFields.trimmedTextEquals(stateInput, "")) {
                isValid = false;
                stateInput.setError(getResources().getString(R.string.please_enter_state));
                tabHost.setCurrentTab(1);
                focusView = stateInput;
            } else if (FormFields.trimmedTextEquals(aadharInput, "")) {
                isValid = false;
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_aadhar_number));
                tabHost.setCurrentTab(2);
            } else if (FormFields.trimmedLength(aadharInput) != 12) {
                isValid = false;
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_aadhar_number));
                tabHost.setCurrentTab(2);
            } else if (FormFields.trimmedTextEquals(panInput, "")) {
                isValid = false;
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_pan_number));
                tabHost.setCurrentTab(2);
            } else if (!AppUtils.isValidPan(panInput.getText().toString().trim())) {
                isValid = false;
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_pan_number));
                tabHost.setCurrentTab(2);
            } else if (!gstNumber.equals("")) {
                if (gstNumber.length() != 15 || !AppUtils.isValidGstin(gstNumber)) {
                    isValid = false;
                    gstInput.setError(getResources().getString(R.string.please_enter_valid_gst_number));
                    // The GST failure requests focus directly and switches to tab 0.
                    gstInput.requestFocus();
                    tabHost.setCurrentTab(0);
                }
            }
        } else {
            isValid = false;
            pincodeInput.setError(getResources().getString(R.string.please_enter_valid_pincode));
            tabHost.setCurrentTab(1);
            focusView = pincodeInput;
        }

        // Focus is requested after the tab switch, so the field it lands on is on the visible tab.
        if (focusView != null) {
            focusView.requestFocus();
        }

        if (isValid) {
            // Creating the holder shows a non-cancelable progress dialog at once; the same holder
            // is given to the request, its response listener and its error listener.
            ProgressDialogHolder dialogHolder = new ProgressDialogHolder();
            Request profileRequestUpdate = new ProfileUpdateRequest(dialogHolder, ApiUrls.PROFILE_UPDATE_URL, new ProfileUpdateResponseListener2(dialogHolder), new ProfileNewErrorListener(dialogHolder));
            com.android.volley.RequestQueue requestQueue = ClientAdapter.getInstance(getApplicationContext()).initClient();
            // Volley's DefaultRetryPolicy here waits 60 seconds, makes 0 retries and uses a
            // backoff multiplier of 1.0, so a timeout is reported after a single attempt.
            int socketTimeout = 60000;
            profileRequestUpdate.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(socketTimeout, 0, 1.0F));
            requestQueue.add(profileRequestUpdate);
        }
    }

    /**
     * Reads the current step from the page number text and shows the previous one; on step 1 it
     * redraws step 1 instead of going lower.
     */
    public void onPreviousClick(View view) {
        int selectedPageNumber = 0;
        try {
            selectedPageNumber = Integer.parseInt(pageNumberText.getText().toString().trim());
        } catch (Exception e) {}
        if(selectedPageNumber != 1) {
            showStep(selectedPageNumber - 1);
        }
        else {
            showStep(selectedPageNumber);
        }
    }

    /**
     * Validates only the current step before advancing. Step 1 needs a non-empty 12-character
     * Aadhaar number, step 2 both Aadhaar images, step 3 a PAN number accepted by
     * AppUtils.isValidPan, step 4 the PAN image, and step 5 the photo. An image counts as present
     * when its ImageView has any drawable, whether it was set by cropping or by a background
     * loader.
     */
    public void onNextClick(View view) {
        int selectedPageNumber = 0;
        try {
            selectedPageNumber = Integer.parseInt(pageNumberText.getText().toString().trim());
        } catch (Exception e) {}
        // A parse failure leaves the page at 0, and nothing happens.
        if(selectedPageNumber > 0) {
            boolean isValid = true;
            if (selectedPageNumber == 1) {
                if (FormFields.trimmedTextEquals(aadharInput, "")) {
                    isValid = false;
                    AppUtils.showToast(this, getResources().getString(R.string.please_enter_aadhar_number));
                } else if (FormFields.trimmedLength(aadharInput) != 12) {
                    isValid = false;
                    AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_aadhar_number));
                }
            } else if (selectedPageNumber == 2) {
                if (aadhaarFrontImage.getDrawable() == null) {
                    isValid = false;
                    AppUtils.showToast(this, getResources().getString(R.string.please_upload_front_side_of_aadhaar_card));
                } else if(aadhaarBackImage.getDrawable() == null){
                    isValid = false;
                    AppUtils.showToast(this, getResources().getString(R.string.please_upload_back_side_of_aadhaar_card));
                }
            } else if (selectedPageNumber == 3) {
                if (FormFields.trimmedTextEquals(panInput, "")) {
                    isValid = false;
                    AppUtils.showToast(this, getResources().getString(R.string.please_enter_pan_number));
                } else if (!AppUtils.isValidPan(panInput.getText().toString().trim())) {
                    isValid = false;
                    AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_pan_number));
                }
            } else if (selectedPageNumber == 4) {
                if (panImage.getDrawable() == null) {
                    isValid = false;
                    AppUtils.showToast(this, getResources().getString(R.string.please_upload_pan_card));
                }
            } else if (selectedPageNumber == 5) {
                if (photoImage.getDrawable() == null) {
                    isValid = false;
                    AppUtils.showToast(this, getResources().getString(R.string.please_upload_photo));
                }
                // A valid step 5 clicks the update button and returns without calling showStep, so
                // the wizard stays on step 5 while the update runs.
                if (isValid) {
                    updateButton.performClick();
                    return;
                }
            } else {
                // Step numbers above 5 return without advancing.
                return;
            }

            if (isValid) {
                showStep(selectedPageNumber + 1);
            }
        }
    }

    @Override
    public final void onToggle(Boolean onToggle) {
        if (onToggle) {
            int userType = 0;
            try {
                // A missing or non-numeric type leaves 0, which matches no case and puts an empty
                // string in the user type field; codes 1 to 7 map to the role labels below.
                userType = Integer.parseInt(AppUtils.currentUser.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }

            String usertypeValue = "";
            switch (userType) {
                case 1:
                    usertypeValue = getResources().getString(R.string.master_admin);
                    break;
                case 2:
                    usertypeValue = getResources().getString(R.string.white_label);
                    break;
                case 3:
                    usertypeValue = getResources().getString(R.string.master_distributor);
                    break;
                case 4:
                    usertypeValue = getResources().getString(R.string.distributor);
                    break;
                case 5:
                    usertypeValue = getResources().getString(R.string.retailer);
                    break;
                case 6:
                    usertypeValue = getResources().getString(R.string.customer);
                    break;
                case 7:
                    usertypeValue = getResources().getString(R.string.api_user);
                    break;
            }

            userTypeInput.setText(usertypeValue);
            firstNameInput.setText(AppUtils.currentUser.getFname());
            lastNameInput.setText(AppUtils.currentUser.getLname());
            addressInput.setText(AppUtils.currentUser.getAddress());
            birthDateInput.setText(AppUtils.currentUser.getDob());
            pincodeInput.setText(AppUtils.currentUser.getPincode());
            cityInput.setText(AppUtils.currentUser.getCity());
            districtInput.setText(AppUtils.currentUser.getDist());
            stateInput.setText(AppUtils.currentUser.getState());
            // Country is always written as India, whatever the user record holds.
            countryInput.setText("India");
            emailInput.setText(AppUtils.currentUser.getEmail());
            mobileInput.setText(AppUtils.currentUser.getMobile());
            aadharInput.setText(AppUtils.currentUser.getAdhar_no());
            panInput.setText(AppUtils.currentUser.getPan_no());
            talukaInput.setText(AppUtils.currentUser.getTaluka());
            businessNameInput.setText(AppUtils.currentUser.getBusiness_name());
            gstInput.setText(AppUtils.currentUser.getGst_number());
            middleNameInput.setText(AppUtils.currentUser.getMiddle_name());

            // Gender codes 1, 2 and 3 map to MALE, FEMALE and OTHER; any other code leaves the
            // field as it was.
            if(AppUtils.currentUser.getGender().equals("1")){
                genderInput.setText("MALE");
            }
            else if(AppUtils.currentUser.getGender().equals("2")){
                genderInput.setText("FEMALE");
            }
            else if(AppUtils.currentUser.getGender().equals("3")){
                genderInput.setText("OTHER");
            }

            // Marital status codes 1 and 2 map to MARRIED and UNMARRIED; other codes leave the
            // field untouched.
            if(AppUtils.currentUser.getMarital_status().equals("1")){
                maritalStatusInput.setText("MARRIED");
            }else if(AppUtils.currentUser.getMarital_status().equals("2")){
                maritalStatusInput.setText("UNMARRIED");
            }

            occupationInput.setText(AppUtils.currentUser.getOccupation());
            nomineeNameInput.setText(AppUtils.currentUser.getNominee_name());
            new FamilyRelation();
            // The stored nominee relation code is shown as the label returned by
            // FamilyRelation.labelOf.
            nomineeRelationInput.setText(FamilyRelation.labelOf(AppUtils.currentUser.getNominee_relation()));
            landmarkInput.setText(AppUtils.currentUser.getLandmark());

            // Enabled only now, after the stored pincode has been set, so only later user edits
            // start lookups.
            pincodeLookupEnabled = true;
            // When the KYC status string equals DashboardItemType.TYPE_TWO, the Aadhaar and PAN
            // numbers are disabled, all four upload prompts are hidden and the image views stop
            // taking clicks, so KYC data is read-only on this screen.
            if (AppUtils.currentUser.getKyc_status().equals(DashboardItemType.TYPE_TWO.toString())) {
                aadhaarDone = true;
                aadharInput.setEnabled(false);
                aadhaarLayout.setVisibility(View.GONE);
                aadhaarFrontImage.setEnabled(false);

                aadhaarBackDone = true;
                aadharInput.setEnabled(false);
                aadhaarBackLayout.setVisibility(View.GONE);
                aadhaarBackImage.setEnabled(false);

                panDone = true;
                panInput.setEnabled(false);
                panLayout.setVisibility(View.GONE);
                panImage.setEnabled(false);

                photoDone = true;
                photoLayout.setVisibility(View.GONE);
                photoImage.setEnabled(false);
            }
            // For each stored document file name, the upload prompt is hidden at once and the
            // image is fetched in the background from AppConstants.IMAGE_BASE_URL plus the file
            // name; the loader shows the prompt again if no bitmap is decoded.
            if (!AppUtils.currentUser.getAdhar_file().trim().equals("")) {
                aadhaarLayout.setVisibility(View.GONE);
                new AadhaarImageLoader().execute(new String[]{AppConstants.IMAGE_BASE_URL + AppUtils.currentUser.getAdhar_file()});
            }

            if (!AppUtils.currentUser.getAdhar_file_back().trim().equals("")) {
                aadhaarBackLayout.setVisibility(View.GONE);
                new AadhaarBackImageLoader().execute(new String[]{AppConstants.IMAGE_BASE_URL + AppUtils.currentUser.getAdhar_file_back()});
            }

            if (!AppUtils.currentUser.getPan_file().trim().equals("")) {
                panLayout.setVisibility(View.GONE);
                new PanImageLoader().execute(new String[]{AppConstants.IMAGE_BASE_URL + AppUtils.currentUser.getPan_file()});
            }
            if (!AppUtils.currentUser.getPhoto_file().trim().equals("")) {
                photoLayout.setVisibility(View.GONE);
                new PhotoImageLoader().execute(new String[]{AppConstants.IMAGE_BASE_URL + AppUtils.currentUser.getPhoto_file()});
            }


            // A saved email cannot be edited and gets a light gray box; an empty email stays
            // editable on white.
            if (FormFields.trimmedTextEquals(emailInput, "")) {
                emailInput.setEnabled(true);
                emailLayout.setBoxBackgroundColor(Color.WHITE);
            } else {
                emailInput.setEnabled(false);
                emailLayout.setBoxBackgroundColor(ContextCompat.getColor(this, R.color.light_gray));
            }

            Intent intent = getIntent();
            // Launch extras pick the opening view and are checked in this order, so only the first
            // matching extra is used; the KYC, QR and UpdateKYC modes switch to tab 2.
            if (intent.hasExtra("is_kyc_view") && intent.hasExtra("request_type")) {
                isKycView = intent.getBooleanExtra("is_kyc_view", false);
                int requestType = intent.getIntExtra("request_type", 0);

                if (isKycView) {
                    tabHost.setCurrentTab(2);
                }
            } else if (intent.hasExtra("is_qr_view")) {
                boolean isQRView = FormFields.booleanExtra(intent, "is_qr_view", false);
                if (isQRView) {
                    tabHost.setCurrentTab(2);
                }
            } else if (intent.hasExtra("UpdateKYC")) {
                // In UpdateKYC mode the title changes, all three tab headers are hidden and tab 2
                // is selected, so only the KYC content can be reached.
                boolean updateKYC = FormFields.booleanExtra(intent, "UpdateKYC", false);
                if (updateKYC) {
                    getSupportActionBar().setTitle(R.string.update_kyc);
                    tabHost.getTabWidget().getChildTabViewAt(0).setVisibility(View.GONE);
                    tabHost.getTabWidget().getChildTabViewAt(1).setVisibility(View.GONE);
                    tabHost.getTabWidget().getChildTabViewAt(2).setVisibility(View.GONE);

                    tabHost.setCurrentTab(2);
                }
            } else if (intent.hasExtra("is_uti_view")) {
                isUtiView = intent.getBooleanExtra("is_uti_view", false);
            }
        }
    }

    /**
     * Shows a two-option dialog for taking a photo or picking one from the gallery; the caller
     * must have set uploadTarget first. Each option dismisses the dialog before it asks for
     * permission or starts the next activity.
     */
    public final void showImageSourcePicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ProfileNew.this);
        LayoutInflater inflater = LayoutInflater.from(ProfileNew.this);
        View view = inflater.inflate(R.layout.photo_menu, null);

        TextView tvTakePhoto = (TextView) view.findViewById(R.id.tvTakePhoto);
        TextView tvSelectImage = (TextView) view.findViewById(R.id.tvSelectImage);

        builder.setView(view);

        AlertDialog dialog = builder.create();

        // Force transparent outer background
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The listeners below are attached right after show(), within the same UI-thread call,
        // before any tap can be delivered.
        dialog.show();

        // Take photo logic
        tvTakePhoto.setOnClickListener(v -> {
            dialog.dismiss();
            // Camera permission uses request code 6874, the same code onRequestPermissionsResult
            // handles by continuing with openCaptureActivity.
            if (ContextCompat.checkSelfPermission(ProfileNew.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(ProfileNew.this, new String[]{Manifest.permission.CAMERA}, 6874);
                } else {
                    ActivityCompat.requestPermissions(ProfileNew.this, new String[]{Manifest.permission.CAMERA}, 6874);
                }
            } else {
                openCaptureActivity();
            }
        });

        // Select image logic
        tvSelectImage.setOnClickListener(v -> {
            dialog.dismiss();
            // From API level TIRAMISU onward, image reading needs READ_MEDIA_IMAGES; older levels
            // use READ_EXTERNAL_STORAGE. The choice is requested under code 7844.
            String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? android.Manifest.permission.READ_MEDIA_IMAGES
                    : android.Manifest.permission.READ_EXTERNAL_STORAGE;

            if (ContextCompat.checkSelfPermission(ProfileNew.this, permission) != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(permission)) {
                    ActivityCompat.requestPermissions(ProfileNew.this, new String[]{permission}, 7844);
                } else {
                    ActivityCompat.requestPermissions(ProfileNew.this, new String[]{permission}, 7844);
                }
            } else {
                // With permission already granted, the gallery opens directly under request code
                // 100, which onActivityResult handles.
                startActivityForResult(new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 100);
            }
        });

        // Ripple effect for clicks
        ViewUtils.applyRippleEffect(tvTakePhoto, tvSelectImage);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Continues the action that asked for permission: 6874 opens the capture activity, and
        // 7844 opens the gallery under code 100. An empty grant array, as when the request is
        // interrupted, counts as denied and shows the permission denied toast.
        switch (requestCode) {
            case 6874:
                if (grantResults.length > 0 && grantResults[DEFAULT_INDEX] == PackageManager.PERMISSION_GRANTED) {
                    openCaptureActivity();
                } else {
                    AppUtils.showToast(ProfileNew.this, getResources().getString(R.string.permission_denied));
                }
                break;
            case 7844:
                if (grantResults.length > 0 && grantResults[DEFAULT_INDEX] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 100);
                } else {
                    AppUtils.showToast(ProfileNew.this, getResources().getString(R.string.permission_denied));
                }
                break;
        }
    }

    /**
     * Picks the camera screen by target: PhotoCameraActivity for the photo and CameraActivity for
     * documents. It passes Title, Message and a sample image resource as extras, and the result
     * returns under request code 101 with a file_path extra.
     */
    public final void openCaptureActivity() {
        Intent intent;

        if (uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
            intent = new Intent(ProfileNew.this, PhotoCameraActivity.class);
        }else{
            intent = new Intent(ProfileNew.this, CameraActivity.class);
        }

        String title = "", message = "";
        int photo = 0;

        if (uploadTarget.equals(getResources().getString(R.string.upload_aadhar))) {
            title = getResources().getString(R.string.aadhaar_card);
            message = getResources().getString(R.string.aadhaar_msg_front);
            photo = R.drawable.aadhaar_front;
        } else if (uploadTarget.equals(getResources().getString(R.string.upload_aadhaar_back))) {
            title = getResources().getString(R.string.aadhaar_card);
            message = getResources().getString(R.string.aadhaar_msg_back);
            photo = R.drawable.aadhaar_back;
        } else if (uploadTarget.equals(getResources().getString(R.string.upload_pan))) {
            title = getResources().getString(R.string.pan_card);
            message = getResources().getString(R.string.pan_msg);
            photo = R.drawable.sample_pan_card;
        } else if (uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
            title = getResources().getString(R.string.photo);
            message = getResources().getString(R.string.photo_msg);
            photo = R.drawable.sample_photo;
        }

        // An unrecognized uploadTarget sends empty Title and Message strings and a Photo value of
        // 0.
        intent.putExtra("Title", title);
        intent.putExtra("Message", message);
        intent.putExtra("Photo", photo);
        startActivityForResult(intent, 101);
    }

    @Override
    public final void onResult(String result, boolean isSuccess) {
        // Handles the pincode lookup sent from the pincode watcher. When isSuccess is false, a
        // result equal to ResultCodes.PINCODE_INVALID shows an invalid pincode toast, and any
        // other text is parsed as JSON whose taluka, district and state strings fill those fields.
        if (!isSuccess) {
            if (result.equals(ResultCodes.PINCODE_INVALID.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.invalid_pincode));
            } else {
                try {
                    // getString throws on the first missing key; fields set before it keep their
                    // new values, later ones stay unchanged, and the exception is printed.
                    JSONObject jsonObject = new JSONObject(result);
                    talukaInput.setText(jsonObject.getString("taluka"));
                    districtInput.setText(jsonObject.getString("district"));
                    stateInput.setText(jsonObject.getString("state"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Downloads and decodes one image off the UI thread for the Aadhaar front view. Because the
     * AsyncTask is raw, execute receives the String array itself as its Object array, so the cast
     * to String[] in doInBackground succeeds.
     */
    public final class AadhaarImageLoader extends AsyncTask {
        @Override
        public final Object doInBackground(Object[] objects) {
            String url = ((String[]) objects)[DEFAULT_INDEX];
            Bitmap bitmap = null;
            // The stream is opened through FirebasePerfUrlConnection.openStream and closed by
            // try-with-resources; any network or decode exception is printed and leaves the bitmap
            // null.
            try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(url))) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public final void onPostExecute(Object o) {
            Bitmap result = (Bitmap) o;
            super.onPostExecute(result);
            // Runs on the UI thread; a null bitmap shows again the upload prompt that onToggle hid
            // before the download started.
            if (result != null) {
                aadhaarFrontImage.setImageBitmap(result);
            } else {
                aadhaarLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same flow as AadhaarImageLoader, targeting the Aadhaar back view and its upload prompt.
     */
    public final class AadhaarBackImageLoader extends AsyncTask {
        @Override
        public final Object doInBackground(Object[] objects) {
            String url = ((String[]) objects)[DEFAULT_INDEX];
            Bitmap bitmap = null;
            try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(url))) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public final void onPostExecute(Object o) {
            Bitmap result = (Bitmap) o;
            super.onPostExecute(result);
            if (result != null) {
               aadhaarBackImage.setImageBitmap(result);
            } else {
                aadhaarBackLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same flow as AadhaarImageLoader, targeting the PAN image view and its upload prompt.
     */
    public final class PanImageLoader extends AsyncTask {
        @Override
        public final Object doInBackground(Object[] objects) {
            String url = ((String[]) objects)[DEFAULT_INDEX];
            Bitmap bitmap = null;
            try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(url))) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public final void onPostExecute(Object o) {
            Bitmap result = (Bitmap) o;
            super.onPostExecute(result);
            if (result != null) {
                panImage.setImageBitmap(result);
            } else {
                panLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same flow as AadhaarImageLoader, targeting the photo view and its upload prompt.
     */
    public final class PhotoImageLoader extends AsyncTask {
        @Override
        public final Object doInBackground(Object[] objects) {
            String url = ((String[]) objects)[DEFAULT_INDEX];
            Bitmap bitmap = null;
            try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(url))) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public final void onPostExecute(Object o) {
            Bitmap result = (Bitmap) o;
            super.onPostExecute(result);
            if (result != null) {
                photoImage.setImageBitmap(result);
            } else {
                photoLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Toolbar Up is handled as a back press.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Wraps the blocking progress dialog shown during a profile update and exposes the outer
     * activity as profileNew to the request and listener objects that receive the holder.
     */
    public final class ProgressDialogHolder {
        public Dialog dialog;
        public final ProfileNew profileNew = ProfileNew.this;

        /**
         * Constructing the holder creates and shows the dialog. setCancelable(false) stops back
         * presses and outside touches from closing it, so closing it is left to code that holds
         * this object.
         */
        public ProgressDialogHolder() {
            if (dialog == null) {
                dialog = new Dialog(ProfileNew.this);
                dialog.setContentView(R.layout.progress_dialog);
                dialog.setCancelable(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.show();
        }
    }
    /**
     * Menu shown when the Aadhaar front image is tapped. Remove clears the drawable, which makes
     * step 2 of onNextClick fail again, and shows the upload prompt.
     */
    public void onAadhaarImageClick(View view) {
        // Create dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(ProfileNew.this);
        LayoutInflater inflater = LayoutInflater.from(ProfileNew.this);

        // Custom view for the dialog
        View menuView = inflater.inflate(R.layout.remove_photo_menu, null);

        // Initialize TextViews
        TextView tvRemoveImage = menuView.findViewById(R.id.tvRemoveImage);
        TextView tvChangeImage = menuView.findViewById(R.id.tvChangeImage);


       builder.setView(menuView);
        // Build and show dialog
        AlertDialog dialog = builder.create();
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
       dialog.show();

        // Set click listeners for the options
       tvRemoveImage.setOnClickListener(v -> {
            dialog.dismiss();
            // Remove the Aadhaar front image and show the layout
            aadhaarFrontImage.setImageDrawable(null);
            aadhaarLayout.setVisibility(View.VISIBLE);
        });

        // Change dispatches a click to the upload prompt layout, reusing whatever click handling
        // that layout carries.
        tvChangeImage.setOnClickListener(v -> {
           dialog.dismiss();
            // Trigger the change image functionality
            aadhaarLayout.performClick();
      });

        // Apply ripple effect
        ViewUtils.applyRippleEffect(tvRemoveImage, tvChangeImage);
    }
    /**
     * Same remove-or-change menu for the Aadhaar back image; removing it makes the second check of
     * step 2 fail.
     */
    public void onAadhaarBackImageClick(View view) {
        // Create dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(ProfileNew.this);
        LayoutInflater inflater = LayoutInflater.from(ProfileNew.this);

        // Custom view for the dialog
        View menuView = inflater.inflate(R.layout.remove_photo_menu, null);

        // Initialize TextViews
        TextView tvRemoveImage = menuView.findViewById(R.id.tvRemoveImage);
        TextView tvChangeImage = menuView.findViewById(R.id.tvChangeImage);

        builder.setView(menuView);

        // Build and show dialog
        AlertDialog dialog = builder.create();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // Set click listeners for the options
        tvRemoveImage.setOnClickListener(v -> {
            dialog.dismiss();

            // Remove the Aadhaar back image and show the layout
            aadhaarBackImage.setImageDrawable(null);
            aadhaarBackLayout.setVisibility(View.VISIBLE);
        });

        tvChangeImage.setOnClickListener(v -> {
            dialog.dismiss();
            // Trigger the change image functionality
            aadhaarBackLayout.performClick();
        });

        // Apply ripple effect
       ViewUtils.applyRippleEffect(tvRemoveImage, tvChangeImage);
    }
    /**
     * Sets the Aadhaar back target before the picker opens, like the other upload entry points.
     */
    public void onAadhaarBackUploadClick(View view) {
        uploadTarget = getResources().getString(R.string.upload_aadhaar_back);
        showImageSourcePicker();
    }
    /**
     * Same remove-or-change menu for the PAN image; removing it makes step 4 of onNextClick fail
     * until a new image is set.
     */
    public void onPANImageClick(View view) {
        // Create dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(ProfileNew.this);
        LayoutInflater inflater = LayoutInflater.from(ProfileNew.this);

        // Custom view for the dialog
        View menuView = inflater.inflate(R.layout.remove_photo_menu, null);

        // Initialize TextViews
        TextView tvRemoveImage = menuView.findViewById(R.id.tvRemoveImage);
        TextView tvChangeImage = menuView.findViewById(R.id.tvChangeImage);


        builder.setView(menuView);

        // Build and show dialog
        AlertDialog dialog = builder.create();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // Set click listeners for the options
        tvRemoveImage.setOnClickListener(v -> {
            dialog.dismiss();

            // Remove the PAN image and show the layout
            panImage.setImageDrawable(null);
            panLayout.setVisibility(View.VISIBLE);
        });

        tvChangeImage.setOnClickListener(v -> {
            dialog.dismiss();
            // Trigger the change image functionality
            panLayout.performClick();
        });

        // Apply ripple effect
        ViewUtils.applyRippleEffect(tvRemoveImage, tvChangeImage);
    }
    /**
     * Same remove-or-change menu for the photo; removing it makes step 5 fail, so the update is
     * not started from the wizard.
     */
    public void onPhotoImageClick(View view) {
        // Create dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(ProfileNew.this);
        LayoutInflater inflater = LayoutInflater.from(ProfileNew.this);

        // Custom view for the dialog
        View menuView = inflater.inflate(R.layout.remove_photo_menu, null);

        // Initialize TextViews
        TextView tvRemoveImage = menuView.findViewById(R.id.tvRemoveImage);
        TextView tvChangeImage = menuView.findViewById(R.id.tvChangeImage);

        builder.setView(menuView);

        // Build and show dialog
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // Set click listeners for the options
        tvRemoveImage.setOnClickListener(v -> {
            // Dismiss the dialog
            dialog.dismiss();

            // Remove the photo image and show the layout
            photoImage.setImageDrawable(null);
            photoLayout.setVisibility(View.VISIBLE);
        });

        tvChangeImage.setOnClickListener(v -> {
            dialog.dismiss();
            // Trigger the change image functionality
            photoLayout.performClick();
        });

        // Apply ripple effect
        ViewUtils.applyRippleEffect(tvRemoveImage, tvChangeImage);
    }


}
