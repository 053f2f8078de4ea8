/*
 * Stand-in for Firebase Crashlytics (firebase-crashlytics is served only at versions that need an initialised
 * FirebaseApp, firebase-sessions and newer AndroidX, and it reports to Google's servers, which this host cannot
 * reach). While collection is enabled, the messages and exceptions given to it are written to the log under the tag
 * "FirebaseCrashlytics" instead of being sent.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private volatile boolean collectionEnabled = true;
    private volatile String userId = "";
    private final Map<String, String> customKeys = new ConcurrentHashMap<>();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void setUserId(String identifier) {
        userId = identifier == null ? "" : identifier;
    }

    /** Kept with the process; written out with each later message. */
    public void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    public void log(String message) {
        if (collectionEnabled) {
            Log.i(TAG, "[user " + userId + " " + customKeys + "] " + message);
        }
    }

    public void recordException(Throwable throwable) {
        if (collectionEnabled && throwable != null) {
            Log.w(TAG, "[user " + userId + " " + customKeys + "] non-fatal exception", throwable);
        }
    }
}
