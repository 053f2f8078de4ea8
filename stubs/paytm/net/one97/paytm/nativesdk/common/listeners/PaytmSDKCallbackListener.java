/*
 * Stand-in for Paytm's native payment SDK (not served here): how a transaction's outcome comes back.
 */
package net.one97.paytm.nativesdk.common.listeners;

public interface PaytmSDKCallbackListener {
    void onGenericError(int errorCode, String errorMessage);
}
