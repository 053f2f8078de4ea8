/*
 * Stand-in for Firebase Authentication's credential type (firebase-auth is not served here).
 */
package com.google.firebase.auth;

public abstract class AuthCredential {
    public abstract String getProvider();
}
