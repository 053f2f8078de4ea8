/*
 * Implemented by QrCodeFragment, which stores the VPA and then requests the QR.
 */
package qr.share;

public interface VpaCallback {
    void onVpaReceived(String vpa);
}
