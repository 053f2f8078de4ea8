package com.fennotro.payment_gateway.paytm.custom_sdk;

/**
 * Hands the net banking list's clicks to the payment screen that owns the SDK.
 */
public final class NetBankingHandler implements NetBankingAdapter.NetBankingCallback {
    public final PaytmPaymentActivity activity;

    public NetBankingHandler(PaytmPaymentActivity activity) {
        this.activity = activity;
    }
}
