package com.fennotro.payment_gateway.payumoney;

/**
 * Receives the PayU payment parameters the server prepared for one payment.
 */
public interface GetPaymentParamsListener {
    void onPaymentParamsListener(String bankCode, Boolean isFinalAmount, String returnUrl, String txnId, String productInfo, String firstName, String email, String phone, String merchantKey, String salt, String hash);
}
