/*
 * Implements the PayU checkout callbacks for success, failure and cancel. The success and failure
 * handlers read their result object as a HashMap, and a cancel changes no state.
 */
package com.fennotro.payment_gateway.payumoney;

import com.payu.ui.model.listeners.PayUCheckoutProListener;

import java.util.HashMap;

class PayUMoneyPaymentListener implements PayUCheckoutProListener {
    public PayUMoneyPaymentListener() {
        throw null;
    }

    @Override
    public void onPaymentSuccess(Object o) {
        HashMap<String, Object> map = (HashMap) o;
        String link = (String) map.get("");
        String paymentId = (String) map.get("");
        throw null;
    }

    @Override
    public void onPaymentFailure(Object o) {
        HashMap<String, Object> map = (HashMap) o;
        String message = (String) map.get("");
        String paymentId = (String) map.get("");
        throw null;
    }

    @Override
    public void onPaymentCancel(boolean b) {}
}
