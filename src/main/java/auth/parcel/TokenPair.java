package auth.parcel;

/**
 * A sign-in credential made of an id token and an access token (either may be null).
 */
public final class TokenPair {

    public final String idToken;
    public final String accessToken;

    public TokenPair(String idToken, String accessToken) {
        this.idToken = idToken;
        this.accessToken = accessToken;
    }
}
