/*
 * Runs a five-step profile and KYC wizard on top of three tabs, with the fields prefilled from
 * AppUtils.currentUser. The Next button moves the step stored in pageNumberText from 1 to 5. In
 * order, it checks the Aadhaar number, then the PAN number together with a server eKYC and OTP
 * round trip, then the Aadhaar front and back images, the PAN image and the photo, and finally
 * clicks the update button. Images come from the camera or the gallery, pass through a crop
 * screen, and land in the ImageView chosen by pendingUploadType. One location fix is fetched at
 * start, and network replies reach onResult routed by requestType.
 */
package com.fennotro.profile;

import android.Manifest;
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
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ekyc.DialogDismissClickListener;
import app.ekyc.EKYCDateSetListener;
import app.ekyc.EKYCDismissListener;
import app.ekyc.EKYCOtpVerifyListener;
import app.ekyc.EKYCSubmitListener;
import app.results.ResponseHandler;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.mukesh.OtpView;
import com.fennotro.AppConstants;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.BooleanCallback;
import com.fennotro.data.ClientAdapter;
import com.fennotro.data.DashboardItemType;
import com.fennotro.data.ResponseHolder;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EKYCProfile extends AppCompatActivity implements BooleanCallback, ResponseListener {

    /**
     * Request kinds stored in requestType so onResult knows how to parse the next reply. They are
     * Integer objects, so the comparisons in onResult use compareTo rather than ==.
     */
    public final Integer PINCODE_REQUEST = 1, EKYC_VERIFY_REQUEST = 2, OTP_VERIFY_REQUEST = 3;
    public TabHost tabHost;
    public TextInputEditText userTypeField, firstNameField, lastNameField, addressField, birthDateField, pinCodeField, cityField, districtField, stateField, countryField, emailField, mobileNumberField,
            aadhaarNumberField, panNumberField, talukaField, businessNameField, gstNumberField;
    public TextInputLayout emailLayout;
    public Button updateButton;
    public ImageView aadhaarFrontImage, panImage, photoImage, aadhaarBackImage;
    /**
     * The four verified flags become true only in onToggle, when the server KYC status matches
     * TYPE_TWO. pinCodeLookupEnabled stays false until the form has been prefilled, so filling the
     * pin code field does not fire a lookup. isKycView is copied from the launching intent.
     */
    public Boolean aadhaarVerified = false, panVerified = false, photoVerified = false, aadhaarBackVerified = false, pinCodeLookupEnabled = false, isKycView = false;
    /**
     * Holds the string resource value of the document being captured: upload_aadhar,
     * upload_aadhaar_back, upload_pan or upload_photo. It steers openImageCapture, the crop size
     * and which ImageView receives the cropped bitmap. It is reset to empty after every crop
     * result.
     */
    public String pendingUploadType = "";
    public static final int NO_FLAGS = 0;
    public TextView ekycVerifiedText, pageNumberText;
    public ImageView stepIcon1, stepIcon2, stepIcon3, stepIcon4, stepIcon5;
    public View stepLine1, stepLine2, stepLine3, stepLine4;
    public TextView stepLabel1, stepLabel2, stepLabel3, stepLabel4, stepLabel5;
    public LinearLayout stepLayout1, stepLayout2, stepLayout3, stepLayout4, stepLayout5;
    public Button previousButton, nextButton;
    public LinearLayout aadhaarLayout, panLayout, photoLayout, aadhaarBackLayout;
    public FusedLocationProviderClient locationClient;
    public LocationCallback locationCallback;
    /**
     * onResult reads this when a reply arrives, not when the request was sent. A reply is
     * therefore routed by whichever kind was set last.
     */
    public Integer requestType = 0;
    /**
     * Both stay 0.0 until the location callback stores a fix. validateInputs treats 0.0 for both
     * as no location yet and blocks submission.
     */
    public Double latitude = 0.0, longitude = 0.0;
    /**
     * Keeps the OTP dialog built in onResult so that a later successful OTP reply can dismiss it.
     * It stays null until the first successful eKYC verify reply.
     */
    public AlertDialog otpDialog = null;

    /**
     * Fills the form from AppUtils.currentUser when given true and does nothing when given false.
     * The numeric user type string is mapped to a label. A non-numeric value parses to 0, and that
     * or any number outside 1 to 7 leaves the label empty. Country is always set to India,
     * whatever the profile holds.
     */
    @Override
    public final void onToggle(Boolean status) {
        if (status) {
            int userType = 0;
            try {
                userType = Integer.parseInt(AppUtils.currentUser.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            String userTypeText = "";
            switch (userType) {
                case 1:
                    userTypeText = getResources().getString(R.string.master_admin);
                    break;
                case 2:
                    userTypeText = getResources().getString(R.string.white_label);
                    break;
                case 3:
                    userTypeText = getResources().getString(R.string.master_distributor);
                    break;
                case 4:
                    userTypeText = getResources().getString(R.string.distributor);
                    break;
                case 5:
                    userTypeText = getResources().getString(R.string.retailer);
                    break;
                case 6:
                    userTypeText = getResources().getString(R.string.customer);
                    break;
                case 7:
                    userTypeText = getResources().getString(R.string.api_user);
                    break;
            }
            userTypeField.setText(userTypeText);
            firstNameField.setText(AppUtils.currentUser.getFname());
            lastNameField.setText(AppUtils.currentUser.getLname());
            addressField.setText(AppUtils.currentUser.getAddress());
            birthDateField.setText(AppUtils.currentUser.getDob());
            pinCodeField.setText(AppUtils.currentUser.getPincode());
            cityField.setText(AppUtils.currentUser.getCity());
            districtField.setText(AppUtils.currentUser.getDist());
            stateField.setText(AppUtils.currentUser.getState());
            countryField.setText("India");
            emailField.setText(AppUtils.currentUser.getEmail());
            mobileNumberField.setText(AppUtils.currentUser.getMobile());
            aadhaarNumberField.setText(AppUtils.currentUser.getAdhar_no());
            panNumberField.setText(AppUtils.currentUser.getPan_no());
            talukaField.setText(AppUtils.currentUser.getTaluka());
            businessNameField.setText(AppUtils.currentUser.getBusiness_name());
            gstNumberField.setText(AppUtils.currentUser.getGst_number());
            // This flag is enabled only after pinCodeField.setText above. setText fires the pin
            // code TextWatcher at once, and with the flag still false the prefilled value sends no
            // lookup request.
            pinCodeLookupEnabled = true;

            // The banner shows only when the eKYC status equals TYPE_TWO. onNextClick checks this
            // banner's visibility to decide whether step 2 still needs the eKYC dialog, so the
            // banner also acts as the verified state.
            if(AppUtils.currentUser.getEkyc_status().equals(DashboardItemType.TYPE_TWO.toString())) {
                ekycVerifiedText.setVisibility(View.VISIBLE);
            } else {
                ekycVerifiedText.setVisibility(View.GONE);
            }

            // A KYC status equal to TYPE_TWO sets all four verified flags, locks the Aadhaar and
            // PAN number fields, and hides all four upload layouts.
            if(AppUtils.currentUser.getKyc_status().equals(DashboardItemType.TYPE_TWO.toString())) {
                aadhaarVerified = true;
                aadhaarNumberField.setEnabled(false);
                aadhaarLayout.setVisibility(View.GONE);
                aadhaarFrontImage.setEnabled(false);
                aadhaarBackVerified = true;
                aadhaarNumberField.setEnabled(false);
                aadhaarBackLayout.setVisibility(View.GONE);
                aadhaarBackImage.setEnabled(false);
                panVerified = true;
                panNumberField.setEnabled(false);
                panLayout.setVisibility(View.GONE);
                panImage.setEnabled(false);
                photoVerified = true;
                photoLayout.setVisibility(View.GONE);
                photoImage.setEnabled(false);
            }

            // Each stored document file name hides its upload layout first and starts a background
            // download from IMAGE_BASE_URL plus that name. If the download or decode fails, the
            // loader shows the layout again so the user can upload instead. A blank or
            // whitespace-only name skips the download and leaves the layout as it was.
            if (!AppUtils.currentUser.getAdhar_file().trim().equals("")) {
                aadhaarLayout.setVisibility(View.GONE);
                new AadhaarFrontLoader().execute(AppConstants.IMAGE_BASE_URL + AppUtils.currentUser.getAdhar_file());
            }

            if (!AppUtils.currentUser.getAdhar_file_back().trim().equals("")) {
                aadhaarBackLayout.setVisibility(View.GONE);
                new AadhaarBackLoader().execute(AppConstants.IMAGE_BASE_URL + AppUtils.currentUser.getAdhar_file_back());
            }

            if (!AppUtils.currentUser.getPan_file().trim().equals("")) {
                panLayout.setVisibility(View.GONE);
                new PanImageLoader().execute(AppConstants.IMAGE_BASE_URL + AppUtils.currentUser.getPan_file());
            }

            if (!AppUtils.currentUser.getPhoto_file().trim().equals("")) {
                photoLayout.setVisibility(View.GONE);
                new PhotoImageLoader().execute(AppConstants.IMAGE_BASE_URL + AppUtils.currentUser.getPhoto_file());
            }

            // Email can be typed only when the profile has none. An existing email is locked and
            // its box is drawn light grey.
            if (emailField.getText().toString().trim().equals("")) {
                emailField.setEnabled(true);
                emailLayout.setBoxBackgroundColor(Color.WHITE);
            } else {
                emailField.setEnabled(false);
                emailLayout.setBoxBackgroundColor(ContextCompat.getColor(this, R.color.light_gray));
            }

            // The KYC branch needs both is_kyc_view and request_type in the intent. Tab index 2 is
            // the third tab added in onCreate, the KYC tab. When only is_qr_view is present and
            // true, it opens the same tab.
            Intent intent = getIntent();
            if (intent.hasExtra("is_kyc_view") && intent.hasExtra("request_type")) {
                isKycView = intent.getBooleanExtra("is_kyc_view", false);
                Integer request_type = intent.getIntExtra("request_type", 0);
                if(isKycView) {
                    tabHost.setCurrentTab(2);
                }
            } else if(intent.hasExtra("is_qr_view")) {
                if(intent.getBooleanExtra("is_qr_view", false)) {
                    tabHost.setCurrentTab(2);
                }
            }
        }
    }

    /**
     * Ignores the reply entirely on a connection error. Otherwise requestType picks the parser:
     * pin code replies fill taluka, district and state, or show a toast when the reply equals
     * ResponseHolder.NO_DATA. eKYC verify replies open the OTP dialog when status is "1". OTP
     * replies show the verified banner when status is "1". Any other status only shows the server
     * message, and JSON errors are only printed, so the form stays as it was.
     */
    @Override
    public final void onResult(String result, boolean isConnError) {
        if (!isConnError) {
            if (requestType.compareTo(PINCODE_REQUEST) == 0) {
                if (result.equals(ResponseHolder.NO_DATA.toString())) {
                    AppUtils.showToast(EKYCProfile.this, getResources().getString(R.string.invalid_pincode));
                } else {
                    try {
                        JSONObject response = new JSONObject(result);
                        talukaField.setText(response.getString("taluka"));
                        districtField.setText(response.getString("district"));
                        stateField.setText(response.getString("state"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestType.compareTo(EKYC_VERIFY_REQUEST) == 0) {
                try {
                    JSONObject response = new JSONObject(result);
                    String status = response.getString("status");
                    String message = response.getString("message");
                    // On status "1" the reply must carry a data object with otpReferenceID and
                    // hash. Both are handed, with the OtpView, to EKYCOtpVerifyListener. The
                    // dialog is not cancelable, so back presses and outside taps do not close it.
                    if(status.equals("1")) {
                        AppUtils.showToast(EKYCProfile.this, message);
                        String otpReferenceId = "", hash = "";
                        JSONObject dataObj = response.getJSONObject("data");
                        otpReferenceId = dataObj.getString("otpReferenceID");
                        hash = dataObj.getString("hash");
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                        alertDialogBuilder.setCancelable(false);
                        LayoutInflater layoutInflater = LayoutInflater.from(this);
                        View view = layoutInflater.inflate(R.layout.ekyc_otp_dialog, null);
                        OtpView otpView = view.findViewById(R.id.otp_view);
                        Button cancelButton = view.findViewById(R.id.btnCancel), verifyButton = view.findViewById(R.id.btnVerify);
                        alertDialogBuilder.setView(view);
                        // Stored in otpDialog so the OTP branch below can dismiss it after a
                        // successful verification.
                        otpDialog = alertDialogBuilder.create();
                        otpDialog.show();
                        cancelButton.setOnClickListener(new EKYCDismissListener(EKYCProfile.this));
                        verifyButton.setOnClickListener(new EKYCOtpVerifyListener(EKYCProfile.this, otpView, otpReferenceId, hash));
                        ViewUtils.setupClickableViews(cancelButton, verifyButton);
                    } else {
                        AppUtils.showToast(EKYCProfile.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(OTP_VERIFY_REQUEST) == 0) {
                try {
                    JSONObject response = new JSONObject(result);
                    String status = response.getString("status");
                    String message = response.getString("message");
                    if(status.equals("1")) {
                        AppUtils.showToast(EKYCProfile.this, message);
                        ekycVerifiedText.setVisibility(View.VISIBLE);
                        if(otpDialog != null) {
                            otpDialog.dismiss();
                        }
                        // performClick re-enters onNextClick while pageNumberText still reads 2.
                        // The banner is now visible, so that call skips the eKYC dialog and moves
                        // to step 3.
                        nextButton.performClick();
                    } else {
                        ekycVerifiedText.setVisibility(View.GONE);
                        AppUtils.showToast(EKYCProfile.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows a remove/change menu over the photo. Remove clears the drawable and brings back the
     * upload layout, so step 5's getDrawable() check fails until a new photo is set. Change
     * dismisses the menu and runs the upload layout's own click handler. The dialog local is
     * captured by both anonymous listeners, so each option can close the menu.
     */
    public void onPhotoImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View menuView = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);
        TextView tvRemoveImage = menuView.findViewById(R.id.tvRemoveImage), tvChangeImage = menuView.findViewById(R.id.tvChangeImage);
        builder.setView(menuView);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        tvRemoveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                photoImage.setImageDrawable(null);
                photoLayout.setVisibility(View.VISIBLE);
            }
        });

        tvChangeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                photoLayout.performClick();
            }
        });

        ViewUtils.setupClickableViews(tvRemoveImage, tvChangeImage);
    }

    /**
     * Same remove/change menu as onPhotoImageClick, acting on the Aadhaar front image. Removing it
     * blocks step 3 until a new front image is set.
     */
    public void onAadhaarImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View menuView = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);
        TextView tvRemoveImage = menuView.findViewById(R.id.tvRemoveImage), tvChangeImage = menuView.findViewById(R.id.tvChangeImage);
        builder.setView(menuView);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        tvRemoveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                aadhaarFrontImage.setImageDrawable(null);
                aadhaarLayout.setVisibility(View.VISIBLE);
            }
        });

        tvChangeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                aadhaarLayout.performClick();
            }
        });

        ViewUtils.setupClickableViews(tvRemoveImage, tvChangeImage);
    }

    /**
     * Same remove/change menu, acting on the Aadhaar back image. Removing it makes step 3 ask for
     * the back side.
     */
    public void onAadhaarBackImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View menuView = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);
        TextView tvRemoveImage = menuView.findViewById(R.id.tvRemoveImage), tvChangeImage = menuView.findViewById(R.id.tvChangeImage);
        builder.setView(menuView);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        tvRemoveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                aadhaarBackImage.setImageDrawable(null);
                aadhaarBackLayout.setVisibility(View.VISIBLE);
            }
        });

        tvChangeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                aadhaarBackLayout.performClick();
            }
        });

        ViewUtils.setupClickableViews(tvRemoveImage, tvChangeImage);
    }

    /**
     * Same remove/change menu, acting on the PAN image. Removing it blocks step 4 until a new PAN
     * image is set.
     */
    public void onPANImageClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View menuView = LayoutInflater.from(this).inflate(R.layout.remove_photo_menu, null);
        TextView tvRemoveImage = menuView.findViewById(R.id.tvRemoveImage), tvChangeImage = menuView.findViewById(R.id.tvChangeImage);
        builder.setView(menuView);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        tvRemoveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                panImage.setImageDrawable(null);
                panLayout.setVisibility(View.VISIBLE);
            }
        });

        tvChangeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                panLayout.performClick();
            }
        });

        ViewUtils.setupClickableViews(tvRemoveImage, tvChangeImage);
    }

    /**
     * Downloads one image on a background thread. doInBackground reads only the first URL argument
     * and returns null on any exception or undecodable data. onPostExecute runs on the main thread
     * and either shows the bitmap or brings back the upload layout that onToggle hid. The other
     * three loaders differ only in the views they touch.
     */
    public final class AadhaarFrontLoader extends AsyncTask<String, Integer, Bitmap> {

        @Override
        public final Bitmap doInBackground(String... strings) {
            String imageURL = strings[0];
            Bitmap image = null;
            // try-with-resources closes the stream whether decoding succeeds or throws.
            try (InputStream in = new java.net.URL(imageURL).openStream()) {
                image = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return image;
        }

        @Override
        public final void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                aadhaarFrontImage.setImageBitmap(result);
            } else {
                aadhaarLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loader for the Aadhaar back image. A null result brings back aadhaarBackLayout so step 3 can
     * be completed by uploading.
     */
    public final class AadhaarBackLoader extends AsyncTask<String, Integer, Bitmap> {

        @Override
        public final Bitmap doInBackground(String... strings) {
            String imageURL = strings[0];
            Bitmap image = null;
            try (InputStream in = new java.net.URL(imageURL).openStream()) {
                image = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return image;
        }

        @Override
        public final void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                aadhaarBackImage.setImageBitmap(result);
            } else {
                aadhaarBackLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loader for the PAN image. A null result brings back panLayout.
     */
    public final class PanImageLoader extends AsyncTask<String, Integer, Bitmap> {

        @Override
        public final Bitmap doInBackground(String... strings) {
            String imageURL = strings[0];
            Bitmap image = null;
            try (InputStream in = new java.net.URL(imageURL).openStream()) {
                image = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return image;
        }

        @Override
        public final void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                panImage.setImageBitmap(result);
            } else {
                panLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loader for the photo. A null result brings back photoLayout.
     */
    public final class PhotoImageLoader extends AsyncTask<String, Integer, Bitmap> {

        @Override
        public final Bitmap doInBackground(String... strings) {
            String imageURL = strings[0];
            Bitmap image = null;
            try (InputStream in = new java.net.URL(imageURL).openStream()) {
                image = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return image;
        }

        @Override
        public final void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                photoImage.setImageBitmap(result);
            } else {
                photoLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Asks whether to capture with the camera or pick from the gallery, for the document already
     * named in pendingUploadType. Each option checks its permission first, and both branches of
     * the rationale check make the same request. onRequestPermissionsResult then resumes with
     * openImageCapture (code 6874) or the gallery picker (code 7844). When the permission is
     * already granted, the flow continues at once.
     */
    public final void showPhotoSourceMenu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(EKYCProfile.this);
        View view = LayoutInflater.from(EKYCProfile.this).inflate(R.layout.photo_menu, null);
        TextView tvTakePhoto = view.findViewById(R.id.tvTakePhoto), tvSelectImage = view.findViewById(R.id.tvSelectImage);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        tvTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (ContextCompat.checkSelfPermission(EKYCProfile.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    if (EKYCProfile.this.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                        ActivityCompat.requestPermissions(EKYCProfile.this,
                                new String[]{Manifest.permission.CAMERA}, 6874);
                    } else {
                        ActivityCompat.requestPermissions(EKYCProfile.this,
                                new String[]{Manifest.permission.CAMERA}, 6874);
                    }
                } else {
                    openImageCapture();
                }
            }
        });

        tvSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String permissionToBeChecked;
                // Android 13 (TIRAMISU) and later read images with READ_MEDIA_IMAGES; older
                // versions need READ_EXTERNAL_STORAGE.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    permissionToBeChecked = Manifest.permission.READ_MEDIA_IMAGES;
                } else {
                    permissionToBeChecked = Manifest.permission.READ_EXTERNAL_STORAGE;
                }
                if (ContextCompat.checkSelfPermission(EKYCProfile.this, permissionToBeChecked) != PackageManager.PERMISSION_GRANTED) {
                    if (EKYCProfile.this.shouldShowRequestPermissionRationale(permissionToBeChecked)) {
                        ActivityCompat.requestPermissions(EKYCProfile.this,
                                new String[]{permissionToBeChecked}, 7844);
                    } else {
                        ActivityCompat.requestPermissions(EKYCProfile.this,
                                new String[]{permissionToBeChecked}, 7844);
                    }
                } else {
                    // The gallery result returns under request code 100 in onActivityResult, which
                    // forwards it to the crop screen.
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 100);
                }
            }
        });

        ViewUtils.setupClickableViews(tvTakePhoto, tvSelectImage);
    }

    /**
     * Encodes the bitmap as JPEG at quality 100 first, then re-encodes at 90, 80 and so on while
     * the output is too large. The test uses integer division, length / 1024 > 300, so shrinking
     * stops once the output is below 301 × 1024 = 308,224 bytes. For example, a 308,000-byte
     * result is accepted as it is.
     */
    public final byte[] compressImage(Bitmap bitmap, String imagePath) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int compressQuality = 90;
        // Lower the JPEG quality step by step until the image is at most 300 KB.
        while (baos.toByteArray().length / 1024 > 300) {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality, baos);
            compressQuality -= 10;
        }
        return baos.toByteArray();
    }

    /**
     * Chooses PhotoCameraActivity for the photo and CameraActivity for the card images. It passes
     * a title, an instruction message and a sample drawable id that match pendingUploadType. With
     * an empty or unknown type, the title and message are empty and the sample id is 0. The result
     * returns under request code 101, with the captured file named in the file_path extra.
     */
    public final void openImageCapture() {
        String imageTitle = "", message = "";
        int sampleImage = 0;
        Intent i;

        if (pendingUploadType.equals(getResources().getString(R.string.upload_photo))) {
            i = new Intent(EKYCProfile.this, PhotoCameraActivity.class);
        } else {
            i = new Intent(EKYCProfile.this, CameraActivity.class);
        }

        if (pendingUploadType.equals(getResources().getString(R.string.upload_aadhar))) {
            imageTitle = getResources().getString(R.string.aadhaar_card);
            message = getResources().getString(R.string.aadhaar_msg_front);
            sampleImage = R.drawable.aadhaar_front;
        } else if (pendingUploadType.equals(getResources().getString(R.string.upload_aadhaar_back))) {
            imageTitle = getResources().getString(R.string.aadhaar_card);
            message = getResources().getString(R.string.aadhaar_msg_back);
            sampleImage = R.drawable.aadhaar_back;
        } else if (pendingUploadType.equals(getResources().getString(R.string.upload_pan))) {
            imageTitle = getResources().getString(R.string.pan_card);
            message = getResources().getString(R.string.pan_msg);
            sampleImage = R.drawable.sample_pan_card;
        } else if (pendingUploadType.equals(getResources().getString(R.string.upload_photo))) {
            imageTitle = getResources().getString(R.string.photo);
            message = getResources().getString(R.string.photo_msg);
            sampleImage = R.drawable.sample_photo;
        }

        i.putExtra("Title", imageTitle);
        i.putExtra("Message", message);
        i.putExtra("Photo", sampleImage);
        startActivityForResult(i, 101);
    }

    /**
     * Creating a holder shows a non-cancelable progress dialog at once. onUpdateClick hands the
     * same instance to the upload request and to both of its listeners.
     */
    public final class ProgressDialogHolder {
        public Dialog dialog;
        public final EKYCProfile ekycProfile = EKYCProfile.this;

        public ProgressDialogHolder() {
            if (dialog == null) {
                dialog = new Dialog(EKYCProfile.this);
                dialog.setContentView(R.layout.progress_dialog);
                dialog.setCancelable(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.show();
        }
    }

    // Update button click event.
    public void onUpdateClick(View view) {
        // Runs the full validation first. On success it shows the progress dialog and queues a
        // multipart request to EKYC_UPDATE_URL. The retry policy allows 60,000 ms per attempt and
        // zero retries, so a timed-out upload goes to the error listener and is not sent again.
        if (validateInputs()) {
            ProgressDialogHolder progressDialogHolder = new ProgressDialogHolder();
            EKYCProfileUploadRequest multipartUploadRequest = new EKYCProfileUploadRequest(progressDialogHolder, ApiUrls.EKYC_UPDATE_URL, new EKYCResponseListener(progressDialogHolder), new EKYCErrorListener(progressDialogHolder));
            RequestQueue requestQueue = ClientAdapter.getInstance(getApplicationContext()).initClient();
            int socketTimeout = 60000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            multipartUploadRequest.setRetryPolicy(policy);
            requestQueue.add(multipartUploadRequest);
        }
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, so each call shows one error.
     * Location comes first: with latitude and longitude both 0.0, it opens the location dialog and
     * checks nothing else. Each failure switches to the tab holding the field (0 personal, 1
     * address, 2 KYC) and, when a field is recorded in focus, focuses it at the end. Example: with
     * a location fix, a blank first name and a blank pin code, only the first-name error appears,
     * on tab 0.
     */
    public final Boolean validateInputs() {
        Boolean valid = true;
        View focus = null;
        String gst_number = gstNumberField.getText().toString().trim();

        if (latitude.compareTo(0.0) == 0 && longitude.compareTo(0.0) == 0) {
            valid = false;
            showLocationSettingsDialog();
        } else if (firstNameField.getText().toString().trim().equals("")) {
            valid = false;
            focus = firstNameField;
            firstNameField.setError(getResources().getString(R.string.please_enter_first_name));
            tabHost.setCurrentTab(0);
        } else if (lastNameField.getText().toString().trim().equals("")) {
            valid = false;
            focus = lastNameField;
            lastNameField.setError(getResources().getString(R.string.please_enter_last_name));
            tabHost.setCurrentTab(0);
        } else if (birthDateField.getText().toString().trim().equals("")) {
            valid = false;
            focus = birthDateField;
            AppUtils.showToast(EKYCProfile.this, getResources().getString(R.string.please_enter_birth_date));
            tabHost.setCurrentTab(0);
        } else if (pinCodeField.getText().toString().trim().equals("")) {
            valid = false;
            focus = pinCodeField;
            pinCodeField.setError(getResources().getString(R.string.please_enter_pincode));
            tabHost.setCurrentTab(1);
        } else if (addressField.getText().toString().trim().equals("")) {
            valid = false;
            focus = addressField;
            addressField.setError(getResources().getString(R.string.please_enter_address));
            tabHost.setCurrentTab(1);
        } else if (!pinCodeField.getText().toString().trim().equals("") && pinCodeField.getText().toString().trim().length() != 6) {
            valid = false;
            focus = pinCodeField;
            pinCodeField.setError(getResources().getString(R.string.please_enter_valid_pincode));
            tabHost.setCurrentTab(1);
        } else if (cityField.getText().toString().trim().equals("")) {
            valid = false;
            focus = cityField;
            cityField.setError(getResources().getString(R.string.please_enter_village));
            tabHost.setCurrentTab(1);
        } else if (talukaField.getText().toString().trim().equals("")) {
            valid = false;
            focus = talukaField;
            talukaField.setError(getResources().getString(R.string.please_enter_taluka));
            tabHost.setCurrentTab(1);
        } else if (districtField.getText().toString().trim().equals("")) {
            valid = false;
            focus = districtField;
            districtField.setError(getResources().getString(R.string.please_enter_district));
            tabHost.setCurrentTab(1);
        } else if (stateField.getText().toString().trim().equals("")) {
            valid = false;
            focus = stateField;
            stateField.setError(getResources().getString(R.string.please_enter_state));
            tabHost.setCurrentTab(1);
        } else if (aadhaarNumberField.getText().toString().trim().equals("")) {
            valid = false;
            focus = null;
            AppUtils.showToast(EKYCProfile.this, getResources().getString(R.string.please_enter_aadhar_number));
            tabHost.setCurrentTab(2);
        } else if (aadhaarNumberField.getText().toString().trim().length() != 12) {
            valid = false;
            focus = null;
            AppUtils.showToast(EKYCProfile.this, getResources().getString(R.string.please_enter_valid_aadhar_number));
            tabHost.setCurrentTab(2);
        } else if (panNumberField.getText().toString().trim().equals("")) {
            valid = false;
            focus = null;
            AppUtils.showToast(EKYCProfile.this, getResources().getString(R.string.please_enter_pan_number));
            tabHost.setCurrentTab(2);
        } else if (!AppUtils.isValidPan(panNumberField.getText().toString().trim())) {
            valid = false;
            focus = null;
            AppUtils.showToast(EKYCProfile.this, getResources().getString(R.string.please_enter_valid_pan_number));
            tabHost.setCurrentTab(2);
        } else if (!gst_number.equals("") && (gst_number.length() != 15 || !AppUtils.isValidGstin(gst_number))) {
            valid = false;
            focus = null;
            gstNumberField.setError(getResources().getString(R.string.please_enter_valid_gst_number));
            gstNumberField.requestFocus();
            tabHost.setCurrentTab(0);
        }

        if (focus != null) {
            focus.requestFocus();
        }

        return valid;
    }

    /**
     * Resets every indicator to grey, hides all five step layouts and disables both buttons, then
     * lights up only the requested step. That step's icon and label turn color_1, and earlier
     * steps get check icons and coloured connecting lines. Previous is enabled from step 2, and
     * step 5 relabels Next as Update. A number outside 1 to 5 leaves everything hidden and both
     * buttons disabled.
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

        stepLayout1.setVisibility(View.GONE);
        stepLayout2.setVisibility(View.GONE);
        stepLayout3.setVisibility(View.GONE);
        stepLayout4.setVisibility(View.GONE);
        stepLayout5.setVisibility(View.GONE);

        previousButton.setEnabled(false);
        nextButton.setEnabled(false);
        nextButton.setText(R.string.next);

        // pageNumberText is the only record of the current step; onNextClick and onPreviousClick
        // parse it back from this text.
        pageNumberText.setText(String.valueOf(step));
        if (step == 1) {
            stepIcon1.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel1.setTextColor(ContextCompat.getColor(this, R.color.color_1));

            stepLayout1.setVisibility(View.VISIBLE);

            previousButton.setEnabled(false);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
        } else if (step == 2) {
            stepIcon2.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel2.setTextColor(ContextCompat.getColor(this, R.color.color_1));

            stepLayout2.setVisibility(View.VISIBLE);

            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);

            stepLine1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if (step == 3) {
            stepIcon3.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel3.setTextColor(ContextCompat.getColor(this, R.color.color_1));

            stepLayout3.setVisibility(View.VISIBLE);

            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);

            stepLine1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepLine2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);

        } else if (step == 4) {
            stepIcon4.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel4.setTextColor(ContextCompat.getColor(this, R.color.color_1));

            stepLayout4.setVisibility(View.VISIBLE);

            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);

            stepLine1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepLine2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));
            stepLine3.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_primary, null));

            stepIcon1.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon2.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
            stepIcon3.setImageResource(R.drawable.ic_baseline_check_circle_color_primary_24);
        } else if(step == 5) {
            stepIcon5.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_primary_24);
            stepLabel5.setTextColor(ContextCompat.getColor(this, R.color.color_1));

            stepLayout5.setVisibility(View.VISIBLE);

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
     * Reads the current step from pageNumberText and shows the one before it. Step 1 stays on step
     * 1, and going back runs no validation.
     */
    public void onPreviousClick(View view) {
        int current_step_no = 0;

        try {
            current_step_no = Integer.parseInt(pageNumberText.getText().toString().trim());
        } catch (Exception e) {

        }

        int prevStep = current_step_no;

        if (current_step_no != 1) {
            prevStep = current_step_no - 1;
        }

        showStep(prevStep);
    }

    // Show Location Settings dialog.
    public final void showLocationSettingsDialog() {
        // The dialog is non-cancelable, so its only exit is the Enable button, which restarts the
        // permission check. validateInputs, a denied location permission and a declined settings
        // change all lead back here.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(R.string.please_enable_location);
        alertDialogBuilder.setMessage(R.string.location_is_required_for_login_into_app);
        alertDialogBuilder.setPositiveButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestLocationPermission();
            }
        });

        AlertDialog dialog = alertDialogBuilder.create();
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Request Location Permission.
    public final void requestLocationPermission() {
        // The fine location permission result returns under request code 12, and both rationale
        // branches make the same request. With the permission already granted, it goes straight to
        // startLocationUpdates.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (EKYCProfile.this.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(EKYCProfile.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 12);
            } else {
                ActivityCompat.requestPermissions(EKYCProfile.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 12);
            }
        } else {
            startLocationUpdates();
        }
    }

    // Start Fetching Location.
    public final void startLocationUpdates() {
        // Checks that the device settings allow a high-accuracy request before asking for updates.
        // On success, updates are requested with locationCallback on the calling thread's looper.
        // On RESOLUTION_REQUIRED, the system resolution dialog starts with request code 1, which
        // onActivityResult handles. The client and callback are kept in fields so onDestroy can
        // unregister them.
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        SettingsClient settingsClient = LocationServices.getSettingsClient(this);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // The callback unregisters itself on its first delivery, so each start takes one
                // fix. A later call to startLocationUpdates replaces both fields with new
                // instances.
                Location location = locationResult.getLastLocation();
                Task<Void> task = locationClient.removeLocationUpdates(locationCallback);

                task.addOnCompleteListener(EKYCProfile.this,
                        new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                            }
                        });
                task.addOnSuccessListener(EKYCProfile.this,
                                new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void voidResult) {

                                    }
                                })
                        .addOnFailureListener(EKYCProfile.this,
                                new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        // Handles removal failures the same way as the settings
                                        // check below: a resolvable error starts resolution with
                                        // request code 1, and an unavailable settings change shows
                                        // a toast.
                                        int statusCode = ((ApiException) e).getStatusCode();
                                        switch (statusCode) {
                                            case LocationSettingsStatusCodes
                                                    .RESOLUTION_REQUIRED:
                                                try {
                                                    ResolvableApiException resolvableApiException =
                                                            (ResolvableApiException) e;
                                                    resolvableApiException.startResolutionForResult(
                                                            EKYCProfile.this, 1);
                                                } catch (IntentSender.SendIntentException sendIntentException) {
                                                    AppUtils.showToast(EKYCProfile.this, getResources().getString(R.string.unable_to_execute_request));
                                                }
                                                break;
                                            case LocationSettingsStatusCodes
                                                    .SETTINGS_CHANGE_UNAVAILABLE:
                                                AppUtils.showToast(EKYCProfile.this, getResources().getString(R.string.gps_not_enabled));
                                                break;
                                        }
                                    }
                                });

                // A null last location keeps the previous coordinates, which are 0.0 on a first
                // attempt, so validateInputs keeps asking for location.
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    AppUtils.showToast(EKYCProfile.this, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        final LocationRequest locationRequest = LocationRequest.create();
        // Only the priority is set on the request. Because the callback stops after one result,
        // this affects only the first fix delivered.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        final LocationSettingsRequest locationSettingsRequest =
                new LocationSettingsRequest.Builder().addLocationRequest(locationRequest).build();

        Task<LocationSettingsResponse> settingsResponseTask =
                settingsClient.checkLocationSettings(locationSettingsRequest);

        // Listeners registered with this activity are removed by Play services when the activity
        // stops, so no callback runs against a stopped screen.
        settingsResponseTask
                .addOnSuccessListener(
                        this,
                        new OnSuccessListener<LocationSettingsResponse>() {
                            @Override
                            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                                locationClient.requestLocationUpdates(
                                        locationRequest, locationCallback, Looper.myLooper());
                            }
                        });

        settingsResponseTask.addOnFailureListener(
                this,
                new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                /*********************************************************
                                 * Location setting are not satisfied, but this can be fixed by showing the user a
                                 * dialog.
                                 */
                                try {
                                    /********************
                                     * Show the dialog by calling startResolutionForResult(), and check the result in
                                     * onActivityResult().
                                     */
                                    ResolvableApiException resolvableApiException = (ResolvableApiException) e;
                                    resolvableApiException.startResolutionForResult(
                                            EKYCProfile.this, 1);
                                } catch (IntentSender.SendIntentException sendIntentException) {
                                    AppUtils.showToast(EKYCProfile.this, getResources().getString(R.string.unable_to_execute_request));
                                }
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                /************************************************************************
                                 * Location settings are not satisfied. However, we have no way to fix the settings
                                 * so let's not ignore it.
                                 */
                                AppUtils.showToast(EKYCProfile.this, getResources().getString(R.string.gps_not_enabled));
                                break;
                        }
                    }
                });
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100) {
            if(resultCode == RESULT_OK) {
                if (data != null) {
                    Uri imageUri = data.getData();

                    // Worked sizes: for the photo the crop is requested at 700 wide by 1000 high;
                    // for the Aadhaar and PAN cards at 1000 wide by 500 high.
                    int maxHeight = 500;
                    int maxWidth = 700;

                    if (pendingUploadType.equals(getResources().getString(R.string.upload_photo))) {
                        maxHeight = 1000;
                    } else {
                        maxWidth = 1000;
                    }

                    CropImage.activity(imageUri)
                            .setAutoZoomEnabled(false)
                            .setRequestedSize(maxWidth, maxHeight)
                            .start(this);
                }
            }
        } else if(requestCode == 101) {
            if(resultCode == RESULT_OK) {
                if (data != null) {
                    String filePath = data.getStringExtra("file_path");
                    // The camera screen returns a file path rather than a URI, so it is wrapped
                    // with Uri.fromFile before cropping.
                    Uri imageUri = Uri.fromFile(new File(filePath));

                    int maxHeight = 500;
                    int maxWidth = 700;

                    if (pendingUploadType.equals(getResources().getString(R.string.upload_photo))) {
                        maxHeight = 1000;
                    } else {
                        maxWidth = 1000;
                    }

                    CropImage.activity(imageUri)
                            .setAutoZoomEnabled(false)
                            .setRequestedSize(maxWidth, maxHeight)
                            .start(this);
                }
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Loads the cropped file as a bitmap and puts it into the view matching
            // pendingUploadType. It hides that upload layout so the image replaces the upload
            // prompt. A read failure is only printed, and the old image stays.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), result.getUri());
                    if (bitmap != null) {
                        if (pendingUploadType.equals(getResources().getString(R.string.upload_aadhar))) {
                            aadhaarFrontImage.setImageBitmap(bitmap);
                            aadhaarLayout.setVisibility(View.GONE);
                        } else if (pendingUploadType.equals(getResources().getString(R.string.upload_aadhaar_back))) {
                            aadhaarBackImage.setImageBitmap(bitmap);
                            aadhaarBackLayout.setVisibility(View.GONE);
                        } else if (pendingUploadType.equals(getResources().getString(R.string.upload_pan))) {
                            panImage.setImageBitmap(bitmap);
                            panLayout.setVisibility(View.GONE);
                        } else if (pendingUploadType.equals(getResources().getString(R.string.upload_photo))) {
                            photoImage.setImageBitmap(bitmap);
                            photoLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // On a crop error only the exception is printed; no toast is shown and the
                // previous image stays.
                final Exception exception = result.getError();
                exception.printStackTrace();
            }

            // Cleared after every crop outcome, including cancel and error. Until the next upload
            // click the type is empty, and a crop result would match no view.
            pendingUploadType = "";
        } else if (requestCode == 1) {
            // RESULT_OK from the settings dialog restarts the location request. Cancelling reopens
            // the enable-location dialog, so the user is asked again until the settings are
            // satisfied. Other result codes do nothing.
            switch (resultCode) {
                case RESULT_OK:
                    startLocationUpdates();
                    break;
                case RESULT_CANCELED:
                    showLocationSettingsDialog();
                    break;
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Resumes each flow after a permission prompt: 12 for location, 6874 for the camera, 7844
        // for the gallery. An empty grantResults array, which the platform returns when the prompt
        // is interrupted, counts as a denial. A location denial leads back to the enable-location
        // dialog; camera and gallery denials only show a toast.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 12) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            } else {
                showLocationSettingsDialog();
            }
        } else if (requestCode == 6874) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openImageCapture();
            } else {
                AppUtils.showToast(EKYCProfile.this, getResources().getString(R.string.permission_denied));
            }
        } else if (requestCode == 7844) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 100);
            } else {
                AppUtils.showToast(EKYCProfile.this, getResources().getString(R.string.permission_denied));
            }
        }
    }

    public void onAadhaarUploadClick(View view) {
        // Each upload click records which document is wanted before the source menu opens. The
        // menu, the permission callback and the activity results all read pendingUploadType later
        // rather than taking it as an argument.
        pendingUploadType = getResources().getString(R.string.upload_aadhar);
        showPhotoSourceMenu();
    }

    public void onPANUploadClick(View view) {
        // Same pattern for the PAN card; camera capture then uses CameraActivity with the PAN
        // sample image.
        pendingUploadType = getResources().getString(R.string.upload_pan);
        showPhotoSourceMenu();
    }

    public void onAadhaarBackUploadClick(View view) {
        // Same pattern for the back of the Aadhaar card, which gets the back-side message and
        // sample in openImageCapture.
        pendingUploadType = getResources().getString(R.string.upload_aadhaar_back);
        showPhotoSourceMenu();
    }

    public void onPhotoUploadClick(View view) {
        // The photo skips the source menu and can only come from the camera. It asks for the
        // camera permission directly, with the same request code 6874 as the menu's camera option.
        pendingUploadType = getResources().getString(R.string.upload_photo);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (EKYCProfile.this.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(EKYCProfile.this, new String[]{Manifest.permission.CAMERA}, 6874);
            } else {
                ActivityCompat.requestPermissions(EKYCProfile.this, new String[]{Manifest.permission.CAMERA}, 6874);
            }
        } else {
            openImageCapture();
        }
    }

    public void onNextClick(View view) {
        // Reads the current step from pageNumberText and advances only when that step's check
        // passes; otherwise a toast names the problem and the step stays. Text that fails to parse
        // gives step 0, which matches no branch, so the click does nothing.
        int current_step_no = 0;

        try {
            current_step_no = Integer.parseInt(pageNumberText.getText().toString().trim());
        } catch (Exception e) {

        }

        int nextStep = current_step_no + 1;

        if (current_step_no == 1) {
           // Step 1 needs exactly 12 characters in the Aadhaar number. For example, "1234" shows
           // the invalid-number toast and stays on step 1.
           if (aadhaarNumberField.getText().toString().trim().equals("")) {
                AppUtils.showToast(EKYCProfile.this, getResources().getString(R.string.please_enter_aadhar_number));
            } else if (aadhaarNumberField.getText().toString().trim().length() != 12) {
               AppUtils.showToast(EKYCProfile.this, getResources().getString(R.string.please_enter_valid_aadhar_number));
           } else {
               nextStep = current_step_no + 1;
               showStep(nextStep);
           }
        } else if (current_step_no == 2) {
            if (panNumberField.getText().toString().trim().equals("")) {
                AppUtils.showToast(EKYCProfile.this, getResources().getString(R.string.please_enter_pan_number));
            } else if (!AppUtils.isValidPan(panNumberField.getText().toString().trim())) {
                AppUtils.showToast(EKYCProfile.this, getResources().getString(R.string.please_enter_valid_pan_number));
            } else {
                // Until the banner is visible, step 2 requires the whole form to validate,
                // location included. It then shows a non-cancelable summary of PAN, Aadhaar, email
                // and mobile, and EKYCSubmitListener receives those views and the dialog. The
                // advance happens later, from onResult after a successful OTP reply. With the
                // banner already visible, the step advances directly.
                if(ekycVerifiedText.getVisibility() != View.VISIBLE) {
                    if (validateInputs()) {
                        try {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                            alertDialogBuilder.setCancelable(false);
                            LayoutInflater layoutInflater = LayoutInflater.from(this);
                            View dialogView = layoutInflater.inflate(R.layout.ekyc_dialog, null);
                            TextView tvPANNumber = dialogView.findViewById(R.id.tvPANNumber), tvAadhaarNumber = dialogView.findViewById(R.id.tvAadhaarNumber), tvEmail = dialogView.findViewById(R.id.tvEmail), tvMobileNumber = dialogView.findViewById(R.id.tvMobileNumber);
                            Button cancelButton = dialogView.findViewById(R.id.btnCancel), verifyButton = dialogView.findViewById(R.id.btnVerify);

                            tvPANNumber.setText(panNumberField.getText().toString().trim());
                            tvAadhaarNumber.setText(aadhaarNumberField.getText().toString().trim());
                            tvEmail.setText(emailField.getText().toString().trim());
                            tvMobileNumber.setText(mobileNumberField.getText().toString().trim());

                            alertDialogBuilder.setView(dialogView);
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                            cancelButton.setOnClickListener(new DialogDismissClickListener(alertDialog));
                            verifyButton.setOnClickListener(new EKYCSubmitListener(EKYCProfile.this, tvMobileNumber, tvPANNumber, tvEmail, tvAadhaarNumber, alertDialog));
                            ViewUtils.setupClickableViews(cancelButton, verifyButton);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    nextStep = current_step_no + 1;
                    showStep(nextStep);
                }
            }
        } else if (current_step_no == 3) {
            // Steps 3 and 4 only check that the view holds a drawable, whether it came from the
            // download in onToggle or from a crop. The verified flags are not consulted.
            if (aadhaarFrontImage.getDrawable() == null) {
                AppUtils.showToast(EKYCProfile.this, getResources().getString(R.string.please_upload_front_side_of_aadhaar_card));
            } else if (aadhaarBackImage.getDrawable() == null) {
                AppUtils.showToast(EKYCProfile.this, getResources().getString(R.string.please_upload_back_side_of_aadhaar_card));
            } else {
                nextStep = current_step_no + 1;
                showStep(nextStep);
            }
        } else if (current_step_no == 4) {
            if (panImage.getDrawable() == null) {
                AppUtils.showToast(EKYCProfile.this, getResources().getString(R.string.please_upload_pan_card));
            } else {
                nextStep = current_step_no + 1;
                showStep(nextStep);
            }
        } else if (current_step_no == 5) {
            // On step 5 with a photo present, Next clicks the update button, so submission goes
            // through that button's handler.
            if (photoImage.getDrawable() == null) {
                AppUtils.showToast(EKYCProfile.this, getResources().getString(R.string.please_upload_photo));
            } else {
                updateButton.performClick();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_ekyc);

        getSupportActionBar().setTitle(R.string.profile);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tabHost = findViewById(R.id.tabHost);

        tabHost.setup();
        TabHost.TabSpec tabSpec;
        tabSpec = tabHost.newTabSpec(getResources().getString(R.string.personal));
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

        userTypeField = findViewById(R.id.txtUserType);
        firstNameField = findViewById(R.id.txtFirstName);
        lastNameField = findViewById(R.id.txtLastName);
        addressField = findViewById(R.id.txtAddress);
        birthDateField = findViewById(R.id.txtBirthDate);
        pinCodeField = findViewById(R.id.txtPinCode);
        cityField = findViewById(R.id.txtCity);
        districtField = findViewById(R.id.txtDistrict);
        stateField = findViewById(R.id.txtState);
        countryField = findViewById(R.id.txtCountry);
        emailField = findViewById(R.id.txtEmailID);
        mobileNumberField = findViewById(R.id.txtMobileNumber);
        updateButton = findViewById(R.id.btnUpdate);
        aadhaarNumberField = findViewById(R.id.txtAadharNumber);
        panNumberField = findViewById(R.id.txtPANNumber);
        aadhaarFrontImage = findViewById(R.id.ivUploadAadhar);
        panImage = findViewById(R.id.ivUploadPAN);
        photoImage = findViewById(R.id.ivUploadPhoto);
        aadhaarBackImage = findViewById(R.id.ivUploadAadharBack);
        emailLayout = findViewById(R.id.txtIpEmail);
        talukaField = findViewById(R.id.txtTaluka);
        businessNameField = findViewById(R.id.txtBusinessName);
        gstNumberField = findViewById(R.id.txtGSTNumber);
        ekycVerifiedText = findViewById(R.id.tveKYCVerified);
        pageNumberText = findViewById(R.id.tvPageNumber);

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
        aadhaarBackLayout = findViewById(R.id.aadhaar_layout_back);

        ekycVerifiedText.setVisibility(View.GONE);

        // PAN is limited to 10 characters and GST to 15, and AllCaps upper-cases letters as they
        // are typed. setFilters replaces any filters already on these fields.
        panNumberField.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(10)});
        gstNumberField.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(15)});
        businessNameField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        firstNameField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        lastNameField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        addressField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        cityField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        talukaField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        districtField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        stateField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        new ResponseHandler(this, this, this, true, 3).requestData();

        // When Date of Birth field is clicked.
        birthDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker on the stored date when the field holds dd/MM/yyyy text, and on
                // today when it is empty. An unparseable date also falls back to today. setMaxDate
                // with the current time blocks future birth dates.
                Calendar calendar = Calendar.getInstance();
                if (!birthDateField.getText().toString().trim().equals("")) {
                    Date date;

                    try {
                        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                        date = format.parse(birthDateField.getText().toString().trim());
                    } catch (ParseException e) {
                        e.printStackTrace();
                        date = new Date();
                    }

                    calendar.setTime(date);
                }

                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dialog = new DatePickerDialog(EKYCProfile.this, new EKYCDateSetListener(EKYCProfile.this), year, month, day);
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                dialog.show();
            }
        });

        // Set listener on Pin code field.
        pinCodeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Looks up the pin code only when it has exactly six characters and only after
                // onToggle has enabled lookups. Each edit that leaves six characters sends a new
                // request. The value is encrypted with AppUtils.encrypt, and requestType is set
                // before sending so onResult parses the reply as a pin code reply.
                if (pinCodeLookupEnabled) {
                    if (pinCodeField.getText().toString().trim().length() == 6) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("pincode", AppUtils.encrypt(pinCodeField.getText().toString().trim()));

                        requestType = PINCODE_REQUEST;
                        new ApiRequestTask(EKYCProfile.this, EKYCProfile.this, ApiUrls.PINCODE_URL, map, EKYCProfile.this, true).send();
                    }
                }
            }
        });

        ViewUtils.setupClickableViews(birthDateField, updateButton, aadhaarFrontImage, panImage, photoImage, aadhaarBackImage);

        // Showing step 1 writes 1 into pageNumberText, which the Next and Previous handlers read.
        // The location check then starts so validateInputs can find coordinates later.
        showStep(1);
        requestLocationPermission();
    }

    @Override
    protected void onDestroy() {
        // Unregisters only when startLocationUpdates has run. Both fields stay null if location
        // was never started, for example when the permission was never granted.
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
