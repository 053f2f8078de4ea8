/*
 * Stand-in for Paytm's native payment SDK (not served here): what a transaction pays with.
 */
package net.one97.paytm.nativesdk.dataSource.models;

public abstract class PaymentRequestModel {
    private final String paymentFlow;

    protected PaymentRequestModel(String paymentFlow) {
        this.paymentFlow = paymentFlow;
    }
}
