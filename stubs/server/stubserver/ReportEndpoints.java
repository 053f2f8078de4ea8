package stubserver;

import com.fennotro.data.ApiUrls;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in backend (see StubServer): the reports and the member lists, all computed from the ledger
 * (Backend.transactions, Txn) and the accounts' tree (User.parent, Backend.downline). What the other areas
 * record is read by the Txn's wallet and service: a payment is a Txn without a credit; the service names
 * "Fund Transfer", "QR Collection", "Internal Transfer" and "Retailer Transfer" mark those records (an internal
 * transfer is a debit of one wallet and a credit of the other, each with the other wallet as its number; a fund
 * transfer and a retailer transfer, MemberEndpoints.move, a debit of the payer and a credit of the receiver, with
 * the receiver's or the transferer's id in its extra). Fund requests are
 * Backend.fundRequests (WalletEndpoints), with their status 1 approved, 2 rejected, 3 processing, 4 failed; the
 * credit of an approved one is a Txn of service "Fund Request". Dates sent by the app (from_date, to_date) are
 * yyyy-MM-dd, both ends included; an empty one leaves that end open.
 */
final class ReportEndpoints {

    static final String FUND_REQUEST = "Fund Request", FUND_TRANSFER = "Fund Transfer", QR_COLLECTION = "QR Collection",
            INTERNAL_TRANSFER = "Internal Transfer", RETAILER_TRANSFER = "Retailer Transfer";

    private ReportEndpoints() {
    }

    static void register(Registry r) {
        // The recharge and bill history (TransactionHistory): payments, one recharge, or those to a number.
        r.session(ApiUrls.TRANSACTION_LIST, call -> rows(select(call, call.user, ReportEndpoints::isPayment), t -> payment(call.backend, t)));
        // The transaction report: every entry of the main wallet in the period, to a number, or one recharge. It works a
        // recharge's closing balance out of wallet_balance, adding the commission or taking off the surcharge: for it
        // that is the balance before the commission came back, or with the surcharge not yet gone.
        r.session(ApiUrls.transactionReport, call -> rows(select(call, call.user, t -> Backend.MAIN.equals(t.wallet)), t -> {
            JSONObject row = entry(call.backend, t);
            return type(t).equals("1") ? row.put("wallet_balance", Txn.money(t.charges.signum() > 0
                    ? t.balanceAfter.add(t.charges) : t.balanceAfter.subtract(t.commission))) : row;
        }));
        r.session(ApiUrls.WALLET_SUMMARY, call -> rows(select(call, call.user, t -> Backend.MAIN.equals(t.wallet) && moved(t)), t -> entry(call.backend, t)));
        // Deposits: the fund requests, whatever their status, and every other credit to the main wallet from outside
        // (top-ups, QR collections).
        r.session(ApiUrls.DEPOSIT_HISTORY_COUNT, call -> new JSONObject().put("count", deposits(call).size()).toString());
        r.session(ApiUrls.DEPOSIT_HISTORY, call -> new JSONArray(page(deposits(call), call)).toString());
        r.session(ApiUrls.fundRequestSummary, call -> new JSONArray(fundRequests(call)).toString());
        // Sales: successful payments, by day and month, and the commission earned on them.
        r.session(ApiUrls.SALES_SUMMARY_URL, call -> salesSummary(call.backend, call.user).toString());
        r.session(ApiUrls.TODAYS_SALES_REPORT_URL, call -> todaysSales(call).toString());
        // My earning, and a member's profit report (the same path): the commission of each payment.
        r.session(ApiUrls.MY_EARNING, call -> {
            User user = call.param("id").isEmpty() || call.param("id").equals(call.user.id) ? call.user : member(call, call.param("id"));
            return user == null ? "[]" : rows(select(call, user, t -> isPayment(t) && t.status.equals(Txn.SUCCESS)), t -> earning(call.backend, t));
        });
        r.session(ApiUrls.COMMISSION_REPORT, call -> commissionReport(call).toString());
        r.session(ApiUrls.QR_COLLECTION_COUNT, call -> new JSONObject().put("count", select(call, call.user, ReportEndpoints::qr).size()).toString());
        r.session(ApiUrls.QR_COLLECTION_CHART, call -> {
            JSONObject chart = new JSONObject();
            for (Txn txn : select(call, call.user, ReportEndpoints::qr)) {
                String day = day(txn.date);
                chart.put(day, Txn.money(new BigDecimal(chart.optString(day, "0")).add(txn.amount)));
            }
            return chart.toString();
        });
        r.session(ApiUrls.QR_COLLECTION_LIST, call -> rows(page(select(call, call.user, ReportEndpoints::qr), call), t -> new JSONObject()
                .put("customer_name", t.extra.optString("payer_name", t.number)).put("transaction_date", t.dateText())
                .put("transaction_id", t.id).put("upi_reference_number", t.operatorReference)
                .put("business_name", t.user.firstName + " " + t.user.lastName).put("customer_display_id", t.user.displayId)
                .put("amount", Txn.money(t.amount)).put("status", t.status)));
        // InternalPaymentTransferReport: the transfers between retailers (RTToRTTransfer): who sent (transferer and
        // its id) and who received (receiver, downline_id); status 1 a credit of the caller, 2 a debit.
        r.session(ApiUrls.internalTransferReport, call -> rows(select(call, call.user, t -> t.service.equals(RETAILER_TRANSFER)
                && t.status.equals(Txn.SUCCESS)), t -> {
            boolean credit = t.credit.signum() > 0;
            User other = call.backend.byId(t.extra.optString(credit ? "transferer_id" : "receiver"));
            User from = credit ? other : t.user, to = credit ? t.user : other;
            return new JSONObject().put("transfer_date", t.dateText()).put("transferer_id", from.id).put("txn_id", t.id)
                    .put("amount", Txn.money(t.amount)).put("status", credit ? "1" : "2")
                    .put("transferer", from.firstName + " " + from.lastName).put("downline_id", to.id)
                    .put("receiver", to.firstName + " " + to.lastName);
        }));
        // Fund transfers to or from members: the user's own (self report) or those of the user's members; status 1 a
        // credit of the member (from its distributor), 2 a debit of the member (back to the distributor).
        r.session(ApiUrls.CREDIT_DEBIT_REPORT, call -> {
            List<Txn> list = new ArrayList<>();
            for (Txn txn : call.backend.transactions) {
                if (txn.service.equals(FUND_TRANSFER) && txn.credit.signum() > 0 && (txn.user == call.user || txn.user.parent == call.user)
                        && inPeriod(txn, call)) {
                    list.add(0, txn);
                }
            }
            return rows(list, t -> new JSONObject().put("transfer_date", t.dateText()).put("amount", Txn.money(t.amount))
                    .put("status", t.user.parent != null && t.user.parent.id.equals(t.extra.optString("transferer_id")) ? "1" : "2")
                    .put("narration", t.message).put("transferer_name", t.extra.optString("transferer_name"))
                    .put("downline_customer", t.user.firstName + " " + t.user.lastName).put("customer_display_id", t.user.displayId));
        });
        // A member's top-ups: the credits to the member's main wallet.
        r.session(ApiUrls.MEMBER_WALLET_TOPUP, call -> {
            User member = member(call, call.param("downline_id"));
            return member == null ? "[]" : rows(select(call, member, t -> Backend.MAIN.equals(t.wallet) && t.credit.signum() > 0), t -> new JSONObject()
                    .put("credit_amount", Txn.money(t.credit)).put("debit_amount", Txn.money(t.debit)).put("transaction_type", type(t))
                    .put("remark", t.message).put("created_at", t.dateText()).put("fund_transfer_id", t.service.equals(FUND_TRANSFER) ? t.id : "")
                    .put("fund_request_id", t.service.equals(FUND_REQUEST) ? t.id : "").put("downline_id", member.id)
                    .put("downline_customer", member.firstName + " " + member.lastName).put("transferer_id", t.extra.optString("transferer_id"))
                    .put("transferer", t.extra.optString("transferer_name")).put("payment_mode", t.extra.optString("payment_mode"))
                    .put("utr_number", t.extra.optString("utr_number")).put("upi_txn_id", t.operatorReference)
                    .put("upi_app_name", t.extra.optString("upi_app_name")).put("from_bank_id", t.extra.optString("from_bank_id"))
                    .put("from_bank", t.extra.optString("from_bank")).put("to_bank", t.extra.optString("to_bank")));
        });
        // The members: the direct downline (MemberReport, MemberTransactionHistory), a member's downline
        // (DownlineReport, MyDownline's tree) and a search of the whole team (MemberDownline).
        r.session(ApiUrls.MEMBER_LIST, call -> rows(call.backend.downline(call.user), ReportEndpoints::member));
        r.session(ApiUrls.MEMBER_TRANSACTIONS, call -> rows(call.backend.downline(call.user), ReportEndpoints::member));
        r.session(ApiUrls.DOWNLINE_REPORT, call -> {
            User of = call.param("downline_customer").isEmpty() ? call.user : call.backend.byId(call.param("downline_customer"));
            List<User> list = new ArrayList<>();
            for (User member : of == null || !(of == call.user || team(call.backend, call.user).contains(of)) ? new ArrayList<User>() : call.backend.downline(of)) {
                if (matches(member, call.param("string"))) {
                    list.add(member);
                }
            }
            return rows(list, ReportEndpoints::member);
        });
        r.session(ApiUrls.SEARCH_MEMBER, call -> {
            List<User> list = new ArrayList<>();
            for (User member : team(call.backend, call.user)) {
                if (!call.param("string").isEmpty() && matches(member, call.param("string"))) {
                    list.add(member);
                }
            }
            return rows(list, ReportEndpoints::member);
        });
        r.session(ApiUrls.TOTAL_TEAM_MEMBERS_URL, call -> {
            Map<String, Integer> months = new LinkedHashMap<>();
            for (User member : team(call.backend, call.user)) {
                String month = new SimpleDateFormat("MMM yyyy", Locale.US).format(member.joined);
                months.put(month, months.getOrDefault(month, 0) + 1);
            }
            JSONArray list = new JSONArray();
            for (Map.Entry<String, Integer> month : months.entrySet()) {
                list.put(new JSONObject().put("month_year", month.getKey()).put("customer_count", String.valueOf(month.getValue())));
            }
            return list.toString();
        });
        r.session(ApiUrls.MEMBER_DETAILS, call -> {
            User member = member(call, call.param("downline_customer"));
            if (member == null) {
                return "1";
            }
            // The member's account as stored, as the profile answers the account itself.
            JSONObject details = ProfileEndpoints.profile(member).put("upline", member.parent.displayId)
                    .put("wallet_balance", Txn.money(member.balance));
            for (String key : new String[]{"gender", "marital_status", "occupation", "nominee_name", "nominee_relation", "landmark"}) {
                details.put(key, member.profile.optString(key, ""));
            }
            return details.toString();
        });
        r.session(ApiUrls.MEMBER_TRANSACTION_HISTORY, call -> {
            User member = member(call, call.param("id"));
            return member == null ? "[]" : rows(select(call, member, ReportEndpoints::isPayment), t -> payment(call.backend, t));
        });
    }

    /** The user's transactions that pass the test and the request's filters (recharge_id, number, period), newest first. */
    static List<Txn> select(Call call, User user, Predicate<Txn> test) {
        List<Txn> list = new ArrayList<>();
        for (Txn txn : call.backend.transactions(user)) {
            if (test.test(txn) && (call.param("recharge_id").isEmpty() || txn.id.equals(call.param("recharge_id")))
                    && txn.number.contains(call.param("number")) && inPeriod(txn, call)) {
                list.add(txn);
            }
        }
        return list;
    }

    private static boolean inPeriod(Txn txn, Call call) {
        return inPeriod(day(txn.date), call);
    }

    private static boolean inPeriod(String day, Call call) {
        return day.compareTo(call.param("from_date")) >= 0 && (call.param("to_date").isEmpty() || day.compareTo(call.param("to_date")) <= 0);
    }

    private static String day(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /** A recharge, bill or other service paid from the main wallet (failed ones too): no credit, transfer or shop order. */
    static boolean isPayment(Txn txn) {
        return txn.credit.signum() == 0 && Backend.MAIN.equals(txn.wallet) && !txn.service.equals(FUND_REQUEST)
                && !isTransfer(txn) && !txn.service.equals(ShopEndpoints.SERVICE);
    }

    /** A move between wallets or accounts: a fund, internal or retailer-to-retailer transfer. */
    private static boolean isTransfer(Txn txn) {
        return txn.service.equals(FUND_TRANSFER) || txn.service.equals(INTERNAL_TRANSFER) || txn.service.equals(RETAILER_TRANSFER);
    }

    private static boolean moved(Txn txn) {
        return txn.credit.signum() > 0 || txn.debit.signum() > 0;
    }

    private static boolean qr(Txn txn) {
        return txn.service.equals(QR_COLLECTION);
    }

    /** The user's fund requests in the request's period, newest first, as the reports read them (the banks by name). */
    private static List<JSONObject> fundRequests(Call call) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject request : call.backend.fundRequests) {
            if (request.optString("customer_id").equals(call.user.id) && inPeriod(request.optString("request_date").substring(0, 10), call)) {
                list.add(0, new JSONObject().put("utr_number", request.optString("utr_number")).put("amount", request.optString("amount"))
                        .put("status", request.optString("status")).put("request_date", request.optString("request_date"))
                        .put("payment_mode", request.optString("payment_mode"))
                        .put("from_bank", WalletEndpoints.bankName(call, request, "from_bank"))
                        .put("to_bank", WalletEndpoints.bankName(call, request, "to_bank")).put("process_date", request.optString("process_date", "null"))
                        .put("remark", request.optString("remark")).put("payment_date", request.optString("payment_date")));
            }
        }
        return list;
    }

    /** The fund requests and the other credits from outside (not transfers, refunds or the fund requests' own credits), newest first. */
    private static List<JSONObject> deposits(Call call) throws JSONException {
        List<JSONObject> list = fundRequests(call);
        for (Txn t : select(call, call.user, t -> Backend.MAIN.equals(t.wallet) && t.credit.signum() > 0 && !t.status.equals(Txn.REFUND)
                && !isTransfer(t) && !t.service.equals(FUND_REQUEST))) {
            list.add(new JSONObject().put("utr_number", t.extra.optString("utr_number", t.operatorReference)).put("amount", Txn.money(t.amount))
                    .put("status", "1").put("request_date", t.dateText()).put("payment_mode", t.extra.optString("payment_mode")));
        }
        list.sort((a, b) -> b.optString("request_date").compareTo(a.optString("request_date")));
        return list;
    }

    private static List<Txn> selectAll(Backend backend, User user, Predicate<Txn> test) {
        List<Txn> list = new ArrayList<>();
        for (Txn txn : backend.transactions(user)) {
            if (test.test(txn)) {
                list.add(txn);
            }
        }
        return list;
    }

    /** The rows from "offset" on, ten a page. */
    private static <T> List<T> page(List<T> list, Call call) {
        int offset = call.param("offset").isEmpty() ? 0 : Math.min(list.size(), Integer.parseInt(call.param("offset")));
        return list.subList(offset, Math.min(list.size(), offset + 10));
    }

    interface Row<T> {
        JSONObject of(T item) throws JSONException;
    }

    static <T> String rows(List<T> items, Row<T> row) throws JSONException {
        JSONArray array = new JSONArray();
        for (T item : items) {
            array.put(row.of(item));
        }
        return array.toString();
    }

    /** A payment as the history screens read it. */
    static JSONObject payment(Backend backend, Txn t) throws JSONException {
        return new JSONObject().put("recharge_id", t.id).put("txn_id", t.id).put("operator_id", t.operatorId)
                .put("operator_name", t.operatorName).put("number", t.number).put("status", t.status)
                .put("recharge_amount", Txn.money(t.amount)).put("recharge_date", t.dateText())
                .put("operator_reference", t.operatorReference).put("circle_id", t.extra.optString("circle_id"))
                .put("circle_name", t.extra.optString("circle_name")).put("service", t.service).put("api_message", t.message)
                .put("icon", backend.icon(t.operatorId)).put("customer_name", t.extra.optString("customer_name"));
    }

    /** A wallet entry as the transaction report and the wallet summary read it. */
    static JSONObject entry(Backend backend, Txn t) throws JSONException {
        boolean credit = t.credit.signum() > 0;
        return payment(backend, t).put("wallet_id", t.id).put("credit_amount", Txn.money(t.credit)).put("debit_amount", Txn.money(t.debit))
                .put("wallet_balance", Txn.money(t.balanceAfter)).put("transaction_type", type(t))
                .put("fund_request_id", t.service.equals(FUND_REQUEST) ? t.id : "").put("fund_transfer_id", t.service.equals(FUND_TRANSFER) ? t.id : "")
                .put("commission", Txn.money(t.commission)).put("surcharge", Txn.money(t.charges)).put("recharge_status", t.status)
                .put("request_date", t.dateText()).put("request_amount", Txn.money(t.amount)).put("utr_number", t.extra.optString("utr_number"))
                .put("request_status", t.status).put("transfer_date", t.dateText()).put("transfer_amount", Txn.money(t.amount))
                .put("transfer_status", t.status).put("downline_id", t.user.displayId).put("member_name", t.user.firstName + " " + t.user.lastName)
                .put("operator_image", backend.icon(t.operatorId)).put("created_at", t.dateText())
                .put("remark", t.service + (t.number.isEmpty() ? "" : " " + t.number) + (credit ? " credited" : " debited"));
    }

    /** The wallet entry's kind as the app labels it: 1 recharge, 3 fund request, 4 fund transfer, 7 refund, 11 DMT, 18 online payment, 29 shopping, 30 internal transfer, 41 shopping refund. */
    private static String type(Txn t) {
        boolean shop = t.service.equals(ShopEndpoints.SERVICE);
        return t.service.equals(FUND_REQUEST) ? "3" : t.service.equals(FUND_TRANSFER) || t.service.equals(RETAILER_TRANSFER) ? "4" : t.service.equals(INTERNAL_TRANSFER) ? "30"
                : t.credit.signum() == 0 ? (shop ? "29" : Backend.DMT.equals(t.wallet) ? "11" : "1")
                : t.status.equals(Txn.REFUND) ? (shop ? "41" : "7") : "18";
    }

    /** A commission as My earning and a member's profit report read it: they load the icon as it is, so it is the full address under files/. */
    private static JSONObject earning(Backend backend, Txn t) throws JSONException {
        String icon = backend.icon(t.operatorId);
        return entry(backend, t).put("credit_amount", Txn.money(t.commission)).put("debit_amount", Txn.money(t.amount)).put("transaction_type", "2")
                .put("remark", "Commission on " + t.service + " " + t.number).put("name", t.user.firstName + " " + t.user.lastName)
                .put("icon", icon.isEmpty() ? "" : com.fennotro.AppConstants.IMAGE_BASE_URL + icon);
    }

    private static JSONObject member(User u) throws JSONException {
        return new JSONObject().put("customer_id", u.id).put("first_name", u.firstName).put("last_name", u.lastName).put("mobile", u.mobile)
                .put("wallet_balance", Txn.money(u.balance)).put("customer_display_id", u.displayId)
                .put("business_name", u.firstName + " " + u.lastName).put("package_name", "Default").put("upline_id", u.parent == null ? "" : u.parent.id);
    }

    /** A member of the user's team by id, else null (no one reads outside the own team). */
    private static User member(Call call, String id) {
        User member = call.backend.byId(id);
        return member != null && team(call.backend, call.user).contains(member) ? member : null;
    }

    /** Everyone under the user, at any depth. */
    static List<User> team(Backend backend, User user) {
        List<User> team = new ArrayList<>();
        for (User member : backend.downline(user)) {
            team.add(member);
            team.addAll(team(backend, member));
        }
        return team;
    }

    private static boolean matches(User member, String text) {
        String all = (member.firstName + " " + member.lastName + " " + member.mobile + " " + member.displayId).toLowerCase(Locale.US);
        return all.contains(text.toLowerCase(Locale.US));
    }

    private static JSONObject salesSummary(Backend backend, User user) throws JSONException {
        Calendar calendar = Calendar.getInstance();
        String today = day(calendar.getTime());
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        String yesterday = day(calendar.getTime());
        String month = today.substring(0, 7);
        calendar.setTime(new Date());
        calendar.add(Calendar.MONTH, -1);
        String lastMonth = day(calendar.getTime()).substring(0, 7);
        BigDecimal commission = BigDecimal.ZERO;
        for (Txn txn : selectAll(backend, user, ReportEndpoints::sale)) {
            commission = commission.add(txn.commission);
        }
        return new JSONObject().put("todays_recharge", sales(backend, user, today)).put("yesterdays_recharge", sales(backend, user, yesterday))
                .put("current_month_recharge", sales(backend, user, month)).put("last_month_recharge", sales(backend, user, lastMonth))
                .put("commission", Txn.money(commission));
    }

    /** Today's payments of that status: their count, total and commission. */
    static JSONObject today(Backend backend, User user, String status) throws JSONException {
        BigDecimal total = BigDecimal.ZERO, commission = BigDecimal.ZERO;
        int count = 0;
        for (Txn txn : selectAll(backend, user, t -> isPayment(t) && t.status.equals(status) && day(t.date).equals(day(new Date())))) {
            total = total.add(txn.amount);
            commission = commission.add(txn.commission);
            count++;
        }
        return new JSONObject().put("count", String.valueOf(count)).put("total", Txn.money(total)).put("commission", Txn.money(commission));
    }

    private static boolean sale(Txn txn) {
        return isPayment(txn) && txn.status.equals(Txn.SUCCESS);
    }

    /** Amount and count of the sales on the days that start with the prefix (a day or a month). */
    private static JSONObject sales(Backend backend, User user, String prefix) throws JSONException {
        BigDecimal amount = BigDecimal.ZERO;
        int count = 0;
        for (Txn txn : selectAll(backend, user, ReportEndpoints::sale)) {
            if (day(txn.date).startsWith(prefix)) {
                amount = amount.add(txn.amount);
                count++;
            }
        }
        return new JSONObject().put("amount", Txn.money(amount)).put("r_count", String.valueOf(count));
    }

    private static JSONObject todaysSales(Call call) throws JSONException {
        if (call.param("from_date").isEmpty() && call.param("to_date").isEmpty()) {
            call.json.put("from_date", day(new Date())).put("to_date", day(new Date()));
        }
        List<Txn> main = select(call, call.user, t -> Backend.MAIN.equals(t.wallet) && moved(t));
        BigDecimal closing = main.isEmpty() ? call.user.balance : main.get(0).balanceAfter;
        if (main.isEmpty()) {
            // Without moves in the period it closes at the balance the wallet held at its end: today's less what moved after it.
            for (Txn txn : selectAll(call.backend, call.user, t -> Backend.MAIN.equals(t.wallet) && !call.param("to_date").isEmpty()
                    && day(t.date).compareTo(call.param("to_date")) > 0)) {
                closing = closing.add(txn.debit).subtract(txn.credit);
            }
        }
        BigDecimal opening = main.isEmpty() ? closing : main.get(main.size() - 1).balanceAfter
                .add(main.get(main.size() - 1).debit).subtract(main.get(main.size() - 1).credit);
        BigDecimal recharge = BigDecimal.ZERO, added = BigDecimal.ZERO, transfer = BigDecimal.ZERO, refund = BigDecimal.ZERO,
                commission = BigDecimal.ZERO, surcharge = BigDecimal.ZERO;
        for (Txn txn : main) {
            if (isTransfer(txn)) {
                transfer = transfer.add(txn.credit.signum() > 0 ? txn.credit : txn.debit);
            } else if (txn.status.equals(Txn.REFUND)) {
                refund = refund.add(txn.credit);
            } else if (txn.credit.signum() > 0) {
                added = added.add(txn.credit);
            } else if (isPayment(txn)) {
                recharge = recharge.add(txn.amount);
                commission = commission.add(txn.commission);
                surcharge = surcharge.add(txn.charges);
            }
        }
        return new JSONObject().put("opening_balance", Txn.money(opening)).put("closing_balance", Txn.money(closing))
                .put("total_recharge", Txn.money(recharge)).put("add_balance", Txn.money(added)).put("transfer_amt", Txn.money(transfer))
                .put("refund_amt", Txn.money(refund)).put("commission", Txn.money(commission)).put("surcharge", Txn.money(surcharge));
    }

    private static JSONArray commissionReport(Call call) throws JSONException {
        Map<String, JSONObject> services = new LinkedHashMap<>();
        for (Txn txn : select(call, call.user, ReportEndpoints::sale)) {
            JSONObject row = services.get(txn.service);
            if (row == null) {
                row = new JSONObject().put("name", txn.service).put("recharge_count", "0").put("commission", "0.00")
                        .put("total_credit", "0.00").put("total_debit", "0.00");
                services.put(txn.service, row);
            }
            row.put("recharge_count", String.valueOf(row.getInt("recharge_count") + 1))
                    .put("commission", Txn.money(new BigDecimal(row.getString("commission")).add(txn.commission)))
                    .put("total_credit", Txn.money(new BigDecimal(row.getString("total_credit")).add(txn.commission)))
                    .put("total_debit", Txn.money(new BigDecimal(row.getString("total_debit")).add(txn.debit)));
        }
        return new JSONArray(services.values());
    }
}
