package com.fennotro.payment_gateway.paytm.custom_sdk;

/**
 * Hands the UPI app list's clicks to the payment screen that owns the SDK.
 */
public final class UpiAppHandler implements UpiAppAdapter.UpiAppCallback {
    public final PaytmPaymentActivity activity;

    public UpiAppHandler(PaytmPaymentActivity activity) {
        this.activity = activity;
    }
}
