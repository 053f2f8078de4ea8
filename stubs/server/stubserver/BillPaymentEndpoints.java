package stubserver;

import com.fennotro.data.ApiUrls;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in backend (see StubServer): bill payments and the other services (landline 5, electricity 6,
 * gas 7, insurance 8, broadband 10, loan 12, water 14, Google Play 18, FASTag 19, utilities 20, gift
 * vouchers 21, metro 22): their operator lists, the billers' bill look-ups, and the payments, each
 * recorded in the ledger (Backend.pay) and settled against the bill the biller holds.
 */
final class BillPaymentEndpoints {

    /** The services whose biller must hold an account for the number paid for (Backend.bills). */
    private static final List<String> BILLERS = Arrays.asList("5", "6", "7", "8", "10", "12", "14", "19");
    /** The names a fetched bill carries its details under on the Euronet and AllERecharge screens, and the bill's own. */
    private static final String[][] FETCHED_NAMES = {{"CustomerName", "name"}, {"DueDate", "due_date"},
            {"BillDate", "bill_date"}, {"BillNumber", "bill_number"}, {"BillPeriod", "bill_period"}};
    /** FASTag: the biller's record is the tag, which a top-up keeps. */
    private static final String FASTAG = "19";

    private BillPaymentEndpoints() {
    }

    static void register(Registry r) {
        r.session(ApiUrls.OPERATOR_LIST_URL, call -> operators(call, "5"));
        r.session(ApiUrls.ELECTRICITY_OPERATORS, call -> operators(call, "6"));
        r.session(ApiUrls.ELECTRICITY_OPERATORS_URL, call -> operators(call, "6"));
        r.session(ApiUrls.GAS_OPERATORS_URL, call -> operators(call, "7"));
        r.session(ApiUrls.OPERATORS_URL, call -> operators(call, "8"));
        r.session(ApiUrls.BROADBAND_OPERATORS, call -> operators(call, "10"));
        r.session(ApiUrls.LOAN_LIST_URL, call -> operators(call, "12"));
        r.session(ApiUrls.GOOGLE_PLAY_OPERATORS, call -> operators(call, "18"));
        r.session(ApiUrls.FASTAG_OPERATOR_URL, call -> operators(call, FASTAG));
        r.session(ApiUrls.RECENT_RECHARGE_URL, call -> operators(call, "20"));
        r.session(ApiUrls.GIFT_VOUCHER_OPERATORS, call -> operators(call, "21"));
        r.session(ApiUrls.METRO_OPERATORS_URL, call -> operators(call, "22"));

        r.session(ApiUrls.ELECTRICITY_BILL_FETCH, BillPaymentEndpoints::electricityBill);
        r.session(ApiUrls.INSURANCE_INFO_URL, call -> {
            JSONObject bill = bill(call, call.param("number"));
            return bill == null ? refusal("Policy not found") : new JSONObject().put("status", "1").put("message", "")
                    .put("bill", bill).toString();
        });
        r.session(ApiUrls.BROADBAND_BILL_INFO, BillPaymentEndpoints::billInfo);
        r.session(ApiUrls.FASTAG_INFO_URL, BillPaymentEndpoints::billInfo);

        r.session(ApiUrls.ELECTRICITY_RECHARGE, call -> pay(call, "Electricity", "6", "electricity_number", "electricity_operator", "electricity_amount"));
        r.session(ApiUrls.GAS_RECHARGE, call -> pay(call, "GAS", "7", "gas_number", "gas_operator", "gas_amount"));
        r.session(ApiUrls.INSURANCE_URL, call -> pay(call, "Insurance", "8", "insurance_number", "insurance_operator", "insurance_amount"));
        // Landline and the utilities share one submit call; the landline keys tell them apart.
        r.session(ApiUrls.SUBMIT_RECHARGE_URL, call -> call.json.has("landline_number")
                ? pay(call, "Landline", "5", "landline_number", "landline_operator", "landline_amount")
                : pay(call, "Utilities Payments", "20", "number", "operator_id", "amount"));
        r.session(ApiUrls.BROADBAND_RECHARGE, call -> pay(call, "BroadBand", "10", "number", "operator_id", "amount"));
        r.session(ApiUrls.LOAN_PAYMENT_URL, call -> pay(call, "Loan Emi", "12", "loan_number", "operator_id", "amount"));
        r.session(ApiUrls.WATER_RECHARGE, call -> pay(call, "Water", "14", "number", "operator_id", "amount"));
        r.session(ApiUrls.GOOGLE_PLAY_RECHARGE, call -> pay(call, "Google Play", "18", "number", "operator_id", "amount"));
        r.session(ApiUrls.FASTAG_RECHARGE, call -> pay(call, "FasTag", FASTAG, "number", "operator_id", "amount"));
        r.session(ApiUrls.GIFT_VOUCHER_RECHARGE, call -> pay(call, "Gift Vouchers", "21", "number", "operator_id", "amount"));
        r.session(ApiUrls.METRO_RECHARGE_URL, call -> pay(call, "Metro", "22", "number", "operator_id", "amount"));
    }

    /**
     * The operators and the accounts their billers hold. Electricity's validator2 is the extra field
     * the form asks for (ElectricityParameters: 3 billing unit, 6 none); param_details names the
     * parameters the Euronet and AllERecharge screens fetch a bill by.
     */
    static void seed(Backend backend) {
        try {
            seedCatalogue(backend);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void seedCatalogue(Backend backend) throws JSONException {
        operator(backend, "45", "6", "MSEDCL").put("validator2", "3").put("data", "")
                .put("param_details", new JSONArray().put(new JSONObject().put("paramName", "Consumer Number")));
        operator(backend, "145", "6", "Tata Power Mumbai").put("validator2", "6").put("data", "")
                .put("param_details", new JSONArray().put(new JSONObject().put("paramName", "CA Number")));
        operator(backend, "501", "5", "BSNL Landline");
        operator(backend, "502", "5", "MTNL Mumbai");
        operator(backend, "701", "7", "Mahanagar Gas");
        operator(backend, "702", "7", "Gujarat Gas");
        operator(backend, "801", "8", "Life Insurance Corporation");
        operator(backend, "802", "8", "Star Health Insurance");
        operator(backend, "1001", "10", "City Fibernet");
        operator(backend, "1002", "10", "Hathway Broadband");
        operator(backend, "1201", "12", "Bajaj Finance");
        operator(backend, "1202", "12", "Home Credit");
        operator(backend, "1401", "14", "Pune Municipal Water");
        operator(backend, "1402", "14", "Delhi Jal Board");
        operator(backend, "1801", "18", "Google Play Recharge Code");
        operator(backend, "1901", FASTAG, "ICICI Bank FASTag");
        operator(backend, "1902", FASTAG, "HDFC Bank FASTag");
        operator(backend, "2001", "20", "Municipal Property Tax");
        operator(backend, "2002", "20", "Housing Society Maintenance");
        operator(backend, "2101", "21", "Shopping Gift Voucher");
        operator(backend, "2201", "22", "Mumbai Metro One");
        operator(backend, "2202", "22", "Delhi Metro");

        bill(backend, "45", "170012345678", "Asha Patil", "1240.00").put("billing_unit", "4637").put("validator3", "MSEDCL-4637-2412");
        // Tata Power's biller also answers as the Euronet and AllERecharge screens read a fetched bill (amounts in paise there).
        JSONObject tataPower = bill(backend, "145", "900012345", "Ravi Menon", "860.50").put("billing_unit", "")
                .put("validator3", "TPC-900012345").put("PaymentRefNo", "PR900012345").put("BillPaymentToken", "BPT900012345")
                .put("Pay2newRefNo", "P2N900012345").put("SubscriptionDetails", new JSONArray())
                .put("TransactionId", "FT900012345").put("parameteres", "[\"900012345\"]");
        tataPower.put("BillDetail", new JSONObject().put("AdditionalAmount", new JSONArray()).put("CustConvFee", "0")
                .put("CustConvDesc", ""));
        due(tataPower, new BigDecimal("860.50"));
        bill(backend, "501", "24567890", "Sunil Rao", "499.00").put("std_code", "022");
        bill(backend, "701", "210009876543", "Meena Joshi", "615.00");
        bill(backend, "801", "512345678", "Kiran Shah", "2400.00");
        bill(backend, "1001", "1029384756", "Farhan Ali", "799.00");
        bill(backend, "1201", "40056789", "Pooja Nair", "3150.00");
        bill(backend, "1401", "78001234", "Ajay Kulkarni", "320.00");
        bill(backend, "1901", "MH01AB1234", "Nikhil Desai", "0.00").put("max_recharge_amount", "10000.00")
                .put("tag_status", "Active").put("vehical_model", "Hatchback");
    }

    private static JSONObject operator(Backend backend, String id, String serviceType, String name) {
        Operator operator = new Operator(id, serviceType, name);
        backend.operators.add(operator);
        return operator.extra;
    }

    private static JSONObject bill(Backend backend, String operatorId, String number, String name, String amount) throws JSONException {
        JSONObject bill = new JSONObject().put("consumer_number", number).put("name", name).put("amount", amount)
                .put("due_date", "2025-01-15").put("bill_date", "2024-12-20").put("bill_number", "B" + number)
                .put("bill_period", "December 2024");
        backend.bills.put(operatorId + ":" + number, bill);
        return bill;
    }

    /** Sets what is due on a bill, and for a bill in the Euronet and AllERecharge form, the names they read it under. */
    private static void due(JSONObject bill, BigDecimal due) throws JSONException {
        bill.put("amount", Txn.money(due));
        if (bill.has("BillDetail")) {
            JSONObject detail = bill.getJSONObject("BillDetail")
                    .put("Amount", due.movePointRight(2).setScale(0, RoundingMode.HALF_UP).toPlainString());
            bill.put("BillAmount", Txn.money(due));
            for (String[] name : FETCHED_NAMES) {
                bill.put(name[0], bill.getString(name[1]));
                detail.put(name[0], bill.getString(name[1]));
            }
        }
    }

    /** An operator list: the service type's operators, or "1" when none is offered. */
    private static String operators(Call call, String serviceType) throws JSONException {
        JSONArray list = new JSONArray();
        for (Operator operator : call.backend.operators(serviceType)) {
            list.put(operator.json());
        }
        return list.length() == 0 ? "1" : list.toString();
    }

    /** The bill the call's operator holds for the number, null when it holds none. */
    private static JSONObject bill(Call call, String number) {
        return call.backend.bills.get(call.param("operator_id") + ":" + number.trim());
    }

    private static String refusal(String message) throws JSONException {
        return new JSONObject().put("status", "2").put("message", message).toString();
    }

    /** The bill of a consumer number; when the form sends a billing unit, it must be the bill's. */
    private static String electricityBill(Call call) throws JSONException {
        JSONObject bill = bill(call, call.param("consumer_number"));
        String unit = call.param("validator").trim();
        if (bill == null || !unit.isEmpty() && !unit.equals(bill.optString("billing_unit"))) {
            return refusal("Consumer number not found");
        }
        return new JSONObject().put("status", "1").put("message", "").put("bill", bill).toString();
    }

    /** Broadband's and FASTag's look-up: the bill under the names these forms read. */
    private static String billInfo(Call call) throws JSONException {
        JSONObject bill = bill(call, call.param("number"));
        if (bill == null) {
            return refusal("Account not found");
        }
        JSONObject data = new JSONObject(bill.toString())
                .put("CustomerName", bill.getString("name"))
                .put("BillNumber", bill.getString("bill_number"))
                .put("BillPeriod", bill.getString("bill_period"))
                .put("BillDate", bill.getString("bill_date"))
                .put("BillDueDate", bill.getString("due_date"))
                .put("BillAmount", bill.getString("amount"));
        return new JSONObject().put("status", "1").put("message", "").put("data", data).toString();
    }

    /**
     * A payment from the main wallet, recorded in the ledger whatever its outcome: refused when the
     * operator is not of the service or a biller holds no account for the number; else paid through
     * Backend.pay (short balance fails), with the promocode's cashback, and settled against the bill.
     */
    private static String pay(Call call, String service, String serviceType, String numberKey, String operatorKey,
                              String amountKey) throws JSONException {
        Backend backend = call.backend;
        Operator operator = backend.operator(call.param(operatorKey));
        String number = call.param(numberKey).trim();
        String billKey = call.param(operatorKey) + ":" + number;
        JSONObject bill = backend.bills.get(billKey);

        Txn txn = backend.newTxn(call.user);
        txn.service = service;
        txn.serviceType = serviceType;
        txn.operatorId = call.param(operatorKey);
        txn.operatorName = operator == null ? "" : operator.name;
        txn.number = number;
        try {
            txn.amount = new BigDecimal(call.param(amountKey).trim());
        } catch (NumberFormatException e) {
            txn.amount = BigDecimal.ZERO;
        }
        if (bill != null) {
            txn.extra.put("customer_name", bill.getString("name"));
        }

        // A landline's account is held under its STD code too (the other services send none).
        String refused = operator == null || !operator.serviceType.equals(serviceType) ? "Invalid operator"
                : BILLERS.contains(serviceType) && (bill == null || !call.param("landline_std_code").equals(bill.optString("std_code", "")))
                ? "Invalid consumer number" : null;
        if (refused != null) {
            txn.status = Txn.FAILED;
            txn.message = refused;
            txn.balanceAfter = backend.balance(call.user, txn.wallet);
            backend.transactions.add(txn);
        } else {
            Promocode promocode = backend.promocode(call.param("promocode_id"));
            if (promocode != null && applies(backend, promocode, call.user, txn.operatorId)) {
                txn.commission = promocode.cashbackOn(txn.amount);
                txn.extra.put("promocode_id", promocode.id);
            }
            backend.pay(txn);
            if (txn.status.equals(Txn.SUCCESS) && bill != null) {
                settle(backend, serviceType, billKey, txn.amount);
            }
        }
        return new JSONObject().put("status", txn.status).put("message", txn.message).put("txn_id", txn.id)
                .put("balance", Txn.money(txn.balanceAfter)).toString();
    }

    /**
     * What a payment does to the biller's bill (here and through the services catalogue, RechargeEndpoints): the amount
     * comes off what is due, and a bill paid in full is removed; a FASTag top-up leaves the account as it is.
     */
    static void settle(Backend backend, String serviceType, String billKey, BigDecimal paid) throws JSONException {
        if (serviceType.equals(FASTAG)) {
            return;
        }
        JSONObject bill = backend.bills.get(billKey);
        BigDecimal due = new BigDecimal(bill.getString("amount")).subtract(paid);
        if (due.signum() <= 0) {
            backend.bills.remove(billKey);
        } else {
            due(bill, due);
        }
    }

    /** A promocode is given for its operators, to an account that has not used it up (or, when first-only, paid before). */
    private static boolean applies(Backend backend, Promocode promocode, User user, String operatorId) {
        int uses = 0;
        List<Txn> paid = backend.transactions(user);
        for (Txn txn : paid) {
            if (promocode.id.equals(txn.extra.optString("promocode_id"))) {
                uses++;
            }
        }
        return (promocode.operatorIds.isEmpty() || promocode.operatorIds.contains(operatorId))
                && uses < promocode.timesPerUser && !(promocode.firstRechargeOnly && !paid.isEmpty());
    }
}
