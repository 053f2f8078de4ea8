package com.fennotro;

import com.fennotro.data.ServerSettings;

/**
 * App-wide settings: the key of the request envelope, the token sent with every request, and the
 * addresses of images and pages on the backend. Image bases are the server's file folder, to which
 * callers append a file name from a reply.
 */
public final class AppConstants {

    /** AES key of AppUtils.encrypt/decrypt (UTF-8 bytes, 32 characters: AES-256), shared with the server. */
    public static final String secretKey = "Fn7rQ2xLpV9sK4mW8cB1tY6hJ3dZ5gNa";

    /** Sent as "securityToken" in every request. */
    public static final String securityToken = "fennotro-app-token";

    private static final String FILES = ServerSettings.baseUrl() + "files/";

    private static final String PAGES = ServerSettings.baseUrl() + "pages/";

    public static final String IMAGE_BASE_URL = FILES;
    public static final String imageBaseUrl = FILES;
    public static final String BASE_IMAGE_URL = FILES;
    public static final String IMAGE_URL = FILES;
    public static final String PHOTO_BASE_URL = FILES;
    public static final String PHOTO_URL = FILES;
    public static final String PROFILE_PHOTO_BASE_URL = FILES;
    public static final String profilePhotoBaseUrl = FILES;
    public static final String PROFILE_PHOTO_URL = FILES;
    public static final String SLIDER_BASE_URL = FILES;
    public static final String sliderBaseUrl = FILES;
    public static final String SLIDER_IMAGE_BASE_URL = FILES;
    public static final String sliderImageBaseUrl = FILES;
    public static final String SLIDER_IMAGE_URL = FILES;
    public static final String SLIDER_IMAGE_PATH = FILES;
    public static final String ALERT_IMAGE_URL = FILES;
    public static final String NOTIFICATION_IMAGE_PATH = FILES;
    public static final String PLAN_IMAGE_URL = FILES;
    public static final String appImageBaseUrl = FILES;

    public static final String TERMS_URL = PAGES + "terms";
    public static final String termsUrl = TERMS_URL;
    public static final String TERMS_AND_CONDITIONS_URL = TERMS_URL;
    public static final String termsAndConditionsUrl = TERMS_URL;
    public static final String AEPS_TERMS_AND_CONDITION_URL = PAGES + "aeps_terms";
    public static final String privacyPolicyUrl = PAGES + "privacy_policy";
    /** Image of the certificate template. */
    public static final String certificateUrl = PAGES + "certificate";

    /** Prefix of the app's shared (referral) links. */
    public static final String DYNAMIC_LINK_DOMAIN = ServerSettings.baseUrl() + "links";

    private AppConstants() {
    }
}
