/*
 * Starts a wallet transfer to another retailer, found either by a typed mobile number or by
 * scanning their QR code. onProceedClick validates the number and asks the retailer-details
 * endpoint for the recipient, which answers through onDetails. The scanner instead returns the
 * same details as intent extras. Both routes end in startPayment, which opens the payment screen,
 * and a successful payment there closes this screen too.
 */
package com.fennotro.other_services;

import androidx.core.app.ActivityCompat;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fennotro.data.FormFields;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.FiveFieldCallback;
import com.fennotro.data.GetApiTask;
import com.fennotro.data.ViewUtils;
import com.fennotro.wallet.RetailerQRView;

import java.util.HashMap;

import androidx.core.content.ContextCompat;

public class RTToRTTransfer extends AppCompatActivity implements FiveFieldCallback {

    public TextInputEditText mobileNumberInput;
    public Button proceedButton;
    public ImageView scanQrImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rtto_rttransfer);

        mobileNumberInput = findViewById(R.id.txtMobileNumber);
        proceedButton = findViewById(R.id.btnProceed);
        scanQrImage = findViewById(R.id.ivScanQR);

        LinearLayout myQRLayout = findViewById(R.id.myQRLayout);

        ViewUtils.styleViews(proceedButton, scanQrImage, myQRLayout);
    }

    /**
     * Runs three checks in order: the number is blank; it is not exactly ten characters or
     * isValidMobile rejects it; it equals the signed-in user's own number. The first check that
     * fails sets its error on the field and stops the request. For example, entering your own
     * valid number passes the first two checks but is refused by the third.
     */
    public void onProceedClick(View view) {
        Boolean isValidate = false;
        if(FormFields.trimmedTextEquals(mobileNumberInput, "")) {
            isValidate = false;
            mobileNumberInput.setError(getResources().getString(R.string.please_enter_mobile_number));
            mobileNumberInput.requestFocus();
        } else if(FormFields.trimmedLength(mobileNumberInput) != 10 || !FormFields.isValidMobile(mobileNumberInput)) {
            isValidate = false;
            mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            mobileNumberInput.requestFocus();
        } else {
            if(!AppUtils.currentUser.getMobile().equals(mobileNumberInput.getText().toString().trim())) {
                isValidate = true;
            } else {
                isValidate = false;
                mobileNumberInput.setError(getResources().getString(R.string.please_enter_another_mobile_number));
                mobileNumberInput.requestFocus();
            }
        }

        if(isValidate) {
            HashMap<String, String> data = new HashMap<>();
            data.put("retailer_mobile_number", AppUtils.encrypt(mobileNumberInput.getText().toString().trim()));

            // The lookup goes out with the number encrypted. Because this activity is the
            // FiveFieldCallback, the recipient's details arrive in onDetails.
            GetApiTask getApiTask = new GetApiTask(this, this, ApiUrls.RETAILER_DETAILS, data, this, true, 1);
            getApiTask.execute();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 6874) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(RTToRTTransfer.this, RetailerQRScanner.class);
                startActivityForResult(intent, 6666);
            } else {
                AppUtils.showToast(RTToRTTransfer.this, getResources().getString(R.string.permission_denied));
            }
        }
    }

    public void onScanQRClick(View view) {
        // The scanner opens straight away when camera access is already granted. Otherwise
        // permission is requested, and onRequestPermissionsResult carries on from there.
        if (ContextCompat.checkSelfPermission(RTToRTTransfer.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if(shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)){
                ActivityCompat.requestPermissions(RTToRTTransfer.this, new String[]{Manifest.permission.CAMERA}, 6874);
            } else {
                ActivityCompat.requestPermissions(RTToRTTransfer.this, new String[]{Manifest.permission.CAMERA}, 6874);
            }
        } else {
            Intent intent = new Intent(RTToRTTransfer.this, RetailerQRScanner.class);
            startActivityForResult(intent, 6666);
        }
    }

    @Override
    public void onDetails(String retailerID, String retailerName, String displayID, String businessName, String profileImage) {
        // The number is read back from the input field, which still holds the number validated in
        // onProceedClick.
        String mobileNumber = FormFields.trimmedText(mobileNumberInput);
        startPayment(retailerID, retailerName, displayID, businessName, profileImage, mobileNumber);
    }

    /**
     * Request code 9874 lets onActivityResult close this screen when the payment screen reports
     * RESULT_OK. The six extra keys must match the ones RTToRTTransferPayment checks for; if any
     * is missing there, the recipient is not shown.
     */
    public void startPayment(String retailerID, String retailerName, String displayID, String businessName, String profileImage, String mobileNumber) {
        Intent intent = new Intent(RTToRTTransfer.this, RTToRTTransferPayment.class);
        intent.putExtra("RetailerID", retailerID);
        intent.putExtra("RetailerName", retailerName);
        intent.putExtra("DisplayID", displayID);
        intent.putExtra("BusinessName", businessName);
        intent.putExtra("ProfileImage", profileImage);
        intent.putExtra("MobileNumber", mobileNumber);
        startActivityForResult(intent, 9874);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 9874 && resultCode == RESULT_OK) {
            finish();
        } else if(requestCode == 6666 && resultCode == RESULT_OK && data != null) {
            String retailerID = data.getStringExtra("RetailerID");
            String retailerName = data.getStringExtra("RetailerName");
            String displayID = data.getStringExtra("DisplayID");
            String businessName = data.getStringExtra("BusinessName");
            String profileImage = data.getStringExtra("ProfileImage");
            String mobileNumber = data.getStringExtra("MobileNumber");
            startPayment(retailerID, retailerName, displayID, businessName, profileImage, mobileNumber);
        }
    }

    /**
     * Opens RetailerQRView; no result is expected back.
     */
    public void onMyQRClick(View view) {
        Intent intent = new Intent(RTToRTTransfer.this, RetailerQRView.class);
        startActivity(intent);
    }
}
