/*
 * Builds one request to the UTI status endpoint in its constructor and fires it on send. The reply
 * comes back to onResult, which parses it and passes four values to the ValidationListener.
 */
package com.fennotro.other_services.uti_services;

import android.app.Activity;
import android.content.Context;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ResponseListener;

import java.util.HashMap;

import listeners.ValidationListener;

import org.json.JSONObject;

/**
 * Asks the server for the member's UTI (PAN service) status and hands it to the listener:
 * reply {status, psa_id, hard_copy_pending, hard_copy_submitted}.
 */
public final class UtiStatusRequest implements ResponseListener {
    /** The UTI status endpoint. */
    public static final String UTI_STATUS = ApiUrls.BASE_URL + "api/uti_status";

    private final ApiRequestTask task;
    private final ValidationListener listener;

    /**
     * data goes to the server as given; showProgress is passed straight to ApiRequestTask.
     */
    public UtiStatusRequest(Context context, Activity activity, HashMap<String, String> data, ValidationListener listener, boolean showProgress) {
        this.listener = listener;
        this.task = new ApiRequestTask(context, activity, UTI_STATUS, data, this, showProgress);
    }

    public final void send() {
        task.send();
    }

    @Override
    public final void onResult(String response, boolean failed) {
        // On a failed request the listener is never called.
        if (!failed) {
            try {
                JSONObject reply = new JSONObject(response);
                // A missing status throws, and the catch below skips the listener. The other three
                // values use optString, so a missing key arrives as an empty string.
                listener.applyStatus(reply.getString("status"), reply.optString("psa_id"),
                        reply.optString("hard_copy_pending"), reply.optString("hard_copy_submitted"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
