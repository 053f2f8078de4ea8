package stubserver;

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
                    .put("mobile", sender.mobile).put("name", sender.name).put("used_limit", money(sender.used))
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

    private static String money(BigDecimal amount) {
        return Txn.money(amount);
    }
}
