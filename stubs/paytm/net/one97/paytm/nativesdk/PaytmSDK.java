/*
 * Stand-in for Paytm's native payment SDK (net.one97.paytm.nativesdk; not served here). It lists the banks of net
 * banking; no payment can be taken through it: a started transaction answers unpaid, through the callback listener's
 * onGenericError, on the main thread.
 */
package net.one97.paytm.nativesdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.one97.paytm.nativesdk.common.listeners.PaytmSDKCallbackListener;
import net.one97.paytm.nativesdk.dataSource.models.PaymentRequestModel;

public class PaytmSDK {
    /** The error code of a transaction that this stand-in cannot take. */
    public static final int NOT_AVAILABLE = 0;
    /** The banks that net banking offers, each its code and name. */
    public static final String[][] NET_BANKING_BANKS = {{"SBI", "State Bank of India"}, {"HDFC", "HDFC Bank"},
            {"ICICI", "ICICI Bank"}, {"UTIB", "Axis Bank"}};

    private static Application application;

    private final String orderId;
    private final PaytmSDKCallbackListener listener;

    private PaytmSDK(Builder builder) {
        orderId = builder.orderId;
        listener = builder.listener;
    }

    public static void init(Application app) {
        application = app;
    }

    /** Answers unpaid: the SDK's payment service is not on this host. */
    public void startTransaction(Activity activity, PaymentRequestModel request) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onGenericError(NOT_AVAILABLE,
                "Payment not made: Paytm cannot be reached from this device (order " + orderId + ")"));
    }

    public static class Builder {
        private final String orderId;
        private final PaytmSDKCallbackListener listener;

        public Builder(Context context, String mid, String orderId, String txnToken, double amount,
                       PaytmSDKCallbackListener listener) {
            this.orderId = orderId;
            this.listener = listener;
        }

        public PaytmSDK build() {
            return new PaytmSDK(this);
        }
    }
}
