/*
 * Click handler on the Profile1 screen that sends a 6-character OTP for verification. It first
 * fetches the public IP with a Volley GET to the ServerSettings lookup URL. Only when that
 * succeeds does it encrypt the reference id, hash, OTP and IP, set the profile's requestType and
 * send them to ApiUrls.EKYC_VERIFY_OTP through an ApiRequestTask. A failed lookup shows a toast
 * and records the error in Crashlytics; no verification request is made.
 */
package app.ekyc;

import android.view.View;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.mukesh.OtpView;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ClientAdapter;
import com.fennotro.data.FormFields;
import com.fennotro.profile.Profile1;

import java.util.HashMap;

import com.android.volley.RequestQueue;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public final class Profile1OtpVerifyListener implements View.OnClickListener {

    public final Profile1 profile;
    public final OtpView otpView;
    public final String referenceId;
    public final String hash;

    public Profile1OtpVerifyListener(Profile1 profile, OtpView otpView, String referenceId, String hash) {
        this.profile = profile;
        this.otpView = otpView;
        this.referenceId = referenceId;
        this.hash = hash;
    }

    @Override
    public final void onClick(View v) {
        // Only a 6 digit OTP is sent
        if (FormFields.trimmedLength(otpView) == 6) {
            // The queue comes from the ClientAdapter instance built on the application context.
            RequestQueue requestQueue = ClientAdapter.getInstance(profile.getApplicationContext()).initClient();

            // Verification depends on this lookup because the IP is one of its parameters.
            Request ipRequest = new com.android.volley.toolbox.StringRequest(
                    Request.Method.GET,
                    com.fennotro.data.ServerSettings.ipLookupUrl(),
                    new Response.Listener() {
                        @Override
                        public final void onResponse(Object o) {
                            String response = (String) o;
                            HashMap<String, String> params = new HashMap<>();
                            params.put("otpReferenceID", AppUtils.encrypt(referenceId));
                            params.put("hash", AppUtils.encrypt(hash));
                            // Trimmed again so the value sent matches the length the guard
                            // checked.
                            params.put("otp", AppUtils.encrypt(otpView.getText().toString().trim()));
                            // The lookup body is trimmed so surrounding whitespace is not
                            // encrypted with the IP.
                            params.put("ip", AppUtils.encrypt(response.trim()));

                            // requestType gets ekycRequestCode before the task is created and
                            // sent, so the profile already holds it when the request goes out.
                            profile.requestType = profile.ekycRequestCode;
                            new ApiRequestTask(profile, profile, ApiUrls.EKYC_VERIFY_OTP, params, profile, true).send();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public final void onErrorResponse(VolleyError error) {
                            // On lookup failure nothing is sent; the user must tap again to retry.
                            AppUtils.showToast(profile, "Error fetching IP Address.");
                            FirebaseCrashlytics.getInstance().log("https://checkip.amazonaws.com");
                            FirebaseCrashlytics.getInstance().log("IP Address Error");
                            // The two log lines are written before recordException so they appear
                            // as context for this error.
                            FirebaseCrashlytics.getInstance().recordException(error);
                        }
                    }
            );

            // One attempt only: 60-second timeout, zero retries, backoff multiplier 1.
            ipRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(60000, 0, 1.0F));
            requestQueue.add(ipRequest);
        } else {
            // Any trimmed length other than 6 only shows the invalid-OTP message.
            AppUtils.showToast(profile, profile.getResources().getString(R.string.please_enter_valid_otp));
        }
    }
}
