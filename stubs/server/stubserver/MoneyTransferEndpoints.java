package stubserver;

import com.fennotro.data.ApiUrls;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in backend (see StubServer): money transfer. The banking services an account has on or has asked for, the
 * common DMT (senders, their OTP, beneficiaries, transfer modes, charges, transfers), its reports (charges, earning,
 * wallet summary, history) and the transfer between the account's wallets. Senders are kept per provider in
 * Backend.senders (DmtProviderEndpoints keeps the other providers there too); every transfer is a Txn of the DMT
 * wallet: the amount plus the charges, less the commission, within the sender's monthly limit.
 */
public final class MoneyTransferEndpoints {

    /** A sender (remitter) of one provider, with the beneficiaries added for it. */
    public static final class Sender {
        final String provider;
        final String mobile;
        String name = "";
        public boolean verified;
        /** The last OTP sent and its reference. */
        public String otp = "", reference = "";
        BigDecimal limit = LIMIT;
        /** A transfer waiting for the sender's OTP (GoProcessing). */
        JSONObject pending;
        final List<JSONObject> beneficiaries = new ArrayList<>();
        /** The ledger the sender's transfers are counted in. */
        private final Backend backend;

        Sender(String provider, String mobile, Backend backend) {
            this.provider = provider;
            this.mobile = mobile;
            this.backend = backend;
        }

        /** The limit used: the sender's successful transfers of this month, counted from the ledger. */
        BigDecimal used() {
            SimpleDateFormat month = new SimpleDateFormat("yyyy-MM", Locale.US);
            BigDecimal used = BigDecimal.ZERO;
            for (Txn txn : backend.transactions) {
                if ("DMT".equals(txn.service) && Txn.SUCCESS.equals(txn.status) && provider.equals(txn.extra.optString("provider"))
                        && mobile.equals(txn.extra.optString("sender")) && month.format(txn.date).equals(month.format(new java.util.Date()))) {
                    used = used.add(txn.amount);
                }
            }
            return used;
        }

        BigDecimal remaining() {
            return limit.subtract(used());
        }

        JSONObject beneficiary(String id) {
            for (JSONObject beneficiary : beneficiaries) {
                if (beneficiary.optString("id").equals(id)) {
                    return beneficiary;
                }
            }
            return null;
        }
    }

    /** A sender's monthly limit. */
    static final BigDecimal LIMIT = new BigDecimal("25000.00");
    /** The transfer modes: id, name. */
    static final String[][] MODES = {{"1", "IMPS"}, {"2", "NEFT"}};
    /** The banks: id, name, IFSC prefix, account verification offered, full IFSC needed. */
    static final String[][] BANKS = {
            {"1", "State Bank of India", "SBIN0000001", "1", "0"},
            {"2", "HDFC Bank", "HDFC0000001", "1", "0"},
            {"3", "Punjab National Bank", "PUNB0000001", "0", "1"},
    };
    private static final SecureRandom RANDOM = new SecureRandom();
    static final String COMMON = "dmt";

    private MoneyTransferEndpoints() {
    }

    static void seed(Backend backend) {
        User demo = backend.byMobile(Backend.DEMO_MOBILE);
        demo.bankingServices.add("dmt");
        demo.bankingServices.add("aeps");
        demo.bankingServices.add("matm");
        demo.bankingServices.add("dmt2");
        demo.dmtBalance = new BigDecimal("10000.00");
    }

    static void register(Registry r) {
        // The activation request sent from the profile's KYC view (request_type 1 DMT, 2 AePS, 6 micro ATM):
        // 1 submitted, 3 when it was asked before.
        r.session(ApiUrls.MONEY_TRANSFER_REQUEST, call -> call.user.bankingRequests.add(call.param("request_type")) ? "1" : "3");

        r.session(ApiUrls.DMT_VERIFY_MOBILE, call -> {
            Sender sender = sender(call, COMMON, false);
            JSONObject reply = new JSONObject();
            if (sender == null || !sender.verified) {
                return reply.put("status", "2").put("message", "Sender not registered").toString();
            }
            return reply.put("status", "1").put("message", "Sender found").put("name", sender.name).toString();
        });
        r.session(ApiUrls.SENDER_REGISTRATION, call -> {
            JSONObject reply = new JSONObject();
            if (!call.param("mobile_number").matches("[6-9][0-9]{9}") || call.param("name").trim().isEmpty()) {
                return reply.put("status", "2").put("message", "Enter a valid mobile number and name").toString();
            }
            Sender sender = sender(call, COMMON, true);
            sender.name = call.param("name").trim();
            sendOtp(sender);
            return reply.put("status", "1").put("message", "OTP sent to " + sender.mobile).put("ref_no", sender.reference).toString();
        });
        r.session(ApiUrls.VERIFY_DMT_OTP, call -> {
            Sender sender = byReference(call.backend, call.param("reference_number"));
            JSONObject reply = new JSONObject();
            if (sender == null || !checkOtp(sender, call.param("otp"))) {
                return reply.put("status", "2").put("message", "Invalid OTP").toString();
            }
            return reply.put("status", "1").put("message", "Sender verified").toString();
        });
        r.session(ApiUrls.RESEND_DMT_OTP, call -> {
            Sender sender = byReference(call.backend, call.param("ref_id"));
            if (sender == null) {
                return new JSONObject().put("status", "2").put("message", "Unknown reference").toString();
            }
            sendOtp(sender);
            return new JSONObject().put("status", "1").put("message", "OTP sent again").toString();
        });
        r.session(ApiUrls.BENEFICIARY_LIST, call -> {
            if (call.param("mobile_number").isEmpty()) {
                // TeldevikAEPSBeneficiaries asks with no sender: the account's own AePS settlement accounts
                JSONArray own = new JSONArray();
                for (JSONObject b : call.backend.aepsBeneficiaries) {
                    if (b.optString("customer_id").equals(call.user.id)) {
                        own.put(new JSONObject().put("beneid", b.getString("recipient_id")).put("bankname", b.optString("bank_name"))
                                .put("account", b.optString("account")).put("ifsc", b.optString("ifsc")).put("name", b.optString("name"))
                                .put("account_type", "Savings").put("verified", "1").put("status", documentStatus(call, b))
                                .put("merchantcode", call.user.displayId));
                    }
                }
                return new JSONObject().put("status", own.length() > 0 ? "1" : "2")
                        .put("message", own.length() > 0 ? "" : "No beneficiary added").put("data", own).toString();
            }
            Sender sender = sender(call, COMMON, true);
            JSONArray list = new JSONArray();
            for (JSONObject b : sender.beneficiaries) {
                list.put(new JSONObject().put("BeneficiaryCode", b.getString("id")).put("BeneficiaryName", b.getString("name"))
                        .put("AccountNumber", b.getString("account")).put("AccountType", "Savings")
                        .put("IFSC", b.getString("ifsc")).put("Bankname", b.getString("bank")));
            }
            return new JSONObject()
                    .put("sender", new JSONObject().put("balance", money(sender.remaining())).put("max_limit", money(sender.limit)))
                    .put("beneficiary", new JSONObject().put("Beneficiary", list)).toString();
        });
        r.session(ApiUrls.DELETE_BENEFICIARY, call -> {
            Sender sender = sender(call, COMMON, true);
            boolean deleted = sender.beneficiaries.remove(sender.beneficiary(call.param("code")));
            return new JSONObject().put("status", deleted ? "1" : "2")
                    .put("message", deleted ? "Beneficiary deleted" : "Beneficiary not found").toString();
        });
        // The common DMT's banks, as DMTAddBeneficiary, GPAddBeneficiary and the AePS beneficiary forms read them.
        r.session(ApiUrls.BANK_LIST, call -> {
            JSONArray banks = new JSONArray();
            for (String[] bank : BANKS) {
                banks.put(new JSONObject().put("BANKID", bank[0]).put("BANKNAME", bank[1]).put("IFSC", bank[2]).put("BANKCODE", bank[2].substring(0, 4))
                        .put("BEN_VERIFICATION_ANY", bank[3]).put("BEN_MOBILE_IFSC", bank[4]).put("id", bank[0]).put("name", bank[1]));
            }
            return banks.toString();
        });
        // DMTAddBeneficiary (bank_id and the sender's mobile_number: a sender's beneficiary), AEPSAddBeneficiary (no
        // bank_id) and TeldevikAEPSAddBeneficiary (bank_id, no sender): the account's own AePS settlement account, a
        // bank account or a UPI id, kept with AepsEndpoints' (AEPSAddBeneficiary: plain 1 added, 2 refused). Teldevik's is
        // added with status "0", its documents outstanding (see documentStatus).
        r.session(ApiUrls.ADD_BENEFICIARY, call -> {
            String[] bank = bank(call.param("bank_id"));
            JSONObject reply = new JSONObject();
            boolean teldevik = call.json.has("bank_id") && !call.json.has("mobile_number");
            if (!call.json.has("bank_id") || teldevik) {
                if (!call.param("account_number").matches("[0-9]{9,18}|[\\w.-]+@[\\w]+") || call.param("bene_name").trim().isEmpty()
                        || teldevik && bank == null) {
                    return teldevik ? reply.put("status", "2").put("message", "Enter the bank, account number and name").toString() : "2";
                }
                call.backend.aepsBeneficiaries.add(new JSONObject().put("recipient_id", String.valueOf(call.backend.aepsBeneficiaries.size() + 1))
                        .put("customer_id", call.user.id).put("name", call.param("bene_name").trim()).put("account", call.param("account_number"))
                        .put("ifsc", call.param("ifsc").toUpperCase()).put("bank_code", teldevik ? bank[0] : "")
                        .put("bank_name", teldevik ? bank[1] : call.param("bank_name")).put("status", teldevik ? "0" : "1"));
                return teldevik ? reply.put("status", "1").put("message", "Beneficiary added").toString() : "1";
            }
            if (bank == null || call.param("account_number").isEmpty() || call.param("bene_name").trim().isEmpty()) {
                return reply.put("status", "2").put("message", "Enter the bank, account number and name").toString();
            }
            addBeneficiary(sender(call, COMMON, true), call.param("bene_name"), call.param("bene_mobile"),
                    call.param("account_number"), call.param("ifsc"), bank[1]);
            return reply.put("status", "1").put("message", "Beneficiary added").toString();
        });
        // The bank's account look-up: the holder's name, for the verification charge of one rupee.
        r.session(ApiUrls.VERIFY_BENEFICIARY_ACCOUNT, call -> verifyAccount(call, call.param("account_number")).toString());
        r.session(ApiUrls.DMT_GET_OPERATORS, call -> {
            JSONArray modes = new JSONArray();
            for (String[] mode : MODES) {
                modes.put(new JSONObject().put("operator_id", mode[0]).put("operator_name", mode[1]));
            }
            return modes.toString();
        });
        r.session(ApiUrls.DMT_VIEW_CHARGES, call -> {
            BigDecimal amount = amount(call.param("amount"));
            if (amount.signum() <= 0 || mode(call.param("operator_id")) == null) {
                return new JSONObject().put("status", "2").put("message", "Enter the amount and mode").toString();
            }
            BigDecimal charges = charges(amount), gst = gst(charges), commission = commission(amount);
            return new JSONObject().put("status", "1").put("message", new JSONObject()
                    .put("amount", money(amount)).put("ccf", money(charges)).put("ezypay_charges", money(charges.subtract(gst)))
                    .put("gst", money(gst)).put("charges_gst", money(gst)).put("commission_without_gst", money(commission))
                    .put("commission_gst", money(BigDecimal.ZERO)).put("commission_with_gst", money(commission))
                    .put("tds", money(BigDecimal.ZERO))).toString();
        });
        r.session(ApiUrls.DMT_TRANSFER, call -> {
            Sender sender = sender(call, COMMON, true);
            JSONObject b = sender.beneficiary(call.param("bene_code"));
            Txn txn = transfer(call, sender, b, call.param("amount"), call.param("operator_id"));
            JSONObject reply = new JSONObject().put("status", txn.status).put("message", txn.message);
            if (Txn.SUCCESS.equals(txn.status)) {
                reply.put("details", new JSONObject().put("ref_no", txn.operatorReference).put("txn_id", txn.id))
                        .put("success", money(txn.amount)).put("failed", money(BigDecimal.ZERO)).put("errors", new JSONArray());
            }
            return reply.toString();
        });

        // DMTCharges: each mode's charge on the amount: a flat fee up to FLAT_UPTO (type 2), else a percentage (type 1).
        r.session(ApiUrls.DMT_CHARGES, call -> {
            boolean flat = amount(call.param("amount")).compareTo(FLAT_UPTO) <= 0;
            JSONArray rows = new JSONArray();
            for (String[] mode : MODES) {
                rows.put(new JSONObject().put("operator_name", mode[1]).put("commission_surcharge", flat ? money(FLAT_FEE) : "1")
                        .put("type", flat ? "2" : "1").put("status", "1"));
            }
            return rows.toString();
        });
        r.session(ApiUrls.DMT_MY_EARNING, call -> {
            JSONArray rows = new JSONArray();
            for (Txn txn : transfers(call)) {
                if (txn.commission.signum() > 0) {
                    rows.put(new JSONObject().put("credit_amount", money(txn.commission)).put("amount", money(txn.amount))
                            .put("txn_id", txn.id).put("customer_display_id", txn.user.displayId)
                            .put("first_name", txn.user.firstName).put("last_name", txn.user.lastName)
                            .put("created_at", txn.dateText()));
                }
            }
            return rows.toString();
        });
        r.session(ApiUrls.DMT_WALLET_SUMMARY, call -> {
            JSONArray rows = new JSONArray();
            for (Txn txn : call.backend.transactions(call.user)) {
                if (Backend.DMT.equals(txn.wallet) && inDates(call, txn) && (txn.debit.signum() != 0 || txn.credit.signum() != 0)) {
                    rows.put(new JSONObject().put("created_at", txn.dateText()).put("credit_amount", money(txn.credit))
                            .put("debit_amount", money(txn.debit)).put("wallet_balance", money(txn.balanceAfter))
                            .put("txn_id", txn.id).put("transaction_type", txn.service));
                }
            }
            return rows.toString();
        });
        // DMTTransactionHistory (no offset: the first page) and DMTTransactionHistory1 (paged), one path.
        r.session(ApiUrls.DMT_TRANSACTION_HISTORY, call -> {
            List<Txn> list = transfers(call);
            int offset = call.param("offset").isEmpty() ? 0 : Integer.parseInt(call.param("offset"));
            JSONArray rows = new JSONArray();
            for (int i = offset; i < Math.min(list.size(), offset + PAGE); i++) {
                rows.put(history(list.get(i)));
            }
            return rows.toString();
        });
        r.session(ApiUrls.DMT_TRANSACTION_COUNT, call -> new JSONObject().put("count", String.valueOf(transfers(call).size())).toString());

        // InternalPaymentTransfer: wallets 1 main, 2 DMT, 3 AePS; no charge.
        r.session(ApiUrls.INTERNAL_TRANSFER_CHARGES, call -> new JSONObject().put("internal_transfer", money(BigDecimal.ZERO)).toString());
        r.session(ApiUrls.INTERNAL_TRANSFER, call -> {
            String from = wallet(call.param("from_wallet")), to = wallet(call.param("to_wallet"));
            if (from == null || to == null || from.equals(to)) {
                return new JSONObject().put("status", "2").put("message", "Choose two different wallets").toString();
            }
            Txn debit = call.backend.newTxn(call.user);
            debit.service = "Internal Transfer";
            debit.wallet = from;
            debit.amount = amount(call.param("amount"));
            debit.number = to;
            call.backend.pay(debit);
            if (Txn.SUCCESS.equals(debit.status)) {
                Txn credit = call.backend.newTxn(call.user);
                credit.service = "Internal Transfer";
                credit.wallet = to;
                credit.amount = debit.amount;
                credit.number = from;
                call.backend.credit(credit);
            }
            return new JSONObject().put("status", debit.status)
                    .put("message", Txn.SUCCESS.equals(debit.status) ? "Amount transferred" : debit.message).toString();
        });
    }

    /** Up to this amount a transfer costs FLAT_FEE; above it, one percent. */
    static final BigDecimal FLAT_UPTO = new BigDecimal("1000"), FLAT_FEE = new BigDecimal("10.00");
    private static final int PAGE = 10;

    /** The charges (GST included) on an amount. */
    static BigDecimal charges(BigDecimal amount) {
        return amount.compareTo(FLAT_UPTO) <= 0 ? FLAT_FEE : amount.movePointLeft(2).setScale(2, RoundingMode.HALF_UP);
    }

    /** The GST (18%) included in charges. */
    static BigDecimal gst(BigDecimal charges) {
        return charges.multiply(new BigDecimal("18")).divide(new BigDecimal("118"), 2, RoundingMode.HALF_UP);
    }

    /** The retailer's commission on a transfer: 0.4% of the amount. */
    static BigDecimal commission(BigDecimal amount) {
        return amount.multiply(new BigDecimal("0.004")).setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Sends money from the DMT wallet to a sender's beneficiary: refused past the sender's remaining limit, else
     * paid (amount + charges - commission) and recorded; the limit used is counted from the ledger.
     */
    static Txn transfer(Call call, Sender sender, JSONObject beneficiary, String amountText, String modeId) throws JSONException {
        Txn txn = call.backend.newTxn(call.user);
        txn.service = "DMT";
        txn.serviceType = "9";
        txn.wallet = Backend.DMT;
        txn.amount = amount(amountText);
        String[] mode = mode(modeId);
        txn.operatorId = mode == null ? "" : mode[0];
        txn.operatorName = mode == null ? "" : mode[1];
        if (beneficiary == null || mode == null || !sender.verified) {
            txn.status = Txn.FAILED;
            txn.message = beneficiary == null ? "Beneficiary not found" : mode == null ? "Choose a transfer mode" : "Sender not verified";
            return txn;
        }
        txn.number = beneficiary.getString("account");
        txn.extra.put("provider", sender.provider).put("sender", sender.mobile).put("name", beneficiary.getString("name"))
                .put("ifsc", beneficiary.getString("ifsc")).put("bank", beneficiary.getString("bank"));
        if (txn.amount.compareTo(sender.remaining()) > 0) {
            txn.status = Txn.FAILED;
            txn.message = "Amount exceeds the sender's remaining limit of " + money(sender.remaining());
            call.backend.transactions.add(txn);
            return txn;
        }
        txn.charges = charges(txn.amount);
        txn.commission = commission(txn.amount);
        call.backend.pay(txn);
        if (Txn.SUCCESS.equals(txn.status)) {
            txn.message = "Amount transferred";
        }
        return txn;
    }

    /** The sender of the provider with the request's mobile_number; made (unverified) when create. */
    static Sender sender(Call call, String provider, boolean create) {
        String mobile = call.param("mobile_number");
        Sender sender = call.backend.senders.get(provider + ":" + mobile);
        if (sender == null && create) {
            sender = new Sender(provider, mobile, call.backend);
            call.backend.senders.put(provider + ":" + mobile, sender);
        }
        return sender;
    }

    static Sender byReference(Backend backend, String reference) {
        for (Sender sender : backend.senders.values()) {
            if (!reference.isEmpty() && sender.reference.equals(reference)) {
                return sender;
            }
        }
        return null;
    }

    /** A new OTP for the sender: the setting fennotro.sms.code, else six random digits, logged. */
    static void sendOtp(Sender sender) {
        sender.otp = AccountEndpoints.smsCode();
        sender.reference = "REF" + (100000 + RANDOM.nextInt(900000));
        System.err.println("stub server: " + sender.provider + " OTP for " + sender.mobile + ": " + sender.otp);
    }

    /** True (and the sender verified) when the OTP is the last one sent. */
    static boolean checkOtp(Sender sender, String otp) {
        if (sender.otp.isEmpty() || !sender.otp.equals(otp)) {
            return false;
        }
        sender.otp = "";
        sender.verified = true;
        return true;
    }

    static JSONObject addBeneficiary(Sender sender, String name, String mobile, String account, String ifsc, String bank) throws JSONException {
        JSONObject beneficiary = new JSONObject().put("id", String.valueOf(1001 + sender.beneficiaries.size()))
                .put("name", name.trim()).put("mobile", mobile).put("account", account).put("ifsc", ifsc).put("bank", bank)
                .put("verified", "0");
        sender.beneficiaries.add(beneficiary);
        return beneficiary;
    }

    /**
     * The account holder's name as the bank gives it: the name the account was added under, else the name kept with
     * the account's verification; an unknown account is refused.
     */
    static JSONObject verifyAccount(Call call, String account) throws JSONException {
        JSONObject reply = new JSONObject();
        if (!account.matches("[0-9]{9,18}")) {
            return reply.put("status", "2").put("message", "Invalid account number");
        }
        for (Sender sender : call.backend.senders.values()) {
            for (JSONObject beneficiary : sender.beneficiaries) {
                if (beneficiary.getString("account").equals(account)) {
                    beneficiary.put("verified", "1");
                    return reply.put("status", "1").put("message", "Account verified").put("bene_name", beneficiary.getString("name"))
                            .put("name", beneficiary.getString("name"));
                }
            }
        }
        String name = "Account Holder " + account.substring(account.length() - 4);
        return reply.put("status", "1").put("message", "Account verified").put("bene_name", name).put("name", name);
    }

    private static List<Txn> transfers(Call call) {
        List<Txn> list = new ArrayList<>();
        for (Txn txn : call.backend.transactions(call.user)) {
            if ("DMT".equals(txn.service) && inDates(call, txn)
                    && (call.param("transaction_id").isEmpty() || txn.id.equals(call.param("transaction_id")))) {
                list.add(txn);
            }
        }
        return list;
    }

    private static JSONObject history(Txn txn) throws JSONException {
        return new JSONObject().put("sender", txn.extra.optString("sender")).put("account_number", txn.number)
                .put("amount", money(txn.amount)).put("gst", money(gst(txn.charges))).put("status", txn.status)
                .put("ref_no", txn.operatorReference).put("txn_id", txn.id).put("description", txn.message)
                .put("banking_name", txn.extra.optString("name")).put("name", txn.extra.optString("bank"))
                .put("created_at", txn.dateText()).put("operator_name", txn.operatorName)
                .put("charges", money(txn.charges)).put("tds", money(BigDecimal.ZERO));
    }

    /** Whether the transaction falls within from_date and to_date (yyyy-MM-dd, each optional). */
    static boolean inDates(Call call, Txn txn) {
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(txn.date);
        return (call.param("from_date").isEmpty() || day.compareTo(call.param("from_date")) >= 0)
                && (call.param("to_date").isEmpty() || day.compareTo(call.param("to_date")) <= 0);
    }

    static String flag(User user, String service, String requestType) {
        return user.bankingServices.contains(service) || user.bankingRequests.contains(requestType) ? "1" : "0";
    }

    static String[] mode(String id) {
        for (String[] mode : MODES) {
            if (mode[0].equals(id) || mode[1].equalsIgnoreCase(id)) {
                return mode;
            }
        }
        return null;
    }

    static String[] bank(String id) {
        for (String[] bank : BANKS) {
            if (bank[0].equals(id) || bank[1].equalsIgnoreCase(id)) {
                return bank;
            }
        }
        return null;
    }

    private static String wallet(String code) {
        return "1".equals(code) ? Backend.MAIN : "2".equals(code) ? Backend.DMT : "3".equals(code) ? Backend.AEPS : null;
    }

    /** An AePS beneficiary's status in TeldevikAEPSBeneficiaries: "1" (documents done) once the account has uploaded its
     *  documents (UPLOAD_AEPS_DOCUMENTS, by bene_id), else as it was added ("0" for Teldevik's, "1" for the others). */
    private static String documentStatus(Call call, JSONObject beneficiary) throws JSONException {
        for (JSONObject documents : call.backend.aepsDocuments) {
            if (documents.getString("customer_id").equals(call.user.id)
                    && documents.getString("bene_id").equals(beneficiary.getString("recipient_id"))) {
                return "1";
            }
        }
        return beneficiary.optString("status", "1");
    }

    static BigDecimal amount(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    static String money(BigDecimal amount) {
        return Txn.money(amount);
    }
}
