/*
 * Builds the multipart upload that sends the ProfileNew form to the server. Both body methods read
 * the activity's current views through the shared holder whenever they are called. getFileParts
 * attaches a JPEG for each document image not yet marked done. getParams packs the text fields,
 * session values and a stored password into one JSON object, sent encrypted as "data" next to a
 * hash of the plain JSON as "hash". Replies go to ProfileUpdateResponseListener2 and failures to
 * ProfileNewErrorListener.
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

import hashing.HashUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProfileUpdateRequest extends MultipartRequest {
    public final ProfileNew.ProgressDialogHolder profileHolder;

    /**
     * Package-private. The holder must already hold the ProfileNew activity, since both body
     * methods read its views through it.
     */
    ProfileUpdateRequest(ProfileNew.ProgressDialogHolder profileHolder, String url, ProfileUpdateResponseListener2 responseListener, ProfileNewErrorListener errorListener) {
        super(url, responseListener, errorListener);
        this.profileHolder = profileHolder;
    }

    @Override
    public final Map<String, AttachmentData> getFileParts() {
        Map<String, AttachmentData> params = new HashMap<>();
        // One timestamp is taken per call and shared by every file name; for example, 1234 gives
        // aadhar_1234.jpg and photo_1234.jpg.
        long timestamp = System.currentTimeMillis();
        ProfileNew profileNew = profileHolder.profileNew;
        // A part is added only if its done flag is false and the view has a drawable, which must
        // be a BitmapDrawable for the cast to succeed.
        if (!profileNew.aadhaarDone && profileNew.aadhaarFrontImage.getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable) profileNew.aadhaarFrontImage.getDrawable()).getBitmap();
            params.put("aadhar_file", new AttachmentData(TextFormat.concat("aadhar_", timestamp, ".jpg"), "image/jpeg", profileNew.compressImage(bitmap, "AADHAAR")));
        }
        if (!profileNew.aadhaarBackDone && profileNew.aadhaarBackImage.getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable) profileNew.aadhaarBackImage.getDrawable()).getBitmap();
            // This name has no underscore before the timestamp, giving aadhar_back1234.jpg, and it
            // uses the AADHAAR compression tag like the front image.
            params.put("aadhaar_back_file", new AttachmentData(TextFormat.concat("aadhar_back", timestamp, ".jpg"), "image/jpeg", profileNew.compressImage(bitmap, "AADHAAR")));
        }
        if (!profileNew.panDone && profileNew.panImage.getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable) profileNew.panImage.getDrawable()).getBitmap();
            params.put("pan_file", new AttachmentData(TextFormat.concat("pan_", timestamp, ".jpg"), "image/jpeg", profileNew.compressImage(bitmap, "PAN")));
        }
        if (!profileNew.photoDone && profileNew.photoImage.getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable) profileNew.photoImage.getDrawable()).getBitmap();
            params.put("photo_file", new AttachmentData(TextFormat.concat("photo_", timestamp, ".jpg"), "image/jpeg", profileNew.compressImage(bitmap, "PHOTO")));
        }
        // With every image either done or empty, the returned map is empty.
        return params;
    }

    @Override
    public final Map<String, String> getParams() {
        ProfileNew profileNew = profileHolder.profileNew;
        Map<String, String> map = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        try {
            // Each text field is trimmed and sent even when it is empty.
            jsonObject.put("first_name", profileNew.firstNameInput.getText().toString().trim());
            jsonObject.put("last_name", profileNew.lastNameInput.getText().toString().trim());
            String formattedDate = "";
            try {
                // Input is read as day/month/year and rewritten as year-month-day. The default
                // lenient parser rolls over out-of-range parts, and a parse failure leaves the
                // field as an empty string.
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(profileNew.birthDateInput.getText().toString().trim());
                formattedDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            jsonObject.put("date_of_birth", formattedDate);
            jsonObject.put("address", profileNew.addressInput.getText().toString().trim());
            jsonObject.put("village", profileNew.cityInput.getText().toString().trim());
            jsonObject.put("pincode", profileNew.pincodeInput.getText().toString().trim());
            jsonObject.put("taluka", profileNew.talukaInput.getText().toString().trim());
            jsonObject.put("district", profileNew.districtInput.getText().toString().trim());
            jsonObject.put("state", profileNew.stateInput.getText().toString().trim());
            jsonObject.put("aadhaar_number", profileNew.aadharInput.getText().toString().trim());
            jsonObject.put("pan_number", profileNew.panInput.getText().toString().trim());
            jsonObject.put("business_name", profileNew.businessNameInput.getText().toString().trim());
            jsonObject.put("gst_number", profileNew.gstInput.getText().toString().trim());
            // These session values are read from static fields, so they must be set before the
            // body is built.
            jsonObject.put("securityToken", AppConstants.securityToken);
            jsonObject.put("comman_token", AppUtils.sessionKey);
            jsonObject.put("firebase_token", AppUtils.deviceToken);
            jsonObject.put("customer_id", AppUtils.authToken);

            String passwordToSend = "";
            // The password is taken from google_login_pref under "pass" when that key exists,
            // otherwise from login_pref under "password", and then decrypted. With neither key, an
            // empty string is sent.
            SharedPreferences googlePref = profileNew.getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
            if (googlePref.contains("pass")) {
                passwordToSend = googlePref.getString("pass", "");
                passwordToSend = AppUtils.decrypt(passwordToSend);
            } else {
                SharedPreferences regularPref = profileNew.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
                if (regularPref.contains("password")) {
                    passwordToSend = regularPref.getString("password", "");
                    passwordToSend = AppUtils.decrypt(passwordToSend);
                }
            }
            jsonObject.put("password", passwordToSend);
            jsonObject.put("middle_name", profileNew.middleNameInput.getText().toString().trim());
        } catch (JSONException e) {
            // A JSONException stops adding fields, and the partial object is still encrypted and
            // returned.
            e.printStackTrace();
        }
        String jsonString = jsonObject.toString();
        // The form carries just two fields: the encrypted JSON as data and a hash of the
        // unencrypted JSON as hash.
        String data = AppUtils.encrypt(jsonString);
        String hash = HashUtils.computeHash(jsonString);
        map.put("data", data);
        map.put("hash", hash);
        return map;
    }
}
