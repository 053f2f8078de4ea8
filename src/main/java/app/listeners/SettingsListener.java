/*
 * Callback that hands over a whole set of settings in one call: seven Boolean flags and five
 * strings.
 */
package app.listeners;

public interface SettingsListener {
    void onSettings(Boolean login, Boolean forgotPassword, Boolean unused2, Boolean secretKey, Boolean getStarted, Boolean verifyDetails, String loginColor, String businessName, String businessLogoLight, String businessLogoDark, Boolean showMobileOnLogin, String loginText);
}
