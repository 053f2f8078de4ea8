package com.fennotro.data;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.app.Activity;
import android.content.Context;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fennotro.LoginActivity;
import com.fennotro.MainActivity;

/**
 * Reads the public IP address from checkip.amazonaws.com and passes the text to the callback.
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

    /**
     * Each call builds and queues a new request. On success the callback runs with the response
     * stripped of surrounding whitespace, such as a trailing newline.
     */
    public final void fetchIpAddress() {
        q2.g_2 clientAdapter = ClientAdapter.getInstance(context.getApplicationContext()).initClient();
        Request stringRequest = new r2.l_2(0, "https://checkip.amazonaws.com",
                new com.android.volley.d_2.b_2<String>() {
                    @Override
                    public final void onResponse(String response) {
                        callback.onIpReceived(response.trim());
                    }
                },
                new com.android.volley.d_2.a_2() {
                    @Override
                    public final void b(VolleyError error) {
                        // Other screens report every failure. Main and login screens report any
                        // failure except NoConnectionError, which is retried at once with no delay
                        // or count.
                        if ((!(activity instanceof MainActivity) && !(activity instanceof LoginActivity)) || !(error instanceof NoConnectionError)) {
                            int code = DefaultCode2.VALUE;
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

        stringRequest.u = false;
        stringRequest.x = new q2.b_2(60000, 1.0F, 0);
        clientAdapter.a(stringRequest);
    }
}
