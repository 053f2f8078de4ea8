/*
 * Builds the multipart upload for the EKYC profile screen. getFileParts gathers up to four
 * document images as JPEG attachments, and getParams packs the form text, session values and a
 * stored password into one JSON object. That object is sent both encrypted and as a hash. Both
 * methods read live view state through the shared source holder, so they send whatever the screen
 * shows when the parent MultipartRequest calls them. Replies and failures go to the listeners
 * handed to the constructor.
 */
package com.fennotro.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.fennotro.data.TextFormat;

import com.fennotro.AppConstants;
import com.fennotro.data.AppUtils;
import com.fennotro.data.AttachmentData;
import com.fennotro.data.MultipartRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class EKYCProfileUploadRequest extends MultipartRequest {

    @Override
    public final Map<String, AttachmentData> getFileParts() {
        Map<String, AttachmentData> params = new HashMap<>();
        // One timestamp per call is shared by every file name, so all attachments from a single
        // request carry the same numeric suffix.
        long imageName = System.currentTimeMillis();
        // An image is attached only when its verified flag is false and its view holds a drawable,
        // so verified or empty slots are left out and the map may be empty. The drawable must be a
        // BitmapDrawable, because any other kind makes the cast throw ClassCastException.
        if (!source.ekycProfile.aadhaarVerified && source.ekycProfile.aadhaarFrontImage.getDrawable() != null) {
            Bitmap imageAadhar = ((BitmapDrawable) source.ekycProfile.aadhaarFrontImage.getDrawable()).getBitmap();
            params.put("aadhar_file", new AttachmentData(TextFormat.concat("aadhar_", imageName, ".jpg"), "image/jpeg", source.ekycProfile.compressImage(imageAadhar, "AADHAAR")));
        }
        if (!source.ekycProfile.aadhaarBackVerified && source.ekycProfile.aadhaarBackImage.getDrawable() != null) {
            Bitmap imageAadharBack = ((BitmapDrawable) source.ekycProfile.aadhaarBackImage.getDrawable()).getBitmap();
            // The back image is compressed with the same "AADHAAR" label as the front. Its
            // file-name prefix has no underscore before the timestamp.
            params.put("aadhaar_back_file", new AttachmentData(TextFormat.concat("aadhar_back", imageName, ".jpg"), "image/jpeg", source.ekycProfile.compressImage(imageAadharBack, "AADHAAR")));
        }
        if (!source.ekycProfile.panVerified && source.ekycProfile.panImage.getDrawable() != null) {
            Bitmap imagePAN = ((BitmapDrawable) source.ekycProfile.panImage.getDrawable()).getBitmap();
            params.put("pan_file", new AttachmentData(TextFormat.concat("pan_", imageName, ".jpg"), "image/jpeg", source.ekycProfile.compressImage(imagePAN, "PAN")));
        }
        if (!source.ekycProfile.photoVerified && source.ekycProfile.photoImage.getDrawable() != null) {
            Bitmap imagePhoto = ((BitmapDrawable) source.ekycProfile.photoImage.getDrawable()).getBitmap();
            params.put("photo_file", new AttachmentData(TextFormat.concat("photo_", imageName, ".jpg"), "image/jpeg", source.ekycProfile.compressImage(imagePhoto, "PHOTO")));
        }
        return params;
    }

    /**
     * Holder giving access to the EKYCProfile screen, whose fields and images are read each time
     * getFileParts or getParams runs.
     */
    public final EKYCProfile.ProgressDialogHolder source;

    @Override
    public final Map<String, String> getParams() {
        EKYCProfile ekycProfile = source.ekycProfile;
        Map<String, String> params = new HashMap<>();

        JSONObject profileObject = new JSONObject();
        try {
            // Every text field is trimmed before it is stored, so leading and trailing spaces
            // never reach the server.
            profileObject.put("first_name", ekycProfile.firstNameField.getText().toString().trim());
            profileObject.put("last_name", ekycProfile.lastNameField.getText().toString().trim());
            String date_of_birth = "";
            try {
                // Reorders the screen's day/month/year text into year-month-day. SimpleDateFormat
                // is lenient by default, so an out-of-range day such as 32 rolls into the next
                // month instead of failing. Unparsable or empty text leaves date_of_birth as an
                // empty string, which is still sent.
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(ekycProfile.birthDateField.getText().toString().trim());
                date_of_birth = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            profileObject.put("date_of_birth", date_of_birth);
            profileObject.put("address", ekycProfile.addressField.getText().toString().trim());
            profileObject.put("village", ekycProfile.cityField.getText().toString().trim());
            profileObject.put("pincode", ekycProfile.pinCodeField.getText().toString().trim());
            profileObject.put("taluka", ekycProfile.talukaField.getText().toString().trim());
            profileObject.put("district", ekycProfile.districtField.getText().toString().trim());
            profileObject.put("state", ekycProfile.stateField.getText().toString().trim());
            profileObject.put("aadhaar_number", ekycProfile.aadhaarNumberField.getText().toString().trim());
            profileObject.put("pan_number", ekycProfile.panNumberField.getText().toString().trim());
            profileObject.put("business_name", ekycProfile.businessNameField.getText().toString().trim());
            profileObject.put("gst_number", ekycProfile.gstNumberField.getText().toString().trim());
            profileObject.put("securityToken", AppConstants.securityToken);
            profileObject.put("comman_token", AppUtils.sessionKey);
            profileObject.put("firebase_token", AppUtils.deviceToken);
            profileObject.put("customer_id", AppUtils.authToken);
            // The password comes from the "pass" key in google_login_pref when that key exists,
            // and otherwise from "password" in login_pref. It is decrypted before it is added, and
            // with neither key it stays an empty string.
            final SharedPreferences sharedPreferences = ekycProfile.getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
            String password = "";
            if (sharedPreferences.contains("pass")) {
                password = sharedPreferences.getString("pass", "");
                password = AppUtils.decrypt(password);
            } else {
                final SharedPreferences sharedPreferences2 = ekycProfile.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
                if (sharedPreferences2.contains("password")) {
                    password = sharedPreferences2.getString("password", "");
                    password = AppUtils.decrypt(password);
                }
            }
            profileObject.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If a JSONException stops the puts early, the object keeps only the keys added so far and
        // is still hashed and sent. The hash is taken over the same plain JSON text that is then
        // encrypted into data.
        String hash = hashing.HashUtils.computeHash(profileObject.toString());
        String data = AppUtils.encrypt(profileObject.toString());

        params.put("data", data);
        params.put("hash", hash);

        return params;
    }

    /**
     * Passes the URL and listeners to MultipartRequest and keeps the holder for the later
     * getFileParts and getParams calls.
     */
    public EKYCProfileUploadRequest(EKYCProfile.ProgressDialogHolder source, String URL, EKYCResponseListener responseListener, EKYCErrorListener errorListener) {
        super(URL, responseListener, errorListener);
        this.source = source;
    }
}
