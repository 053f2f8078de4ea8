/*
 * Multipart Volley request for the document upload, which reads the form from the activity
 * (through holder.outer) at the moment Volley asks for its parts. getParams builds a JSON object
 * of the beneficiary id, security and session tokens, and the stored password. It sends that JSON
 * encrypted as "data", along with a hash of the plain JSON text as "hash". getFileParts reads the
 * image bytes for PAN, or for both Aadhaar sides, depending on the radio button, and always tries
 * the passbook too.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import android.content.SharedPreferences;
import android.net.Uri;
import android.content.Context;

import com.fennotro.AppConstants;
import com.fennotro.data.AppUtils;
import com.fennotro.data.AttachmentData;
import com.fennotro.data.MultipartRequest;

import hashing.HashUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadDocumentsRequest extends MultipartRequest {
    public final TeldevikAEPSUploadDocuments.ProgressDialogHolder holder;

    /**
     * The holder is the only link to the activity, so it must come from the screen that is
     * uploading.
     */
    public UploadDocumentsRequest(TeldevikAEPSUploadDocuments.ProgressDialogHolder holder, String url, UploadResponseListener listener, UploadErrorListener errorListener) {
        super(url, listener, errorListener);
        this.holder = holder;
    }

    // Form fields: the encrypted JSON payload and its hash.
    @Override
    public Map<String, String> getParams() {
        // Values are read when Volley builds the body, not when the request is constructed, so the
        // views must still hold them then.
        TeldevikAEPSUploadDocuments activity = holder.outer;
        Map<String, String> params = new HashMap<>();
        JSONObject input = new JSONObject();
        try {
            activity.panRadioButton.isChecked();
            input.put("bene_id", activity.beneId);
            input.put("securityToken", AppConstants.securityToken);
            input.put("comman_token", AppUtils.sessionKey);
            input.put("firebase_token", AppUtils.deviceToken);
            input.put("customer_id", AppUtils.authToken);
            // The password comes from "pass" in google_login_pref if that key exists, otherwise
            // from "password" in login_pref; both are stored encrypted and decrypted here, and it
            // stays empty if neither key exists.
            SharedPreferences pref = activity.getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
            String password = "";
            if (pref.contains("pass")) {
                password = pref.getString("pass", "");
                password = AppUtils.decrypt(password);
            } else {
                SharedPreferences preferences = activity.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
                if (preferences.contains("password")) {
                    password = preferences.getString("password", "");
                    password = AppUtils.decrypt(password);
                }
            }
            input.put("password", password);
        } catch (JSONException e) {
            // Keys put before a JSON failure remain, and the request is still sent with them.
            e.printStackTrace();
        }

        String data = AppUtils.encrypt(input.toString());
        // The hash is computed over the plain JSON text, not the encrypted string.
        String hash = HashUtils.computeHash(input.toString());

        params.put("data", data);
        params.put("hash", hash);

        return params;
    }

    @Override
    public Map<String, AttachmentData> getFileParts() {
        TeldevikAEPSUploadDocuments activity = holder.outer;
        Map<String, AttachmentData> params = new HashMap<>();
        // The mode is taken from the radio button at send time: PAN mode adds pan_file, and any
        // other state adds front_image and back_image.
        if (activity.panRadioButton.isChecked()) {
            String panImageUri = activity.panUriText.getText().toString().trim();

            Uri panUri = Uri.parse(panImageUri);
            if (panUri != null) {
                byte[] panImageData = AppUtils.readUriBytes(activity, panUri);
                String panMimeType = AppUtils.getMimeType(activity, panUri);
                String PanExtension = AppUtils.getFileExtension(activity, panUri);

                // A part is added only when its bytes, MIME type and extension all resolve;
                // otherwise that key is left out and the request still goes.
                if (panImageData != null && panMimeType != null && PanExtension != null) {
                    // The name gets a millisecond timestamp and the source extension, such as
                    // panimage_<millis>.jpg, so the original file name is not sent.
                    String panImage = "panimage_" + System.currentTimeMillis() + "." + PanExtension;
                    params.put("pan_file", new AttachmentData(panImage, panMimeType, panImageData));
                }
            }
        } else {
            String frontImageUri = activity.aadhaarFrontUriText.getText().toString().trim();
            Uri frontUri = Uri.parse(frontImageUri);
            if (frontUri != null) {
                byte[] frontImageData = AppUtils.readUriBytes(activity, frontUri);
                String frontMimeType = AppUtils.getMimeType(activity, frontUri);
                String frontImageExtension = AppUtils.getFileExtension(activity, frontUri);

                if (frontImageData != null && frontMimeType != null && frontImageExtension != null) {
                    String fileName = "front_image_" + System.currentTimeMillis() + "." + frontImageExtension;
                    params.put("front_image", new AttachmentData(fileName, frontMimeType, frontImageData));
                }
            }

            String backImageUri = activity.aadhaarBackUriText.getText().toString().trim();
            Uri backUri = Uri.parse(backImageUri);
            if (backUri != null) {
                byte[] backImageData = AppUtils.readUriBytes(activity, backUri);
                String backMimeType = AppUtils.getMimeType(activity, backUri);
                String backImageExtension = AppUtils.getFileExtension(activity, backUri);

                if (backImageData != null && backMimeType != null && backImageExtension != null) {
                    String fileName = "back_image_" + System.currentTimeMillis() + "." + backImageExtension;
                    params.put("back_image", new AttachmentData(fileName, backMimeType, backImageData));
                }
            }
        }

        // The passbook is tried in both modes, in line with the screen's validation.
        String PassbookImageUri = activity.passbookUriText.getText().toString().trim();
        Uri passbookUri = Uri.parse(PassbookImageUri);
        if (passbookUri != null) {
            byte[] passbookImageData = AppUtils.readUriBytes(activity, passbookUri);
            String passbookMimeType = AppUtils.getMimeType(activity, passbookUri);
            String passbookExtension = AppUtils.getFileExtension(activity, passbookUri);

            if (passbookImageData != null && passbookMimeType != null && passbookExtension != null) {
                String fileName = "passbook_" + System.currentTimeMillis() + "." + passbookExtension;
                params.put("passbook_file", new AttachmentData(fileName, passbookMimeType, passbookImageData));
            }
        }
        // The map keys pan_file, front_image, back_image and passbook_file are the field names of
        // the multipart parts.
        return params;
    }
}
