package payment;

/**
 * Receives a payment gateway order created by the server, with which the gateway's checkout starts.
 */
public interface PaymentCallback {
    void onOrderCreated(String orderId, String merchantId, String token, String callbackUrl);
}
