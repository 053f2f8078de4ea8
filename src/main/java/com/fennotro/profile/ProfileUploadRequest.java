/*
 * Builds the multipart upload for a profile update from the Profile screen. getFileParts collects
 * up to four document images as JPEG attachments, and getParams packs the form text, session
 * values and a stored password into a JSON object sent encrypted alongside its hash. Both methods
 * read the screen's current views through the source holder, so they send what is on screen when
 * the parent MultipartRequest calls them. Replies go to ProfileUpdateResponseListener and failures
 * to ProfileUpdateErrorListener.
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

public final class ProfileUploadRequest extends MultipartRequest {

    @Override
    public final Map<String, AttachmentData> getFileParts() {
        Map<String, AttachmentData> params = new HashMap<>();
        // One timestamp per call is shared by every file name, so all attachments of a request
        // carry the same numeric suffix.
        long imageName = System.currentTimeMillis();
        // An image is attached only when its slot is not locked and its view holds a drawable, so
        // locked or empty slots are skipped and the map may be empty. The drawable must be a
        // BitmapDrawable, because any other kind makes the cast throw ClassCastException.
        if (!source.profile.aadhaarFrontLocked && source.profile.aadhaarImage.getDrawable() != null) {
            Bitmap imageAadhar = ((BitmapDrawable) source.profile.aadhaarImage.getDrawable()).getBitmap();
            params.put("aadhar_file", new AttachmentData(TextFormat.concat("aadhar_", imageName, ".jpg"), "image/jpeg", source.profile.compressImage(imageAadhar, "AADHAAR")));
        }
        if (!source.profile.aadhaarBackLocked && source.profile.aadhaarBackImage.getDrawable() != null) {
            Bitmap imageAadharBack = ((BitmapDrawable) source.profile.aadhaarBackImage.getDrawable()).getBitmap();
            // The back image is compressed with the same "AADHAAR" label as the front. Its
            // file-name prefix has no underscore before the timestamp.
            params.put("aadhaar_back_file", new AttachmentData(TextFormat.concat("aadhar_back", imageName, ".jpg"), "image/jpeg", source.profile.compressImage(imageAadharBack, "AADHAAR")));
        }
        if (!source.profile.panLocked && source.profile.panImage.getDrawable() != null) {
            Bitmap imagePAN = ((BitmapDrawable) source.profile.panImage.getDrawable()).getBitmap();
            params.put("pan_file", new AttachmentData(TextFormat.concat("pan_", imageName, ".jpg"), "image/jpeg", source.profile.compressImage(imagePAN, "PAN")));
        }
        if (!source.profile.photoLocked && source.profile.photoImage.getDrawable() != null) {
            Bitmap imagePhoto = ((BitmapDrawable) source.profile.photoImage.getDrawable()).getBitmap();
            params.put("photo_file", new AttachmentData(TextFormat.concat("photo_", imageName, ".jpg"), "image/jpeg", source.profile.compressImage(imagePhoto, "PHOTO")));
        }
        return params;
    }

    /**
     * Holder giving access to the Profile screen, whose inputs and images are read each time
     * getFileParts or getParams runs.
     */
    public final Profile.ProgressDialogHolder source;

    @Override
    public final Map<String, String> getParams() {
        Profile profile = source.profile;
        Map<String, String> params = new HashMap<>();

        JSONObject profileObject = new JSONObject();
        try {
            // Every text input is trimmed before it is stored, so surrounding spaces never reach
            // the server.
            profileObject.put("first_name", profile.firstNameInput.getText().toString().trim());
            profileObject.put("last_name", profile.lastNameInput.getText().toString().trim());
            String date_of_birth = "";
            try {
                // Reorders day/month/year text into year-month-day. SimpleDateFormat is lenient by
                // default, so an out-of-range day such as 32 rolls into the next month rather than
                // failing. Unparsable or empty text leaves date_of_birth empty, and it is still
                // sent.
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(profile.birthDateInput.getText().toString().trim());
                date_of_birth = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            profileObject.put("date_of_birth", date_of_birth);
            profileObject.put("address", profile.addressInput.getText().toString().trim());
            profileObject.put("village", profile.cityInput.getText().toString().trim());
            profileObject.put("pincode", profile.pincodeInput.getText().toString().trim());
            profileObject.put("taluka", profile.talukaInput.getText().toString().trim());
            profileObject.put("district", profile.districtInput.getText().toString().trim());
            profileObject.put("state", profile.stateInput.getText().toString().trim());
            profileObject.put("aadhaar_number", profile.aadharInput.getText().toString().trim());
            profileObject.put("pan_number", profile.panInput.getText().toString().trim());
            profileObject.put("business_name", profile.businessNameInput.getText().toString().trim());
            profileObject.put("gst_number", profile.gstInput.getText().toString().trim());
            profileObject.put("securityToken", AppConstants.securityToken);
            profileObject.put("comman_token", AppUtils.sessionKey);
            profileObject.put("firebase_token", AppUtils.deviceToken);
            profileObject.put("customer_id", AppUtils.authToken);
            // The "pass" key in google_login_pref wins when it exists, and otherwise "password" in
            // login_pref is used. Either value is decrypted before it is added, and with neither
            // key the password stays an empty string.
            final SharedPreferences sharedPreferences = profile.getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
            String password = "";
            if (sharedPreferences.contains("pass")) {
                password = sharedPreferences.getString("pass", "");
                password = AppUtils.decrypt(password);
            } else {
                final SharedPreferences sharedPreferences2 = profile.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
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
        // is still hashed and sent. The hash covers the same plain JSON text that is then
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
    public ProfileUploadRequest(Profile.ProgressDialogHolder source, String URL, ProfileUpdateResponseListener responseListener, ProfileUpdateErrorListener errorListener) {
        super(URL, responseListener, errorListener);
        this.source = source;
    }
}
