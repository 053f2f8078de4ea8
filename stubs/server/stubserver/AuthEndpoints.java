package stubserver;

import com.fennotro.data.ApiUrls;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in backend (see StubServer): login, Google login, PIN check, token renewal, messaging token, PIN lock, logout. */
final class AuthEndpoints {

    private AuthEndpoints() {
    }

    static void register(Registry r) {
        // LoginActivity and MainActivity (saved credentials): bare 2 incomplete, 5 unknown mobile,
        // 3 deactivated, 4 wrong password; else the new session.
        r.open(ApiUrls.LOGIN, call -> {
            String mobile = call.param("mobile_number");
            String password = call.param("password");
            if (mobile.isEmpty() || password.isEmpty()) {
                return "2";
            }
            User user = call.backend.byMobile(mobile);
            if (user == null) {
                return "5";
            } else if (!user.active) {
                return "3";
            } else if (!user.password.equals(password)) {
                return "4";
            }
            return newSession(call, user)
                    .put("auth", user.loginOtp ? "1" : "0")
                    .put("otp_type", user.emailOtp ? "2" : "1")
                    .put("email", user.email == null ? "" : user.email)
                    .toString();
        });
        // MainActivity with a saved Google login: 13 when no account has that email (the app then
        // tries the saved password), -12 deactivated; else the session and the account's password,
        // which the app saves and sends with every later request.
        r.open(ApiUrls.GOOGLE_LOGIN, call -> {
            User user = call.backend.byEmail(call.param("email"));
            if (user == null) {
                return "13";
            } else if (!user.active) {
                return "-12";
            }
            return newSession(call, user).put("password", user.password).toString();
        });
        // EnterPIN: bare 2 for a wrong PIN, else a fresh token.
        r.user(ApiUrls.VALIDATE_PIN, call -> {
            if (!call.user.pin.equals(call.param("pin"))) {
                return "2";
            }
            return newSession(call, call.user).toString();
        });
        // EnterPIN after a fingerprint: a fresh token for the account whose password is saved.
        r.user(ApiUrls.REGENERATE_TOKEN, call -> newSession(call, call.user).toString());
        // FirebaseTokenLauncher after each login: the device's messaging token, returned by later logins.
        r.session(ApiUrls.firebaseToken, call -> {
            call.user.firebaseToken = call.param("firebase_token");
            return "1";
        });
        // data/Application when the app leaves the screen (outside the OTP, payment and camera
        // screens): the session locks, so the next request, the foreground call, gets -10 and the
        // app asks for the PIN.
        r.session(ApiUrls.appBackgroundUrl, call -> {
            call.user.token = null;
            return "1";
        });
        r.session(ApiUrls.appForegroundUrl, call -> "1");
        // The Profile tab's and the drawer's Logout (LOGOUT and LOGOUT_URL are this path): the session on
        // this device ends, so its token is stale from now on.
        r.session(ApiUrls.LOGOUT, call -> {
            call.user.token = null;
            return "1";
        });
    }

    private static JSONObject newSession(Call call, User user) throws JSONException {
        JSONObject reply = new JSONObject()
                .put("status", "1")
                .put("customer_id", user.id)
                .put("customer_display_id", user.displayId)
                .put("token", call.backend.newToken(user));
        if (user.firebaseToken != null) {
            reply.put("firebase_token", user.firebaseToken);
        }
        return reply;
    }
}
