/*
 * Multipart profile-update request whose two overrides read the same profile screen through
 * profileContext. getFileParts turns each unlocked image view that holds a picture into a
 * compressed JPEG part. getParams gathers the text inputs, KYC location and time, session tokens
 * and a stored password into one JSON object. That JSON is sent as an encrypted "data" field plus
 * a "hash" of its plain text.
 */
package com.fennotro.profile;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.content.Context;

import com.fennotro.AppConstants;
import com.fennotro.data.AppUtils;
import com.fennotro.data.AttachmentData;
import com.fennotro.data.MultipartRequest;

import hashing.HashUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProfileUpdateRequest2 extends MultipartRequest {
    /**
     * Its profile field supplies the input views, the per-document lock flags and compressImage
     * used by both overrides.
     */
    public final Profile1.ProgressDialogHelper profileContext;

    public ProfileUpdateRequest2(Profile1.ProgressDialogHelper profileContext, String url, Profile1UpdateResponseListener responseListener, ProfileUpdateErrorListener2 errorListener) {
        super(url, responseListener, errorListener);
        this.profileContext = profileContext;
    }

    @Override
    public final Map<String, AttachmentData> getFileParts() {
        // An image slot is added only when its lock flag is false and its view has a drawable; a
        // slot that fails either test is left out of the map, not sent empty.
        HashMap<String, AttachmentData> fileParts = new HashMap<>();
        // One timestamp per call is shared by every file name, so with 1234 the parts are named
        // aadhar_1234.jpg, pan_1234.jpg and so on.
        long timestamp = System.currentTimeMillis();

        if (!profileContext.profile.aadharFrontLocked && profileContext.profile.aadharImage.getDrawable() != null) {
            // The cast needs the drawable to be a BitmapDrawable; any other drawable type throws
            // ClassCastException here.
            Bitmap bitmap = ((BitmapDrawable) profileContext.profile.aadharImage.getDrawable()).getBitmap();
            fileParts.put("aadhar_file",
                    new AttachmentData("aadhar_" + timestamp + ".jpg", "image/jpeg",
                    profileContext.profile.compressImage(bitmap, "AADHAAR")));
        }

        if (!profileContext.profile.aadharBackLocked && profileContext.profile.aadharBackImage.getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable) profileContext.profile.aadharBackImage.getDrawable()).getBitmap();
            // This file name has no underscore before the timestamp, giving aadhar_back1234.jpg
            // for 1234.
            fileParts.put("aadhaar_back_file",
                    new AttachmentData("aadhar_back" + timestamp + ".jpg", "image/jpeg",
                    profileContext.profile.compressImage(bitmap, "AADHAAR")));
        }

        if (!profileContext.profile.panLocked && profileContext.profile.panImage.getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable) profileContext.profile.panImage.getDrawable()).getBitmap();
            fileParts.put("pan_file",
                    new AttachmentData("pan_" + timestamp + ".jpg", "image/jpeg",
                    profileContext.profile.compressImage(bitmap, "PAN")));
        }

        if (!profileContext.profile.photoLocked && profileContext.profile.photoImage.getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable) profileContext.profile.photoImage.getDrawable()).getBitmap();
            fileParts.put("photo_file",
                    new AttachmentData("photo_" + timestamp + ".jpg", "image/jpeg",
                    profileContext.profile.compressImage(bitmap, "PHOTO")));
        }

        if (!profileContext.profile.bankDocumentLocked && profileContext.profile.bankDocumentImage.getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable) profileContext.profile.bankDocumentImage.getDrawable()).getBitmap();
            fileParts.put("bank_document",
                    new AttachmentData("bank_" + timestamp + ".jpg", "image/jpeg",
                    profileContext.profile.compressImage(bitmap, "BANK DOCUMENT")));
        }

        return fileParts;
    }

    @Override
    public final Map<String, String> getParams() {
        // Stays empty and is sent as "" when neither preference file holds a stored password.
        String password = "";
        Profile1 profile = profileContext.profile;

        HashMap<String, String> params = new HashMap<>();

        JSONObject json = new JSONObject();
        try {
            json.put("first_name", profile.firstNameInput.getText().toString().trim());
            json.put("last_name", profile.lastNameInput.getText().toString().trim());

            // Birth date is entered as dd/MM/yyyy and sent as yyyy-MM-dd
            String birthDate;
            // SimpleDateFormat is lenient by default, so an out-of-range day rolls into the next
            // month instead of failing; a blank or malformed field throws ParseException and sends
            // an empty date.
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(profile.birthDateInput.getText().toString().trim());
                birthDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
                birthDate = "";
            }

            json.put("date_of_birth", birthDate);
            json.put("address", profile.addressInput.getText().toString().trim());
            // The server's "village" field is filled from the city input.
            json.put("village", profile.cityInput.getText().toString().trim());
            json.put("pincode", profile.pinCodeInput.getText().toString().trim());
            json.put("taluka", profile.talukaInput.getText().toString().trim());
            json.put("district", profile.districtInput.getText().toString().trim());
            json.put("state", profile.stateInput.getText().toString().trim());
            json.put("aadhaar_number", profile.aadharNumberInput.getText().toString().trim());
            json.put("pan_number", profile.panNumberInput.getText().toString().trim());
            json.put("business_name", profile.businessNameInput.getText().toString().trim());
            json.put("gst_number", profile.gstNumberInput.getText().toString().trim());
            // KYC location and time go only with a new photo, under the same condition that adds
            // photo_file in getFileParts, and each only when its text is not blank.
            if (!profile.photoLocked && profile.photoImage.getDrawable() != null) {
                if (!profile.locationText.getText().toString().trim().equals("")) {
                    json.put("kyc_location", profile.locationText.getText().toString().trim());
                }

                if (!profile.timeText.getText().toString().trim().equals("")) {
                    json.put("kyc_time", profile.timeText.getText().toString().trim());
                }
            }

            json.put("securityToken", AppConstants.securityToken);
            json.put("comman_token", AppUtils.sessionKey);
            json.put("firebase_token", AppUtils.deviceToken);
            json.put("customer_id", AppUtils.authToken);

            // Stored password comes from the Google login first, else from the regular login
            SharedPreferences googleLoginPrefs = profile.getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
            // The Google-login file wins: if it has "pass", login_pref is not read. Either stored
            // value is decrypted before it is put in the JSON.
            if (googleLoginPrefs.contains("pass")) {
                String storedPassword = googleLoginPrefs.getString("pass", "");
                password = AppUtils.decrypt(storedPassword);
            } else {
                SharedPreferences loginPrefs = profile.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
                if (loginPrefs.contains("password")) {
                    String storedPassword = loginPrefs.getString("password", "");
                    password = AppUtils.decrypt(storedPassword);
                }
            }

            json.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String data = AppUtils.encrypt(json.toString());
        // The hash is taken over the same plain JSON text that was encrypted, not over the
        // encrypted string.
        String hash = HashUtils.computeHash(json.toString());
        params.put("data", data);
        params.put("hash", hash);
        return params;
    }
}
