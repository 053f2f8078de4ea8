package stubserver;

import java.math.BigDecimal;

/** One account of the stand-in backend (see StubServer). Fields are public: endpoints read and change them. */
public final class User {

    /** Internal id: the app's AppUtils.authToken, sent back as "customer_id". */
    public final String id;
    /** Shown id; its prefix is the role the app reads (RT retailer, DT distributor, CT customer ...). */
    public String displayId;
    public String mobile;
    public String email;
    public String password;
    public String pin;
    public String firstName;
    public String lastName;
    /** 5 retailer, 6 customer. */
    public String customerType;
    public boolean active = true;
    /** Login asks for an OTP step first (the login reply's "auth"). */
    public boolean loginOtp;
    /** That OTP step goes by email (the login reply's otp_type "2" and the account's email), else by SMS. */
    public boolean emailOtp;
    /** Session token of the last login / PIN check; older tokens are stale. */
    public String token;
    /** Messaging token the app reported last. */
    public String firebaseToken;
    public BigDecimal balance = BigDecimal.ZERO;
    public BigDecimal dmtBalance = BigDecimal.ZERO;
    public BigDecimal aepsBalance = BigDecimal.ZERO;
    /** The account this one was registered under (its distributor), else null. */
    public User parent;
    /** When the account was registered (the team reports count members by month). */
    public java.util.Date joined = new java.util.Date();
    /** The profile and KYC fields the forms and member screens save (address, pincode, aadhaar_file ...). */
    public final org.json.JSONObject profile = new org.json.JSONObject();
    /** The commission package the account is on (MemberEndpoints), "" for none. */
    public String packageId = "";

    /** The banking services on for the account ("dmt", "aeps", "matm", "dmt2"), and the activations it asked for (request_type). */
    public final java.util.Set<String> bankingServices = new java.util.HashSet<>(), bankingRequests = new java.util.HashSet<>();

    public User(String id) {
        this.id = id;
    }
}
