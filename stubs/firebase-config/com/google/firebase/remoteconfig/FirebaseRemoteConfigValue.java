/* Stand-in for Firebase Remote Config's value (see FirebaseRemoteConfig): a key that nothing was fetched for reads as
 * the library's static default. */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {
    public static final String DEFAULT_VALUE_FOR_STRING = "";

    public String asString() {
        return DEFAULT_VALUE_FOR_STRING;
    }
}
