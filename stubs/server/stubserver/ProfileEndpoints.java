package stubserver;

import com.fennotro.data.ApiUrls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in backend (see StubServer): the profile the Profile tab and the profile/KYC forms load
 * (ResponseHandler kind 3) and save (the multipart profile update), the Aadhaar eKYC OTP, and the PIN and
 * password changes.
 */
final class ProfileEndpoints {

    /** The profile fields the forms send and load back. */
    private static final String[] FIELDS = {"address", "date_of_birth", "pincode", "village", "district", "state",
            "aadhaar_number", "pan_number", "taluka", "business_name", "gst_number", "middle_name", "kyc_location", "kyc_time"};

    /** The document uploads (part name as the forms send it) and the profile key each is shown back under. */
    static final String[][] DOCUMENTS = {{"aadhar_file", "aadhaar_file"}, {"aadhaar_back_file", "aadhaar_back_file"},
            {"pan_file", "pan_file"}, {"photo_file", "photo_file"}, {"bank_document", "bank_document"}};

    /** The eKYC OTP each account was sent last: reference id, hash, code. */
    private static final Map<User, String[]> EKYC_OTP = new WeakHashMap<>();

    private static final SecureRandom RANDOM = new SecureRandom();

    private ProfileEndpoints() {
    }

    static void register(Registry r) {
        r.session(ApiUrls.PROFILE_DETAILS, call -> profile(call.user).toString());
        // Profile, ProfileNew, Profile1 and EKYCProfile (multipart, the JSON in "data"): the sent
        // fields and documents replace the saved ones; the reply's "error" lists rejected files (none here).
        r.session(ApiUrls.PROFILE_UPDATE, call -> {
            User user = call.user;
            save(call, user, FIELDS);
            if (call.json.has("first_name")) {
                user.firstName = call.param("first_name");
            }
            if (call.json.has("last_name")) {
                user.lastName = call.param("last_name");
            }
            return new JSONObject().put("status", "1").put("error", new JSONArray()).toString();
        });
        // EKYC and EKYCProfile: the Aadhaar OTP. The code is the setting fennotro.sms.code when
        // given, else six random digits written to the server's log.
        r.session(ApiUrls.EKYC_SEND_OTP, call -> {
            if (call.param("aadhaar").length() != 12 || call.param("pan").isEmpty()) {
                return new JSONObject().put("status", "0").put("message", "Invalid Aadhaar or PAN number").toString();
            }
            String code = AccountEndpoints.smsCode();
            String reference = String.valueOf(1000000000L + RANDOM.nextInt(1000000000));
            String hash = Envelope.hash(reference + code);
            EKYC_OTP.put(call.user, new String[]{reference, hash, code});
            System.err.println("stub server: eKYC OTP " + code);
            return new JSONObject().put("status", "1").put("message", "OTP sent to the mobile number linked with Aadhaar")
                    .put("data", new JSONObject().put("otpReferenceID", reference).put("hash", hash)).toString();
        });
        // Verifies the last OTP sent to the account: status 1 marks eKYC done (ekyc_status 2).
        r.session(ApiUrls.EKYC_VERIFY_OTP, call -> {
            String[] sent = EKYC_OTP.get(call.user);
            if (sent == null || !sent[0].equals(call.param("otpReferenceID")) || !sent[1].equals(call.param("hash"))
                    || !sent[2].equals(call.param("otp"))) {
                return new JSONObject().put("status", "0").put("message", "Invalid OTP").toString();
            }
            EKYC_OTP.remove(call.user);
            call.user.profile.put("ekyc_status", "2");
            return new JSONObject().put("status", "1").put("message", "eKYC verified").toString();
        });
        // ChangePIN: 1 wrong old PIN, 2 changed.
        r.session(ApiUrls.CHANGE_PIN, call -> {
            if (!call.user.pin.equals(call.param("old_pin"))) {
                return "1";
            }
            call.user.pin = call.param("new_pin");
            return "2";
        });
        // ChangePassword: 2 wrong old password, 3 changed (the app then logs out).
        r.session(ApiUrls.CHANGE_PASSWORD, call -> {
            if (!call.user.password.equals(call.param("old_password"))) {
                return "2";
            }
            call.user.password = call.param("new_password");
            return "3";
        });
    }

    /**
     * The account as the profile forms (and a distributor's MemberDetails) read it; what the account does not hold is
     * empty, and kyc_status "0" when none is stored (no KYC submitted, so the KYC fields stay editable).
     */
    static JSONObject profile(User user) throws JSONException {
        JSONObject reply = new JSONObject()
                .put("customer_display_id", text(user.displayId))
                .put("customer_type", text(user.customerType))
                .put("first_name", text(user.firstName))
                .put("last_name", text(user.lastName))
                .put("email", text(user.email))
                .put("mobile", text(user.mobile))
                .put("kyc_status", user.profile.optString("kyc_status", "0"));
        reply.put("ekyc_status", user.profile.optString("ekyc_status", "0"));
        for (String key : FIELDS) {
            reply.put(key, user.profile.optString(key, ""));
        }
        // The documents uploaded last, by their names under "files/".
        for (String[] document : DOCUMENTS) {
            reply.put(document[1], user.profile.optString(document[1], ""));
        }
        return reply;
    }

    /** Keeps the sent fields (those of keys) and the uploaded documents in the account's profile. */
    static void save(Call call, User user, String[] keys) throws JSONException {
        for (String key : keys) {
            if (call.json.has(key)) {
                user.profile.put(key, call.param(key));
            }
        }
        for (String[] document : DOCUMENTS) {
            Call.Upload upload = call.files.get(document[0]);
            if (upload != null) {
                user.profile.put(document[1], call.backend.keep(upload));
            }
        }
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
