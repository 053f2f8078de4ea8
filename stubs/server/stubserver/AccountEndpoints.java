package stubserver;

import com.fennotro.data.ApiUrls;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Stand-in backend (see StubServer): sign-up (number and email checks, email OTPs, registration, the Google
 * sign-up), pincode look-up, forgot password and forgot PIN, and the site's pages. What the real server would send
 * by SMS or email goes to Backend.messages (and the log): OTPs, a new account's password and PIN, a forgotten PIN.
 */
final class AccountEndpoints {

    /** A retailer whose login asks for a code by email (the demo account can be set to ask for one by SMS). */
    static final String EMAIL_OTP_MOBILE = "9876500009";
    static final String EMAIL_OTP_PASSWORD = "password9";

    /** The site's pages (terms, privacy policy ...) and the certificate template, served under "pages/". */
    static final Path PAGES = Paths.get("stubs", "server", "pages");

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountEndpoints() {
    }

    static void register(Registry r) {
        // The address book's pincodes: bare 4 for an unknown pincode, else its taluka, district and state.
        r.open(ApiUrls.PINCODE, call -> {
            String[] place = call.backend.pincodes.get(call.param("pincode"));
            if (place == null) {
                return "4";
            }
            return new JSONObject().put("taluka", place[0]).put("district", place[1]).put("state", place[2]).toString();
        });
        // An email OTP (login's second factor, sign-up): bare 2 no email, 1 not an email address; else the code
        // itself, which the app compares.
        r.open(ApiUrls.EMAIL_OTP, call -> {
            String email = call.param("email").trim();
            if (email.isEmpty()) {
                return "2";
            } else if (!EMAIL.matcher(email).matches()) {
                return "1";
            }
            String otp = digits(6);
            send(call.backend, email, "Your verification code is " + otp);
            return otp;
        });
        // Sign-up, the new number: 1 when no account has it, 3 when one has; VERIFY_MOBILE and the b2c check answer the same.
        Registry.Endpoint mobileCheck = call -> call.backend.byMobile(call.param("mobile")) == null ? "1" : "3";
        r.open(ApiUrls.MOBILE_OTP, mobileCheck);
        r.open(ApiUrls.VERIFY_MOBILE, mobileCheck);
        // Forgot password and b2c sign-up: 1 unknown number, 3 registered.
        r.open(ApiUrls.CHECK_MOBILE_NUMBER, mobileCheck);
        // Sign-up, the new email: 1 when no account has it, 3 when one has.
        Registry.Endpoint emailCheck = call -> call.backend.byEmail(call.param("email").trim()) == null ? "1" : "3";
        r.open(ApiUrls.EMAIL_CHECK, emailCheck);
        r.open(ApiUrls.VERIFY_EMAIL, emailCheck);
        // A new SMS code for the number.
        r.open(ApiUrls.RESEND_OTP, call -> {
            String mobile = call.param("mobile");
            if (!mobile.matches("[0-9]{10}")) {
                return new JSONObject().put("status", "0").put("message", "Invalid mobile number").toString();
            }
            String otp = digits(6);
            send(call.backend, mobile, "Your verification code is " + otp);
            return new JSONObject().put("status", "1").put("otp", otp).put("message", "OTP sent").toString();
        });
        // Registration (and the customer form's): 1 done, 3 the email has an account, 2 failed (the number has one,
        // or a field is missing). The form sends no password or PIN unless it shows them: the account gets new ones,
        // sent to the number.
        Registry.Endpoint registration = call -> {
            String mobile = call.param("mobile");
            String email = call.param("email").trim();
            if (call.backend.byEmail(email) != null) {
                return "3";
            } else if (!mobile.matches("[0-9]{10}") || call.backend.byMobile(mobile) != null
                    || call.param("first_name").isEmpty() || !EMAIL.matcher(email).matches()) {
                return "2";
            }
            String password = call.param("user_password").isEmpty() ? "Pw" + digits(6) : call.param("user_password");
            String pin = call.param("pin").isEmpty() ? digits(4) : call.param("pin");
            User user = call.backend.addUser(mobile, password, pin);
            user.email = email;
            user.firstName = call.param("first_name");
            user.lastName = call.param("last_name");
            user.customerType = call.param("customer_type").equals("6") ? "6" : "5";
            user.displayId = (user.customerType.equals("6") ? "CT" : "RT") + user.id;
            send(call.backend, mobile, "Welcome! Your password is " + password + " and your PIN is " + pin);
            return "1";
        };
        r.open(ApiUrls.REGISTRATION, registration);
        r.open(ApiUrls.customerRegistrationUrl, registration);
        // LoginActivity after the b2c sign-up (UserRegistration, UserRegVerifyOTP): registers the Google account's
        // name and email with the verified number as above, then signs in: status 1 with the session and the new
        // password, which the app saves for its later requests; else status as above.
        r.open(ApiUrls.GOOGLE_REGISTER, call -> {
            String status = registration.handle(call);
            if (!status.equals("1")) {
                return new JSONObject().put("status", status).toString();
            }
            User user = call.backend.byMobile(call.param("mobile"));
            return new JSONObject().put("status", "1").put("customer_id", user.id).put("customer_display_id", user.displayId)
                    .put("token", call.backend.newToken(user)).put("password", user.password).toString();
        });
        // Forgot password, after the number's OTP: 1 set, 2 no account has the number.
        r.open(ApiUrls.SET_PASSWORD, call -> {
            User user = call.backend.byMobile(call.param("mobile_number"));
            if (user == null || call.param("new_password").isEmpty()) {
                return "2";
            }
            user.password = call.param("new_password");
            return "1";
        });
        // Forgot PIN: the PIN goes to the account's number; 1 sent, 2 the account has no number.
        r.session(ApiUrls.FORGOT_PIN_SMS, call -> {
            if (call.user.mobile == null || call.user.mobile.isEmpty()) {
                return "2";
            }
            send(call.backend, call.user.mobile, "Your PIN is " + call.user.pin);
            return "1";
        });
    }

    /** A page of the site: the file of that name under PAGES with .html (or .png), else none. */
    static byte[] page(String name) throws IOException {
        for (String extension : new String[] {".html", ".png"}) {
            try {
                return Files.readAllBytes(PAGES.resolve(name.replaceAll("[^A-Za-z0-9_-]", "") + extension));
            } catch (NoSuchFileException e) {
                // try the next kind
            }
        }
        return null;
    }

    /** The stand-in's pincodes, and the account with the email second factor. */
    static void seed(Backend backend) {
        User user = backend.addUser(EMAIL_OTP_MOBILE, EMAIL_OTP_PASSWORD, Backend.DEMO_PIN);
        user.firstName = "Email";
        user.lastName = "Retailer";
        user.email = "email.retailer@example.com";
        user.loginOtp = true;
        user.emailOtp = true;
        backend.pincodes.put("400001", new String[] {"Mumbai City", "Mumbai", "Maharashtra"});
        backend.pincodes.put("411001", new String[] {"Haveli", "Pune", "Maharashtra"});
        backend.pincodes.put("413512", new String[] {"Latur", "Latur", "Maharashtra"});
        backend.pincodes.put("110001", new String[] {"New Delhi", "New Delhi", "Delhi"});
        backend.pincodes.put("560001", new String[] {"Bangalore North", "Bengaluru Urban", "Karnataka"});
    }

    /** A code the stand-in sends by SMS: the setting fennotro.sms.code when given, else six random digits. */
    static String smsCode() {
        return System.getProperty("fennotro.sms.code", digits(6));
    }

    /** Sends an SMS or email: kept in Backend.messages and logged. */
    static void send(Backend backend, String to, String text) {
        backend.messages.put(to, text);
        System.out.println("stub server: message to " + to + ": " + text);
    }

    private static String digits(int count) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < count; i++) {
            digits.append(RANDOM.nextInt(10));
        }
        return digits.toString();
    }
}
