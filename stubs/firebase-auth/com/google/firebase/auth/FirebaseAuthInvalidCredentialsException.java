/*
 * Stand-in for Firebase Authentication's invalid-credential error (firebase-auth is not served here): a malformed
 * phone number, or a code that is not the one sent.
 */
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {
    public FirebaseAuthInvalidCredentialsException(String errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }
}
