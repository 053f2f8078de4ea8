/*
 * Starts a Paytm UPI intent payment through the app in the tapped row, showing a wait dialog
 * first.
 */
package com.fennotro.payment_gateway.paytm.custom_sdk;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import net.one97.paytm.nativesdk.dataSource.models.UpiIntentRequestModel;
import net.one97.paytm.nativesdk.instruments.upicollect.models.UpiOptionsModel;

public class UpiAppClickListener implements View.OnClickListener {
    public final int position;
    public final UpiAppAdapter adapter;

    public UpiAppClickListener(UpiAppAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        UpiAppAdapter.UpiAppCallback callback = adapter.listener;
        UpiOptionsModel upiOptionsModel = adapter.upiApps.get(position);

        // The cast holds because UpiAppAdapter only accepts a UpiAppHandler.
        UpiAppHandler handler = (UpiAppHandler) callback;
        // The app name and the activity info from the app's resolve info tell the SDK which UPI
        // app to open.
        UpiIntentRequestModel requestModel = new UpiIntentRequestModel("NONE", upiOptionsModel.getAppName(), upiOptionsModel.getResolveInfo().activityInfo);
        PaytmPaymentActivity activity = handler.activity;

        // Show a wait dialog while the selected UPI app is launched
        activity.progressDialog = new AlertDialog.Builder(activity).create();
        // The dialog is stored in the activity's progressDialog field, replacing any earlier
        // dialog, so the activity holds the reference needed to close it.
        activity.progressDialog.setMessage("Please wait...");
        activity.progressDialog.show();
        activity.paytmSDK.startTransaction(activity, requestModel);
    }
}
