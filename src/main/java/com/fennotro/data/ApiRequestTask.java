/*
 * Sends one encrypted POST request through Volley and routes its decrypted reply to a
 * ResponseListener. The constructor runs ShowProgressRunnable on the activity's UI thread. send()
 * builds the request, computing its form body at that moment from the caller's parameters plus
 * session fields, then queues it for a single attempt of up to 60 seconds. Replies that match
 * known ResultCodes are handled here with toasts, logout or the PIN screen, and any other text
 * reaches the listener as a success. Both Volley callbacks dismiss the progress dialog first, so
 * it closes on every reply and on every network error.
 */
package com.fennotro.data;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import dialogmodel.DialogButton;
import dialog.ConfirmDialog;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fennotro.AppConstants;
import com.fennotro.EnterPIN;
import com.fennotro.bvmpe.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiRequestTask {

    public final String url;
    public final Context context;
    public final HashMap<String, String> params;
    public final ResponseListener callback;
    public final Boolean showProgress;
    public final Activity activity;
    /**
     * Not assigned in the constructor; dismissProgressDialog copes with it being null or no longer
     * showing.
     */
    public Dialog progressDialog;

    public ApiRequestTask(Context context, Activity activity, String url, HashMap<String, String> params, ResponseListener responseListener, Boolean showProgress) {
        this.context = context;
        this.url = url;
        this.params = params;
        callback = responseListener;
        this.showProgress = showProgress;
        this.activity = activity;
        // runOnUiThread runs the runnable at once when the constructor is already on the UI thread
        // and posts it otherwise, so the progress step may happen after the constructor returns.
        activity.runOnUiThread(new ShowProgressRunnable(this));
    }

    /**
     * Acts only when progress was requested and the dialog exists and is showing. Any exception
     * from dismiss is printed and swallowed, so a late reply cannot crash the callback.
     */
    public static void dismissProgressDialog(ApiRequestTask apiRequestTask) {
        if (apiRequestTask.showProgress) {
            if (apiRequestTask.progressDialog != null) {
                if (apiRequestTask.progressDialog.isShowing()) {
                    try {
                        apiRequestTask.progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public final void send() {
        Request stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissProgressDialog(ApiRequestTask.this);
                // A null result means the body could not be decrypted and leads to the Crashlytics
                // report below; any non-null string is compared against the known result codes.
                String decryptedString = AppUtils.decrypt(response);
                if (decryptedString != null) {
                    // The invalid-request and something-went-wrong codes only show a toast, then
                    // fall through to the failure callback after this chain.
                    if (decryptedString.equals(ResultCodes.INVALID_REQUEST.toString()) || decryptedString.equals(ResultCodes.INVALID_REQUEST_ALT.toString())) {
                        AppUtils.showToast(context, context.getResources().getString(R.string.invalid_request));
                    } else if (decryptedString.equals(ResultCodes.SOMETHING_WENT_WRONG.toString())) {
                        AppUtils.showToast(context, context.getResources().getString(R.string.something_went_wrong));
                    } else if (decryptedString.equals(ResultCodes.SESSION_EXPIRED.toString())) {
                        // On session expiry the listener is told of failure before the PIN screen
                        // opens, and the return keeps the callback from being called a second
                        // time.
                        callback.onResult("", true);
                        context.startActivity(new Intent(context, EnterPIN.class));
                        return;
                    } else if (decryptedString.equals(ResultCodes.INVALID_PASSWORD.toString())) {
                        // This branch, the deactivated-account branch, the ledger codes and
                        // PASS_THROUGH all return without calling the listener, so a caller
                        // waiting on onResult gets no call in those cases.
                        AppUtils.showToast(context, context.getResources().getString(R.string.invalid_password));
                        AppUtils.logout(context);
                        return;
                    } else if (decryptedString.equals(ResultCodes.ACCOUNT_DEACTIVATED.toString())) {
                        AppUtils.showToast(context, context.getResources().getString(R.string.your_account_has_been_deactivated));
                        AppUtils.logout(context);
                        return;
                    } else if (decryptedString.equals(ResultCodes.LEDGER_ERROR_1.toString()) || decryptedString.equals(ResultCodes.LEDGER_ERROR_2.toString()) || decryptedString.equals(ResultCodes.LEDGER_ERROR_3.toString())) {
                        AppUtils.showToast(context, context.getResources().getString(R.string.ledger_error_msg));
                        return;
                    } else if (decryptedString.equals(ResultCodes.PASS_THROUGH.toString())) {
                        AppUtils.logout(context);
                        return;
                    } else {
                        // Any other decrypted text is the payload and goes to the listener with
                        // failed set to false.
                        callback.onResult(decryptedString, false);
                        return;
                    }
                } else {
                    // The URL and the raw response are logged before the exception is recorded, so
                    // the Crashlytics report carries both.
                    FirebaseCrashlytics.getInstance().log(url);
                    FirebaseCrashlytics.getInstance().log(response);
                    FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Decryption Error"));
                    // show() does not block, so execution goes straight on to the failure callback
                    // below while the dialog is open.
                    new ConfirmDialog(activity, context.getResources().getString(R.string.error), context.getResources().getString(R.string.error_msg), false, new DialogButton(context.getResources().getString(R.string.ok), R.drawable.ic_baseline_check_30, new ResumeTaskListener()), new DialogButton(context.getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new RetryTaskListener())).show();
                }
                // Reached by a decryption failure and by the two toast-only codes; every other
                // branch has already returned.
                callback.onResult("", true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog(ApiRequestTask.this);
                // Network errors, timeouts included, are shown through VolleyErrorHandler and end
                // in the failure callback.
                VolleyErrorHandler.showError(context, error, url);
                callback.onResult("", true);
            }
        }) {
            // made when the request is sent, with the session of that moment: Volley reads them later on its own thread,
            // when a logout that sends its request and then clears the session may have cleared it
            final Map<String, String> sent = parameters();

            @Override
            public final Map<String, String> getParams() {
                return sent;
            }

            // Builds the two form fields, data and hash, from one JSON object. Each caller value
            // is decrypted first, because callers such as ApiResponseHandler pass them encrypted.
            // The fixed keys are put afterwards, so they replace any caller value with the same
            // name.
            private Map<String, String> parameters() {
                Map<String, String> parameters = new HashMap<>();
                JSONObject jsonObject = new JSONObject();
                try {
                    for (String k : params.keySet()) {
                        String v = AppUtils.decrypt(params.get(k));
                        jsonObject.put(k, v);
                    }

                    jsonObject.put("securityToken", AppConstants.securityToken);

                    // These defaults hold for LOGIN_URL: the literal comman_token, an empty
                    // customer_id and no password key. On LOGIN_ALT_URL the literal token stays,
                    // but customer_id and password are still added. Every other URL also gets the
                    // session key.
                    String comman_token = "2020";
                    String customer_id = "";
                    String firebase_token = AppUtils.deviceToken;

                    if (!url.equals(ApiUrls.LOGIN_URL)) {
                        if (!url.equals(ApiUrls.LOGIN_ALT_URL)) {
                            comman_token = AppUtils.sessionKey;
                        }
                        customer_id = AppUtils.authToken;

                        // saved password: Google login first, then regular login
                        String password = "";
                        SharedPreferences pref = context.getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
                        if (pref.contains("pass")) {
                            String key = pref.getString("pass", "");
                            password = AppUtils.decrypt(key);
                        } else {
                            pref = context.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
                            if (pref.contains("password")) {
                                String key = pref.getString("password", "");
                                password = AppUtils.decrypt(key);
                            }
                        }

                        // When neither preference holds a value, the password stays empty but the
                        // key is still sent.
                        jsonObject.put("password", password);
                    }

                    jsonObject.put("comman_token", comman_token);
                    jsonObject.put("firebase_token", firebase_token);
                    jsonObject.put("customer_id", customer_id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Both fields come from the same plaintext JSON string: data is its encrypted
                // form, and hash is computed from it before encryption.
                String data = AppUtils.encrypt(jsonObject.toString());
                String hash = hashing.HashUtils.computeHash(jsonObject.toString());
                parameters.put("data", data);
                parameters.put("hash", hash);
                return parameters;
            }
        };

        // DefaultRetryPolicy(60000, 0, 1.0F) gives a 60 second timeout and zero retries, so the
        // POST is sent at most once and the backoff multiplier has no effect.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));
        // Adding the request to the queue from initClient() starts it; send() returns at once
        // without waiting for the reply.
        ClientAdapter.getInstance(context.getApplicationContext()).initClient().add(stringRequest);
    }
}
