/*
 * Builds the multipart edit-member request from the live EditMember screen, which both methods
 * reach through the progress-dialog holder. The file parts come from the screen's document and
 * photo image views. The form part is one JSON object built from the text fields, session values
 * and the saved password, sent encrypted together with a hash of the same JSON. Because the fields
 * are read when Volley asks for the body, the request carries whatever the fields hold at that
 * moment. Results go to the response and error listeners given to the constructor.
 */
package com.fennotro.other_services;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.fennotro.data.TextFormat;

import com.fennotro.AppConstants;
import com.fennotro.data.AppUtils;
import com.fennotro.data.AttachmentData;
import com.fennotro.data.MultipartRequest;

import android.content.SharedPreferences;
import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import hashing.HashUtils;

public final class EditMemberRequest extends MultipartRequest {
    public final EditMember.ProgressDialogHolder task;

    public EditMemberRequest(EditMember.ProgressDialogHolder progressDialogHolder, String url, EditMemberResponseListener responseListener, EditMemberErrorListener errorListener) {
        super(url, responseListener, errorListener);
        this.task = progressDialogHolder;
    }

    @Override
    public final Map<String, AttachmentData> getFileParts() {
        HashMap<String, AttachmentData> hashMap = new HashMap<>();
        // One timestamp serves every file name in this request, so all the parts share a suffix,
        // e.g. aadhar_<millis>.jpg and pan_<millis>.jpg with the same millis.
        long currentTimeMillis = System.currentTimeMillis();
        // An image is attached only when its lock flag is false and its view holds a drawable. The
        // cast requires that drawable to be a BitmapDrawable, or a ClassCastException is thrown.
        if (!this.task.editMember.aadhaarLocked && this.task.editMember.aadhaarImage.getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable) this.task.editMember.aadhaarImage.getDrawable()).getBitmap();
            hashMap.put("aadhar_file", new AttachmentData(TextFormat.concat("aadhar_", currentTimeMillis, ".jpg"), "image/jpeg", this.task.editMember.bitmapToBytes(bitmap, "AADHAAR")));
        }
        if (!this.task.editMember.aadhaarBackLocked && this.task.editMember.aadhaarBackImage.getDrawable() != null) {
            Bitmap bitmap2 = ((BitmapDrawable) this.task.editMember.aadhaarBackImage.getDrawable()).getBitmap();
            // The back image is converted to bytes with the same "AADHAAR" tag as the front image.
            hashMap.put("aadhaar_back_file", new AttachmentData(TextFormat.concat("aadhar_back", currentTimeMillis, ".jpg"), "image/jpeg", this.task.editMember.bitmapToBytes(bitmap2, "AADHAAR")));
        }
        if (!this.task.editMember.panLocked && this.task.editMember.panImage.getDrawable() != null) {
            Bitmap bitmap3 = ((BitmapDrawable) this.task.editMember.panImage.getDrawable()).getBitmap();
            hashMap.put("pan_file", new AttachmentData(TextFormat.concat("pan_", currentTimeMillis, ".jpg"), "image/jpeg", this.task.editMember.bitmapToBytes(bitmap3, "PAN")));
        }
        if (!this.task.editMember.photoLocked && this.task.editMember.photoImage.getDrawable() != null) {
            Bitmap bitmap4 = ((BitmapDrawable) this.task.editMember.photoImage.getDrawable()).getBitmap();
            hashMap.put("photo_file", new AttachmentData(TextFormat.concat("photo_", currentTimeMillis, ".jpg"), "image/jpeg", this.task.editMember.bitmapToBytes(bitmap4, "PHOTO")));
        }
        // The map is empty when every image is locked or has no drawable.
        return hashMap;
    }

    @Override
    public final Map<String, String> getParams() {
        // The password stays empty when neither preference file holds a saved password.
        String password = "";
        HashMap<String, String> hashMap = new HashMap<>();
        JSONObject json = new JSONObject();
        try {
            json.put("downline_customer", this.task.editMember.memberId);
            json.put("business_name", this.task.editMember.businessName.getText().toString().trim());
            json.put("gst_number", this.task.editMember.gstNumber.getText().toString().trim());
            json.put("first_name", this.task.editMember.firstName.getText().toString().trim());
            json.put("last_name", this.task.editMember.lastName.getText().toString().trim());
            String trim;
            try {
                // Converts the shown dd/MM/yyyy date to yyyy-MM-dd, so "05/03/2001" becomes
                // "2001-03-05". An empty or unparsable field sends an empty date_of_birth instead
                // of stopping the request.
                trim = new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("dd/MM/yyyy").parse(this.task.editMember.birthDate.getText().toString().trim()));
            } catch (ParseException e) {
                e.printStackTrace();
                trim = "";
            }
            json.put("date_of_birth", trim);
            json.put("address", this.task.editMember.address.getText().toString().trim());
            json.put("village", this.task.editMember.city.getText().toString().trim());
            json.put("pincode", this.task.editMember.pincode.getText().toString().trim());
            json.put("taluka", this.task.editMember.taluka.getText().toString().trim());
            json.put("district", this.task.editMember.district.getText().toString().trim());
            json.put("state", this.task.editMember.state.getText().toString().trim());
            json.put("package_id", this.task.editMember.packageIdText.getText().toString().trim());
            json.put("aadhaar_number", this.task.editMember.aadhaarNumber.getText().toString().trim());
            json.put("pan_number", this.task.editMember.panNumber.getText().toString().trim());
            // Session and device values are read from static fields when the body is built, so
            // they must be set before the request is sent.
            json.put("securityToken", AppConstants.securityToken);
            json.put("comman_token", AppUtils.sessionKey);
            json.put("firebase_token", AppUtils.deviceToken);
            json.put("customer_id", AppUtils.authToken);
            SharedPreferences sharedPreferences = this.task.editMember.getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
            // google_login_pref takes precedence; login_pref is read only when it has no "pass"
            // key. A stored value is decrypted before it is put in the payload.
            if (sharedPreferences.contains("pass")) {
                password = AppUtils.decrypt(sharedPreferences.getString("pass", ""));
            } else {
                EditMember editMember = this.task.editMember;
                SharedPreferences sharedPreferences2 = editMember.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
                if (sharedPreferences2.contains("password")) {
                    password = AppUtils.decrypt(sharedPreferences2.getString("password", ""));
                }
            }
            json.put("password", password);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        // The hash is computed over the same plaintext JSON that is encrypted, so the two parts
        // describe one payload. The body has only the keys data and hash.
        String encrypt = AppUtils.encrypt(json.toString());
        String hash = HashUtils.computeHash(json.toString());
        hashMap.put("data", encrypt);
        hashMap.put("hash", hash);
        return hashMap;
    }
}
