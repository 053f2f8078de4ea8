/*
 * Posts one request. Its parameters are decrypted, merged with session and login fields, encrypted
 * as one JSON text and sent beside a hash of that plaintext. The reply only drives app-wide
 * reactions: 9, 10 and certain negative codes show a message, open the PIN screen or log out.
 * Every other reply and every network error is dropped, so no caller receives the result. Create
 * the sender with a context, a URL and a map of encrypted values, then call send().
 */
package com.fennotro.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.fennotro.AppConstants;
import com.fennotro.EnterPIN;
import com.fennotro.bvmpe.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// Sends POST requests where the body is wrapped as {data: encrypted, hash}.
public final class SecureRequestSender {

    public final Context context;
    public final String url;
    /**
     * Values must already be encrypted, because getParams decrypts each one before putting it into
     * the JSON.
     */
    public final HashMap<String, String> params;

    public final void send() {
        // The queue comes from ClientAdapter, which is given the application context rather than
        // the caller's.
        RequestQueue queue = ClientAdapter.getInstance(context.getApplicationContext()).initClient();

        Response.Listener onSuccess =
                new Response.Listener() {
                    @Override
                    public final void onResponse(Object response) {
                        // A reply that decrypts to null is ignored. Only exact matches of the
                        // listed codes react, so a reply such as "1" does nothing here.
                        String decryptedResponse = AppUtils.decrypt((String) response);
                        if (decryptedResponse != null) {
                            if (decryptedResponse.equals(ResultCodes.INVALID_REQUEST.toString()) ||
                                    decryptedResponse.equals(ResultCodes.INVALID_REQUEST_ALT.toString())) {
                                AppUtils.showMessage(context,
                                        context.getResources().getString(R.string.invalid_request));
                            } else if (decryptedResponse.equals(ResultCodes.SOMETHING_WENT_WRONG.toString())) {
                                AppUtils.showMessage(context,
                                        context.getResources().getString(R.string.something_went_wrong));
                            } else if (decryptedResponse.equals(ResultCodes.LOGIN_REQUIRED.toString())) {
                                // -10 opens EnterPIN without logging out, unlike -11 and -12.
                                Intent intent = new Intent(context, EnterPIN.class);
                                context.startActivity(intent);
                            } else if (decryptedResponse.equals(ResultCodes.INVALID_PASSWORD.toString())) {
                                AppUtils.showMessage(context,
                                        context.getResources().getString(R.string.invalid_password));
                                AppUtils.logout(context);
                            } else if (decryptedResponse.equals(ResultCodes.ACCOUNT_DEACTIVATED.toString())) {
                                AppUtils.showMessage(context,
                                        context.getResources().getString(R.string.your_account_has_been_deactivated));
                                AppUtils.logout(context);
                            } else if (decryptedResponse.equals(ResultCodes.NO_ACTION.toString())) {
                                // -5 logs out silently, with no message.
                                AppUtils.logout(context);
                            }
                        }
                    }
                };
        IgnoreErrorListener onError = new IgnoreErrorListener();

        Request request = new StringRequest(
                Request.Method.POST, url, onSuccess, onError) {
            @Override
            public final Map<String, String> getParams() {
                HashMap<String, String> result = new HashMap<>();
                JSONObject jsonObject = new JSONObject();
                try {
                    for (String key : params.keySet()) {
                        String value = AppUtils.decrypt(params.get(key));
                        jsonObject.put(key, value);
                    }
                    jsonObject.put("securityToken", AppConstants.securityToken);

                    // The password comes from the "pass" key in google_login_pref when that key
                    // exists. Otherwise it comes from "password" in login_pref, and if neither is
                    // present it stays empty. Both stored values are encrypted and are decrypted
                    // here.
                    String password = "";
                    SharedPreferences preferences = context.getSharedPreferences(
                            "google_login_pref", Context.MODE_PRIVATE);
                    if (preferences.contains("pass")) {
                        String encryptedPassword = preferences.getString("pass", "");
                        password = AppUtils.decrypt(encryptedPassword);
                    } else {
                        preferences = context.getSharedPreferences(
                                "login_pref", Context.MODE_PRIVATE);
                        if (preferences.contains("password")) {
                            String encryptedPassword = preferences.getString("password", "");
                            password = AppUtils.decrypt(encryptedPassword);
                        }
                    }
                    jsonObject.put("password", password);
                    jsonObject.put("comman_token", AppUtils.sessionKey);
                    jsonObject.put("firebase_token", AppUtils.deviceToken);
                    jsonObject.put("customer_id", AppUtils.authToken);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String encryptedData = AppUtils.encrypt(jsonObject.toString());
                // The hash covers the plaintext JSON, the same text that was encrypted, not the
                // encrypted output.
                String hashCode = hashing.HashUtils.computeHash(jsonObject.toString());
                result.put("data", encryptedData);
                result.put("hash", hashCode);
                return result;
            }
        };
        // A 60000 ms timeout with 0 retries and a multiplier of 1.0 means the POST is attempted
        // only once.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        queue.add(request);
    }

    public SecureRequestSender(Context context, String url, HashMap<String, String> params) {
        this.context = context;
        this.url = url;
        this.params = params;
    }
}
