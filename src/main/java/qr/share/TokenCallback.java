/*
 * Implemented by QrCodeFragment, which stores the token and then continues the QR flow.
 */
package qr.share;

public interface TokenCallback {
    void onTokenReceived(String token);
}
