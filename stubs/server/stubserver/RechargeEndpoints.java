package stubserver;

import static stubserver.Txn.money;

import com.fennotro.data.ApiUrls;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in backend (see StubServer): the operator catalogue by service_type (Backend.operators, every type the app
 * asks for), an operator's parameters and flags, circles and states, number look-up, plans, promocodes, bill fetch
 * (Backend.bills), the recharge submits of mobile, DTH and the generic services (each recorded in the ledger with
 * Backend.pay), recent recharges, DTH customer info, mobile number to DTH id, heavy refresh and wrong-recharge
 * reports. Service types are the app's: 1 prepaid, 2 postpaid, 4 DTH, 11 credit card, 13 cable TV, 23 VIP number.
 */
final class RechargeEndpoints {

    static final String PREPAID = "1", POSTPAID = "2", DTH = "4", CREDIT_CARD = "11", CABLE_TV = "13", VIP = "23";

    /** The service_type's name as the app names the service (Txn.service, packages' and commissions' services). */
    private static final String[][] SERVICE_NAMES = {
            {"1", "Prepaid-Mobile"}, {"2", "Postpaid-Mobile"}, {"4", "DTH"}, {"5", "Landline"}, {"6", "Electricity"},
            {"7", "GAS"}, {"8", "Insurance"}, {"10", "BroadBand"}, {"11", "Credit-Card"}, {"12", "Loan Emi"},
            {"13", "Cable TV"}, {"14", "Water"}, {"18", "Google Play"}, {"19", "FasTag"}, {"20", "Utilities Payments"},
            {"21", "Gift Vouchers"}, {"22", "Metro"}, {"23", "VIP Number"},
    };

    /** Telecom circles, which are the states the state pickers show: id, name. */
    private static final String[][] CIRCLES = {
            {"1", "Andhra Pradesh"}, {"5", "Delhi"}, {"6", "Gujarat"}, {"10", "Karnataka"}, {"11", "Kerala"},
            {"13", "Maharashtra"}, {"18", "Punjab"}, {"22", "Tamil Nadu"}, {"23", "Uttar Pradesh"}, {"25", "West Bengal"},
    };

    /** The numbering plan: a mobile number's first digits give its operator (by name) and circle. */
    private static final String[][] SERIES = {
            {"98765", "Airtel", "13"}, {"9123", "Jio", "5"}, {"7000", "Vi", "10"}, {"9400", "BSNL", "11"}, {"8888", "Jio", "13"},
    };

    /** Electricity billing units (SelectBillingUnit, the electricity screens): code, name. */
    private static final String[][] BILLING_UNITS = {
            {"4637", "Pune Rural"}, {"4701", "Pune Urban"}, {"0012", "Mumbai Suburban"}, {"2301", "Nashik City"},
    };

    /** Each account's wrong-recharge reports, oldest first. */
    private static final Map<User, List<JSONObject>> WRONG_RECHARGES = new WeakHashMap<>();

    private RechargeEndpoints() {
    }

    static void seed(Backend backend) {
        try {
            JSONArray mobileParameters = new JSONArray()
                    .put(parameter("Mobile Number", "number", "text", "10", "1").put("operator_check", "1"))
                    .put(parameter("Circle", "circle", "select", "0", "0").put("extra_parameter", "1"))
                    .put(parameter("Amount", "amount", "text", "5", "1"));
            String[][] prepaid = {{"101", "Airtel"}, {"102", "Jio"}, {"103", "Vi"}, {"104", "BSNL"}};
            for (String[] each : prepaid) {
                Operator operator = operator(backend, each[0], PREPAID, each[1], "2");
                operator.extra.put("has_plan", "1").put("has_roffer", "1").put("parameters", mobileParameters)
                        .put("plans", new JSONArray()
                                .put(plan("Unlimited", "199", "28 Days", "1.5GB/day, unlimited calls, 100 SMS/day"))
                                .put(plan("Unlimited", "479", "56 Days", "1.5GB/day, unlimited calls, 100 SMS/day"))
                                .put(plan("Data", "19", "1 Day", "1GB data"))
                                .put(plan("Talktime", "100", "0 Days", "Talktime of Rs 81.75")));
            }
            String[][] postpaid = {{"201", "Airtel"}, {"202", "Jio"}, {"203", "Vi"}};
            for (String[] each : postpaid) {
                Operator operator = operator(backend, each[0], POSTPAID, each[1], "1");
                operator.extra.put("has_bill", "1").put("parameters", mobileParameters)
                        .put("plans", new JSONArray().put(plan("Postpaid", "399", "1 Month", "75GB data, unlimited calls")));
            }
            JSONArray dthParameters = new JSONArray()
                    .put(parameter("Customer ID", "number", "text", "12", "1"))
                    .put(parameter("Amount", "amount", "text", "5", "1"));
            String[][] dth = {{"401", "Tata Play"}, {"402", "Airtel Digital TV"}, {"403", "Dish TV"}, {"404", "Sun Direct"}};
            for (String[] each : dth) {
                Operator operator = operator(backend, each[0], DTH, each[1], "3");
                operator.extra.put("has_bill", "1").put("parameters", dthParameters).put("customer_care", "1800-000-" + each[0])
                        .put("services", new JSONObject().put("heavyRefresh", "1").put("mobileToDTHID", "1"))
                        .put("plan_sheet", planSheet(backend, each[0]))
                        .put("plans", new JSONArray()
                                .put(dthPlan("Hindi Basic", "199", "Hindi", "Popular Hindi channels", "Star Plus", "Zee TV"))
                                .put(dthPlan("Sports Pack", "349", "English", "Cricket and football", "Sports 1", "Sports 2"))
                                .put(dthPlan("Family HD", "499", "Hindi", "HD family channels", "Colors HD", "Sony HD")));
            }
            subscriber(backend, "401", "1234567890", "Asha Patil", "9876500011", "199", "Hindi Basic");
            subscriber(backend, "401", "1234567891", "Ravi Patil", "9876500011", "349", "Sports Pack");
            subscriber(backend, "402", "3012345678", "Meena Shah", "9876500022", "499", "Family HD");
            bill(backend, "202", "9123456789", "Rahul Verma", "649.00", "2027-01-12");

            operator(backend, "1101", CREDIT_CARD, "HDFC Bank Credit Card", "0.5").extra.put("has_bill", "1")
                    .put("parameters", new JSONArray()
                            .put(parameter("Card Number", "number", "text", "16", "1"))
                            .put(parameter("Customer Mobile", "mobile", "text", "10", "1"))
                            .put(parameter("Amount", "amount", "text", "6", "1")));
            operator(backend, "1102", CREDIT_CARD, "SBI Card", "0.5").extra.put("has_bill", "1");
            bill(backend, "1101", "4111111111111111", "Kiran Desai", "2450.00", "2027-01-10");
            bill(backend, "1102", "5500000000000004", "Sunil Rao", "1200.00", "2027-01-15");

            operator(backend, "1301", CABLE_TV, "Hathway Cable", "1").extra.put("parameters", new JSONArray()
                    .put(parameter("Subscriber ID", "number", "text", "10", "1"))
                    .put(parameter("Set-top Box", "box", "select", "0", "1").put("extra_parameter", "4"))
                    .put(parameter("Package", "package", "select", "0", "1").put("extra_parameter", "5"))
                    .put(parameter("Amount", "amount", "text", "5", "1")))
                    .put("set_top_boxes", new JSONArray()
                            .put(new JSONObject().put("id", "SD1").put("name", "SD Box").put("description", "Standard definition")
                                    .put("packages", new JSONArray().put(boxPackage("Value Pack", "250", "180 channels", "VP250"))
                                            .put(boxPackage("Super Value", "350", "250 channels", "SV350"))))
                            .put(new JSONObject().put("id", "HD1").put("name", "HD Box").put("description", "High definition")
                                    .put("packages", new JSONArray().put(boxPackage("HD Gold", "550", "120 HD channels", "HG550")))));
            operator(backend, "1302", CABLE_TV, "Den OTT Play", "1").extra.put("amount_editable", "0").put("parameters", new JSONArray()
                    .put(parameter("Mobile Number", "number", "text", "10", "1"))
                    .put(parameter("OTT Plan", "plan", "select", "0", "1").put("extra_parameter", "6"))
                    .put(parameter("Amount", "amount", "text", "5", "1")))
                    .put("ott_plans", new JSONArray()
                            .put(new JSONObject().put("plan_id", "OTT1").put("planCode", "M1").put("duration", "1 Month")
                                    .put("duration_in_days", "30").put("amount", "149"))
                            .put(new JSONObject().put("plan_id", "OTT3").put("planCode", "M3").put("duration", "3 Months")
                                    .put("duration_in_days", "90").put("amount", "399")));
            operator(backend, "1303", CABLE_TV, "GTPL Cable", "1").extra.put("parameters", new JSONArray()
                    .put(parameter("Subscriber ID", "number", "text", "10", "1"))
                    .put(parameter("Billing Unit", "billing_unit", "select", "0", "1").put("extra_parameter", "2"))
                    .put(parameter("Amount", "amount", "text", "5", "1")));

            operator(backend, "2301", VIP, "VIP Numbers", "0").extra.put("parameters", new JSONArray()
                    .put(parameter("VIP Number", "number", "select", "0", "1").put("extra_parameter", "3"))
                    .put(parameter("Amount", "amount", "text", "6", "1")))
                    .put("vip_numbers", new JSONArray()
                            .put(vipNumber("V1", "9999900000", "4999", "500"))
                            .put(vipNumber("V2", "9898989898", "2999", "300"))
                            .put(vipNumber("V3", "9000090000", "1999", "0")));

            Promocode first = new Promocode("1", "FIRST50");
            first.description = "Rs 50 cashback on your first recharge";
            first.minAmount = new BigDecimal("150");
            first.firstRechargeOnly = true;
            first.cashback = new BigDecimal("50");
            Promocode dthFive = new Promocode("2", "DTH5");
            dthFive.description = "5% cashback on DTH recharges";
            dthFive.minAmount = new BigDecimal("100");
            dthFive.timesPerUser = 3;
            dthFive.cashback = new BigDecimal("5");
            dthFive.cashbackType = "1";
            dthFive.operatorIds.addAll(List.of("401", "402", "403", "404"));
            Promocode jio = new Promocode("3", "JIO20");
            jio.description = "Rs 20 cashback on Jio prepaid";
            jio.minAmount = new BigDecimal("149");
            jio.timesPerUser = 2;
            jio.cashback = new BigDecimal("20");
            jio.operatorIds.add("102");
            backend.promocodes.addAll(List.of(jio, first, dthFive));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static void register(Registry r) {
        // Operator lists of a service_type: the pickers, the generic service screens, the mobile and DTH forms.
        r.session(ApiUrls.OPERATOR_LIST, call -> operators(call, call.param("service_id")));
        r.session(ApiUrls.SERVICE_OPERATORS, call -> operators(call, call.param("service_id")));
        // SelectOperatorNew1 by service; MobileToDTHID (no service) the operators that find a DTH id by mobile.
        r.session(ApiUrls.GET_OPERATORS, call -> call.param("service_id").isEmpty()
                ? operators(call, withService(call.backend, "mobileToDTHID")) : operators(call, call.param("service_id")));
        r.session(ApiUrls.PREPAID_OPERATORS_URL, call -> operators(call, PREPAID));
        r.session(ApiUrls.PREPAID_OPERATORS, call -> operators(call, PREPAID));
        r.session(ApiUrls.POSTPAID_OPERATORS_URL, call -> operators(call, POSTPAID));
        r.session(ApiUrls.POSTPAID_OPERATORS, call -> operators(call, POSTPAID));
        r.session(ApiUrls.dthOperators, call -> operators(call, DTH));
        r.session(ApiUrls.OPERATORS, call -> operators(call, DTH));
        r.session(ApiUrls.operatorListUrl, call -> operators(call, DTH));
        r.session(ApiUrls.HEAVY_REFRESH_OPERATORS, call -> operators(call, withService(call.backend, "heavyRefresh")));
        // One operator's form: its parameters, flags and plan sheet (Service, Service1).
        r.session(ApiUrls.OPERATOR_DETAILS, call -> {
            Operator operator = call.backend.operator(call.param("operator_id"));
            return operator == null ? "1" : details(operator).toString();
        });
        // ElectricityEuronet and ElectricityAllERecharge: the provider's field names (param_details, paramName)
        r.session(ApiUrls.OPERATOR_PARAMETERS, call -> {
            Operator operator = call.backend.operator(call.param("operator_id"));
            if (operator == null) {
                return new JSONObject().put("status", "2").put("message", "Operator not found").toString();
            }
            JSONArray names = operator.extra.optJSONArray("param_details");
            if (names == null) {
                names = new JSONArray();
                JSONArray parameters = details(operator).getJSONArray("parameters");
                for (int i = 0; i < parameters.length(); i++) {
                    names.put(new JSONObject().put("paramName", parameters.getJSONObject(i).getString("paramName")));
                }
            }
            return new JSONObject().put("status", "1").put("message", "").put("param_details", names).toString();
        });
        r.session(ApiUrls.GET_STATES, call -> {
            JSONArray states = new JSONArray();
            for (String[] circle : CIRCLES) {
                states.put(new JSONObject().put("id", circle[0]).put("name", circle[1])
                        .put("state_code", circle[0]).put("state_name", circle[1])); // GPSenderRegistration's keys
            }
            return states.toString();
        });
        r.session(ApiUrls.MOBILE_SETTINGS, call -> new JSONObject().put("circle_show", "1").put("operator_check", "1").toString());
        r.session(ApiUrls.OPERATOR_CHECKING, call -> new JSONObject().put("dth_operator_checking", "1").toString());
        // A number's operator and circle (MobileActivity, Service, Service1, AdisMobileActivity): 18 when no series has it.
        r.session(ApiUrls.OPERATOR_CHECK, call -> {
            String type = call.param("service_type").isEmpty() ? PREPAID : call.param("service_type");
            for (String[] series : SERIES) {
                if (call.param("number").startsWith(series[0])) {
                    for (Operator operator : call.backend.operators(type)) {
                        if (operator.name.equals(series[1])) {
                            return new JSONObject().put("operator_id", operator.id).put("operator_name", operator.name)
                                    .put("circle_id", series[2]).put("circle_name", circle(series[2])).toString();
                        }
                    }
                    return "1";
                }
            }
            return "18";
        });
        // AdisDTHActivity: the DTH operator that holds the customer id.
        r.session(ApiUrls.CHECK_OPERATOR, call -> {
            for (Operator operator : call.backend.operators(DTH)) {
                if (call.backend.bills.containsKey(operator.id + ":" + call.param("number"))) {
                    return new JSONObject().put("status", "1").put("operator_id", operator.id).toString();
                }
            }
            return new JSONObject().put("status", "2").put("message", "Customer ID not found").toString();
        });

        // Plans, each form as its screen reads it.
        r.session(ApiUrls.PREPAID_PLANS_URL, call -> planList(call, "operator"));
        r.session(ApiUrls.GET_PLANS, call -> planList(call, "operator"));
        r.session(ApiUrls.POSTPAID_PLANS_URL, call -> planRecords(call, "operator").toString());
        r.session(ApiUrls.ADIS_MOBILE_PLANS_URL, call -> planRecords(call, "operator_id").toString());
        r.session(ApiUrls.MOBILE_PLANS, call -> {
            JSONObject reply = planRecords(call, call.json.has("operator") ? "operator" : "operator_id");
            JSONArray data = new JSONArray();
            for (JSONObject plan : plans(call, call.json.has("operator") ? "operator" : "operator_id")) {
                data.put(new JSONObject().put("benefit", plan.getString("desc")).put("amount", plan.getString("rs")));
            }
            return reply.put("data", data).toString();
        });
        r.session(ApiUrls.planListUrl, call -> {
            JSONArray list = new JSONArray();
            for (JSONObject plan : plans(call, "operator_id")) {
                BigDecimal month = new BigDecimal(plan.getString("amount"));
                list.put(new JSONObject().put("plan_name", plan.getString("plan_name")).put("desc", plan.getString("desc"))
                        .put("rs", new JSONObject().put("1 MONTHS", money(month))
                                .put("3 MONTHS", money(month.multiply(new BigDecimal(3))))));
            }
            return status(list.length() > 0, "No plans for this operator").put("data", new JSONObject().put("Plan", list)).toString();
        });
        r.session(ApiUrls.ADIS_DTH_PLANS_URL, call -> {
            JSONArray list = new JSONArray();
            for (JSONObject plan : plans(call, "operator_id")) {
                BigDecimal month = new BigDecimal(plan.getString("amount"));
                list.put(new JSONObject().put("packagename", plan.getString("plan_name")).put("amount", money(month))
                        .put("amount_3", money(month.multiply(new BigDecimal(3))))
                        .put("amount_6", money(month.multiply(new BigDecimal(6))))
                        .put("amount_12", money(month.multiply(new BigDecimal(12))))
                        .put("description", plan.getString("desc")).put("package_type", "Base Pack")
                        .put("package_language", plan.getString("language"))
                        .put("packageid", call.param("operator_id") + ":" + plan.getString("plan_name")));
            }
            return status(list.length() > 0, "No plans for this operator").put("data", list).toString();
        });
        // The channels of a DTH package ("OPERATOR:PLAN NAME", as ADIS_DTH_PLANS_URL gives its packageid).
        r.session(ApiUrls.DTH_PLANS, call -> {
            String[] id = call.param("package_id").split(":", 2);
            Operator operator = call.backend.operator(id[0]);
            JSONArray channels = new JSONArray();
            for (JSONObject plan : operator == null || id.length < 2 ? List.<JSONObject>of() : plans(operator)) {
                if (plan.getString("plan_name").equals(id[1])) {
                    JSONArray names = plan.getJSONArray("channels");
                    for (int i = 0; i < names.length(); i++) {
                        channels.put(new JSONObject().put("channelname", names.getString(i))
                                .put("category", plan.getString("language")).put("logo", ""));
                    }
                }
            }
            return status(channels.length() > 0, "No channels for this package").put("data", channels).toString();
        });
        // The Adis screens' customer-care number of an operator (app.core.RequestHandler kind 5).
        r.session(ApiUrls.CUSTOMER_CARE_URL, call -> {
            Operator operator = call.backend.operator(call.param("operator_id"));
            return new JSONObject().put("customer_care", operator == null ? "" : operator.extra.optString("customer_care")).toString();
        });
        r.session(ApiUrls.DTH_PLAN_IMAGE, call -> {
            Operator operator = call.backend.operator(call.param("operator_id"));
            return operator == null ? "" : operator.extra.optString("plan_sheet", "");
        });
        // The commission the account earns on a recharge (MobileActivity, DTHActivity).
        r.session(ApiUrls.CASHBACK_URL, RechargeEndpoints::commissionPreview);
        r.session(ApiUrls.checkCommission, RechargeEndpoints::commissionPreview);

        r.session(ApiUrls.GET_ALL_ACTIVE_PROMOCODES, call -> {
            JSONArray list = new JSONArray();
            for (Promocode promocode : call.backend.promocodes) {
                JSONArray operators = new JSONArray();
                for (String id : promocode.operatorIds) {
                    Operator operator = call.backend.operator(id);
                    if (operator != null) {
                        operators.put(new JSONObject().put("operator_id", id).put("operator_name", operator.name).put("icon", operator.icon()));
                    }
                }
                list.put(new JSONObject().put("promocode_id", promocode.id).put("promocode", promocode.code)
                        .put("description", promocode.description).put("min_amount", money(promocode.minAmount))
                        .put("is_for_first_recharge", promocode.firstRechargeOnly ? "1" : "0")
                        .put("number_of_times", String.valueOf(promocode.timesPerUser))
                        .put("cashback", money(promocode.cashback)).put("cashback_type", promocode.cashbackType)
                        .put("operators", operators));
            }
            return list.toString();
        });
        // 1 applicable, 2 not (ResultCodes.PROMOCODE_APPLICABLE / PROMOCODE_NOT_APPLICABLE).
        r.session(ApiUrls.CHECK_PROMOCODE, call -> applicable(call, call.backend.promocode(call.param("promocode_id")),
                amount(call.param("amount")), call.param("operator_id")) ? "1" : "2");

        // Bill fetch of every service (Backend.bills by operator and number).
        r.session(ApiUrls.FETCH_BILL, RechargeEndpoints::fetchBill);
        r.session(ApiUrls.BILL_FETCH, RechargeEndpoints::fetchBill);
        r.session(ApiUrls.BILLING_UNITS, call -> {
            JSONArray units = new JSONArray();
            for (String[] unit : BILLING_UNITS) {
                units.put(new JSONObject().put("bu", unit[0]).put("name", unit[1]));
            }
            return units.toString();
        });
        // The generic pickers: set-top boxes, their packages, OTT plans, VIP numbers.
        r.session(ApiUrls.GET_SET_TOP_BOXES, call -> {
            Operator operator = call.backend.operator(call.param("operator_id"));
            return operator == null ? "[]" : operator.extra.optJSONArray("set_top_boxes") == null ? "[]"
                    : operator.extra.getJSONArray("set_top_boxes").toString();
        });
        r.session(ApiUrls.DTH_BOX_PACKAGES, call -> {
            for (Operator operator : call.backend.operators) {
                JSONArray boxes = operator.extra.optJSONArray("set_top_boxes");
                for (int i = 0; boxes != null && i < boxes.length(); i++) {
                    if (boxes.getJSONObject(i).getString("id").equals(call.param("box_id"))) {
                        return boxes.getJSONObject(i).getJSONArray("packages").toString();
                    }
                }
            }
            return "[]";
        });
        r.session(ApiUrls.OTT_PLAN_LIST, call -> {
            Operator operator = call.backend.operator(call.param("operator_id"));
            JSONArray plans = operator == null ? null : operator.extra.optJSONArray("ott_plans");
            return status(plans != null, "No plans for this operator").put("data", plans == null ? new JSONArray() : plans).toString();
        });
        r.session(ApiUrls.V3, call -> {
            JSONArray numbers = new JSONArray();
            for (Operator operator : call.backend.operators(VIP)) {
                JSONArray own = operator.extra.getJSONArray("vip_numbers");
                for (int i = 0; i < own.length(); i++) {
                    numbers.put(own.get(i));
                }
            }
            return numbers.toString();
        });

        // The recharge and payment submits (the screens show "submitted" at once; the result is the ledger's).
        r.session(ApiUrls.MOBILE_RECHARGE, call -> recharge(call, call.param("mobile_service_type"), call.param("mobile_operator"),
                call.param("mobile"), call.param("amount")));
        r.session(ApiUrls.SUBMIT_DTH_RECHARGE, RechargeEndpoints::dthRecharge);
        r.session(ApiUrls.dthRecharge, RechargeEndpoints::dthRecharge);
        // Without checkToken it is the payment menu's UPI option (app.results.ResponseHandler kind 1): a payment
        // gateway, which is not rebuilt, so it answers unpaid.
        r.session(ApiUrls.RECHARGE_URL, call -> !call.json.has("checkToken")
                ? status(false, "UPI payment is not available").toString()
                : recharge(call, call.param("service_type"), call.param("operator_id"),
                call.param(call.json.has("number") ? "number" : "mobile"), call.param("amount")));
        // The account's last recharges of a service_type (tasks.OperatorListTask).
        r.session(ApiUrls.RECENT_RECHARGES, call -> {
            JSONArray recharges = new JSONArray();
            for (Txn txn : call.backend.transactions(call.user)) {
                if (txn.serviceType.equals(call.param("service_type")) && recharges.length() < 5) {
                    recharges.put(new JSONObject().put("recharge_id", txn.id).put("operator_id", txn.operatorId)
                            .put("operator_image", call.backend.icon(txn.operatorId)).put("number", txn.number).put("amount", money(txn.amount))
                            .put("date", txn.dateText()).put("status", txn.status));
                }
            }
            return new JSONObject().put("recharges", recharges).toString();
        });

        // DTH customers (Backend.bills of the DTH operators).
        r.session(ApiUrls.dthCustomerInfo, call -> {
            JSONObject customer = call.backend.bills.get(call.param("operator") + ":" + call.param("number"));
            if (customer == null) {
                return "18";
            }
            return new JSONObject().put("status", "true").put("customer_name", customer.getString("name"))
                    .put("monthly_plan", customer.getString("amount")).put("account_balance", customer.getString("balance"))
                    .put("next_due", customer.getString("due_date")).put("last_recharge", customer.getString("last_recharge"))
                    .put("last_recharge_date", customer.getString("last_recharge_date"))
                    .put("plan_details", customer.getString("plan")).toString();
        });
        r.session(ApiUrls.CUSTOMER_DETAILS, call -> {
            JSONObject customer = call.backend.bills.get(call.param("operator_id") + ":" + call.param("number"));
            if (customer == null) {
                return new JSONObject().put("status", "false").put("message", "Customer ID not found").toString();
            }
            return new JSONObject().put("status", "true").put("customer_name", customer.getString("name"))
                    .put("package", customer.getString("plan")).put("amount", customer.getString("amount"))
                    .put("balance", customer.getString("balance")).put("next_due", customer.getString("due_date")).toString();
        });
        r.session(ApiUrls.GET_CUSTOMER_INFO, call -> {
            JSONArray ids = new JSONArray();
            String name = "";
            for (Map.Entry<String, JSONObject> entry : new TreeMap<>(call.backend.bills).entrySet()) {
                if (entry.getKey().startsWith(call.param("operator_id") + ":")
                        && entry.getValue().optString("mobile").equals(call.param("number"))) {
                    ids.put(entry.getKey().substring(entry.getKey().indexOf(':') + 1));
                    name = entry.getValue().getString("name");
                }
            }
            JSONObject found = ids.length() == 1
                    ? new JSONObject().put("status", "1").put("Custmerid", ids.getString(0)).put("customerName", name)
                    : ids.length() == 0 ? new JSONObject().put("status", "0").put("desc", "No DTH ID is registered with this mobile number")
                    : new JSONObject().put("status", "0").put("Custmerid", ids);
            return new JSONObject().put("status", "1").put("message", new JSONArray().put(found)).toString();
        });
        r.session(ApiUrls.HEAVY_REFRESH, call -> {
            JSONObject customer = call.backend.bills.get(call.param("operator_id") + ":" + call.param("number"));
            if (customer == null) {
                return new JSONObject().put("status", "2").put("message", "Customer ID not found").toString();
            }
            customer.put("heavy_refresh", customer.optInt("heavy_refresh") + 1);
            return new JSONObject().put("status", "1").put("desc", "Heavy refresh sent; keep the set-top box on for 15 minutes")
                    .put("customerName", customer.getString("name")).toString();
        });

        // Wrong-recharge reports: 1 filed, 3 no successful recharge of this account to the wrong number.
        r.session(ApiUrls.submitWrongRechargeUrl, call -> {
            boolean recharged = false;
            for (Txn txn : call.backend.transactions(call.user)) {
                recharged |= txn.status.equals(Txn.SUCCESS) && txn.operatorId.equals(call.param("operator_id"))
                        && txn.number.equals(call.param("incorrect_number"));
            }
            if (!recharged) {
                return "3";
            }
            List<JSONObject> reports = WRONG_RECHARGES.computeIfAbsent(call.user, u -> new ArrayList<>());
            reports.add(new JSONObject().put("id", String.valueOf(reports.size() + 1)).put("operator_id", call.param("operator_id"))
                    .put("icon", call.backend.icon(call.param("operator_id"))).put("incorrect_number", call.param("incorrect_number"))
                    .put("correct_number", call.param("correct_number")).put("description", call.param("description"))
                    .put("status", "0").put("ref_no", "WR" + (1000 + reports.size())).put("admin_remark", "")
                    .put("created_at", call.backend.newTxn(call.user).dateText()));
            return "1";
        });
        r.session(ApiUrls.countUrl, call -> new JSONObject()
                .put("count", String.valueOf(WRONG_RECHARGES.getOrDefault(call.user, List.of()).size())).toString());
        r.session(ApiUrls.wrongRechargeListUrl, call -> {
            List<JSONObject> reports = WRONG_RECHARGES.getOrDefault(call.user, List.of());
            JSONArray page = new JSONArray();
            int offset = (int) amount(call.param("offset")).longValue();
            for (int i = reports.size() - 1 - offset; i >= 0 && page.length() < 10; i--) {
                page.put(reports.get(i));
            }
            return page.toString();
        });
    }

    /** Records a recharge or payment in the ledger; the reply says how it went. */
    static String recharge(Call call, String serviceType, String operatorId, String number, String amountText) throws JSONException {
        Operator operator = call.backend.operator(operatorId);
        if (operator == null || !operator.serviceType.equals(serviceType)) {
            return new JSONObject().put("status", "2").put("message", "Operator not active").toString();
        }
        Txn txn = call.backend.newTxn(call.user);
        txn.service = serviceName(serviceType);
        txn.serviceType = serviceType;
        txn.operatorId = operator.id;
        txn.operatorName = operator.name;
        txn.number = number;
        txn.amount = amount(amountText);
        txn.commission = txn.amount.multiply(new BigDecimal(operator.extra.optString("commission", "0")))
                .divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
        Promocode promocode = call.backend.promocode(call.param("promocode_id"));
        if (!call.param("promocode_id").isEmpty() && applicable(call, promocode, txn.amount, operator.id)) {
            txn.commission = txn.commission.add(promocode.cashbackOn(txn.amount));
            txn.extra.put("promocode_id", promocode.id).put("promocode", promocode.code);
        }
        JSONObject parameters = new JSONObject(call.json.toString());
        for (String envelope : new String[]{"securityToken", "comman_token", "customer_id", "password", "firebase_token"}) {
            parameters.remove(envelope);
        }
        // the circle under the names the history reads (its Retry opens the recharge with it)
        txn.extra.put("parameters", parameters).put("circle_id", call.param("circle"))
                .put("circle_name", circle(call.param("circle")));
        call.backend.pay(txn);
        if (txn.status.equals(Txn.SUCCESS)) {
            paid(call.backend, operator, number, txn);
        }
        return new JSONObject().put("status", txn.status).put("message", txn.message).put("txn_id", txn.id)
                .put("operator_ref", txn.operatorReference).put("balance", money(txn.balanceAfter)).toString();
    }

    /** What a successful payment changes at the biller: a DTH account is credited, a bill is paid, a VIP number sold. */
    private static void paid(Backend backend, Operator operator, String number, Txn txn) throws JSONException {
        JSONObject account = backend.bills.get(operator.id + ":" + number);
        if (operator.serviceType.equals(DTH) && account != null) {
            account.put("balance", money(new BigDecimal(account.getString("balance")).add(txn.amount)))
                    .put("last_recharge", money(txn.amount)).put("last_recharge_date", txn.dateText().substring(0, 10));
        } else if (account != null) {
            BillPaymentEndpoints.settle(backend, operator.serviceType, operator.id + ":" + number, txn.amount);
        }
        JSONArray numbers = operator.extra.optJSONArray("vip_numbers");
        for (int i = 0; numbers != null && i < numbers.length(); i++) {
            if (numbers.getJSONObject(i).getString("number").equals(number)) {
                numbers.remove(i);
                break;
            }
        }
    }

    private static String dthRecharge(Call call) throws JSONException {
        return recharge(call, DTH, call.param("dth_operator"), call.param("dth_number"), call.param("dth_amount"));
    }

    /**
     * A promocode applies when the amount reaches its minimum, the operator is one of its own (or it has none), the
     * account has used it fewer times than allowed, and, for a first-recharge code, the account has no successful
     * recharge yet.
     */
    static boolean applicable(Call call, Promocode promocode, BigDecimal amount, String operatorId) {
        if (promocode == null || amount.compareTo(promocode.minAmount) < 0
                || !(promocode.operatorIds.isEmpty() || promocode.operatorIds.contains(operatorId))) {
            return false;
        }
        int used = 0, recharges = 0;
        for (Txn txn : call.backend.transactions(call.user)) {
            if (txn.status.equals(Txn.SUCCESS) && call.backend.operator(txn.operatorId) != null) {
                recharges++;
                used += promocode.id.equals(txn.extra.optString("promocode_id")) ? 1 : 0;
            }
        }
        return used < promocode.timesPerUser && !(promocode.firstRechargeOnly && recharges > 0);
    }

    private static String commissionPreview(Call call) throws JSONException {
        Operator operator = call.backend.operator(call.param("operator_id"));
        BigDecimal amount = amount(call.param("amount"));
        if (operator == null || amount.signum() <= 0) {
            return status(false, operator == null ? "Please select operator" : "Please enter valid amount").toString();
        }
        return new JSONObject().put("status", "1").put("message", money(amount.multiply(new BigDecimal(
                operator.extra.optString("commission", "0"))).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP))).toString();
    }

    /** The bill of the operator and number (the number under "number", "mobile_number", or first of "parameteres"). */
    private static String fetchBill(Call call) throws JSONException {
        String number = call.param("number");
        if (number.isEmpty()) {
            number = call.param("mobile_number");
        }
        if (number.isEmpty() && call.param("parameteres").startsWith("[")) {
            number = new JSONArray(call.param("parameteres")).optString(0);
        }
        JSONObject bill = call.backend.bills.get(call.param("operator_id") + ":" + number);
        if (bill == null) {
            return status(false, "No bill is due for this number").toString();
        }
        JSONObject shown = new JSONObject(bill.toString()).put("consumer_number", number);
        return new JSONObject().put("status", "1").put("message", "Bill fetched").put("bill", shown).put("data", shown).toString();
    }

    private static String operators(Call call, String serviceType) throws JSONException {
        return operators(call, call.backend.operators(serviceType));
    }

    /** The list as the pickers read it; "1" (no package assigned) when empty; a state narrows it to that state's. */
    private static String operators(Call call, List<Operator> operators) throws JSONException {
        JSONArray list = new JSONArray();
        for (Operator operator : operators) {
            String state = operator.extra.optString("state_id", "");
            if (call.param("state_id").isEmpty() || state.isEmpty() || state.equals(call.param("state_id"))) {
                list.put(new JSONObject().put("operator_id", operator.id).put("operator_name", operator.name).put("icon", operator.icon()));
            }
        }
        return list.length() == 0 ? "1" : list.toString();
    }

    private static List<Operator> withService(Backend backend, String service) {
        List<Operator> list = new ArrayList<>();
        for (Operator operator : backend.operators) {
            JSONObject services = operator.extra.optJSONObject("services");
            if (services != null && services.optString(service).equals("1")) {
                list.add(operator);
            }
        }
        return list;
    }

    /** OPERATOR_DETAILS: the operator's own keys over the defaults of a plain number-and-amount form. */
    static JSONObject details(Operator operator) throws JSONException {
        JSONObject details = new JSONObject()
                .put("operator_code", "OP" + operator.id).put("service_id", operator.serviceType)
                .put("has_plan", "0").put("has_roffer", "0").put("has_promo", "1").put("has_bill", "0").put("status", "1")
                .put("amount_editable", "1").put("plan_sheet", "").put("services", new JSONObject())
                .put("parameters", new JSONArray()
                        .put(parameter("Consumer Number", "number", "text", "20", "1"))
                        .put(parameter("Amount", "amount", "text", "6", "1")));
        for (Iterator<String> keys = operator.extra.keys(); keys.hasNext(); ) {
            String key = keys.next();
            details.put(key, operator.extra.get(key));
        }
        for (String internal : new String[]{"plans", "set_top_boxes", "ott_plans", "vip_numbers", "commission"}) {
            details.remove(internal);
        }
        return details.put("operator_id", operator.id).put("operator_name", operator.name).put("icon", operator.icon());
    }

    private static List<JSONObject> plans(Call call, String key) throws JSONException {
        Operator operator = call.backend.operator(call.param(key));
        return operator == null ? List.of() : plans(operator);
    }

    private static List<JSONObject> plans(Operator operator) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray plans = operator.extra.optJSONArray("plans");
        for (int i = 0; plans != null && i < plans.length(); i++) {
            list.add(plans.getJSONObject(i));
        }
        return list;
    }

    /** {"records": [{rs, desc}]} (PlansActivity, MobileActivity's prepaid plans). */
    private static String planList(Call call, String key) throws JSONException {
        JSONArray records = new JSONArray();
        for (JSONObject plan : plans(call, key)) {
            records.put(new JSONObject().put("rs", plan.getString("rs")).put("desc", plan.getString("desc")));
        }
        return new JSONObject().put("records", records).toString();
    }

    /** {"status", "records": {category: [{rs, desc, validity}]}} (MobilePlansActivity and its kin). */
    private static JSONObject planRecords(Call call, String key) throws JSONException {
        JSONObject records = new JSONObject();
        for (JSONObject plan : plans(call, key)) {
            if (!records.has(plan.getString("category"))) {
                records.put(plan.getString("category"), new JSONArray());
            }
            records.getJSONArray(plan.getString("category")).put(new JSONObject().put("rs", plan.getString("rs"))
                    .put("desc", plan.getString("desc")).put("validity", plan.getString("validity")));
        }
        return status(records.length() > 0, "No plans for this operator").put("records", records);
    }

    private static JSONObject status(boolean ok, String failure) throws JSONException {
        return new JSONObject().put("status", ok ? "1" : "2").put("message", ok ? "" : failure);
    }

    private static Operator operator(Backend backend, String id, String serviceType, String name, String commission)
            throws JSONException {
        Operator operator = new Operator(id, serviceType, name);
        operator.extra.put("commission", commission);
        backend.operators.add(operator);
        return operator;
    }

    private static JSONObject parameter(String name, String backendName, String field, String maxLength, String isNumber)
            throws JSONException {
        return new JSONObject().put("paramName", name).put("backendName", backendName).put("field", field)
                .put("required", "1").put("maxlength", maxLength).put("is_number", isNumber);
    }

    private static JSONObject plan(String category, String amount, String validity, String description) throws JSONException {
        return new JSONObject().put("category", category).put("rs", amount).put("validity", validity).put("desc", description);
    }

    private static JSONObject dthPlan(String name, String amount, String language, String description, String... channels)
            throws JSONException {
        return new JSONObject().put("plan_name", name).put("amount", amount).put("language", language)
                .put("desc", description).put("channels", new JSONArray(List.of(channels)));
    }

    private static JSONObject boxPackage(String name, String amount, String description, String key) throws JSONException {
        return new JSONObject().put("package_name", name).put("amount", amount).put("description", description).put("package_key", key);
    }

    private static JSONObject vipNumber(String id, String number, String amount, String discount) throws JSONException {
        return new JSONObject().put("id", id).put("number", number).put("amount", amount).put("discount", discount);
    }

    /** A DTH customer account at its operator, kept with the bills: plan amount, balance, dates, registered mobile. */
    private static void subscriber(Backend backend, String operatorId, String customerId, String name, String mobile,
                                   String planAmount, String plan) throws JSONException {
        backend.bills.put(operatorId + ":" + customerId, new JSONObject().put("name", name).put("mobile", mobile)
                .put("amount", planAmount).put("plan", plan).put("balance", "40.00").put("due_date", "2027-01-05")
                .put("last_recharge", planAmount).put("last_recharge_date", "2026-12-05"));
    }

    private static void bill(Backend backend, String operatorId, String number, String name, String amount, String dueDate)
            throws JSONException {
        backend.bills.put(operatorId + ":" + number, new JSONObject().put("name", name).put("amount", amount).put("due_date", dueDate));
    }

    /** The operator's plan sheet: a plain image kept under "files/", one colour per operator. */
    private static String planSheet(Backend backend, String operatorId) {
        try {
            BufferedImage image = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 60; x++) {
                for (int y = 0; y < 80; y++) {
                    image.setRGB(x, y, Color.HSBtoRGB(Integer.parseInt(operatorId) % 7 / 7f, 0.5f, 0.9f));
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            String name = "plan_sheet_" + operatorId + ".png";
            backend.files.put(name, png.toByteArray());
            return name;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String circle(String id) {
        for (String[] circle : CIRCLES) {
            if (circle[0].equals(id)) {
                return circle[1];
            }
        }
        return "";
    }

    static String serviceName(String serviceType) {
        for (String[] name : SERVICE_NAMES) {
            if (name[0].equals(serviceType)) {
                return name[1];
            }
        }
        return serviceType;
    }

    private static BigDecimal amount(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }
}
