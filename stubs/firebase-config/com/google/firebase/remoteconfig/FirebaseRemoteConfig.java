/*
 * Stand-in for Firebase Remote Config (com.google.firebase:firebase-config 21.5.0 is served, but a fetch needs
 * Google's backend and an initialised FirebaseApp; nothing can be fetched from this host). Every key reads as the
 * library's static default (false, 0, ""); a fetch fails as it does offline, with a FirebaseRemoteConfigClientException
 * caused by an IOException.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseRemoteConfig {
    public static final boolean DEFAULT_VALUE_FOR_BOOLEAN = false;

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Fails: no config backend can be reached from here. */
    public Task<Void> fetch() {
        return Tasks.forException(unreachable());
    }

    /** Fails: no config backend can be reached from here. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forException(unreachable());
    }

    private static FirebaseRemoteConfigClientException unreachable() {
        return new FirebaseRemoteConfigClientException("The config backend cannot be reached.",
                new IOException("No network to the config backend"));
    }

    public boolean getBoolean(String key) {
        return DEFAULT_VALUE_FOR_BOOLEAN;
    }

    public FirebaseRemoteConfigValue getValue(String key) {
        return new FirebaseRemoteConfigValue();
    }
}
