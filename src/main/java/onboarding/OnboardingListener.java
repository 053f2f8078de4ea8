package onboarding;

/**
 * Receives the partner credentials with which a provider's onboarding screen is opened.
 */
public interface OnboardingListener {
    void onCredentialsReceived(String partnerId, String partnerKey, String merchantCode);
}
