/*
 * Starts a Paytm net banking transaction for the tapped bank, reading the bank list and the
 * listener from the adapter that created this object.
 */
package com.fennotro.payment_gateway.paytm.custom_sdk;

import android.view.View;
import android.widget.Toast;

import models.NetBankingItem;

import net.one97.paytm.nativesdk.dataSource.models.NetBankingRequestModel;

public class NetBankingClickListener implements View.OnClickListener {
    public final int position;
    public final NetBankingAdapter adapter;

    public NetBankingClickListener(NetBankingAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        NetBankingAdapter.NetBankingCallback callback = adapter.listener;
        NetBankingItem netBankingItem = adapter.banks.get(position);

        // The cast holds because the adapter's constructor only accepts a NetBankingHandler.
        NetBankingHandler handler = (NetBankingHandler) callback;
        String bankCode = netBankingItem.bankCode;
        PaytmPaymentActivity activity = handler.activity;
        // An empty bank code starts nothing and shows a toast instead.
        if (!bankCode.equals("")) {
            NetBankingRequestModel requestModel = new NetBankingRequestModel("NONE", bankCode);
            // The transaction runs through the activity's paytmSDK, with the activity passed as
            // the context.
            activity.paytmSDK.startTransaction(activity, requestModel);
        } else {
            Toast.makeText(activity, "Please select Bank.", Toast.LENGTH_LONG).show();
        }
    }
}
