/*
 * Runs the profile screen: it shows personal, address and KYC details on three tabs, walks the KYC
 * part through a five-step wizard, gathers document images from the camera or gallery through a
 * crop step, and sends a profile update. The stored profile arrives in onToggle, which fills every
 * input from AppUtils.currentUser, can lock the KYC inputs, and starts background downloads of
 * images already on file. The current wizard step exists only as the text of pageNumber, which
 * onNextClick and onPreviousClick parse and showStep rewrites. Image picking shares uploadTarget
 * and tempImagePath across the permission, capture, crop and result callbacks, so both are saved
 * and restored across activity recreation. onComplete closes the screen and opens
 * MoneyTransferRequest when the result is true or carries a set code.
 */
package com.fennotro.profile;

import androidx.core.app.ActivityCompat;
import android.Manifest;
import android.annotation.SuppressLint;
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
import android.os.Environment;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;
import com.fennotro.data.ViewHelpers;
import com.fennotro.data.TextFormat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import app.ekyc.ProfileDateSetListener;
import app.results.ResponseHandler;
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
import com.fennotro.data.StatusCallback2;
import com.fennotro.data.ViewUtils;
import com.fennotro.money_transfer.MoneyTransferRequest;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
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
 * The view fields below are bound once in onCreate and are null before it, so no handler here may
 * run earlier; onToggle, onResult and onComplete are the callback methods this activity supplies
 * when it passes itself to its request helpers.
 */
public class Profile extends AppCompatActivity implements BooleanCallback, ResponseListener, StatusCallback2 {

    /**
     * Holds three tabs added in onCreate at indexes 0 (personal), 1 (address) and 2 (KYC);
     * onUpdateClick and onToggle select them by these numbers.
     */
    public TabHost tabHost;
    public TextInputEditText userTypeInput, firstNameInput, lastNameInput, addressInput, birthDateInput, pincodeInput, cityInput, districtInput, stateInput, countryInput, emailInput, mobileInput;
    public Button updateButton;
    public TextInputEditText aadharInput, panInput;
    public ImageView aadhaarImage, panImage, photoImage, aadhaarBackImage;
    /**
     * Holds the text of one of the four upload_* string resources, naming the slot the next picked
     * image fills; onActivityResult compares it with getString to route the crop, and it is
     * cleared to empty after each crop result.
     */
    public String uploadTarget = "";
    public static final int DEFAULT_INDEX = 0;
    /**
     * Absolute path of the file the camera writes into; createImageFile sets it and request 101
     * reads it, possibly in a recreated activity, which is why onSaveInstanceState stores it.
     */
    public String tempImagePath;
    /**
     * Limits read by compressImage: the kilobyte ceiling, and the exact width and height an
     * oversized bitmap is scaled to.
     */
    public final int aadhaarMaxKb = 200, aadhaarMaxWidth = 400, aadhaarMaxHeight = 200;
    public final int panMaxKb = 200, panMaxWidth = 400, panMaxHeight = 200;
    /**
     * The photo limits are portrait and tighter than the document ones: 100 KB within 200 by 220.
     */
    public final int photoMaxKb = 100, photoMaxWidth = 200, photoMaxHeight = 220;
    public TextInputEditText talukaInput, businessNameInput, gstInput;
    public TextView pageNumber;
    public ImageView stepIcon1, stepIcon2, stepIcon3, stepIcon4, stepIcon5;
    public View stepDivider1, stepDivider2, stepDivider3, stepDivider4;
    public TextView stepLabel1, stepLabel2, stepLabel3, stepLabel4, stepLabel5;
    public LinearLayout stepPanel1, stepPanel2, stepPanel3, stepPanel4, stepPanel5;
    public Button previousButton, nextButton;
    public LinearLayout aadhaarLayout, panLayout, photoLayout, aadhaarBackLayout;
    /**
     * The four locked flags are set when the KYC status locks the documents; profileLoaded gates
     * the pincode lookup so that filling the form from the stored profile does not send one.
     */
    public Boolean aadhaarFrontLocked = false, panLocked = false, photoLocked = false, aadhaarBackLocked = false, profileLoaded = false;
    public Boolean isKycView = false;
    /**
     * Read from the launching intent in onToggle and forwarded as RequestType when onComplete
     * opens MoneyTransferRequest; it stays 0 when the intent lacks either extra.
     */
    public Integer requestType = 0;

    /**
     * Chooses limits by fileType (AADHAAR, PAN, PHOTO, or otherwise 100 KB at 200 by 150), scales
     * the bitmap when either side is too large, then encodes JPEG and lowers quality by 10 per
     * pass until the size in kilobytes is within the limit; the returned bytes are the last
     * encoding.
     */
    public byte[] compressImage(Bitmap originalBitmap, String fileType) {
        int maxSizeKB, maxWidth, maxHeight;
        if (fileType.equals("AADHAAR")) {
            maxSizeKB = aadhaarMaxKb;
            maxWidth = aadhaarMaxWidth;
            maxHeight = aadhaarMaxHeight;
        } else if (fileType.equals("PAN")) {
            maxSizeKB = panMaxKb;
            maxWidth = panMaxWidth;
            maxHeight = panMaxHeight;
        } else if (fileType.equals("PHOTO")) {
            maxSizeKB = photoMaxKb;
            maxWidth = photoMaxWidth;
            maxHeight = photoMaxHeight;
        } else {
            maxSizeKB = 100;
            maxWidth = 200;
            maxHeight = 150;
        }
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        // Scaling goes to exactly the limit and ignores aspect ratio: a 1000x300 Aadhaar bitmap
        // becomes 400x200, while a 380x190 one is left as it is because neither side exceeds its
        // limit.
        if (width > maxWidth || height > maxHeight) {
            originalBitmap = Bitmap.createScaledBitmap(originalBitmap, maxWidth, maxHeight, true);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        originalBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Integer division floors the size, so 205,000 bytes counts as 200 KB and passes a 200 KB
        // limit, while 210,000 bytes counts as 205 KB and forces another pass at quality 90.
        while ((baos.toByteArray().length / 1024) > maxSizeKB) {
            // reset empties the stream so each pass measures only the newest encoding instead of
            // every attempt appended together.
            baos.reset();
            quality -= 10;
            originalBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        return baos.toByteArray();
    }

    /**
     * Resets every icon, divider, label and panel to the inactive look, then highlights step
     * pageNum: its icon becomes a filled radio, earlier icons become checks and the dividers
     * before it turn primary. Example: showStep(3) checks icons 1 and 2, colours dividers 1 and 2,
     * and shows only panel 3. A value outside 1 to 5 leaves every panel hidden and both buttons
     * disabled while pageNumber still shows that value.
     */
    public void showStep(int pageNum) {
        stepIcon1.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon2.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon3.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon4.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon5.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepDivider1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        stepDivider2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        stepDivider3.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        stepDivider4.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        stepLabel1.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLabel2.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLabel3.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLabel4.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepLabel5.setTextColor(ContextCompat.getColor(this, R.color.gray));
        stepPanel1.setVisibility(View.GONE);
        stepPanel2.setVisibility(View.GONE);
        stepPanel3.setVisibility(View.GONE);
        stepPanel4.setVisibility(View.GONE);
        stepPanel5.setVisibility(View.GONE);
        // Both buttons start disabled so only the matching branch below decides which are usable.
        previousButton.setEnabled(false);
        nextButton.setEnabled(false);
        nextButton.setText(R.string.next);
        // pageNumber is the only record of the current step; the click handlers parse it back, so
        // it must keep holding a plain integer.
        pageNumber.setText(String.valueOf(pageNum));
        if (pageNum == 1) {
            stepIcon1.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel1.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepPanel1.setVisibility(View.VISIBLE);
            // Step 1 has nothing before it, so Previous stays disabled there.
            previousButton.setEnabled(false);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
        } else if (pageNum == 2) {
            stepIcon2.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel2.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepPanel2.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
            stepDivider1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (pageNum == 3) {
            stepIcon3.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel3.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepPanel3.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
            stepDivider1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepDivider2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (pageNum == 4) {
            stepIcon4.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel4.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepPanel4.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
            stepDivider1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepDivider2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepDivider3.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon3.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (pageNum == 5) {
            stepIcon5.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel5.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepPanel5.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            // On the last step the Next button reads as update, matching onNextClick, which
            // submits from step 5 instead of advancing.
            nextButton.setText(R.string.update);
            stepDivider1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepDivider2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepDivider3.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepDivider4.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon3.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon4.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        }
    }

    /**
     * Moves back one step and stays on step 1 when already there. If pageNumber does not parse,
     * pageNum is 0 and showStep(-1) runs, hiding every panel.
     */
    public void onPreviousClick(View v) {
        int pageNum;
        try {
            pageNum = Integer.parseInt(pageNumber.getText().toString().trim());
        } catch (Exception e) {
            pageNum = 0;
        }
        showStep(pageNum != 1 ? pageNum - 1 : pageNum);
    }

    /**
     * Validates only the current step and then advances: step 1 needs a 12-character Aadhaar
     * number, step 2 both Aadhaar images, step 3 a PAN accepted by AppUtils.isValidPan, step 4 a
     * PAN image and step 5 a photo. An image counts as present when its ImageView holds a
     * drawable, so the remove menus, which clear it, make that step fail again.
     */
    public void onNextClick(View v) {
        int pageNum;
        try {
            pageNum = Integer.parseInt(pageNumber.getText().toString().trim());
        } catch (Exception e) {
            // An unparsable step becomes 0, reaches the final else and the click does nothing.
            pageNum = 0;
        }
        if (pageNum == 1) {
            Boolean proceed = false;
            if (FormFields.trimmedTextEquals(aadharInput, "")) {
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_aadhar_number));
            } else if (FormFields.trimmedLength(aadharInput) != 12) {
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_aadhar_number));
            } else {
                proceed = true;
            }
            // Each step returns early on failure, so showStep at the end runs only after that step
            // passed.
            if (!proceed) return;
        } else if (pageNum == 2) {
            Boolean proceed = false;
            // The front is checked before the back, so with both missing only the front message
            // shows.
            if (aadhaarImage.getDrawable() == null) {
                AppUtils.showToast(this, getResources().getString(R.string.please_upload_front_side_of_aadhaar_card));
            } else if (aadhaarBackImage.getDrawable() == null) {
                AppUtils.showToast(this, getResources().getString(R.string.please_upload_back_side_of_aadhaar_card));
            } else {
                proceed = true;
            }
            if (!proceed) return;
        } else if (pageNum == 3) {
            Boolean proceed = false;
            if (FormFields.trimmedTextEquals(panInput, "")) {
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_pan_number));
            } else if (!AppUtils.isValidPan(panInput.getText().toString().trim())) {
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_pan_number));
            } else {
                proceed = true;
            }
            if (!proceed) return;
        } else if (pageNum == 4) {
            Boolean proceed = false;
            if (panImage.getDrawable() == null) {
                AppUtils.showToast(this, getResources().getString(R.string.please_upload_pan_card));
            } else {
                proceed = true;
            }
            if (!proceed) return;
        } else if (pageNum == 5) {
            Boolean proceed = false;
            if (photoImage.getDrawable() == null) {
                AppUtils.showToast(this, getResources().getString(R.string.please_upload_photo));
            } else {
                proceed = true;
            }
            if (proceed) {
                // The last step submits by clicking updateButton instead of moving to a sixth
                // step, and returns so showStep below is skipped.
                updateButton.performClick();
                return;
            } else return;
        } else {
            return;
        }
        // Reached only from steps 1 to 4 after their checks pass.
        showStep(pageNum + 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera or cropper can run while this activity is destroyed; restoring the path and
        // target here lets onActivityResult route the returning image to the right slot.
        if (savedInstanceState != null) {
            tempImagePath = savedInstanceState.getString("temp_image_path");
            uploadTarget = savedInstanceState.getString("upload_target", "");
        }
        setContentView(R.layout.activity_profile);

        getSupportActionBar().setTitle(R.string.profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tabHost = findViewById(R.id.tabHost);
        // setup() must run before addTab on a TabHost obtained by findViewById; the order of the
        // three addTab calls fixes the indexes used elsewhere.
        tabHost.setup();

        TabHost.TabSpec spec = tabHost.newTabSpec(getResources().getString(R.string.personal));
        spec.setContent(R.id.tab1);
        spec.setIndicator(getResources().getString(R.string.personal));
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec(getResources().getString(R.string.address));
        spec.setContent(R.id.tab2);
        spec.setIndicator(getResources().getString(R.string.address));
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec(getResources().getString(R.string.kyc));
        spec.setContent(R.id.tab3);
        spec.setIndicator(getResources().getString(R.string.kyc));
        tabHost.addTab(spec);

        userTypeInput = findViewById(R.id.txtUserType);
        firstNameInput = findViewById(R.id.txtFirstName);
        lastNameInput = findViewById(R.id.txtLastName);
        addressInput = findViewById(R.id.txtAddress);
        birthDateInput = findViewById(R.id.txtBirthDate);
        pincodeInput = findViewById(R.id.txtPinCode);
        cityInput = findViewById(R.id.txtCity);
        districtInput = findViewById(R.id.txtDistrict);
        stateInput = findViewById(R.id.txtState);
        countryInput = findViewById(R.id.txtCountry);
        emailInput = findViewById(R.id.txtEmailID);
        mobileInput = findViewById(R.id.txtMobileNumber);
        updateButton = findViewById(R.id.btnUpdate);
        aadharInput = findViewById(R.id.txtAadharNumber);
        panInput = findViewById(R.id.txtPANNumber);
        aadhaarImage = findViewById(R.id.ivUploadAadhar);
        panImage = findViewById(R.id.ivUploadPAN);
        photoImage = findViewById(R.id.ivUploadPhoto);
        aadhaarBackImage = findViewById(R.id.ivUploadAadharBack);
        talukaInput = findViewById(R.id.txtTaluka);
        businessNameInput = findViewById(R.id.txtBusinessName);
        gstInput = findViewById(R.id.txtGSTNumber);
        pageNumber = findViewById(R.id.tvPageNumber);
        stepIcon1 = findViewById(R.id.imageView1);
        stepIcon2 = findViewById(R.id.imageView2);
        stepIcon3 = findViewById(R.id.imageView3);
        stepIcon4 = findViewById(R.id.imageView4);
        stepIcon5 = findViewById(R.id.imageView5);
        stepDivider1 = findViewById(R.id.view1);
        stepDivider2 = findViewById(R.id.view2);
        stepDivider3 = findViewById(R.id.view3);
        stepDivider4 = findViewById(R.id.view4);
        stepLabel1 = findViewById(R.id.textView1);
        stepLabel2 = findViewById(R.id.textView2);
        stepLabel3 = findViewById(R.id.textView3);
        stepLabel4 = findViewById(R.id.textView4);
        stepLabel5 = findViewById(R.id.textView5);
        stepPanel1 = findViewById(R.id.layout1);
        stepPanel2 = findViewById(R.id.layout2);
        stepPanel3 = findViewById(R.id.layout3);
        stepPanel4 = findViewById(R.id.layout4);
        stepPanel5 = findViewById(R.id.layout5);
        previousButton = findViewById(R.id.btnPrevious);
        nextButton = findViewById(R.id.btnNext);
        aadhaarLayout = findViewById(R.id.aadhaar_layout);
        panLayout = findViewById(R.id.pan_layout);
        photoLayout = findViewById(R.id.photo_layout);
        aadhaarBackLayout = findViewById(R.id.aadhaar_layout_back);

        // setFilters replaces the whole filter array of each field; PAN is capped at 10 characters
        // and GST at 15, the lengths checked on submit, and these fields are forced to upper case
        // while typing.
        panInput.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(10)});
        gstInput.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(15)});
        businessNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        firstNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        lastNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        addressInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        cityInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        talukaInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        districtInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        stateInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        // Starts loading the stored profile, passing this activity in each callback role; onToggle
        // is where the form is filled from AppUtils.currentUser.
        ResponseHandler responseHandler = new ResponseHandler(this, this, this, Boolean.TRUE, 3);
        responseHandler.requestData();

        birthDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on today unless the field holds a date, which is then parsed as
                // dd/MM/yyyy and used as the starting day.
                final Calendar c = Calendar.getInstance();
                if (!FormFields.trimmedTextEquals(birthDateInput, "")) {
                    Date date;
                    try {
                        date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDateInput.getText().toString().trim());
                    } catch (ParseException e) {
                        // On a parse failure the date is whatever TextFormat.reportParseFailure
                        // returns, and it is passed to setTime as is.
                        date = TextFormat.reportParseFailure(e);
                    }
                    c.setTime(date);
                }
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                // ProfileDateSetListener receives the chosen date; showUpToToday is given both the
                // picker and its dialog.
                DatePickerDialog datePickerDialog = new DatePickerDialog(Profile.this, new ProfileDateSetListener(Profile.this), year, month, day);
                ViewHelpers.showUpToToday(datePickerDialog.getDatePicker(), datePickerDialog);
            }
        });

        pincodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // profileLoaded becomes true only after onToggle's setText calls, so the
                // programmatic pincode fill does not trigger a lookup and only later edits do.
                if (profileLoaded) {
                    // A lookup is sent every time the trimmed text reaches exactly six characters,
                    // with the pincode passed through AppUtils.encrypt and this activity given as
                    // the listener.
                    if (FormFields.trimmedLength(pincodeInput) == 6) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("pincode", AppUtils.encrypt(pincodeInput.getText().toString().trim()));
                        ApiRequestTask pincodeTask = new ApiRequestTask(Profile.this, Profile.this, ApiUrls.PINCODE, params, Profile.this, Boolean.TRUE);
                        pincodeTask.send();
                    }
                }
            }
        });

        ViewUtils.setClickable(birthDateInput, updateButton, aadhaarImage, panImage, photoImage, aadhaarBackImage);

        // Starts the wizard on step 1, which also seeds pageNumber for the click handlers.
        showStep(1);
    }

    @Override
    public void onToggle(Boolean result) {
        if (result) {
            String type = "";
            try {
                // A non-numeric type throws and is logged, and a number outside 1 to 7 matches no
                // case; either way the user type field is left empty.
                switch (Integer.parseInt(AppUtils.currentUser.getType())) {
                    case 1:
                        type = getResources().getString(R.string.master_admin);
                        break;
                    case 2:
                        type = getResources().getString(R.string.white_label);
                        break;
                    case 3:
                        type = getResources().getString(R.string.master_distributor);
                        break;
                    case 4:
                        type = getResources().getString(R.string.distributor);
                        break;
                    case 5:
                        type = getResources().getString(R.string.retailer);
                        break;
                    case 6:
                        type = getResources().getString(R.string.customer);
                        break;
                    case 7:
                        type = getResources().getString(R.string.api_user);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            userTypeInput.setText(type);
            firstNameInput.setText(AppUtils.currentUser.getFname());
            lastNameInput.setText(AppUtils.currentUser.getLname());
            addressInput.setText(AppUtils.currentUser.getAddress());
            birthDateInput.setText(AppUtils.currentUser.getDob());
            pincodeInput.setText(AppUtils.currentUser.getPincode());
            cityInput.setText(AppUtils.currentUser.getCity());
            districtInput.setText(AppUtils.currentUser.getDist());
            stateInput.setText(AppUtils.currentUser.getState());
            countryInput.setText("India");
            emailInput.setText(AppUtils.currentUser.getEmail());
            mobileInput.setText(AppUtils.currentUser.getMobile());
            aadharInput.setText(AppUtils.currentUser.getAdhar_no());
            panInput.setText(AppUtils.currentUser.getPan_no());
            talukaInput.setText(AppUtils.currentUser.getTaluka());
            businessNameInput.setText(AppUtils.currentUser.getBusiness_name());
            gstInput.setText(AppUtils.currentUser.getGst_number());

            // Set after every setText above, so the pincode watcher ignores the fill.
            profileLoaded = true;

            // When the KYC status equals the TYPE_TWO value, the Aadhaar and PAN inputs and all
            // four images are disabled and every upload area is hidden, making the KYC data read
            // only.
            if (AppUtils.currentUser.getKyc_status().equals(DashboardItemType.TYPE_TWO.toString())) {
                aadhaarFrontLocked = true;
                aadharInput.setEnabled(false);
                aadhaarLayout.setVisibility(View.GONE);
                aadhaarImage.setEnabled(false);
                aadhaarBackLocked = true;
                aadharInput.setEnabled(false);
                aadhaarBackLayout.setVisibility(View.GONE);
                aadhaarBackImage.setEnabled(false);
                panLocked = true;
                panInput.setEnabled(false);
                panLayout.setVisibility(View.GONE);
                panImage.setEnabled(false);
                photoLocked = true;
                photoLayout.setVisibility(View.GONE);
                photoImage.setEnabled(false);
            }

            // For each stored file name the upload area is hidden first and the image is fetched
            // from IMAGE_BASE_URL plus that name; its loader shows the area again if the download
            // fails. The getters are trimmed directly, so each must return non-null.
            if (!AppUtils.currentUser.getAdhar_file().trim().equals("")) {
                aadhaarLayout.setVisibility(View.GONE);
                AadhaarImageLoader loader = new AadhaarImageLoader();
                loader.execute(AppConstants.IMAGE_BASE_URL + AppUtils.currentUser.getAdhar_file());
            }

            if (!AppUtils.currentUser.getAdhar_file_back().trim().equals("")) {
                aadhaarBackLayout.setVisibility(View.GONE);
                AadhaarBackImageLoader loader = new AadhaarBackImageLoader();
                loader.execute(AppConstants.IMAGE_BASE_URL + AppUtils.currentUser.getAdhar_file_back());
            }

            if (!AppUtils.currentUser.getPan_file().trim().equals("")) {
                panLayout.setVisibility(View.GONE);
                PanImageLoader loader = new PanImageLoader();
                loader.execute(AppConstants.IMAGE_BASE_URL + AppUtils.currentUser.getPan_file());
            }

            if (!AppUtils.currentUser.getPhoto_file().trim().equals("")) {
                photoLayout.setVisibility(View.GONE);
                PhotoImageLoader loader = new PhotoImageLoader();
                loader.execute(AppConstants.IMAGE_BASE_URL + AppUtils.currentUser.getPhoto_file());
            }

            Intent intent = getIntent();
            // Both extras are needed; when the screen is opened for KYC it jumps to the KYC tab at
            // index 2, and requestType is kept for onComplete.
            if (intent.hasExtra("is_kyc_view") && intent.hasExtra("request_type")) {
                isKycView = intent.getBooleanExtra("is_kyc_view", false);
                requestType = intent.getIntExtra("request_type", 0);
                if (isKycView) {
                    tabHost.setCurrentTab(2);
                }
            }
        }
    }

    /**
     * Each of the four upload handlers records which slot the image is for and opens the same
     * camera or gallery menu.
     */
    public void onAadhaarUploadClick(View v) {
        uploadTarget = getResources().getString(R.string.upload_aadhar);
        showPhotoMenu();
    }

    public void onAadhaarBackUploadClick(View v) {
        uploadTarget = getResources().getString(R.string.upload_aadhaar_back);
        showPhotoMenu();
    }

    public void onPANUploadClick(View v) {
        uploadTarget = getResources().getString(R.string.upload_pan);
        showPhotoMenu();
    }

    public void onPhotoUploadClick(View v) {
        uploadTarget = getResources().getString(R.string.upload_photo);
        showPhotoMenu();
    }

    /**
     * Shows a take-photo or pick-image dialog; each choice dismisses it and, if the needed
     * permission is already granted, starts the camera or the gallery picker, otherwise requests
     * the permission and continues in onRequestPermissionsResult.
     */
    public void showPhotoMenu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Profile.this);
        LayoutInflater inflater = LayoutInflater.from(Profile.this);
        View dialogView = inflater.inflate(R.layout.photo_menu, null);

        TextView takePhoto = dialogView.findViewById(R.id.tvTakePhoto);
        TextView selectImage = dialogView.findViewById(R.id.tvSelectImage);

        builder.setView(dialogView);

        final AlertDialog dialog = builder.create();
        // Clears the default dialog window background so only the inflated layout is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Request code 6874 ties this camera permission request to its branch in
                // onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(Profile.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))
                        ActivityCompat.requestPermissions(Profile.this, new String[]{Manifest.permission.CAMERA}, 6874);
                    else
                        ActivityCompat.requestPermissions(Profile.this, new String[]{Manifest.permission.CAMERA}, 6874);
                } else {
                    launchCamera();
                }
            }
        });
        selectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // From Android 13 (TIRAMISU) reading images needs READ_MEDIA_IMAGES; older
                // versions use READ_EXTERNAL_STORAGE.
                String permission = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
                if (ContextCompat.checkSelfPermission(Profile.this, permission) != PackageManager.PERMISSION_GRANTED) {
                    if (!shouldShowRequestPermissionRationale(permission))
                        ActivityCompat.requestPermissions(Profile.this, new String[]{permission}, 7844);
                    else
                        ActivityCompat.requestPermissions(Profile.this, new String[]{permission}, 7844);
                } else {
                    // Request code 100 marks a gallery pick in onActivityResult.
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 100);
                }
            }
        });
        ViewUtils.setClickable(takePhoto, selectImage);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 6874:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchCamera();
                } else {
                    AppUtils.showToast(this, getResources().getString(R.string.permission_denied));
                }
                break;
            case 7844:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 100);
                } else {
                    AppUtils.showToast(this, getResources().getString(R.string.permission_denied));
                }
                break;
        }
    }

    /**
     * Starts the camera only if some app can handle the capture intent and the output file was
     * created; otherwise it returns without a message. The camera writes the full image to the
     * given URI, so request 101 reads tempImagePath rather than the result intent.
     */
    public void launchCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (photoFile != null) {
                // The authority, package name plus .fileprovider, must match a provider declared
                // in the manifest, or getUriForFile throws.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile));
                startActivityForResult(cameraIntent, 101);
            }
        }
    }

    /**
     * Creates an empty .jpg in the app-specific external Pictures directory, named IMG_ plus a
     * yyyyMMdd_HHmmss timestamp, and records its path for the capture result; createTempFile adds
     * a unique part so two captures in the same second get different files.
     */
    public File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = TextFormat.concat("IMG_", timeStamp);
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        tempImagePath = imageFile.getAbsolutePath();
        return imageFile;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("temp_image_path", tempImagePath);
        outState.putString("upload_target", uploadTarget);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            Uri imageUri = data.getData();
            // Requested crop output size: the photo slot asks for 700x1000, every other slot for
            // 1000x500.
            int maxWidth = 700, maxHeight = 500;
            if (uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
                maxHeight = 1000;
            } else {
                maxWidth = 1000;
            }
            CropImage.ActivityBuilder cropBuilder = CropImage.activity(imageUri);
            // Auto zoom is turned off so the crop view does not zoom in while the user drags the
            // crop window.
            cropBuilder.setAutoZoomEnabled(false);
            cropBuilder.setRequestedSize(maxWidth, maxHeight);
            cropBuilder.start(this);
        } else if (requestCode == 101 && resultCode == RESULT_OK) {
            // The capture result carries no image URI, so the file written at tempImagePath is
            // used instead.
            Uri imageUri = Uri.fromFile(new File(tempImagePath));
            int maxWidth = 700, maxHeight = 500;
            if (uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
                maxHeight = 1000;
            } else {
                maxWidth = 1000;
            }
            CropImage.ActivityBuilder cropBuilder = CropImage.activity(imageUri);
            cropBuilder.setAutoZoomEnabled(false);
            cropBuilder.setRequestedSize(maxWidth, maxHeight);
            cropBuilder.start(this);
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Result of the image cropping activity
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            // A cancelled crop shows nothing and a failed one only logs its error, but in both
            // cases uploadTarget is still cleared below.
            if (resultCode == RESULT_OK) {
                try {
                    Uri resultUri = result.getUri();
                    // The cropped file is decoded in full here; any failure in decoding or scaling
                    // is caught and logged, leaving the slot unchanged.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                    if (bitmap != null) {
                        if (uploadTarget.equals(getResources().getString(R.string.upload_aadhar))) {
                            int maxHeight = 200;
                            int maxWidth = 400;
                            // Same rule as compressImage: if either side is too large the bitmap
                            // becomes exactly 400x200 regardless of its shape, so a 600x150 crop
                            // is stretched to 400x200.
                            Bitmap scaled = (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight) ? Bitmap.createScaledBitmap(bitmap, maxWidth, maxHeight, true) : bitmap;
                            aadhaarImage.setImageBitmap(scaled);
                            // Hiding the upload area marks the slot as filled, the opposite of
                            // what the remove menu does.
                            aadhaarLayout.setVisibility(View.GONE);
                        } else if (uploadTarget.equals(getResources().getString(R.string.upload_aadhaar_back))) {
                            int maxHeight = 200;
                            int maxWidth = 400;
                            Bitmap scaled = (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight) ? Bitmap.createScaledBitmap(bitmap, maxWidth, maxHeight, true) : bitmap;
                            aadhaarBackImage.setImageBitmap(scaled);
                            aadhaarBackLayout.setVisibility(View.GONE);
                        } else if (uploadTarget.equals(getResources().getString(R.string.upload_pan))) {
                            int maxHeight = 200;
                            int maxWidth = 400;
                            Bitmap scaled = (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight) ? Bitmap.createScaledBitmap(bitmap, maxWidth, maxHeight, true) : bitmap;
                            panImage.setImageBitmap(scaled);
                            panLayout.setVisibility(View.GONE);
                        } else if (uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
                            // The photo slot is portrait, at most 200 wide and 220 high.
                            int maxHeight = 220;
                            int maxWidth = 200;
                            Bitmap scaled = (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight) ? Bitmap.createScaledBitmap(bitmap, maxWidth, maxHeight, true) : bitmap;
                            photoImage.setImageBitmap(scaled);
                            photoLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Throwable error = result.getError();
                error.printStackTrace();
            }
            // Cleared after every crop result so a later result can't fill the previous slot.
            uploadTarget = "";
        }
    }

    /**
     * Offers remove or change for the Aadhaar front image: remove clears the drawable and shows
     * the upload area again, which the wizard then treats as no image, and change clicks the
     * upload area.
     */
    public void onAadhaarImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Profile.this);
        LayoutInflater inflater = LayoutInflater.from(Profile.this);
        View dialogView = inflater.inflate(R.layout.remove_photo_menu, null);
        TextView removeImage = dialogView.findViewById(R.id.tvRemoveImage);
        TextView changeImage = dialogView.findViewById(R.id.tvChangeImage);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        removeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                aadhaarImage.setImageDrawable(null);
                aadhaarLayout.setVisibility(View.VISIBLE);
            }
        });
        changeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Clicking the layout reuses whatever click handling the upload area has instead
                // of repeating it here.
                aadhaarLayout.performClick();
            }
        });
        ViewUtils.setClickable(removeImage, changeImage);
    }

    /**
     * Same remove or change menu as the front image, acting on the Aadhaar back image and its
     * upload area.
     */
    public void onAadhaarBackImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Profile.this);
        LayoutInflater inflater = LayoutInflater.from(Profile.this);
        View dialogView = inflater.inflate(R.layout.remove_photo_menu, null);
        TextView removeImage = dialogView.findViewById(R.id.tvRemoveImage);
        TextView changeImage = dialogView.findViewById(R.id.tvChangeImage);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        removeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                aadhaarBackImage.setImageDrawable(null);
                aadhaarBackLayout.setVisibility(View.VISIBLE);
            }
        });
        changeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                aadhaarBackLayout.performClick();
            }
        });
        ViewUtils.setClickable(removeImage, changeImage);
    }

    /**
     * Same remove or change menu, acting on the PAN image and its upload area.
     */
    public void onPANImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Profile.this);
        LayoutInflater inflater = LayoutInflater.from(Profile.this);
        View dialogView = inflater.inflate(R.layout.remove_photo_menu, null);
        TextView removeImage = dialogView.findViewById(R.id.tvRemoveImage);
        TextView changeImage = dialogView.findViewById(R.id.tvChangeImage);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        removeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                panImage.setImageDrawable(null);
                panLayout.setVisibility(View.VISIBLE);
            }
        });
        changeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                panLayout.performClick();
            }
        });
        ViewUtils.setClickable(removeImage, changeImage);
    }

    /**
     * Same remove or change menu, acting on the profile photo and its upload area.
     */
    public void onPhotoImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Profile.this);
        LayoutInflater inflater = LayoutInflater.from(Profile.this);
        View dialogView = inflater.inflate(R.layout.remove_photo_menu, null);
        TextView removeImage = dialogView.findViewById(R.id.tvRemoveImage);
        TextView changeImage = dialogView.findViewById(R.id.tvChangeImage);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        removeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                photoImage.setImageDrawable(null);
                photoLayout.setVisibility(View.VISIBLE);
            }
        });
        changeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                photoLayout.performClick();
            }
        });
        ViewUtils.setClickable(removeImage, changeImage);
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, switching to the tab that
     * holds it: names and birth date on tab 0, pincode, address, city, taluka, district and state
     * on tab 1, Aadhaar and PAN on tab 2, and GST back on tab 0. Only when every check passes is
     * the update request queued.
     */
    public void onUpdateClick(View v) {
        Boolean proceed = false;
        String gst = FormFields.trimmedText(gstInput);
        // Set only for failures that have a text field to focus; it stays null for toast-only
        // failures.
        TextInputEditText invalidField = null;
        if (FormFields.trimmedTextEquals(firstNameInput, "")) {
            firstNameInput.setError(getResources().getString(R.string.please_enter_first_name));
            tabHost.setCurrentTab(0);
            invalidField = firstNameInput;
        } else if (FormFields.trimmedTextEquals(lastNameInput, "")) {
            lastNameInput.setError(getResources().getString(R.string.please_enter_last_name));
            tabHost.setCurrentTab(0);
            invalidField = lastNameInput;
        } else if (FormFields.trimmedTextEquals(birthDateInput, "")) {
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_birth_date));
            tabHost.setCurrentTab(0);
            invalidField = birthDateInput;
        } else if (FormFields.trimmedTextEquals(pincodeInput, "")) {
            pincodeInput.setError(getResources().getString(R.string.please_enter_pincode));
            tabHost.setCurrentTab(1);
            invalidField = pincodeInput;
        } else if (FormFields.trimmedTextEquals(addressInput, "")) {
            addressInput.setError(getResources().getString(R.string.please_enter_address));
            tabHost.setCurrentTab(1);
            invalidField = addressInput;
        } else if (!FormFields.trimmedTextEquals(pincodeInput, "") && FormFields.trimmedLength(pincodeInput) != 6) {
            pincodeInput.setError(getResources().getString(R.string.please_enter_valid_pincode));
            tabHost.setCurrentTab(1);
            invalidField = pincodeInput;
        } else if (FormFields.trimmedTextEquals(cityInput, "")) {
            cityInput.setError(getResources().getString(R.string.please_enter_village));
            tabHost.setCurrentTab(1);
            invalidField = cityInput;
        } else if (FormFields.trimmedTextEquals(talukaInput, "")) {
            talukaInput.setError(getResources().getString(R.string.please_enter_taluka));
            tabHost.setCurrentTab(1);
            invalidField = talukaInput;
        } else if (FormFields.trimmedTextEquals(districtInput, "")) {
            districtInput.setError(getResources().getString(R.string.please_enter_district));
            tabHost.setCurrentTab(1);
            invalidField = districtInput;
        } else if (FormFields.trimmedTextEquals(stateInput, "")) {
            stateInput.setError(getResources().getString(R.string.please_enter_state));
            tabHost.setCurrentTab(1);
            invalidField = stateInput;
        } else if (FormFields.trimmedTextEquals(aadharInput, "")) {
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_aadhar_number));
            tabHost.setCurrentTab(2);
        } else if (FormFields.trimmedLength(aadharInput) != 12) {
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_aadhar_number));
            tabHost.setCurrentTab(2);
        } else if (FormFields.trimmedTextEquals(panInput, "")) {
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_pan_number));
            tabHost.setCurrentTab(2);
        } else if (!AppUtils.isValidPan(panInput.getText().toString().trim())) {
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_pan_number));
            tabHost.setCurrentTab(2);
        } else if (!gst.equals("") && (gst.length() != 15 || !AppUtils.isValidGstin(gst))) {
            gstInput.setError(getResources().getString(R.string.please_enter_valid_gst_number));
            gstInput.requestFocus();
            tabHost.setCurrentTab(0);
        } else {
            proceed = true;
        }
        // Focus moves only after the tab switch above, so the field is on the visible tab.
        if (!proceed && invalidField != null) {
            invalidField.requestFocus();
        }
        if (proceed) {
            // Constructing the holder shows a non-cancellable progress dialog, and the same holder
            // is handed to the request and both listeners so they can reach that dialog.
            ProgressDialogHolder progressHolder = new ProgressDialogHolder();
            ProfileUploadRequest request = new ProfileUploadRequest(progressHolder, ApiUrls.PROFILE_UPDATE, new ProfileUpdateResponseListener(progressHolder), new ProfileUpdateErrorListener(progressHolder));
            // The queue comes from the ClientAdapter instance built on the application context,
            // not on this activity.
            com.android.volley.RequestQueue requestQueue = ClientAdapter.getInstance(getApplicationContext()).initClient();
            int socketTimeout = 60000;
            // Volley waits up to 60 seconds and makes zero retries, so a slow update is never sent
            // twice; with no retries the backoff multiplier has no effect.
            com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(socketTimeout, 0, 1.0F);
            request.setRetryPolicy(policy);
            requestQueue.add(request);
        }
    }

    /**
     * Owns the progress dialog for one update and exposes it, together with the outer activity, to
     * whatever receives the holder.
     */
    public final class ProgressDialogHolder {
        public Dialog progressDialog;
        public final Profile profile = Profile.this;

        public ProgressDialogHolder() {
            if (progressDialog == null) {
                progressDialog = new Dialog(Profile.this);
                progressDialog.setContentView(R.layout.progress_dialog);
                progressDialog.setCancelable(false);
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            // The dialog is shown as soon as the holder is built, before the request is queued.
            progressDialog.show();
        }
    }

    @SuppressLint("StaticFieldLeak")
    public final class AadhaarImageLoader extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... strings) {
            String url = strings[0];
            Bitmap bitmap = null;
            try {
                URL urlConnection = new URL(url);
                // FirebasePerfUrlConnection.openStream opens the URL with network timing recorded,
                // and try-with-resources closes the stream even when decoding throws.
                try (InputStream inputStream = FirebasePerfUrlConnection.openStream(urlConnection)) {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                aadhaarImage.setImageBitmap(bitmap);
            } else {
                // Reveals the upload area that onToggle hid before the download, letting the user
                // upload again.
                aadhaarLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResult(String response, boolean result) {
        if (!result) {
            if (response.equals(ResultCodes.INVALID_PINCODE.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.invalid_pincode));
            } else {
                try {
                    JSONObject data = new JSONObject(response);
                    talukaInput.setText(data.getString("taluka"));
                    districtInput.setText(data.getString("district"));
                    stateInput.setText(data.getString("state"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public final class AadhaarBackImageLoader extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... strings) {
            String url = strings[0];
            Bitmap bitmap = null;
            try {
                URL urlConnection = new URL(url);
                try (InputStream inputStream = FirebasePerfUrlConnection.openStream(urlConnection)) {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                aadhaarBackImage.setImageBitmap(bitmap);
            } else {
                aadhaarBackLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public final class PanImageLoader extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... strings) {
            String url = strings[0];
            Bitmap bitmap = null;
            try {
                URL urlConnection = new URL(url);
                try (InputStream inputStream = FirebasePerfUrlConnection.openStream(urlConnection)) {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                panImage.setImageBitmap(bitmap);
            } else {
                panLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public final class PhotoImageLoader extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... strings) {
            String url = strings[0];
            Bitmap bitmap = null;
            try {
                URL urlConnection = new URL(url);
                try (InputStream inputStream = FirebasePerfUrlConnection.openStream(urlConnection)) {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                photoImage.setImageBitmap(bitmap);
            } else {
                photoLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onComplete(boolean result, String response) {
        if (result) {
            // finish only marks the activity to close, so the startActivity call below still runs
            // from it.
            finish();
            Intent intent = new Intent(this, MoneyTransferRequest.class);
            intent.putExtra("RequestType", requestType);
            intent.putExtra("Response", response);
            startActivity(intent);
        } else {
            if (response.equals(ResultCodes.MONEY_TRANSFER_REQUEST.toString())) {
                finish();
                Intent intent = new Intent(this, MoneyTransferRequest.class);
                intent.putExtra("RequestType", requestType);
                intent.putExtra("Response", response);
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
