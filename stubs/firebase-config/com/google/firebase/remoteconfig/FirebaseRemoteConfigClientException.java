/*
 * Stand-in for Firebase Remote Config's client-side error (see FirebaseRemoteConfig): what a fetch fails with here.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigClientException extends FirebaseRemoteConfigException {
    public FirebaseRemoteConfigClientException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }
}
