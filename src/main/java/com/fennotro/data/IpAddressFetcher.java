/*
 * Fetches the device's public IP address as text with one Volley GET request and passes the
 * trimmed result to an IpCallback. fetchIpAddress builds and queues the request. On failure, its
 * error listener either reports the problem with a toast and Crashlytics or starts over by calling
 * fetchIpAddress again.
 */
package com.fennotro.data;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.app.Activity;
import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fennotro.LoginActivity;
import com.fennotro.MainActivity;

/**
 * Reads the public IP address from the IP look-up address (ServerSettings.ipLookupUrl()) and passes the text to the callback.
 */
public final class IpAddressFetcher {
    public final Context context;
    public final IpCallback callback;
    public final Activity activity;

    public IpAddressFetcher(Context context, Activity activity, IpCallback callback) {
        this.context = context;
        this.callback = callback;
        this.activity = activity;
    }

    public final void fetchIpAddress() {
        // Uses the application context, so the request queue is not tied to the lifetime of the
        // calling activity.
        RequestQueue clientAdapter = ClientAdapter.getInstance(context.getApplicationContext()).initClient();
        Request stringRequest = new StringRequest(0, ServerSettings.ipLookupUrl(),
                new Response.Listener<String>() {
                    @Override
                    public final void onResponse(String response) {
                        // Trimming removes surrounding whitespace, such as a trailing newline,
                        // before the text reaches the callback.
                        callback.onIpReceived(response.trim());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public final void onErrorResponse(VolleyError error) {
                        // A retry happens only when both conditions hold: the activity is
                        // MainActivity or LoginActivity, and the error is NoConnectionError.
                        // Example: a NoConnectionError on LoginActivity retries, while a timeout
                        // there, or a NoConnectionError on any other screen, shows the toast.
                        // There is no retry counter, so retries continue for as long as the
                        // connection stays absent.
                        if ((!(activity instanceof MainActivity) && !(activity instanceof LoginActivity)) || !(error instanceof NoConnectionError)) {
                            AppUtils.showToast(context, "Error fetching IP Address.");
                            FirebaseCrashlytics.getInstance().log("https://checkip.amazonaws.com");
                            FirebaseCrashlytics.getInstance().log("IP Address Error");
                            FirebaseCrashlytics.getInstance().recordException(error);
                        } else {
                            // No connection on the main or login screen: try again
                            fetchIpAddress();
                        }
                    }
                });

        stringRequest.setShouldCache(false);
        // Caching is off, so each call asks the server again. The policy sets a 60-second timeout,
        // zero Volley retries and a backoff multiplier of 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));
        clientAdapter.add(stringRequest);
    }
}
