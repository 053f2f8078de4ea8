package stubserver;

import static stubserver.Txn.money;

import com.fennotro.data.ApiUrls;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.MoneyTransferEndpoints.Sender;

/**
 * Stand-in backend (see StubServer): the money-transfer providers besides the common DMT (Eko, GoProcessing,
 * InstantPay, Netlink, Teldevik), each with its own status codes and its own senders in Backend.senders. Banks,
 * modes, charges, the OTP and the transfer itself are MoneyTransferEndpoints' (one rule for every provider).
 */
final class DmtProviderEndpoints {

    private DmtProviderEndpoints() {
    }

    static void register(Registry r) {
        registerEko(r);
        registerInstantPay(r);
        registerTeldevik(r);
        registerNetlink(r);
        registerGoProcessing(r);
    }

    /**
     * GoProcessing: the sender found "1" (with otp "1" and trans_id while its mobile is unconfirmed), not found "3";
     * the transfer is confirmed by the sender's OTP, and the money moves then.
     */
    private static void registerGoProcessing(Registry r) {
        r.session(ApiUrls.GP_MOBILE_VERIFICATION, call -> {
            Sender sender = MoneyTransferEndpoints.sender(call, "gp", false);
            if (sender == null) {
                return new JSONObject().put("status", "3").put("message", "Sender not registered").toString();
            } else if (!sender.verified) {
                MoneyTransferEndpoints.sendOtp(sender);
            }
            return new JSONObject().put("status", "1").put("message", "Sender found").put("otp", sender.verified ? "0" : "1")
                    .put("trans_id", sender.reference).toString();
        });
        r.session(ApiUrls.GP_SENDER_REGISTRATION, call -> {
            if (!call.param("mobile_number").matches("[6-9][0-9]{9}") || call.param("name").trim().isEmpty() || call.param("state").isEmpty()) {
                return new JSONObject().put("status", "2").put("message", "Enter a valid mobile number, name and state").toString();
            }
            MoneyTransferEndpoints.sender(call, "gp", true).name = call.param("name").trim();
            return new JSONObject().put("status", "1").put("message", "Sender registered").toString();
        });
        r.session(ApiUrls.GP_SENDER_VERIFY_OTP, call -> {
            Sender sender = MoneyTransferEndpoints.sender(call, "gp", false);
            if (sender == null || !sender.reference.equals(call.param("trans_id")) || !MoneyTransferEndpoints.checkOtp(sender, call.param("otp"))) {
                return new JSONObject().put("status", "2").put("message", "Invalid OTP").toString();
            }
            return gpSender(sender).put("status", "1").put("message", "Sender verified").toString();
        });
        r.session(ApiUrls.GP_RESEND_OTP, call -> {
            Sender sender = MoneyTransferEndpoints.sender(call, "gp", false);
            if (sender == null) {
                return new JSONObject().put("status", "2").put("message", "Sender not registered").toString();
            }
            MoneyTransferEndpoints.sendOtp(sender);
            return new JSONObject().put("status", "1").put("message", "OTP sent again").put("trans_id", sender.reference)
                    .put("remarks", "OTP sent to " + sender.mobile).toString();
        });
        r.session(ApiUrls.GP_BENEFICIARY_LIST, call -> {
            Sender sender = MoneyTransferEndpoints.sender(call, "gp", false);
            if (sender == null || !sender.verified) {
                return new JSONObject().put("status", "2").put("message", "Sender not verified").toString();
            }
            return gpSender(sender).put("status", "1").put("message", "Beneficiaries: " + sender.beneficiaries.size()).put("otp_status", "0").toString();
        });
        // Delete, enable or disable a beneficiary (no OTP asked here).
        r.session(ApiUrls.GP_BENEFICIARY_STATUS, call -> {
            Sender sender = MoneyTransferEndpoints.sender(call, "gp", true);
            JSONObject beneficiary = sender.beneficiary(call.param("beneficiary_id"));
            if (beneficiary == null) {
                return new JSONObject().put("status", "2").put("message", "Beneficiary not found").toString();
            } else if ("delete".equals(call.param("type"))) {
                sender.beneficiaries.remove(beneficiary);
            } else {
                beneficiary.put("active", "enable".equals(call.param("type")) ? "1" : "0");
            }
            return new JSONObject().put("status", "1").put("message", "Beneficiary " + call.param("type") + "d").put("otp_status", "0")
                    .put("remarks", "Beneficiary " + call.param("type") + "d").put("trans_id", "").toString();
        });
        r.session(ApiUrls.GP_VERIFY_BENEFICIARY, call -> {
            Sender sender = MoneyTransferEndpoints.sender(call, "gp", true);
            JSONObject beneficiary = sender.beneficiary(call.param("beneficiary_id"));
            if (beneficiary == null) {
                return new JSONObject().put("status", "2").put("message", "Beneficiary not found").toString();
            }
            beneficiary.put("verified", "1");
            return new JSONObject().put("status", "1").put("message", "Beneficiary verified")
                    .put("response", new JSONObject().put("otp_status", "0").put("remarks", "Beneficiary verified")).toString();
        });
        r.session(ApiUrls.GP_ADD_BENEFICIARY, call -> {
            Sender sender = MoneyTransferEndpoints.sender(call, "gp", false);
            if (sender == null || !sender.verified || call.param("account_number").isEmpty() || call.param("bank").isEmpty()) {
                return new JSONObject().put("status", "2").put("message", "Enter the bank and account of a verified sender").toString();
            }
            String[] bank = null;
            for (String[] known : MoneyTransferEndpoints.BANKS) {
                bank = known[2].startsWith(call.param("bank")) ? known : bank;
            }
            MoneyTransferEndpoints.addBeneficiary(sender, call.param("bene_name"), "", call.param("account_number"), call.param("ifsc"),
                    bank == null ? call.param("bank") : bank[1]);
            return new JSONObject().put("status", "1").put("message", "Beneficiary added").put("otp_status", "0")
                    .put("remarks", "Beneficiary added").toString();
        });
        r.session(ApiUrls.GP_TRANSFER_MODES, call -> {
            JSONObject modes = new JSONObject();
            for (String[] mode : MoneyTransferEndpoints.MODES) {
                modes.put(mode[0], mode[1]);
            }
            return modes.toString();
        });
        r.session(ApiUrls.GP_TRANSFER_CHARGES, call -> {
            BigDecimal amount = MoneyTransferEndpoints.amount(call.param("amount"));
            if (amount.signum() <= 0 || MoneyTransferEndpoints.mode(call.param("operator_id")) == null) {
                return new JSONObject().put("status", "2").put("message", "Enter the amount and mode").toString();
            }
            BigDecimal charges = MoneyTransferEndpoints.charges(amount), gst = MoneyTransferEndpoints.gst(charges);
            return new JSONObject().put("status", "1").put("message", new JSONObject().put("amount", money(amount))
                    .put("customer_fee", money(charges)).put("charges", money(charges.subtract(gst))).put("gst", money(gst))
                    .put("service_charge", money(charges)).put("commission", money(MoneyTransferEndpoints.commission(amount)))).toString();
        });
        // The transfer asks the sender's OTP; the request is kept until GP_TRANSFER_VERIFY_OTP confirms it.
        r.session(ApiUrls.GP_MONEY_TRANSFER, call -> {
            Sender sender = MoneyTransferEndpoints.sender(call, "gp", false);
            if (sender == null || sender.beneficiary(call.param("beneficiary_id")) == null
                    || MoneyTransferEndpoints.mode(call.param("operator_id")) == null) {
                return new JSONObject().put("status", "2").put("message", "Choose a beneficiary and mode").toString();
            }
            MoneyTransferEndpoints.sendOtp(sender);
            sender.pending = new JSONObject().put("beneficiary_id", call.param("beneficiary_id")).put("amount", call.param("amount"))
                    .put("operator_id", call.param("operator_id"));
            return new JSONObject().put("status", "1").put("message", "OTP sent").put("response", new JSONObject()
                    .put("otp_status", "1").put("remarks", "OTP sent to " + sender.mobile).put("trans_id", sender.reference)
                    .put("request", sender.pending)).toString();
        });
        r.session(ApiUrls.GP_TRANSFER_VERIFY_OTP, call -> {
            Sender sender = MoneyTransferEndpoints.sender(call, "gp", false);
            if (sender == null || sender.pending == null || !sender.reference.equals(call.param("trans_id"))
                    || !MoneyTransferEndpoints.checkOtp(sender, call.param("otp"))) {
                return new JSONObject().put("status", "2").put("message", "Invalid OTP").toString();
            }
            JSONObject request = sender.pending, beneficiary = sender.beneficiary(request.getString("beneficiary_id"));
            sender.pending = null;
            Txn txn = MoneyTransferEndpoints.transfer(call, sender, beneficiary, request.getString("amount"), request.getString("operator_id"));
            if (!Txn.SUCCESS.equals(txn.status)) {
                return new JSONObject().put("status", "2").put("message", txn.message).toString();
            }
            return new JSONObject().put("status", "1").put("message", txn.message).put("beneficiary_id", beneficiary.getString("id"))
                    .put("beneficiary_name", beneficiary.getString("name")).put("beneficiary_account_no", txn.number)
                    .put("beneficiary_bank_name", beneficiary.getString("bank")).put("beneficiary_ifsc_code", beneficiary.getString("ifsc"))
                    .put("transfer_type", txn.operatorName).put("amount", money(txn.amount)).put("bank_trans_id", txn.operatorReference)
                    .put("client_trans_id", txn.id).put("datetime", txn.dateText()).put("customer_fee", money(txn.charges))
                    .put("trans_id", sender.reference).put("remarks", txn.message).toString();
        });
    }

    /** The sender's name, limits and beneficiaries as GoProcessing lists them. */
    private static JSONObject gpSender(Sender sender) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject b : sender.beneficiaries) {
            list.put(new JSONObject().put("beneficiary_id", b.getString("id")).put("beneficiary_name", b.getString("name"))
                    .put("beneficiary_type", "Bank").put("beneficiary_account_no", b.getString("account"))
                    .put("beneficiary_bank_name", b.getString("bank")).put("beneficiary_bank_code", b.getString("ifsc").substring(0, Math.min(4, b.getString("ifsc").length())))
                    .put("beneficiary_ifsc_code", b.getString("ifsc")).put("is_active", b.optString("active", "1"))
                    .put("is_verified", b.getString("verified")).put("verified_on", "").put("verification_available", "1".equals(b.getString("verified")) ? "0" : "1")
                    .put("delete_available", "1").put("disabled_available", b.optString("active", "1")).put("enable_available", "0".equals(b.optString("active", "1")) ? "1" : "0"));
        }
        return new JSONObject().put("user_name", sender.name).put("remaining_limit", money(sender.remaining()))
                .put("total_limit", money(sender.limit)).put("consume_limit", money(sender.used())).put("beneficiary", list);
    }

    /**
     * Netlink: "1" done, "2" not found or refused. Registration records the sender and sends the OTP that
     * NetlinkVerifyOTP confirms; beneficiaries and transfers need the confirmed sender.
     */
    private static void registerNetlink(Registry r) {
        r.session(ApiUrls.NETLINK_MOBILE_VERIFICATION, call -> {
            Sender sender = MoneyTransferEndpoints.sender(call, "netlink", false);
            if (sender == null) {
                return new JSONObject().put("status", "2").put("message", "Sender not registered").toString();
            }
            return new JSONObject().put("status", "1").put("message", "Sender found").put("name", sender.name).put("mobile", sender.mobile)
                    .put("senderID", sender.mobile).put("remainingLimit", money(sender.remaining())).put("consumed", money(sender.used())).toString();
        });
        r.session(ApiUrls.senderRegistrationUrl, call -> {
            if (!call.param("mobile_number").matches("[6-9][0-9]{9}") || call.param("name").trim().isEmpty()) {
                return new JSONObject().put("status", "2").put("message", "Enter a valid mobile number and name").toString();
            }
            Sender sender = MoneyTransferEndpoints.sender(call, "netlink", true);
            sender.name = call.param("name").trim();
            MoneyTransferEndpoints.sendOtp(sender);
            return new JSONObject().put("status", "1").put("message", "OTP sent to " + sender.mobile).toString();
        });
        r.session(ApiUrls.verifyOtpUrl, call -> {
            Sender sender = MoneyTransferEndpoints.sender(call, "netlink", false);
            boolean ok = sender != null && MoneyTransferEndpoints.checkOtp(sender, call.param("otp"));
            return new JSONObject().put("status", ok ? "1" : "2").put("message", ok ? "Sender verified" : "Invalid OTP").toString();
        });
        r.session(ApiUrls.NETLINK_BENEFICIARY_LIST, call -> {
            Sender sender = MoneyTransferEndpoints.sender(call, "netlink", true);
            JSONArray list = new JSONArray();
            for (JSONObject b : sender.beneficiaries) {
                list.put(new JSONObject().put("name", b.getString("name")).put("mobile", b.getString("mobile")).put("bankName", b.getString("bank"))
                        .put("accountNo", b.getString("account")).put("ifsc", b.getString("ifsc")).put("beneficiaryID", b.getString("id"))
                        .put("senderID", sender.mobile));
            }
            return new JSONObject().put("status", "1").put("message", list.length() + " beneficiaries").put("list", list).toString();
        });
        r.session(ApiUrls.NETLINK_DELETE_BENEFICIARY, call -> {
            Sender sender = MoneyTransferEndpoints.sender(call, "netlink", true);
            boolean deleted = sender.beneficiaries.remove(sender.beneficiary(call.param("bene_id")));
            return new JSONObject().put("status", deleted ? "1" : "2").put("message", deleted ? "Beneficiary deleted" : "Beneficiary not found").toString();
        });
        r.session(ApiUrls.NETLINK_BANK_LIST, call -> {
            JSONArray banks = new JSONArray();
            for (String[] bank : MoneyTransferEndpoints.BANKS) {
                banks.put(new JSONObject().put("name", bank[1]).put("bankID", bank[0]).put("defaultIFSC", bank[2]));
            }
            return new JSONObject().put("status", "1").put("list", banks).toString();
        });
        r.session(ApiUrls.NETLINK_ADD_BENEFICIARY, call -> {
            Sender sender = MoneyTransferEndpoints.sender(call, "netlink", false);
            String[] bank = MoneyTransferEndpoints.bank(call.param("bank"));
            if (sender == null || !sender.verified || bank == null || call.param("account_number").isEmpty()) {
                return new JSONObject().put("status", "2").put("message", "Enter the bank and account of a verified sender").toString();
            }
            MoneyTransferEndpoints.addBeneficiary(sender, call.param("bene_name"), "", call.param("account_number"), call.param("ifsc"), bank[1]);
            return new JSONObject().put("status", "1").put("message", "Beneficiary added").toString();
        });
        r.session(ApiUrls.NETLINK_VERIFY_BENEFICIARY, call -> MoneyTransferEndpoints.verifyAccount(call, call.param("account_number")).toString());
        r.session(ApiUrls.chargesUrl, call -> charges(call).toString());
        r.session(ApiUrls.moneyTransferUrl, call -> {
            Sender sender = MoneyTransferEndpoints.sender(call, "netlink", true);
            Txn txn = MoneyTransferEndpoints.transfer(call, sender, sender.beneficiary(call.param("beneficiary_id")), call.param("amount"), "1");
            return reply(txn, "res").toString();
        });
    }

    /** InstantPay: the remitter found "1" (is_verified 1), not found "2", OTP pending "3"; lists and adds plainly. */
    private static void registerInstantPay(Registry r) {
        r.session(ApiUrls.SEND_OTP_URL, call -> {
            Sender sender = MoneyTransferEndpoints.sender(call, "instpay", false);
            JSONObject reply = new JSONObject();
            if (sender == null) {
                return reply.put("status", "2").put("message", "Remitter not registered").toString();
            } else if (!sender.verified) {
                MoneyTransferEndpoints.sendOtp(sender);
                return reply.put("status", "3").put("message", "OTP sent to " + sender.mobile).put("data", remitter(sender)).toString();
            }
            return reply.put("status", "1").put("message", "Remitter found").put("data", remitter(sender)
                    .put("remitter_limit", new JSONArray().put(new JSONObject()
                            .put("mode", new JSONObject().put("imps", "1").put("neft", "1"))
                            .put("limit", new JSONObject().put("total", money(sender.limit)).put("consumed", money(sender.used()))
                                    .put("remaining", money(sender.remaining())))))).toString();
        });
        r.session(ApiUrls.INSTPAY_REMITTER_REGISTRATION, call -> {
            if (!call.param("mobile_number").matches("[6-9][0-9]{9}") || call.param("name").trim().isEmpty()) {
                return new JSONObject().put("status", "2").put("message", "Enter a valid mobile number and name").toString();
            }
            Sender sender = MoneyTransferEndpoints.sender(call, "instpay", true);
            sender.name = (call.param("name").trim() + " " + call.param("surname").trim()).trim();
            MoneyTransferEndpoints.sendOtp(sender);
            return new JSONObject().put("status", "1").put("message", "OTP sent to " + sender.mobile).put("data", remitter(sender)).toString();
        });
        r.session(ApiUrls.INSTPAY_REMITTER_VERIFICATION, call -> {
            Sender sender = MoneyTransferEndpoints.sender(call, "instpay", false);
            if (sender == null || !sender.reference.equals(call.param("remitterid")) || !MoneyTransferEndpoints.checkOtp(sender, call.param("otp"))) {
                return new JSONObject().put("status", "2").put("message", "Invalid OTP").toString();
            }
            return new JSONObject().put("status", "1").put("message", "Remitter verified").put("data", remitter(sender)).toString();
        });
        r.session(ApiUrls.FETCH_BENEFICIARIES_URL, call -> {
            Sender sender = MoneyTransferEndpoints.sender(call, "instpay", true);
            JSONArray list = new JSONArray();
            for (JSONObject b : sender.beneficiaries) {
                list.put(new JSONObject().put("id", b.getString("id")).put("customer_id", call.user.id).put("bene_name", b.getString("name"))
                        .put("account_number", b.getString("account")).put("ifsc", b.getString("ifsc")).put("bank", b.getString("bank"))
                        .put("customer_mobile", b.getString("mobile")).put("sender_mobile", sender.mobile).put("status", "1"));
            }
            return list.toString();
        });
        r.session(ApiUrls.DELETE_BENEFICIARY_URL, call -> {
            for (Sender sender : call.backend.senders.values()) {
                if (sender.provider.equals("instpay") && sender.beneficiaries.remove(sender.beneficiary(call.param("id")))) {
                    return "1";
                }
            }
            return "2";
        });
        r.session(ApiUrls.BANK_LIST_URL, call -> {
            JSONArray banks = new JSONArray();
            for (String[] bank : MoneyTransferEndpoints.BANKS) {
                banks.put(new JSONObject().put("bank_name", bank[1]).put("branch_ifsc", bank[2]));
            }
            return new JSONObject().put("status", "1").put("data", banks).toString();
        });
        r.session(ApiUrls.ADD_BENEFICIARY_URL, call -> {
            Sender sender = call.backend.senders.get("instpay:" + call.param("sender_mobile"));
            if (sender == null || !sender.verified || call.param("account_number").isEmpty() || call.param("bene_name").trim().isEmpty()) {
                return "2";
            }
            MoneyTransferEndpoints.addBeneficiary(sender, call.param("bene_name"), call.param("customer_mobile"),
                    call.param("account_number"), call.param("ifsc"), call.param("bank"));
            return "1";
        });
        r.session(ApiUrls.VERIFY_URL, call -> MoneyTransferEndpoints.verifyAccount(call,
                call.param("vpa").isEmpty() ? call.param("account_number") : call.param("vpa").replaceAll("[^0-9]", "")).toString());
        // Whether the transfer asks the retailer's OTP first: not here.
        r.session(ApiUrls.GET_AEPS_OTP_AUTH, call -> new JSONObject().put("status", "1").put("aeps_otp_auth", "0").toString());
        r.session(ApiUrls.INST_PAY_CHARGES, call -> charges(call).toString());
        r.session(ApiUrls.INST_PAY_TRANSFER, call -> {
            Sender sender = MoneyTransferEndpoints.sender(call, "instpay", true);
            Txn txn = MoneyTransferEndpoints.transfer(call, sender, byAccount(sender, call.param("credit_account")),
                    call.param("amount"), call.param("mode"));
            return reference(txn).toString();
        });
    }

    private static JSONObject remitter(Sender sender) throws JSONException {
        return new JSONObject().put("remitter", new JSONObject().put("id", sender.reference).put("is_verified", sender.verified ? "1" : "0")
                .put("name", sender.name).put("mobile", sender.mobile));
    }

    /**
     * Teldevik: the remitter found "1"; not registered "3", which sends the OTP and gives its reference (stateresp) for
     * the registration; then beneficiaries, their verification and the transfer.
     */
    private static void registerTeldevik(Registry r) {
        r.session(ApiUrls.teldevikRemitterCheckUrl, call -> {
            Sender sender = MoneyTransferEndpoints.sender(call, "teldevik", true);
            if (!sender.verified) {
                MoneyTransferEndpoints.sendOtp(sender);
                return new JSONObject().put("status", "3").put("message", "Remitter not registered; OTP sent")
                        .put("data", new JSONObject().put("stateresp", sender.reference)).toString();
            }
            String[] name = (sender.name + " ").split(" ", 2);
            return new JSONObject().put("status", "1").put("message", "Remitter found").put("data", new JSONObject().put("data",
                    new JSONObject().put("fname", name[0]).put("lname", name[1].trim()).put("mobile", sender.mobile)
                            .put("bank1_limit", money(sender.remaining())))).toString();
        });
        r.session(ApiUrls.TELDEVIK_REMITTER_REGISTRATION, call -> {
            Sender sender = MoneyTransferEndpoints.sender(call, "teldevik", false);
            if (sender == null || !sender.reference.equals(call.param("stateresp")) || !MoneyTransferEndpoints.checkOtp(sender, call.param("otp"))) {
                return new JSONObject().put("status", "2").put("message", "Invalid OTP").toString();
            }
            sender.name = (call.param("first_name").trim() + " " + call.param("last_name").trim()).trim();
            return new JSONObject().put("status", "1").put("message", "Remitter registered").toString();
        });
        r.session(ApiUrls.TELDEVIK_BENEFICIARY_LIST, call -> {
            Sender sender = MoneyTransferEndpoints.sender(call, "teldevik", true);
            JSONArray list = new JSONArray();
            for (JSONObject b : sender.beneficiaries) {
                String[] bank = MoneyTransferEndpoints.bank(b.getString("bank"));
                list.put(new JSONObject().put("bene_id", b.getString("id")).put("bankid", bank == null ? "" : bank[0])
                        .put("bankname", b.getString("bank")).put("name", b.getString("name")).put("accno", b.getString("account"))
                        .put("ifsc", b.getString("ifsc")).put("verified", b.getString("verified")));
            }
            return new JSONObject().put("status", "1").put("message", list.length() + " beneficiaries").put("data", list).toString();
        });
        r.session(ApiUrls.TELDEVIK_BANK_LIST, call -> {
            JSONArray banks = new JSONArray();
            for (String[] bank : MoneyTransferEndpoints.BANKS) {
                banks.put(new JSONObject().put("BANKID", bank[0]).put("BANKNAME", bank[1]));
            }
            return banks.toString();
        });
        r.session(ApiUrls.TELDEVIK_ADD_BENEFICIARY, call -> {
            String[] bank = MoneyTransferEndpoints.bank(call.param("bank_id"));
            Sender sender = MoneyTransferEndpoints.sender(call, "teldevik", false);
            if (bank == null || sender == null || !sender.verified || call.param("account_number").isEmpty()) {
                return new JSONObject().put("status", "2").put("message", "Enter the bank and account of a registered remitter").toString();
            }
            MoneyTransferEndpoints.addBeneficiary(sender, call.param("bene_name"), "", call.param("account_number"), call.param("ifsc"), bank[1]);
            return new JSONObject().put("status", "1").put("message", "Beneficiary added").toString();
        });
        r.session(ApiUrls.TELDEVIK_DELETE_BENEFICIARY, call -> {
            Sender sender = MoneyTransferEndpoints.sender(call, "teldevik", true);
            boolean deleted = sender.beneficiaries.remove(sender.beneficiary(call.param("bene_id")));
            return new JSONObject().put("status", deleted ? "1" : "2").put("message", deleted ? "Beneficiary deleted" : "Beneficiary not found").toString();
        });
        r.session(ApiUrls.TELDEVIK_VERIFY_BENEFICIARY, call -> MoneyTransferEndpoints.verifyAccount(call, call.param("account_number")).toString());
        r.session(ApiUrls.teldevikChargesUrl, call -> charges(call).toString());
        r.session(ApiUrls.teldevikTransferUrl, call -> {
            Sender sender = MoneyTransferEndpoints.sender(call, "teldevik", true);
            Txn txn = MoneyTransferEndpoints.transfer(call, sender, sender.beneficiary(call.param("bene_id")), call.param("amount"), call.param("mode"));
            return reference(txn).toString();
        });
    }

    /** {status, message, rrn, txn_id} of a transfer. */
    private static JSONObject reference(Txn txn) throws JSONException {
        return new JSONObject().put("status", txn.status).put("message", txn.message).put("rrn", txn.operatorReference).put("txn_id", txn.id);
    }

    private static JSONObject byAccount(Sender sender, String account) throws JSONException {
        for (JSONObject beneficiary : sender.beneficiaries) {
            if (beneficiary.getString("account").equals(account)) {
                return beneficiary;
            }
        }
        return null;
    }

    /** Eko: "2" found / done, "1" not found / failed, "3" registered, OTP pending. */
    private static void registerEko(Registry r) {
        r.session(ApiUrls.EKO_CHECK_CUSTOMER, call -> {
            Sender sender = MoneyTransferEndpoints.sender(call, "eko", false);
            JSONObject reply = new JSONObject();
            if (sender == null) {
                return reply.put("status", "1").put("message", "Customer not registered").toString();
            } else if (!sender.verified) {
                MoneyTransferEndpoints.sendOtp(sender);
                return reply.put("status", "3").put("message", "Verify the customer's mobile number")
                        .put("data", new JSONObject().put("otp_ref_id", sender.reference)).toString();
            }
            return reply.put("status", "2").put("message", "Customer found").put("data", new JSONObject()
                    .put("mobile", sender.mobile).put("name", sender.name).put("used_limit", money(sender.used()))
                    .put("total_limit", money(sender.limit)).put("available_limit", money(sender.remaining()))).toString();
        });
        // Registration sends the OTP: "1" sent, "2" refused.
        r.session(ApiUrls.EKO_CUSTOMER_REGISTRATION, call -> {
            JSONObject reply = new JSONObject();
            if (!call.param("mobile_number").matches("[6-9][0-9]{9}") || call.param("name").trim().isEmpty()) {
                return reply.put("status", "2").put("message", "Enter a valid mobile number and name").toString();
            }
            Sender sender = MoneyTransferEndpoints.sender(call, "eko", true);
            sender.name = call.param("name").trim();
            MoneyTransferEndpoints.sendOtp(sender);
            return reply.put("status", "1").put("message", "OTP sent to " + sender.mobile)
                    .put("data", new JSONObject().put("otp_ref_id", sender.reference)).toString();
        });
        r.session(ApiUrls.EKO_VERIFY_OTP, call -> {
            Sender sender = MoneyTransferEndpoints.sender(call, "eko", false);
            boolean ok = sender != null && sender.reference.equals(call.param("ref_no"))
                    && MoneyTransferEndpoints.checkOtp(sender, call.param("otp"));
            return new JSONObject().put("status", ok ? "2" : "1").put("message", ok ? "Customer verified" : "Invalid OTP").toString();
        });
        r.session(ApiUrls.EKO_RESEND_OTP, call -> {
            Sender sender = MoneyTransferEndpoints.sender(call, "eko", false);
            if (sender == null) {
                return new JSONObject().put("status", "3").put("message", "Customer not registered").toString();
            } else if (sender.verified) {
                return new JSONObject().put("status", "1").put("message", "Customer already verified").toString();
            }
            MoneyTransferEndpoints.sendOtp(sender);
            return new JSONObject().put("status", "2").put("message", "OTP sent again")
                    .put("data", new JSONObject().put("otp_ref_id", sender.reference)).toString();
        });
        r.session(ApiUrls.EKO_RECIPIENT_LIST, call -> {
            Sender sender = MoneyTransferEndpoints.sender(call, "eko", true);
            JSONArray list = new JSONArray();
            for (JSONObject b : sender.beneficiaries) {
                list.put(new JSONObject().put("recipient_id", b.getString("id")).put("bank", b.getString("bank"))
                        .put("recipient_mobile", b.getString("mobile")).put("recipient_name", b.getString("name"))
                        .put("ifsc", b.getString("ifsc")).put("account", b.getString("account")));
            }
            return new JSONObject().put("status", "2").put("message", list.length() + " recipients")
                    .put("data", new JSONObject().put("recipient_list", list)).toString();
        });
        r.session(ApiUrls.EKO_BANK_LIST, call -> {
            JSONArray banks = new JSONArray();
            for (String[] bank : MoneyTransferEndpoints.BANKS) {
                banks.put(new JSONObject().put("BankID", bank[0]).put("BANK_NAME", bank[1]).put("ShortCode", bank[2])
                        .put("IMPS_Status", "1").put("NEFT_Status", "1").put("IsVerficationAvailable", bank[3]));
            }
            return banks.toString();
        });
        r.session(ApiUrls.EKO_ADD_RECIPIENT, call -> {
            String[] bank = MoneyTransferEndpoints.bank(call.param("bank"));
            Sender sender = MoneyTransferEndpoints.sender(call, "eko", false);
            if (bank == null || sender == null || !sender.verified || call.param("account_number").isEmpty()) {
                return new JSONObject().put("status", "1").put("message", "Enter the bank and account of a verified customer").toString();
            }
            MoneyTransferEndpoints.addBeneficiary(sender, call.param("bene_name"), call.param("bene_mobile"),
                    call.param("account_number"), call.param("ifsc"), bank[1]);
            return new JSONObject().put("status", "2").put("message", "Recipient added").toString();
        });
        r.session(ApiUrls.EKO_VERIFY_ACCOUNT, call -> MoneyTransferEndpoints.verifyAccount(call, call.param("account_number")).toString());
        r.session(ApiUrls.EKO_DMT_CHARGES, call -> charges(call).toString());
        r.session(ApiUrls.EKO_DMT_TRANSFER, call -> {
            Sender sender = MoneyTransferEndpoints.sender(call, "eko", true);
            Txn txn = MoneyTransferEndpoints.transfer(call, sender, sender.beneficiary(call.param("recipient_id")),
                    call.param("amount"), call.param("mode"));
            return reply(txn, "res").toString();
        });
    }

    /** {status, message{amount, charges}}: "1" with the charges on amount, "2" when the amount or mode is wrong. */
    static JSONObject charges(Call call) throws JSONException {
        BigDecimal amount = MoneyTransferEndpoints.amount(call.param("amount"));
        if (amount.signum() <= 0 || MoneyTransferEndpoints.mode(call.param("mode")) == null) {
            return new JSONObject().put("status", "2").put("message", "Enter the amount and mode");
        }
        return new JSONObject().put("status", "1").put("message", new JSONObject().put("amount", money(amount))
                .put("charges", money(MoneyTransferEndpoints.charges(amount))));
    }

    /** {status, message, KEY{ref_no, txn_id}} of a transfer. */
    static JSONObject reply(Txn txn, String key) throws JSONException {
        JSONObject reply = new JSONObject().put("status", txn.status).put("message", txn.message);
        if (Txn.SUCCESS.equals(txn.status)) {
            reply.put(key, new JSONObject().put("ref_no", txn.operatorReference).put("txn_id", txn.id));
        }
        return reply;
    }
}
