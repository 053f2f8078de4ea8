/*
 * Loads one member's record from the server, shows it in a tabbed, five-step form, and sends the
 * edited values back as an update request. onCreate binds the views, takes the member ID from the
 * launching intent and asks for the package list. onResult uses lookupMode to route each reply:
 * the package reply triggers a member-details request, and that reply fills the fields, locks KYC
 * sections and starts background image downloads. The current step is kept only as the pageNumber
 * text, which showStep writes and the previous and next handlers read back. A document image
 * picked from the camera or gallery goes through the cropper and lands in the view named by
 * uploadTarget.
 */
package com.fennotro.other_services;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;
import com.fennotro.data.ViewHelpers;
import com.fennotro.data.TextFormat;

import com.android.volley.Request;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.AppConstants;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ClientAdapter;
import com.fennotro.data.DashboardItemType;
import com.fennotro.data.Member;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.ViewUtils;
import com.fennotro.profile.CameraActivity;
import com.fennotro.profile.PhotoCameraActivity;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResponseListener so every ApiRequestTask sent here reports back to onResult on this
 * activity.
 */
public class EditMember extends AppCompatActivity implements ResponseListener {

    /**
     * Filled from the member-details reply; the three lock fields receive the server's lock values
     * as plain text.
     */
    public TextInputEditText firstName, lastName, mobile, email, rechargeWalletLock, fundRequestLock, moneyTransferWalletLock;
    public TextInputEditText pincode, city, district, state, taluka, address, businessName, gstNumber, birthDate, packageField, accountType;
    public TextInputEditText aadhaarNumber, panNumber;
    /**
     * packageIdText keeps the selected package ID as text, which onUpdateClick checks against "0";
     * pageNumber holds the current step number as text.
     */
    public TextView packageIdText, pageNumber, stepLabel1, stepLabel2, stepLabel3, stepLabel4, stepLabel5;
    /**
     * The four document ImageViews receive downloaded or cropped bitmaps; stepIcon1 to stepIcon5
     * show the progress that showStep draws.
     */
    public ImageView aadhaarImage, panImage, photoImage, aadhaarBackImage, stepIcon1, stepIcon2, stepIcon3, stepIcon4, stepIcon5;
    public View stepLine1, stepLine2, stepLine3, stepLine4;
    /**
     * Each upload layout is hidden once its ImageView holds an image and shown again when the
     * image is removed; stepPanel1 to stepPanel5 are the content panes for each step.
     */
    public LinearLayout stepPanel1, stepPanel2, stepPanel3, stepPanel4, stepPanel5, aadhaarLayout, aadhaarBackLayout, panLayout, photoLayout;
    public Button updateButton, previousButton, nextButton;
    public TabHost tabHost;
    /**
     * Shown only when the member reply has dmt_activated equal to "1"; any other value hides it.
     */
    public TextInputLayout ipMoneyTransferLayout;
    /**
     * Stays empty unless the launching intent carries a "Details" Member; it is passed through
     * AppUtils.encrypt as the downline_customer parameter of the member-details request.
     */
    public String memberId = "";
    /**
     * Records which request was sent last. It must be set before each send, because onResult
     * compares it with the three constants below to decide how to read the reply.
     */
    public Integer lookupMode = 0;
    /**
     * Distinct codes 3, 2 and 4 that mark the pincode, package-list and member-details requests.
     */
    public final Integer pincodeLookup = 3, packageLookup = 2, memberLookup = 4;
    /**
     * Becomes true only after the member reply has written every field, and it gates the pincode
     * watcher.
     */
    public Boolean detailsLoaded = false;
    /**
     * Backs the package picker. The package-list reply replaces it wholesale, and the member reply
     * then adds the member's own package if that ID is missing.
     */
    public ArrayList<PackageItem> packageList = new ArrayList<>();
    public static final int DEFAULT_INDEX = 0;
    /**
     * Holds one of four string resources that name the image being captured. launchCamera and
     * onActivityResult compare against the same resources, so the four strings must differ; the
     * crop result resets it to empty.
     */
    public String uploadTarget = "";
    /**
     * All four are set to true together when the member's KYC status matches
     * DashboardItemType.TYPE_TWO.
     */
    public Boolean aadhaarLocked = false, panLocked = false, photoLocked = false, aadhaarBackLocked = false;

    /**
     * Builds the three tabs, binds views, sets input filters and sends the package-list request
     * that starts the load chain.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_member);
        getSupportActionBar().setTitle(R.string.edit_member);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabHost = findViewById(R.id.tabHost);
        // A TabHost obtained through findViewById must be set up before tabs are added, or addTab
        // fails.
        tabHost.setup();

        // Tabs are added in the order personal, address, KYC, giving indexes 0, 1 and 2;
        // onUpdateClick switches to index 0 or 1 to show the field that failed validation.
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

        firstName = findViewById(R.id.txtFirstName);
        lastName = findViewById(R.id.txtLastName);
        mobile = findViewById(R.id.txtMobileNumber);
        email = findViewById(R.id.txtEmailID);
        pincode = findViewById(R.id.txtPincode);
        updateButton = findViewById(R.id.btnUpdate);
        packageField = findViewById(R.id.txtSelectPackage);
        accountType = findViewById(R.id.txtAccountType);
        packageIdText = findViewById(R.id.tvPackageID);
        businessName = findViewById(R.id.txtBusinessName);
        gstNumber = findViewById(R.id.txtGSTNumber);
        birthDate = findViewById(R.id.txtBirthDate);
        city = findViewById(R.id.txtCity);
        district = findViewById(R.id.txtDistrict);
        state = findViewById(R.id.txtState);
        taluka = findViewById(R.id.txtTaluka);
        address = findViewById(R.id.txtAddress);
        rechargeWalletLock = findViewById(R.id.txtRechargeWalletLock);
        fundRequestLock = findViewById(R.id.txtFundRequestLock);
        moneyTransferWalletLock = findViewById(R.id.txtMoneyTransferWalletLock);
        ipMoneyTransferLayout = findViewById(R.id.txtIpMoneyTransfer);
        aadhaarImage = findViewById(R.id.ivUploadAadhar);
        panImage = findViewById(R.id.ivUploadPAN);
        photoImage = findViewById(R.id.ivUploadPhoto);
        aadhaarBackImage = findViewById(R.id.ivUploadAadharBack);
        pageNumber = findViewById(R.id.tvPageNumber);
        stepIcon1 = findViewById(R.id.imageView1);
        stepIcon2 = findViewById(R.id.imageView2);
        stepIcon3 = findViewById(R.id.imageView3);
        stepIcon4 = findViewById(R.id.imageView4);
        stepIcon5 = findViewById(R.id.imageView5);
        stepLine1 = findViewById(R.id.view1);
        stepLine2 = findViewById(R.id.view2);
        stepLine3 = findViewById(R.id.view3);
        stepLine4 = findViewById(R.id.view4);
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
        aadhaarNumber = findViewById(R.id.txtAadharNumber);
        panNumber = findViewById(R.id.txtPANNumber);
        // Filters run in array order: text is uppercased first and then cut to ten characters, so
        // pasting eleven characters keeps the first ten in capitals.
        panNumber.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(10)});

        Intent intent = getIntent();

        // Without this extra, memberId stays empty and the member-details request is still sent
        // later.
        if (intent.hasExtra("Details")) {
            Member member = (Member) intent.getSerializableExtra("Details");
            memberId = member.getID();
        }

        pincode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable editable) {
                // The member reply sets the pincode text before detailsLoaded becomes true, so
                // filling the form does not trigger a lookup; only edits made after loading do.
                if (detailsLoaded) {
                    // Fires on every edit that leaves exactly six trimmed characters. Typing
                    // 411001 sends a request on the sixth digit, a seventh digit sends nothing,
                    // and replacing one digit of a six-digit code sends again.
                    if (FormFields.trimmedLength(pincode) == 6) {
                        HashMap<String, String> params = new HashMap<>();
                        FormFields.putEncryptedText(pincode, params, "pincode");
                        // Set before sending so onResult reads the reply as taluka, district and
                        // state.
                        lookupMode = pincodeLookup;
                        ApiRequestTask task = new ApiRequestTask(EditMember.this, EditMember.this, ApiUrls.pincodeUrl, params, EditMember.this, true);
                        task.send();
                    }
                }
            }
        });

        // The package list is requested first. onResult sends the member-details request only when
        // this reply arrives, so the list exists before the member's package is checked against
        // it.
        lookupMode = packageLookup;
        HashMap<String, String> params = new HashMap<>();
        ApiRequestTask task = new ApiRequestTask(EditMember.this, EditMember.this, ApiUrls.packageListUrl, params, EditMember.this, true);
        task.send();

        // Builds a fresh list dialog from the current packageList on each tap; before the package
        // reply arrives the list is empty and the dialog shows no rows.
        packageField.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(EditMember.this);
            builder.setTitle(R.string.select_package);

            ListView listView = new ListView(EditMember.this);

            // simple_list_item_1 shows each item's toString, which PackageItem returns as the
            // package name.
            ArrayAdapter<PackageItem> adapter = new ArrayAdapter<>(EditMember.this, android.R.layout.simple_list_item_1, packageList);
            listView.setAdapter(adapter);
            builder.setView(listView);

            AlertDialog alert = builder.create();
            // If showing the dialog fails, the exception is printed and the item listener below is
            // still attached.
            try {
                alert.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

            listView.setOnItemClickListener(new MemberSelectListener(EditMember.this, listView, alert));
        });

        birthDate.setOnClickListener(view -> {
            final Calendar c = Calendar.getInstance();
            // Starts from today when the field is empty; otherwise it starts from the entered
            // date, read as dd/MM/yyyy, the same format onResult writes.
            if (!FormFields.trimmedTextEquals(birthDate, "")) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                Date parsedDate;
                try {
                    parsedDate = sdf.parse(birthDate.getText().toString().trim());
                } catch (ParseException e) {
                    // On a parse failure, the value returned by TextFormat.reportParseFailure
                    // becomes the date given to the calendar.
                    parsedDate = TextFormat.reportParseFailure(e);
                }
                c.setTime(parsedDate);
            }
            int mYear = c.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, as DatePickerDialog expects, so March arrives as 2 and
            // is passed on unchanged.
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(EditMember.this, new EditMemberDobListener(EditMember.this), mYear, mMonth, mDay);
            ViewHelpers.showUpToToday(datePickerDialog.getDatePicker(), datePickerDialog);
        });

        ViewUtils.setupViews(updateButton, packageField, birthDate, aadhaarImage, panImage, photoImage, aadhaarBackImage);

        // Starts on step 1, which also writes "1" into pageNumber for the navigation handlers.
        showStep(1);
        // setFilters replaces a field's whole filter array, so any filters set on these fields
        // earlier give way to the uppercase filter.
        businessName.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        firstName.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        lastName.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        address.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        city.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        taluka.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        district.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        state.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
    }

    // lookupMode tells which request the response belongs to
    @Override
    public final void onResult(String result, boolean flag) {
        // Replies are handled only when flag is false; a true flag leaves the form as it is.
        if (!flag) {
            if (lookupMode.compareTo(pincodeLookup) == 0) {
                // A reply equal to INVALID_PINCODE only shows a toast. Any other reply is read as
                // JSON with taluka, district and state keys; a missing key leaves all three fields
                // unchanged, because every getString call comes before any setText.
                if (result.equals(ResultCodes.INVALID_PINCODE.toString())) {
                    AppUtils.showToast(EditMember.this, getResources().getString(R.string.invalid_pincode));
                } else {
                    try {
                        JSONObject object = new JSONObject(result);
                        String talukaName = object.getString("taluka");
                        String districtName = object.getString("district");
                        String stateName = object.getString("state");

                        // City is not filled by the pincode lookup; it keeps whatever the user or
                        // the member reply put there.
                        taluka.setText(talukaName);
                        district.setText(districtName);
                        state.setText(stateName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (lookupMode.compareTo(packageLookup) == 0) {
                // Each package reply replaces the list. If parsing fails partway, the items read
                // before the failure stay, and the member request below is still sent.
                this.packageList = new ArrayList<>();

                try {
                    JSONArray array = new JSONArray(result);
                    // Each element needs package_id and package_name; a missing key stops the loop
                    // at that element.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String id = object.getString("package_id");
                        String packageName = object.getString("package_name");
                        packageList.add(new PackageItem(id, packageName));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Chains the second request. lookupMode must switch before sending, or the member
                // reply would be parsed as a package list.
                lookupMode = memberLookup;
                HashMap<String, String> params = new HashMap<>();
                params.put("downline_customer", AppUtils.encrypt(memberId));
                ApiRequestTask task = new ApiRequestTask(EditMember.this, EditMember.this, ApiUrls.memberDetailsUrl, params, EditMember.this, true);
                task.send();
            } else if (lookupMode.compareTo(memberLookup) == 0) {
                // Every key is read before any field is written, so one missing key throws to the
                // catch below: the form stays empty, no image loads and detailsLoaded stays false.
                try {
                    JSONObject object = new JSONObject(result);
                    String customerType = object.getString("customer_type");
                    String packageId = object.getString("package_id");
                    String packageName = object.getString("package_name");
                    String firmName = object.getString("business_name");
                    String gstNo = object.getString("gst_number");
                    String firstNameVal = object.getString("first_name");
                    String lastNameVal = object.getString("last_name");
                    String dob = object.getString("date_of_birth");
                    String mobileNo = object.getString("mobile");
                    String emailVal = object.getString("email");
                    String rechargeWalletLockVal = object.getString("recharge_wallet_lock");
                    String fundRequestLockVal = object.getString("fund_request_lock");
                    String moneyTransferWalletLockVal = object.getString("money_transfer_wallet_lock");
                    String addressVal = object.getString("address");
                    String pincodeVal = object.getString("pincode");
                    String cityVal = object.getString("village");
                    String districtVal = object.getString("district");
                    String talukaVal = object.getString("taluka");
                    String stateVal = object.getString("state");
                    String kycStatus = object.getString("kyc_status");
                    String aadhaarImageName = object.getString("aadhaar_file");
                    String panImageName = object.getString("pan_file");
                    String photoImageName = object.getString("photo_file");
                    String aadhaarBackImageName = object.getString("aadhaar_back_file");
                    String dmtActivated = object.getString("dmt_activated");
                    String aadhaarNo = object.getString("aadhaar_number");
                    String panNo = object.getString("pan_number");

                    if (dmtActivated.equals("1")) {
                        ipMoneyTransferLayout.setVisibility(View.VISIBLE);
                    } else {
                        ipMoneyTransferLayout.setVisibility(View.GONE);
                    }

                    // Linear search by ID. If the member's package is absent, for example list IDs
                    // 1 and 2 with member package 5, an item for 5 is appended so the picker can
                    // offer the current package.
                    Boolean isPackageAlreadyAdded = false;
                    for (int i = 0; i < packageList.size(); i++) {
                        PackageItem item = packageList.get(i);
                        if (item.packageId.equals(packageId)) {
                            isPackageAlreadyAdded = true;
                            break;
                        }
                    }

                    if (!isPackageAlreadyAdded) {
                        PackageItem item = new PackageItem(packageId, packageName);
                        packageList.add(item);
                    }

                    // The ID goes to the hidden text and the name to the visible field;
                    // onUpdateClick reads the ID.
                    packageIdText.setText(packageId);
                    packageField.setText(packageName);
                    businessName.setText(firmName);
                    gstNumber.setText(gstNo);
                    firstName.setText(firstNameVal);
                    lastName.setText(lastNameVal);
                    mobile.setText(mobileNo);
                    email.setText(emailVal);
                    rechargeWalletLock.setText(rechargeWalletLockVal);
                    fundRequestLock.setText(fundRequestLockVal);
                    moneyTransferWalletLock.setText(moneyTransferWalletLockVal);
                    address.setText(addressVal);
                    // Written while detailsLoaded is still false, so the pincode watcher ignores
                    // this change.
                    pincode.setText(pincodeVal);
                    city.setText(cityVal);
                    district.setText(districtVal);
                    taluka.setText(talukaVal);
                    state.setText(stateVal);
                    aadhaarNumber.setText(aadhaarNo);
                    panNumber.setText(panNo);

                    // A non-numeric customer_type is printed and leaves 0. Like any value outside
                    // 1 to 7, 0 matches no case and gives an empty account type.
                    int accountTypeId = 0;
                    try {
                        accountTypeId = Integer.parseInt(customerType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String accType = "";
                    switch (accountTypeId)
                    {
                        case 1:
                            accType = getResources().getString(R.string.master_admin);
                            break;
                        case 2:
                            accType = getResources().getString(R.string.white_label);
                            break;
                        case 3:
                            accType = getResources().getString(R.string.master_distributor);
                            break;
                        case 4:
                            accType = getResources().getString(R.string.distributor);
                            break;
                        case 5:
                            accType = getResources().getString(R.string.retailer);
                            break;
                        case 6:
                            accType = getResources().getString(R.string.customer);
                            break;
                        case 7:
                            accType = getResources().getString(R.string.api_user);
                            break;
                    }
                    accountType.setText(accType);

                    // Converts the server's yyyy-MM-dd to the form's dd/MM/yyyy, so 1990-03-15
                    // becomes 15/03/1990; if parsing fails, the birth date field is left
                    // unchanged.
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        Date d = sdf.parse(dob);

                        SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy");
                        String finalDate = sdf1.format(d);
                        birthDate.setText(finalDate);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    // Set only after all fields, including pincode, are written, which keeps the
                    // earlier pincode update from reaching the watcher's lookup.
                    detailsLoaded = true;

                    // When kyc_status equals TYPE_TWO's string form, the Aadhaar and PAN number
                    // fields and all four image views are disabled and every upload layout is
                    // hidden, so those documents cannot be changed here.
                    if (kycStatus.equals(DashboardItemType.TYPE_TWO.toString()))
                    {
                        aadhaarLocked = true;
                        aadhaarNumber.setEnabled(false);
                        aadhaarLayout.setVisibility(View.GONE);
                        aadhaarImage.setEnabled(false);

                        aadhaarBackLocked = true;
                        aadhaarNumber.setEnabled(false);
                        aadhaarBackLayout.setVisibility(View.GONE);
                        aadhaarBackImage.setEnabled(false);

                        panLocked = true;
                        panNumber.setEnabled(false);
                        panLayout.setVisibility(View.GONE);
                        panImage.setEnabled(false);

                        photoLocked = true;
                        photoLayout.setVisibility(View.GONE);
                        photoImage.setEnabled(false);
                    }

                    // A non-empty file name hides the upload layout at once and downloads
                    // imageBaseUrl plus the name in the background.
                    if (!aadhaarImageName.equals("")) {
                        aadhaarLayout.setVisibility(View.GONE);
                        // If the download fails, the image view stays empty while its upload
                        // layout remains hidden.
                        new AadhaarImageLoader().execute(AppConstants.imageBaseUrl + aadhaarImageName);
                    }

                    if (!aadhaarBackImageName.trim().equals("")) {
                        aadhaarBackLayout.setVisibility(View.GONE);
                        new AadhaarBackImageLoader().execute(AppConstants.imageBaseUrl + aadhaarBackImageName);
                    }

                    if (!panImageName.trim().equals("")) {
                        panLayout.setVisibility(View.GONE);
                        new PanImageLoader().execute(AppConstants.imageBaseUrl + panImageName);
                    }

                    if (!photoImageName.equals("")) {
                        photoLayout.setVisibility(View.GONE);
                        new PhotoImageLoader().execute(AppConstants.imageBaseUrl + photoImageName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Draws the indicator for the given step. Everything is first reset to gray and hidden with
     * both buttons disabled. Step n then gets a filled radio icon, a dark label and a visible
     * panel; steps 1 to n-1 get check icons and colored connecting lines, and step 5 relabels Next
     * as Update. A step outside 1 to 5 leaves everything reset and both buttons disabled.
     */
    public final void showStep(int step) {
        stepIcon1.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon2.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon3.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon4.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        stepIcon5.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);

        stepLine1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        stepLine2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        stepLine3.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        stepLine4.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));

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

        previousButton.setEnabled(false);
        nextButton.setEnabled(false);
        nextButton.setText(R.string.next);
        // pageNumber is the only record of the current step; onPreviousClick and onNextClick read
        // it back.
        pageNumber.setText(String.valueOf(step));

        if (step == 1) {
            stepIcon1.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel1.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepPanel1.setVisibility(View.VISIBLE);
            previousButton.setEnabled(false);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
        } else if (step == 2) {
            stepIcon2.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel2.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepPanel2.setVisibility(View.VISIBLE);
            // Previous is enabled on every step except the first.
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);

            stepLine1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (step == 3) {
            stepIcon3.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel3.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepPanel3.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);

            stepLine1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepLine2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (step == 4) {
            stepIcon4.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel4.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepPanel4.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);

            stepLine1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepLine2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepLine3.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon3.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (step == 5) {
            stepIcon5.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel5.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            stepPanel5.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.update);

            stepLine1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepLine2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepLine3.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepLine4.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon3.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon4.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        }
    }

    /**
     * Moves one step back from the number stored in pageNumber: from step 3 it shows step 2, and
     * step 1 stays on step 1.
     */
    public void onPreviousClick(View v) {
        int page = 0;
        try {
            // Unreadable text leaves page 0, which becomes -1 below and shows the fully reset
            // view.
            page = Integer.parseInt(pageNumber.getText().toString().trim());
        } catch (Exception ignored) {}

        if (page != 1) {
            page = page - 1;
        } else {
            page = 1;
        }
        showStep(page);
    }

    /**
     * Validates the current step before advancing. Step 1 needs a 12-character Aadhaar number,
     * step 3 needs a PAN that AppUtils.isValidPan accepts, and steps 2, 4 and 5 always pass. On
     * step 5 it triggers the update button instead of advancing.
     */
    public void onNextClick(View v) {
        int page = 0;
        try {
            page = Integer.parseInt(pageNumber.getText().toString().trim());
        } catch (Exception ignored) {}

        Boolean validData = false;
        switch (page) {
            case 1:
                if (FormFields.trimmedTextEquals(aadhaarNumber, "")) {
                    AppUtils.showToast(EditMember.this, getResources().getString(R.string.please_enter_aadhar_number));
                } else if (FormFields.trimmedLength(aadhaarNumber) != 12) {
                    AppUtils.showToast(EditMember.this, getResources().getString(R.string.please_enter_valid_aadhar_number));
                } else {
                    validData = true;
                }
                break;
            case 2:
                validData = true;
                break;
            case 3:
                if (FormFields.trimmedTextEquals(panNumber, "")) {
                    AppUtils.showToast(EditMember.this, getResources().getString(R.string.please_enter_pan_number));
                } else if (!AppUtils.isValidPan(panNumber.getText().toString().trim())) {
                    AppUtils.showToast(EditMember.this, getResources().getString(R.string.please_enter_valid_pan_number));
                } else {
                    validData = true;
                }
                break;
            case 4:
                validData = true;
                break;
            case 5:
                validData = true;
                break;
        }

        // An unrecognized page number, such as 0 from unreadable text, leaves validData false, and
        // nothing happens.
        if (validData) {
            if (page != 5) {
                page = page + 1;
                showStep(page);
            } else {
                // On the last step Next is labelled Update, so the update button's click is
                // triggered to submit.
                updateButton.performClick();
            }
        }
    }

    /**
     * Validates personal and then address fields in a fixed order and stops at the first failure,
     * switching to that field's tab and marking it. The update request is sent only when every
     * check passes.
     */
    public void onUpdateClick(View v) {
        Boolean validData = true;
        String gst = FormFields.trimmedText(gstNumber);
        // GST is optional, but a non-empty value must have 15 characters and pass
        // AppUtils.isValidGstin; a 14-character value fails on length, and isValidGstin is not
        // called.
        if (!gst.equals("")) {
            if ((gst.length() != 15) || (!AppUtils.isValidGstin(gst))) {
                gstNumber.setError(getResources().getString(R.string.please_enter_valid_gst_number));
                gstNumber.requestFocus();
                tabHost.setCurrentTab(0);
                validData = false;
            }
        }

        if (validData) {
            if (FormFields.trimmedTextEquals(firstName, "")) {
                firstName.setError(getResources().getString(R.string.please_enter_first_name));
                tabHost.setCurrentTab(0);
                firstName.requestFocus();
                validData = false;
            } else if (FormFields.trimmedTextEquals(lastName, "")) {
                lastName.setError(getResources().getString(R.string.please_enter_last_name));
                tabHost.setCurrentTab(0);
                lastName.requestFocus();
                validData = false;
            } else if (FormFields.trimmedTextEquals(packageIdText, "0")) {
                AppUtils.showToast(EditMember.this, getResources().getString(R.string.please_select_package));
                tabHost.setCurrentTab(0);
                validData = false;
            } else if (FormFields.trimmedTextEquals(birthDate, "")) {
                AppUtils.showToast(EditMember.this, getResources().getString(R.string.please_enter_birth_date));
                tabHost.setCurrentTab(0);
                validData = false;
            } else if (FormFields.trimmedTextEquals(address, "")) {
                address.setError(getResources().getString(R.string.please_enter_address));
                tabHost.setCurrentTab(1);
                address.requestFocus();
                validData = false;
            } else if (FormFields.trimmedTextEquals(pincode, "")) {
                pincode.setError(getResources().getString(R.string.please_enter_pincode));
                tabHost.setCurrentTab(1);
                pincode.requestFocus();
                validData = false;
            } else if (!FormFields.trimmedTextEquals(pincode, "") && FormFields.trimmedLength(pincode) != 6) {
                pincode.setError(getResources().getString(R.string.please_enter_valid_pincode));
                tabHost.setCurrentTab(1);
                pincode.requestFocus();
                validData = false;
            } else if (FormFields.trimmedTextEquals(city, "")) {
                // City, taluka, district and state must all be non-empty, although the pincode
                // lookup fills only the last three.
                city.setError(getResources().getString(R.string.please_enter_village));
                tabHost.setCurrentTab(1);
                city.requestFocus();
                validData = false;
            } else if (FormFields.trimmedTextEquals(taluka, "")) {
                taluka.setError(getResources().getString(R.string.please_enter_taluka));
                tabHost.setCurrentTab(1);
                taluka.requestFocus();
                validData = false;
            } else if (FormFields.trimmedTextEquals(district, "")) {
                district.setError(getResources().getString(R.string.please_enter_district));
                tabHost.setCurrentTab(1);
                district.requestFocus();
                validData = false;
            } else if (FormFields.trimmedTextEquals(state, "")) {
                state.setError(getResources().getString(R.string.please_enter_state));
                tabHost.setCurrentTab(1);
                state.requestFocus();
                validData = false;
            }
        }

        if (validData) {
            // Constructing the holder shows a non-cancelable progress dialog before the request is
            // queued; the same holder goes to the request and to both listeners.
            ProgressDialogHolder holder = new ProgressDialogHolder();
            Request request = new EditMemberRequest(holder, ApiUrls.updateMemberUrl, new EditMemberResponseListener(holder), new EditMemberErrorListener(holder));
            com.android.volley.RequestQueue queue = ClientAdapter.getInstance(getApplicationContext()).initClient();
            // Volley's DefaultRetryPolicy here waits 60000 ms and makes zero retries, so one slow
            // or failed attempt goes to the error listener.
            request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(60000, 0, 1.0F));
            queue.add(request);
        }
    }

    /**
     * Records which image is wanted before the source dialog opens, because the camera, gallery
     * and crop results all read uploadTarget.
     */
    public void onAadhaarUploadClick(View v) {
        uploadTarget = getResources().getString(R.string.upload_aadhar);
        showPhotoSourceDialog();
    }

    /**
     * Offers remove or change for the front Aadhaar image. Remove clears the view and shows the
     * upload layout again; change triggers that layout's click handling.
     */
    public void onAadhaarImageClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.remove_photo_menu, null);
        TextView removePhoto = view.findViewById(R.id.tvRemoveImage);
        TextView changePhoto = view.findViewById(R.id.tvChangeImage);

        builder.setView(view);

        AlertDialog dialog = builder.create();
        // Clears the dialog window's default background so that only the inflated menu is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        removePhoto.setOnClickListener(view12 -> {
            dialog.dismiss();
            aadhaarImage.setImageDrawable(null);
            aadhaarLayout.setVisibility(View.VISIBLE);
        });

        changePhoto.setOnClickListener(view1 -> {
            dialog.dismiss();
            aadhaarLayout.performClick();
        });

        ViewUtils.setupViews(removePhoto, changePhoto);
    }

    /**
     * Same flow as the Aadhaar upload, with the PAN resource as the target.
     */
    public void onPANUploadClick(View v) {
        uploadTarget = getResources().getString(R.string.upload_pan);
        showPhotoSourceDialog();
    }

    /**
     * Same remove-or-change menu as the front Aadhaar image, acting on the PAN view and its
     * layout.
     */
    public void onPANImageClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.remove_photo_menu, null);
        TextView removePhoto = view.findViewById(R.id.tvRemoveImage);
        TextView changePhoto = view.findViewById(R.id.tvChangeImage);

        builder.setView(view);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        removePhoto.setOnClickListener(view12 -> {
            dialog.dismiss();
            panImage.setImageDrawable(null);
            panLayout.setVisibility(View.VISIBLE);
        });

        changePhoto.setOnClickListener(view1 -> {
            dialog.dismiss();
            panLayout.performClick();
        });

        ViewUtils.setupViews(removePhoto, changePhoto);
    }

    /**
     * The photo target later selects PhotoCameraActivity and a 700 by 1000 crop instead of the
     * document settings.
     */
    public void onPhotoUploadClick(View v) {
        uploadTarget = getResources().getString(R.string.upload_photo);
        showPhotoSourceDialog();
    }

    /**
     * Remove-or-change menu for the member photo, acting on photoImage and photoLayout.
     */
    public void onPhotoImageClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.remove_photo_menu, null);
        TextView removePhoto = view.findViewById(R.id.tvRemoveImage);
        TextView changePhoto = view.findViewById(R.id.tvChangeImage);

        builder.setView(view);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        removePhoto.setOnClickListener(view12 -> {
            dialog.dismiss();
            photoImage.setImageDrawable(null);
            photoLayout.setVisibility(View.VISIBLE);
        });

        changePhoto.setOnClickListener(view1 -> {
            dialog.dismiss();
            photoLayout.performClick();
        });

        ViewUtils.setupViews(removePhoto, changePhoto);
    }

    /**
     * Sets the back-of-Aadhaar target, which launchCamera pairs with the back sample drawable and
     * message.
     */
    public void onAadhaarBackUploadClick(View v) {
        uploadTarget = getResources().getString(R.string.upload_aadhaar_back);
        showPhotoSourceDialog();
    }

    /**
     * Remove-or-change menu for the back Aadhaar image, acting on aadhaarBackImage and
     * aadhaarBackLayout.
     */
    public void onAadhaarBackImageClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.remove_photo_menu, null);
        TextView removePhoto = view.findViewById(R.id.tvRemoveImage);
        TextView changePhoto = view.findViewById(R.id.tvChangeImage);

        builder.setView(view);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        removePhoto.setOnClickListener(view12 -> {
            dialog.dismiss();
            aadhaarBackImage.setImageDrawable(null);
            aadhaarBackLayout.setVisibility(View.VISIBLE);
        });

        changePhoto.setOnClickListener(view1 -> {
            dialog.dismiss();
            aadhaarBackLayout.performClick();
        });

        ViewUtils.setupViews(removePhoto, changePhoto);
    }

    /**
     * Lets the user take a photo or pick one from the gallery, asking for the needed permission
     * first; when the permission is granted, onRequestPermissionsResult continues the same action.
     */
    public final void showPhotoSourceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.photo_menu, null);
        TextView takePhoto = view.findViewById(R.id.tvTakePhoto);
        TextView selectImage = view.findViewById(R.id.tvSelectImage);

        builder.setView(view);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        takePhoto.setOnClickListener(view12 -> {
            dialog.dismiss();
            // Without camera permission, the request goes out with code 6874 on either branch, and
            // onRequestPermissionsResult opens the camera if it is granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = new String[]{Manifest.permission.CAMERA};
                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(this, permissions, 6874);
                } else {
                    ActivityCompat.requestPermissions(this, permissions, 6874);
                }
            } else {
                launchCamera();
            }
        });

        selectImage.setOnClickListener(view1 -> {
            dialog.dismiss();
            String permission;
            // Android 13 (API 33) and later use READ_MEDIA_IMAGES for gallery access; older
            // versions use READ_EXTERNAL_STORAGE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permission = Manifest.permission.READ_MEDIA_IMAGES;
            } else {
                permission = Manifest.permission.READ_EXTERNAL_STORAGE;
            }

            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(permission)) {
                    ActivityCompat.requestPermissions(this, new String[]{permission}, 7844);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{permission}, 7844);
                }
            } else {
                // Request code 100 marks a gallery pick in onActivityResult.
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, 100);
            }
        });

        ViewUtils.setupViews(takePhoto, selectImage);
    }

    /**
     * Sends a gallery pick (100) or a camera capture (101) into the cropper, then places the
     * cropped bitmap into the view chosen by uploadTarget.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 100 && resultCode == RESULT_OK && data != null) {
            Uri filePath = data.getData();

            // These starting values are always overwritten below: the member photo crops at 700 by
            // 1000, and every document crops at 1000 by 500.
            int width = 700;
            int height = 500;
            if (uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
                width = 700;
                height = 1000;
            } else {
                width = 1000;
                height = 500;
            }

            CropImage.ActivityBuilder cropImage = CropImage.activity(filePath);
            cropImage.setAutoZoomEnabled(false);
            cropImage.setRequestedSize(width, height);
            cropImage.start(EditMember.this);
        } else if(requestCode == 101 && resultCode == RESULT_OK && data != null) {
            // The camera activity returns the saved image as a file path in the file_path extra,
            // which is turned into a file URI for the cropper.
            String path = data.getStringExtra("file_path");
            Uri filePath = Uri.fromFile(new File(path));

            int width = 700;
            int height = 500;
            if (uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
                width = 700;
                height = 1000;
            } else {
                width = 1000;
                height = 500;
            }

            CropImage.ActivityBuilder cropImage = CropImage.activity(filePath);
            cropImage.setAutoZoomEnabled(false);
            cropImage.setRequestedSize(width, height);
            cropImage.start(EditMember.this);
        }  else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                try {
                    Uri filePath = result.getUri();

                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);

                    if (bitmap != null) {
                        // If uploadTarget matches none of the four resources, the decoded bitmap
                        // is dropped.
                        if (uploadTarget.equals(getResources().getString(R.string.upload_aadhar))) {
                            aadhaarImage.setImageBitmap(bitmap);
                            aadhaarLayout.setVisibility(View.GONE);
                        } else if (uploadTarget.equals(getResources().getString(R.string.upload_aadhaar_back))) {
                            aadhaarBackImage.setImageBitmap(bitmap);
                            aadhaarBackLayout.setVisibility(View.GONE);
                        } else if (uploadTarget.equals(getResources().getString(R.string.upload_pan))) {
                            panImage.setImageBitmap(bitmap);
                            panLayout.setVisibility(View.GONE);
                        } else if (uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
                            photoImage.setImageBitmap(bitmap);
                            photoLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                error.printStackTrace();
            }
            // Reset after every crop result, whether it succeeded or not, so a later result cannot
            // land in the previous target.
            uploadTarget = "";
        }
    }

    /**
     * Opens PhotoCameraActivity for the member photo and CameraActivity for documents, passing a
     * title, a hint message, a sample drawable and the isEditMember flag. An empty uploadTarget
     * sends empty texts and drawable 0. The captured file comes back to onActivityResult under
     * code 101.
     */
    public final void launchCamera() {
        Intent intent;
        if (uploadTarget.equals(getResources().getString(R.string.upload_photo))) {
            intent = new Intent(this, PhotoCameraActivity.class);
        } else {
            intent = new Intent(this, CameraActivity.class);
        }

        String title = "";
        String message = "";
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

        intent.putExtra("Title", title);
        intent.putExtra("Message", message);
        intent.putExtra("Photo", photo);
        intent.putExtra("isEditMember", true);

        startActivityForResult(intent, 101);
    }

    /**
     * Continues the action that asked for permission: code 6874 opens the camera and 7844 opens
     * the gallery picker, while a denial shows a toast. grantResults can be empty when the request
     * is interrupted, which counts as a denial here.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 6874:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchCamera();
                } else {
                    AppUtils.showToast(EditMember.this, getResources().getString(R.string.permission_denied));
                }
                break;
            case 7844:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(i, 100);
                } else {
                    AppUtils.showToast(EditMember.this, getResources().getString(R.string.permission_denied));
                }
                break;
        }
    }

    /**
     * Encodes the bitmap as JPEG at quality 100 into a byte array; the byte count depends on the
     * image content and size.
     */
    public final byte[] bitmapToBytes(Bitmap bitmap, String filePath) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        return bos.toByteArray();
    }

    /**
     * Downloads the front Aadhaar image off the main thread and shows it when done; onResult
     * passes the full URL as the single execute argument.
     */
    public final class AadhaarImageLoader extends AsyncTask {
        /**
         * Runs on a background thread. A bad URL, a network error or undecodable data is printed
         * and yields null instead of throwing.
         */
        @Override
        public final Bitmap doInBackground(Object[] objects) {
            String sourceUrl = (String) objects[0];
            Bitmap bitmap = null;
            try {
                URL url = new URL(sourceUrl);
                // FirebasePerfUrlConnection.openStream opens the URL like URL.openStream while
                // recording network timing; try-with-resources closes the stream after decoding.
                try (InputStream in = FirebasePerfUrlConnection.openStream(url)) {
                    bitmap = BitmapFactory.decodeStream(in);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        /**
         * Runs on the main thread, so the ImageView can be set here; a null result leaves the view
         * untouched.
         */
        @Override
        public final void onPostExecute(Object result) {
            Bitmap bitmap = (Bitmap) result;
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                aadhaarImage.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Same download-and-show steps as AadhaarImageLoader, targeting the back Aadhaar view.
     */
    public final class AadhaarBackImageLoader extends AsyncTask {
        @Override
        public final Bitmap doInBackground(Object[] objects) {
            String sourceUrl = (String) objects[0];
            Bitmap bitmap = null;
            try {
                URL url = new URL(sourceUrl);
                try (InputStream in = FirebasePerfUrlConnection.openStream(url)) {
                    bitmap = BitmapFactory.decodeStream(in);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public final void onPostExecute(Object result) {
            Bitmap bitmap = (Bitmap) result;
            super.onPostExecute(bitmap);
            // A failed download leaves this view empty while its upload layout stays hidden from
            // the member reply.
            if (bitmap != null) {
                aadhaarBackImage.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Downloads the PAN image from the given URL and sets it on panImage once decoded.
     */
    public final class PanImageLoader extends AsyncTask {
        @Override
        public final Bitmap doInBackground(Object[] objects) {
            // The execute call passes one URL string, read here as objects[0].
            String sourceUrl = (String) objects[0];
            Bitmap bitmap = null;
            try {
                URL url = new URL(sourceUrl);
                try (InputStream in = FirebasePerfUrlConnection.openStream(url)) {
                    bitmap = BitmapFactory.decodeStream(in);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public final void onPostExecute(Object result) {
            Bitmap bitmap = (Bitmap) result;
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                panImage.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Downloads the member photo and sets it on photoImage, leaving the view as it was if nothing
     * decodes.
     */
    public final class PhotoImageLoader extends AsyncTask {
        @Override
        public final Bitmap doInBackground(Object[] objects) {
            String sourceUrl = (String) objects[0];
            Bitmap bitmap = null;
            try {
                URL url = new URL(sourceUrl);
                try (InputStream in = FirebasePerfUrlConnection.openStream(url)) {
                    bitmap = BitmapFactory.decodeStream(in);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public final void onPostExecute(Object result) {
            Bitmap bitmap = (Bitmap) result;
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                photoImage.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Treats the action-bar up arrow like the back button, then returns the superclass result.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Pairs a package ID with its name; toString gives the name so that ArrayAdapter rows show it.
     */
    public final class PackageItem {
        public final String packageId, packageName;

        public PackageItem(String packageId, String packageName) {
            this.packageId = packageId;
            this.packageName = packageName;
        }

        @Override
        public final String toString() {
            return packageName;
        }
    }

    /**
     * Shows a non-cancelable progress dialog as soon as it is constructed, and exposes the dialog
     * and the outer activity to the request classes that receive it.
     */
    public final class ProgressDialogHolder {
        public Dialog dialog;
        public final EditMember editMember = EditMember.this;
        public ProgressDialogHolder() {
            // The field is still null when the constructor starts, so each holder builds its own
            // dialog.
            if (dialog == null) {
                dialog = new Dialog(EditMember.this);
                dialog.setContentView(R.layout.progress_dialog);
                // Not cancelable, so the back key cannot dismiss it while the update request is
                // pending.
                dialog.setCancelable(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.show();
        }
    }
}
