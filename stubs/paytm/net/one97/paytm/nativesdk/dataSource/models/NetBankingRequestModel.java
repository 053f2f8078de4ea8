/*
 * Stand-in for Paytm's native payment SDK (not served here): pay by net banking with a bank's code.
 */
package net.one97.paytm.nativesdk.dataSource.models;

public class NetBankingRequestModel extends PaymentRequestModel {
    private final String bankCode;

    public NetBankingRequestModel(String paymentFlow, String bankCode) {
        super(paymentFlow);
        this.bankCode = bankCode;
    }
}
