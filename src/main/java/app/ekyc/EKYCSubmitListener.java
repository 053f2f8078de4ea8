/*
 * Click handler that starts an eKYC request from the mobile, PAN, email and Aadhaar fields. It
 * first fetches the public IP with a Volley GET to the ServerSettings lookup URL. Only on success
 * does it encrypt the four field values, the profile's latitude and longitude and the IP, then
 * send them to ApiUrls.EKYC_REQUEST through an ApiRequestTask and close the dialog. The fields are
 * read when the response arrives, not when the button is clicked. No field validation happens
 * here.
 */
package app.ekyc;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import com.fennotro.data.FormFields;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ClientAdapter;
import com.fennotro.profile.EKYCProfile;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

import com.android.volley.RequestQueue;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public final class EKYCSubmitListener implements View.OnClickListener {

    public final EKYCProfile profile;
    public final TextView mobileView;
    public final TextView panView;
    public final TextView emailView;
    public final TextView aadhaarView;
    public final AlertDialog dialog;

    public EKYCSubmitListener(EKYCProfile profile, TextView mobileView, TextView panView, TextView emailView, TextView aadhaarView, AlertDialog dialog) {
        this.profile = profile;
        this.mobileView = mobileView;
        this.panView = panView;
        this.emailView = emailView;
        this.aadhaarView = aadhaarView;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The queue is obtained from the ClientAdapter instance built on the application context.
        RequestQueue requestQueue = ClientAdapter.getInstance(profile.getApplicationContext()).initClient();

        // The eKYC request is built only inside this lookup's success listener, because its
        // parameters need the returned IP.
        Request ipRequest = new com.android.volley.toolbox.StringRequest(
                Request.Method.GET,
                com.fennotro.data.ServerSettings.ipLookupUrl(),
                new Response.Listener() {
                    @Override
                    public final void onResponse(Object o) {
                        String response = (String) o;
                        // Pattern "0.0000" with US symbols always gives a dot separator and
                        // exactly four decimals: 12.97159 becomes "12.9716", -77.5 becomes
                        // "-77.5000".
                        DecimalFormat format = new DecimalFormat("0.0000", DecimalFormatSymbols.getInstance(Locale.US));
                        format.setMinimumFractionDigits(4);
                        format.setMaximumFractionDigits(4);

                        HashMap<String, String> params = new HashMap<>();
                        // Each field is handed to FormFields.putEncryptedText under its own key;
                        // the map is filled before any coordinate or IP entry is added.
                        FormFields.putEncryptedText(mobileView, params, "mobile");
                        FormFields.putEncryptedText(panView, params, "pan");
                        FormFields.putEncryptedText(emailView, params, "email");
                        FormFields.putEncryptedText(aadhaarView, params, "aadhaar");
                        // Coordinates are formatted first and then encrypted, so the fixed
                        // four-decimal text is what gets encrypted.
                        params.put("latitude", AppUtils.encrypt(format.format(profile.latitude)));
                        params.put("longitude", AppUtils.encrypt(format.format(profile.longitude)));
                        params.put("ip", AppUtils.encrypt(response.trim()));

                        // requestType is assigned before the task is sent, so it already holds
                        // this value when the request goes out.
                        profile.requestType = profile.EKYC_VERIFY_REQUEST;
                        new ApiRequestTask(profile, profile, ApiUrls.EKYC_REQUEST, params, profile, true).send();

                        // The dialog closes only on this success path; after a failed lookup it
                        // stays open so the user can submit again.
                        dialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public final void onErrorResponse(VolleyError error) {
                        // On lookup failure nothing is sent to the eKYC endpoint.
                        AppUtils.showToast(profile, "Error fetching IP Address.");
                        FirebaseCrashlytics.getInstance().log("https://checkip.amazonaws.com");
                        FirebaseCrashlytics.getInstance().log("IP Address Error");
                        FirebaseCrashlytics.getInstance().recordException(error);
                    }
                }
        );

        // Single attempt with a 60-second timeout and no retries before the error listener runs.
        ipRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(60000, 0, 1.0F));
        requestQueue.add(ipRequest);
    }
}
