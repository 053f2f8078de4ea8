/*
 * Callback that delivers five Boolean flags and one location string in a single call.
 */
package app.listeners;

public interface FlagsListener {
    void onFlags(Boolean forgotPassword, Boolean showMobileOnLogin, Boolean unused3, Boolean useVolleyApi, String location, Boolean getStarted);
}
