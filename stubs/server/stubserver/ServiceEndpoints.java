package stubserver;

import com.fennotro.data.ApiUrls;
import com.fennotro.other_services.uti_services.UtiStatusRequest;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in backend (see StubServer): the other services of the Settings tab and the home screen: UTI PAN
 * registration and coupons (bought from the wallet), disputes against the account's transactions, the company's
 * and the account's banks, DTH customer care numbers and cashback rewards.
 */
final class ServiceEndpoints {

    /** A UTI coupon's price, and the quantities sold. */
    private static final BigDecimal COUPON_PRICE = new BigDecimal("107.00");
    private static final int[] COUPON_QUANTITIES = {1, 2, 5, 10};
    private static final int PAGE = 10;

    private ServiceEndpoints() {
    }

    /**
     * The company's deposit accounts, the second retailer's UTI registration and the DTH operators' care numbers (after
     * the operators and the members are seeded).
     */
    static void seed(Backend backend) {
        try {
            seedCatalogue(backend);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void seedCatalogue(Backend backend) throws JSONException {
        backend.services.companyBanks.add(new JSONObject().put("name", "State Bank of India").put("account_number", "30123456789")
                .put("ac_holder_name", "Example Retail Services").put("ac_type", "2").put("branch", "Pune Main").put("ifsc", "SBIN0000101"));
        backend.services.companyBanks.add(new JSONObject().put("name", "HDFC Bank").put("account_number", "50200012345678")
                .put("ac_holder_name", "Example Retail Services").put("ac_type", "2").put("branch", "Shivaji Nagar").put("ifsc", "HDFC0000123"));
        // The second retailer starts registered for UTI (the UTI admin, who would approve a request, is not rebuilt).
        User second = backend.byMobile(MemberEndpoints.SECOND_RETAILER_MOBILE);
        backend.services.uti.put(second.id, new JSONObject().put("status", "2").put("psa_id", "PSA" + second.id)
                .put("hard_copy_pending", "0").put("hard_copy_submitted", "0"));
        int line = 0;
        for (Operator operator : backend.operators("4")) {
            if (!operator.extra.has("care_number")) {
                operator.extra.put("care_number", "18002" + String.format("%05d", 100 + line++));
            }
        }
    }

    static void register(Registry r) {
        // UTIServices and UTIRegistration: the account's registration (status 0 none, 1 submitted, 2 done, 3 rejected).
        r.session(UtiStatusRequest.UTI_STATUS, call -> uti(call).toString());
        // UTIRegistration: the request, from the profile the form checked; an admin registers it later (status 2).
        r.session(ApiUrls.utiRegistration, call -> {
            JSONObject uti = uti(call);
            String status = uti.getString("status");
            if (!status.equals("0") && !status.equals("3")) {
                return reply("2", status.equals("1") ? "UTI registration request is already submitted" : "Already registered");
            }
            for (String key : new String[]{"address", "pincode", "aadhaar_number", "pan_number"}) {
                if (call.user.profile.optString(key).isEmpty()) {
                    return reply("2", "Complete your profile first");
                }
            }
            call.backend.services.uti.put(call.user.id, uti.put("status", "1"));
            return reply("1", "UTI registration request submitted");
        });
        // ApplyCoupon: the price of one coupon and the quantities sold.
        r.session(ApiUrls.couponCharges, call -> new JSONObject().put("charges", Txn.money(COUPON_PRICE))
                .put("quantity", new JSONArray(COUPON_QUANTITIES)).toString());
        // ApplyCoupon: buys the coupons from the wallet, for a registered account, at quantity x price.
        r.session(ApiUrls.couponPurchase, call -> {
            JSONObject uti = uti(call);
            int quantity;
            try {
                quantity = Integer.parseInt(call.param("quantity"));
            } catch (NumberFormatException e) {
                quantity = 0;
            }
            BigDecimal charges = MemberEndpoints.amount(call.param("charges"));
            if (!uti.getString("status").equals("2")) {
                return reply("2", "UTI registration is not complete");
            } else if (quantity <= 0 || charges == null || charges.compareTo(COUPON_PRICE.multiply(BigDecimal.valueOf(quantity))) != 0) {
                return reply("2", "Invalid quantity or charges");
            }
            Txn txn = call.backend.newTxn(call.user);
            txn.service = "UTI Coupon";
            txn.number = uti.getString("psa_id");
            txn.amount = charges;
            call.backend.pay(txn);
            if (!txn.status.equals(Txn.SUCCESS)) {
                return reply("2", txn.message);
            }
            call.backend.services.coupons.add(new JSONObject().put("customer", call.user.id).put("quantity", String.valueOf(quantity))
                    .put("charges", Txn.money(charges)).put("remark", "PSA ID " + txn.number + ", " + txn.id)
                    .put("created_at", txn.dateText()));
            return reply("1", quantity + " coupon(s) purchased");
        });
        // UTIServices: the account's coupons, newest first, a page at a time from offset.
        r.session(ApiUrls.UTI_COUPON_COUNT, call -> new JSONObject().put("count", String.valueOf(
                mine(call, call.backend.services.coupons).length())).toString());
        r.session(ApiUrls.UTI_COUPON_LIST, call -> {
            JSONArray all = mine(call, call.backend.services.coupons);
            JSONArray page = new JSONArray();
            int offset = Math.max(0, call.json.optInt("offset", 0));
            for (int i = offset; i < Math.min(all.length(), offset + PAGE); i++) {
                page.put(all.get(i));
            }
            return page.toString();
        });
        // Dispute: 1 the account made this transaction (a DMT one for dispute_type 2), 2 it did not.
        r.session(ApiUrls.checkDisputeTransaction, call -> transaction(call) == null ? "2" : "1");
        // Dispute: 1 raised, 2 no such transaction of the account, 3 already raised.
        r.session(ApiUrls.raiseDispute, call -> {
            Txn txn = transaction(call);
            if (txn == null || call.param("msg").isEmpty()) {
                return "2";
            }
            for (JSONObject dispute : call.backend.services.disputes) {
                if (dispute.getString("txn_id").equals(txn.id)) {
                    return "3";
                }
            }
            call.backend.services.disputes.add(new JSONObject().put("customer", call.user.id)
                    .put("dispute_id", "DSP" + (1001 + call.backend.services.disputes.size()))
                    .put("txn_id", txn.id).put("number", txn.number).put("dispute_message", call.param("msg"))
                    .put("dispute_type", call.param("dispute_type").equals("2") ? "2" : "1")
                    .put("status", "3").put("admin_remark", "").put("dispute_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())));
            return "1";
        });
        // DisputeSummary: the account's disputes of the type (2 DMT, else the others), newest first.
        r.session(ApiUrls.DISPUTE_LIST, call -> {
            JSONArray list = new JSONArray();
            String type = call.param("dispute_type").equals("2") ? "2" : "1";
            JSONArray disputes = mine(call, call.backend.services.disputes);
            for (int i = 0; i < disputes.length(); i++) {
                JSONObject dispute = disputes.getJSONObject(i);
                if (dispute.getString("dispute_type").equals(type)) {
                    list.put(dispute);
                }
            }
            return list.toString();
        });
        // BankDetails: the company's accounts to deposit into.
        r.session(ApiUrls.bankDetails, call -> new JSONArray(call.backend.services.companyBanks).toString());
        // CustomerBanks: the banks the account added.
        r.session(ApiUrls.customerBanks, call -> mine(call, call.backend.services.banks).toString());
        // AddBank: adds a bank, or with id updates that one of the account's: status 1 saved, 2 refused.
        r.session(ApiUrls.ADD_BANK, call -> {
            if (!call.param("ifsc").matches("[A-Z]{4}0[A-Z0-9]{6}") || !call.param("account_number").matches("[0-9]{6,18}")
                    || call.param("ac_holder_name").isEmpty() || call.param("name").isEmpty()) {
                return reply("2", "Invalid bank details");
            }
            JSONObject bank = null;
            for (JSONObject mine : call.backend.services.banks) {
                if (mine.getString("customer").equals(call.user.id)) {
                    if (mine.getString("id").equals(call.param("id"))) {
                        bank = mine;
                    } else if (mine.getString("account_number").equals(call.param("account_number"))) {
                        return reply("2", "This account is already added");
                    }
                }
            }
            if (bank == null && call.json.has("id")) {
                return reply("2", "Unknown bank");
            } else if (bank == null) {
                bank = new JSONObject().put("customer", call.user.id).put("id", String.valueOf(1 + call.backend.services.banks.size()));
                call.backend.services.banks.add(bank);
            }
            for (String key : new String[]{"ac_holder_name", "name", "ac_type", "account_number", "ifsc", "branch", "mobile_number"}) {
                bank.put(key, call.param(key));
            }
            bank.put("bank_id", bank.getString("ifsc").substring(0, 4));
            return reply("1", call.json.has("id") ? "Bank updated" : "Bank added");
        });
        // DTHCustomerCare: the DTH operators' care numbers.
        r.session(ApiUrls.dthCustomerCare, call -> {
            JSONArray list = new JSONArray();
            for (Operator operator : call.backend.operators("4")) {
                list.put(new JSONObject().put("operator_id", operator.id).put("operator_name", operator.name)
                        .put("care_number", operator.extra.optString("care_number", "")).put("icon", operator.icon()));
            }
            return list.toString();
        });
        // Rewards: the cashback each of the account's transactions earned, and their total.
        r.session(ApiUrls.REWARDS, call -> {
            JSONArray cashbacks = new JSONArray();
            BigDecimal total = BigDecimal.ZERO;
            for (Txn txn : call.backend.transactions(call.user)) {
                if (txn.status.equals(Txn.SUCCESS) && txn.commission.signum() > 0) {
                    cashbacks.put(new JSONObject().put("cashback", Txn.money(txn.commission)).put("txn_id", txn.id));
                    total = total.add(txn.commission);
                }
            }
            return new JSONObject().put("cashbacks", cashbacks)
                    .put("total", new JSONObject().put("total_cashback", Txn.money(total))).toString();
        });
    }

    private static JSONObject uti(Call call) throws JSONException {
        JSONObject uti = call.backend.services.uti.get(call.user.id);
        return uti != null ? uti : new JSONObject().put("status", "0").put("psa_id", "")
                .put("hard_copy_pending", "0").put("hard_copy_submitted", "0");
    }

    /** The caller's transaction of that txn_id; for dispute_type 2 only a money transfer. */
    private static Txn transaction(Call call) {
        Txn txn = call.backend.transaction(call.param("txn_id"));
        boolean dmt = call.param("dispute_type").equals("2");
        return txn != null && txn.user == call.user && (!dmt || txn.wallet.equals(Backend.DMT)) ? txn : null;
    }

    /** The caller's records of the list, without the owner key, newest first. */
    private static JSONArray mine(Call call, List<JSONObject> records) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject record : records) {
            if (record.getString("customer").equals(call.user.id)) {
                JSONObject copy = new JSONObject(record.toString());
                copy.remove("customer");
                list.put(copy);
            }
        }
        JSONArray reversed = new JSONArray();
        for (int i = list.length() - 1; i >= 0; i--) {
            reversed.put(list.get(i));
        }
        return reversed;
    }

    private static String reply(String status, String message) throws JSONException {
        return new JSONObject().put("status", status).put("message", message).toString();
    }
}
