package stubserver;

import com.fennotro.data.ApiUrls;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in backend (see StubServer): a distributor's members (the member flags, onboarding, details and update,
 * credit and debit), commission packages and the commission they give, and the retailer-to-retailer transfer.
 * Money moves through the ledger (Backend.pay / credit), one Txn for each wallet it leaves or reaches.
 */
final class MemberEndpoints {

    /** The second retailer, under the demo distributor, whom the demo retailer pays in RT-to-RT transfers. */
    static final String SECOND_RETAILER_MOBILE = "9876500002";

    /** The member profile fields the registration and the member update send. */
    private static final String[] MEMBER_FIELDS = {"business_name", "gst_number", "date_of_birth", "address", "village",
            "pincode", "taluka", "district", "state", "aadhaar_number", "pan_number"};

    private static final SecureRandom RANDOM = new SecureRandom();

    /** What the member and service areas keep besides the accounts (Backend.services). */
    public static final class State {
        /** Packages: package_id, package_name, customer_type, owner (the account id), details {operator id: row}. */
        public final List<JSONObject> packages = new ArrayList<>();
        /** Disputes: dispute_id, customer, txn_id, number, dispute_message, dispute_type, status, admin_remark, dispute_date. */
        public final List<JSONObject> disputes = new ArrayList<>();
        /** UTI registration of each account by id: status (0 none, 1 submitted, 2 registered, 3 rejected), psa_id ... */
        public final Map<String, JSONObject> uti = new HashMap<>();
        /** UTI coupons bought: customer, quantity, charges, remark, created_at. */
        public final List<JSONObject> coupons = new ArrayList<>();
        /** Banks the accounts added: id, customer, ac_holder_name, name, ac_type, account_number, ifsc, branch, mobile_number. */
        public final List<JSONObject> banks = new ArrayList<>();
        /** The company's accounts for deposits (BankDetails). */
        public final List<JSONObject> companyBanks = new ArrayList<>();

        public JSONObject pack(String id) {
            for (JSONObject pack : packages) {
                if (pack.optString("package_id").equals(id)) {
                    return pack;
                }
            }
            return null;
        }
    }

    private MemberEndpoints() {
    }

    /** The second retailer under the distributor, and the distributor's retailer package that both retailers are on. */
    static void seed(Backend backend) {
        try {
            seedMembers(backend);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void seedMembers(Backend backend) throws JSONException {
        User distributor = backend.byMobile(Backend.DISTRIBUTOR_MOBILE);
        User second = backend.addUser(SECOND_RETAILER_MOBILE, "password3", Backend.DEMO_PIN);
        second.firstName = "Second";
        second.lastName = "Retailer";
        second.email = "second@example.com";
        second.balance = new BigDecimal("1000.00");
        second.profile.put("business_name", "SECOND STORES");
        second.parent = distributor;
        JSONObject pack = newPackage(backend, distributor, "Retailer Standard", "5");
        backend.byMobile(Backend.DEMO_MOBILE).packageId = pack.getString("package_id");
        second.packageId = pack.getString("package_id");
    }

    static void register(Registry r) {
        // SettingsFragment and MoneyTransferAEPSNew: a distributor may credit, debit and make packages.
        r.session(com.fennotro.data.MemberFlagsRequest.URL, call -> {
            String flag = isDistributor(call.user) ? "1" : "0";
            return new JSONObject().put("credit", flag).put("debit", flag).put("create_package", flag)
                    .put("edit_package", flag).put("point", "0").put("point_conversion", "0").put("point_for_recharge", "0")
                    .toString();
        });
        // MobileVerification: 1 the number is free (the phone OTP follows), 3 it has an account.
        r.session(ApiUrls.mobileVerifyUrl, call -> call.backend.byMobile(call.param("mobile")) == null ? "1" : "3");
        // EmailVerification: 1 the email is free, 3 taken.
        r.session(ApiUrls.CHECK_EMAIL, call -> call.backend.byEmail(call.param("email")) == null ? "1" : "3");
        // VerifyMobileOTP: the OTP itself (the screen compares it), or 1 for a number that has an account.
        r.session(ApiUrls.SEND_MOBILE_OTP, call -> {
            if (call.param("mobile").length() != 10 || call.backend.byMobile(call.param("mobile")) != null) {
                return "1";
            }
            String otp = AccountEndpoints.smsCode();
            AccountEndpoints.send(call.backend, call.param("mobile"), "Your verification code is " + otp);
            return otp;
        });
        // MemberRegistration, MemberRegistrationNew, EditMember: the caller's packages, of the asked customer type.
        r.session(ApiUrls.PACKAGE_LIST, call -> {
            JSONArray list = new JSONArray();
            for (JSONObject pack : owned(call)) {
                if (call.param("type").isEmpty() || call.param("type").equals(pack.getString("customer_type"))) {
                    list.put(new JSONObject().put("package_id", pack.getString("package_id"))
                            .put("package_name", pack.getString("package_name")));
                }
            }
            return list.toString();
        });
        // MemberRegistration(New): 1 registered under the caller, 2 failed, 3 email taken, 4 mobile taken. The new
        // account's password and PIN go to it by SMS: here to Backend.messages and the server's log.
        r.session(ApiUrls.MEMBER_REGISTRATION, call -> {
            String type = call.param("customer_type");
            JSONObject pack = call.backend.services.pack(call.param("package_id"));
            if (call.backend.byEmail(call.param("email")) != null) {
                return "3";
            } else if (call.backend.byMobile(call.param("mobile")) != null) {
                return "4";
            } else if (!isDistributor(call.user) || !call.param("upline_id").equals(call.user.id)
                    || call.param("mobile").length() != 10 || call.param("first_name").isEmpty()
                    || !(type.equals("4") || type.equals("5") || type.equals("6"))
                    || (pack != null && !pack.getString("owner").equals(call.user.id))) {
                return "2";
            }
            String password = Long.toString(Math.abs(RANDOM.nextLong()), 36).substring(0, 8);
            User member = call.backend.addUser(call.param("mobile"), password, String.format("%04d", RANDOM.nextInt(10000)));
            member.customerType = type;
            member.displayId = (type.equals("4") ? "DT" : type.equals("6") ? "CT" : "RT") + member.id;
            member.firstName = call.param("first_name");
            member.lastName = call.param("last_name");
            member.email = call.param("email");
            member.parent = call.user;
            member.packageId = pack == null ? "" : pack.getString("package_id");
            ProfileEndpoints.save(call, member, MEMBER_FIELDS);
            AccountEndpoints.send(call.backend, member.mobile, "Welcome " + member.displayId + ": password " + password + ", PIN " + member.pin);
            System.err.println("stub server: to " + member.mobile + ": " + call.backend.messages.get(member.mobile));
            return "1";
        });
        // EditMember: a member of the caller's downline as the form shows it.
        r.session(ApiUrls.memberDetailsUrl, call -> {
            User member = member(call, "downline_customer");
            if (member == null) {
                return "2";
            }
            JSONObject pack = call.backend.services.pack(member.packageId);
            JSONObject reply = new JSONObject().put("customer_type", member.customerType)
                    .put("package_id", member.packageId.isEmpty() ? "0" : member.packageId)
                    .put("package_name", pack == null ? "" : pack.getString("package_name"))
                    .put("first_name", member.firstName).put("last_name", member.lastName)
                    .put("mobile", member.mobile).put("email", text(member.email))
                    .put("recharge_wallet_lock", "0").put("fund_request_lock", "0").put("money_transfer_wallet_lock", "0")
                    .put("kyc_status", member.profile.optString("kyc_status", "0")).put("dmt_activated", "0");
            for (String key : MEMBER_FIELDS) {
                reply.put(key, member.profile.optString(key, ""));
            }
            for (String[] document : ProfileEndpoints.DOCUMENTS) {
                reply.put(document[1], member.profile.optString(document[1], ""));
            }
            return reply.toString();
        });
        // EditMember (multipart): the member's names, package, profile fields and documents.
        r.session(ApiUrls.updateMemberUrl, call -> {
            User member = member(call, "downline_customer");
            JSONObject pack = call.backend.services.pack(call.param("package_id"));
            if (member == null || pack == null || !pack.getString("owner").equals(call.user.id)) {
                return new JSONObject().put("status", "2").put("error", new JSONArray()).toString();
            }
            member.firstName = call.param("first_name");
            member.lastName = call.param("last_name");
            member.packageId = pack.getString("package_id");
            ProfileEndpoints.save(call, member, MEMBER_FIELDS);
            return new JSONObject().put("status", "1").put("error", new JSONArray()).toString();
        });
        // FundTransfer: the caller's members with the main wallet, the one transfers move (FUND_TRANSFER_DMT_MEMBERS is
        // this path too, so the DMT wallet's key, which the screen would show instead, is not sent). A member's
        // commission (its profile's commission_type other than 1, a percent) is what the app adds to a credit.
        r.session(ApiUrls.FUND_TRANSFER_MEMBERS, call -> {
            JSONArray list = new JSONArray();
            for (User member : call.backend.downline(call.user)) {
                list.put(new JSONObject().put("customer_id", member.id).put("first_name", member.firstName)
                        .put("last_name", member.lastName).put("customer_display_id", member.displayId)
                        .put("wallet_balance", Txn.money(member.balance))
                        .put("business_name", member.profile.optString("business_name", ""))
                        .put("commission_type", member.profile.optString("commission_type", "1"))
                        .put("commission", member.profile.optString("commission", "0")).put("is_percent", "1")
                        .put("mobile", member.mobile));
            }
            return list.toString();
        });
        // FundTransferRequest: status 1 credits the member from the caller's wallet, 0 debits the member back
        // to it. 1 done, 5 the paying wallet is short, 2 not a member of the caller or a bad amount.
        r.session(ApiUrls.fundTransfer, call -> {
            User member = member(call, "downline_id");
            BigDecimal amount = amount(call.param("amount"));
            if (member == null || amount == null || !call.param("transferer_id").equals(call.user.id)) {
                return "2";
            }
            boolean credit = call.param("status").equals("1");
            Txn paid = move(call.backend, credit ? call.user : member, credit ? member : call.user, amount,
                    "Fund Transfer", call.param("remark"));
            return paid.status.equals(Txn.SUCCESS) ? "1" : "5";
        });
        // Packages: the caller's packages and how many more it may make.
        r.session(ApiUrls.packages, call -> {
            JSONArray list = new JSONArray();
            for (JSONObject pack : owned(call)) {
                list.put(new JSONObject().put("package_id", pack.getString("package_id"))
                        .put("package_name", pack.getString("package_name")).put("customer_type", pack.getString("customer_type")));
            }
            return new JSONObject().put("limit", new JSONObject().put("package_limit", "5")
                    .put("package_count", String.valueOf(list.length()))).put("packages", list).toString();
        });
        // CreatePackage: a new package (1), or with package_id a rename (1); 2 a bad name or type, 3 the limit of 5.
        r.session(ApiUrls.CREATE_PACKAGE_URL, call -> {
            String name = call.param("package_name");
            String type = call.param("customer_type");
            if (!isDistributor(call.user) || name.isEmpty() || !(type.equals("4") || type.equals("5") || type.equals("6"))) {
                return "2";
            }
            if (call.json.has("package_id")) {
                JSONObject pack = ownedPackage(call);
                if (pack == null) {
                    return "2";
                }
                pack.put("package_name", name).put("customer_type", type);
                return "1";
            }
            if (owned(call).size() >= 5) {
                return "3";
            }
            newPackage(call.backend, call.user, name, type);
            return "1";
        });
        // EditPackage: a row for each operator of the catalogue: what the caller earns on it (self) and what
        // the package gives on (commission_surcharge, type 1 commission / 2 surcharge, is_flat_percent 1 % / 2 flat).
        r.session(ApiUrls.PACKAGE_DETAILS, call -> {
            JSONObject pack = ownedPackage(call);
            JSONArray rows = new JSONArray();
            for (Operator operator : pack == null ? new ArrayList<Operator>() : call.backend.operators) {
                JSONObject own = commission(call.backend, call.user, operator);
                JSONObject given = detail(pack, operator);
                rows.put(new JSONObject(given.toString()).put("operator_id", operator.id)
                        .put("package_id", pack.getString("package_id")).put("operator_name", operator.name)
                        .put("self_commission", own.getString("commission_surcharge")).put("self_type", own.getString("type"))
                        .put("self_flat_percent", own.getString("is_flat_percent"))
                        .put("service_id", operator.serviceType).put("service", service(operator.serviceType)).put("icon", operator.icon()));
            }
            return rows.toString();
        });
        // EditPackage: the edited rows (details_id, commission_surcharge, type, is_flat_percent, status); 1 saved,
        // 2 a row of a package the caller does not own.
        r.session(ApiUrls.UPDATE_PACKAGE, call -> {
            JSONArray rows = new JSONArray(call.param("package_list"));
            List<JSONObject[]> changes = new ArrayList<>();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                String[] id = row.getString("details_id").split(":", 2);
                JSONObject pack = call.backend.services.pack(id[0]);
                if (id.length < 2 || pack == null || !pack.getString("owner").equals(call.user.id)
                        || call.backend.operator(id[1]) == null
                        || !row.getString("commission_surcharge").matches("\\d+(\\.\\d{1,2})?")) {
                    return "2";
                }
                changes.add(new JSONObject[]{pack, row});
            }
            for (JSONObject[] change : changes) {
                String operator = change[1].getString("details_id").split(":", 2)[1];
                change[0].getJSONObject("details").put(operator, new JSONObject()
                        .put("details_id", change[1].getString("details_id"))
                        .put("commission_surcharge", change[1].getString("commission_surcharge"))
                        .put("type", change[1].getString("type")).put("is_flat_percent", change[1].getString("is_flat_percent"))
                        .put("status", change[1].getString("status")));
            }
            return "1";
        });
        // MyCommission: what the caller earns on each operator (its package's rows, else the catalogue's rate).
        r.session(ApiUrls.MY_COMMISSION, call -> {
            JSONArray rows = new JSONArray();
            for (Operator operator : call.backend.operators) {
                JSONObject own = commission(call.backend, call.user, operator);
                if (own.getString("status").equals("1")) {
                    rows.put(own.put("operator_id", operator.id).put("operator_name", operator.name)
                            .put("service", service(operator.serviceType)).put("icon", operator.icon()));
                }
            }
            return rows.toString();
        });
        // RTToRTTransfer and RetailerQRView: the retailer with that mobile number.
        r.session(ApiUrls.RETAILER_DETAILS, call -> {
            User retailer = call.backend.byMobile(call.param("retailer_mobile_number"));
            if (retailer == null || !retailer.displayId.startsWith("RT") || !retailer.active) {
                return new JSONObject().put("status", "2").put("message", "No retailer has this mobile number").toString();
            }
            return new JSONObject().put("status", "1").put("retailer_id", retailer.id)
                    .put("retailer_name", retailer.firstName + " " + retailer.lastName).put("display_id", retailer.displayId)
                    .put("business_name", retailer.profile.optString("business_name", ""))
                    .put("profile_image", retailer.profile.optString("photo_file", "")).toString();
        });
        // RTToRTTransferPayment: the amount from the caller's wallet to the other retailer's.
        r.session(ApiUrls.RETAILER_TRANSFER, call -> {
            User retailer = call.backend.byId(call.param("retailer_id"));
            BigDecimal amount = amount(call.param("amount"));
            if (retailer == null || retailer == call.user || !retailer.displayId.startsWith("RT")) {
                return new JSONObject().put("status", "2").put("message", "Unknown retailer").toString();
            } else if (amount == null) {
                return new JSONObject().put("status", "2").put("message", "Invalid amount").toString();
            }
            Txn paid = move(call.backend, call.user, retailer, amount, ReportEndpoints.RETAILER_TRANSFER, call.param("remark"));
            return new JSONObject().put("status", paid.status.equals(Txn.SUCCESS) ? "1" : "2")
                    .put("message", paid.status.equals(Txn.SUCCESS) ? "Transferred Rs " + Txn.money(amount) + " to "
                            + retailer.displayId : paid.message).toString();
        });
    }

    /** Pays the amount from one account's main wallet and credits it to the other's: the payer's Txn. */
    static Txn move(Backend backend, User from, User to, BigDecimal amount, String service, String remark) throws JSONException {
        Txn paid = backend.newTxn(from);
        paid.service = service;
        paid.number = to.displayId;
        paid.amount = amount;
        paid.message = remark;
        paid.extra.put("receiver", to.id);
        backend.pay(paid);
        if (paid.status.equals(Txn.SUCCESS)) {
            Txn received = backend.newTxn(to);
            received.service = service;
            received.number = from.displayId;
            received.amount = amount;
            received.operatorReference = paid.id;
            received.message = remark;
            received.extra.put("transferer_id", from.id).put("transferer_name", from.firstName + " " + from.lastName);
            backend.credit(received);
        }
        return paid;
    }

    static boolean isDistributor(User user) {
        return user.displayId.startsWith("DT") || user.displayId.startsWith("MD");
    }

    /** A positive amount with at most two decimals, else null. */
    static BigDecimal amount(String text) {
        try {
            BigDecimal amount = new BigDecimal(text);
            return amount.signum() > 0 && amount.scale() <= 2 ? amount.setScale(2, RoundingMode.UNNECESSARY) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String service(String serviceType) {
        return RechargeEndpoints.serviceName(serviceType);
    }

    /** What the account earns on the operator: its package's row for it, else the catalogue's commission %. */
    private static JSONObject commission(Backend backend, User user, Operator operator) throws JSONException {
        JSONObject pack = backend.services.pack(user.packageId);
        if (pack != null) {
            return detail(pack, operator);
        }
        return new JSONObject().put("commission_surcharge", operator.extra.optString("commission", "0"))
                .put("type", "1").put("is_flat_percent", "1").put("status", "1");
    }

    /** The package's row for the operator; an operator not yet set gives the catalogue's commission %. */
    private static JSONObject detail(JSONObject pack, Operator operator) throws JSONException {
        JSONObject row = pack.getJSONObject("details").optJSONObject(operator.id);
        return row != null ? new JSONObject(row.toString()) : new JSONObject()
                .put("details_id", pack.getString("package_id") + ":" + operator.id)
                .put("commission_surcharge", operator.extra.optString("commission", "0"))
                .put("type", "1").put("is_flat_percent", "1").put("status", "1");
    }

    private static JSONObject newPackage(Backend backend, User owner, String name, String type) throws JSONException {
        JSONObject pack = new JSONObject().put("package_id", "PKG" + (101 + backend.services.packages.size()))
                .put("package_name", name).put("customer_type", type).put("owner", owner.id).put("details", new JSONObject());
        backend.services.packages.add(pack);
        return pack;
    }

    private static List<JSONObject> owned(Call call) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject pack : call.backend.services.packages) {
            if (pack.getString("owner").equals(call.user.id)) {
                list.add(pack);
            }
        }
        return list;
    }

    private static JSONObject ownedPackage(Call call) throws JSONException {
        JSONObject pack = call.backend.services.pack(call.param("package_id"));
        return pack != null && pack.getString("owner").equals(call.user.id) ? pack : null;
    }

    /** The account whose id the key gives, when it is in the caller's downline. */
    private static User member(Call call, String key) {
        User member = call.backend.byId(call.param(key));
        return member != null && member.parent == call.user ? member : null;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
