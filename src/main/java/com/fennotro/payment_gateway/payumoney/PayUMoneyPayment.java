/*
 * Sends the chosen amount, encrypted with AppUtils.encrypt, to the PayU payment parameters
 * endpoint. The reply comes back through the GetPaymentParamsListener callback that this class
 * implements, because the request task is given this object as its listener.
 */
package com.fennotro.payment_gateway.payumoney;

import android.app.Activity;
import android.content.Context;

import com.fennotro.data.TypedRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;

import java.util.HashMap;

public class PayUMoneyPayment implements GetPaymentParamsListener {
    public final Context context;
    public final Activity activity;
    public final String amount;

    public PayUMoneyPayment(Context context, Activity activity, String amount, int paymentMode) {
        this.context = context;
        this.activity = activity;
        this.amount = amount;
    }

    public final void requestPaymentParams() {
        HashMap<String, String> params = new HashMap<>();
        // The amount string is encrypted as given and is not parsed here, so the caller must check
        // it first.
        params.put("amount", AppUtils.encrypt(amount));
        TypedRequestTask paymentParamsTask = new TypedRequestTask(context, activity, ApiUrls.PAYU_PAYMENT_PARAMS, params, PayUMoneyPayment.this, true, 6);
        paymentParamsTask.send();
    }

    @Override
    public void onPaymentParamsListener(String bankCode, Boolean isFinalAmount, String returnUrl, String txnId, String productInfo, String firstName, String email, String phone, String merchantKey, String salt, String hash) {
        new HashMap<>().put("", "APP");
        throw null;
    }
}
