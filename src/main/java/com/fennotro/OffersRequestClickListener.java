/*
 * On click, switches OffersActivity into its payment gateway mode and sends a request to
 * OFFER_REQUEST_URL with an empty parameter map.
 */
package com.fennotro;

import android.view.View;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.ApiRequestTask;

import java.util.HashMap;

public final class OffersRequestClickListener implements View.OnClickListener {

    public final OffersActivity activity;

    @Override
    public void onClick(View v) {
        // Assigned before send(), so the mode is already recorded by the time the request goes
        // out.
        activity.currentMode = activity.MODE_PAYMENT_GATEWAY;
        ApiRequestTask task = new ApiRequestTask(activity, activity, ApiUrls.OFFER_REQUEST_URL, new HashMap<>(), activity, true);
        task.send();
    }

    public OffersRequestClickListener(OffersActivity activity) {
        this.activity = activity;
    }
}
