/*
 * Turns a Volley request failure into a user message taken from string resources. Auth, parse and
 * server failures are also reported to Firebase Crashlytics with the API name and the message,
 * while connection, network and timeout failures are shown but not reported. The instanceof chain
 * picks the first matching type, so its order decides which message appears.
 */
package com.fennotro.data;

import android.content.Context;
import android.content.res.Resources;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.fennotro.bvmpe.R;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public final class VolleyErrorHandler {
    /**
     * Error types matching none of the checks, such as a bare VolleyError, produce neither a
     * message nor a report.
     */
    public static void showError(Context context, VolleyError error, String apiName) {
        if (error instanceof AuthFailureError) {
            String errorMsg = context.getResources().getString(R.string.auth_failure_error);
            AppUtils.showMessage(context, errorMsg);
            reportError(apiName, errorMsg, error);
        } else if (error instanceof NoConnectionError) {
            AppUtils.showMessage(context, context.getResources().getString(R.string.no_connection_error));
        } else if (error instanceof NetworkError) {
            AppUtils.showMessage(context, context.getResources().getString(R.string.network_error));
        } else if (error instanceof ParseError) {
            String errorMsg = context.getResources().getString(R.string.parse_error);
            AppUtils.showMessage(context, errorMsg);
            reportError(apiName, errorMsg, error);
        } else if (error instanceof ServerError) {
            String errorMsg = context.getResources().getString(R.string.server_error);
            AppUtils.showMessage(context, errorMsg);
            reportError(apiName, errorMsg, error);
        } else if (error instanceof TimeoutError) {
            AppUtils.showMessage(context, context.getResources().getString(R.string.timeout_error));
        }
    }

    /**
     * The two log lines go in before recordException so they are attached as breadcrumbs to that
     * non-fatal report.
     */
    public static void reportError(String apiName, String errorMsg, VolleyError error) {
        FirebaseCrashlytics.getInstance().log(apiName);
        FirebaseCrashlytics.getInstance().log(errorMsg);
        FirebaseCrashlytics.getInstance().recordException(error);
    }
}
