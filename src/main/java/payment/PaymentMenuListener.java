package payment;

/**
 * A confirm screen that hears the outcome of a payment made from its payment menu.
 */
public interface PaymentMenuListener {
    void onPaymentResult(String response);
}
