package stubserver;

import com.fennotro.data.ApiUrls;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in backend (see StubServer): topping up the main wallet. The company's collection accounts (bank deposit,
 * UPI apps), the limits, fund requests (a bank deposit, a UPI payment, a collect request: Backend.fundRequests,
 * pending until the company approves them), the payment gateways' orders (Razorpay, Cashfree, Paytm, PayU, the UPI
 * gateway: each recorded as a pending fund request; the gateways and UPI apps are payment services that answer
 * unpaid here, so a verification finds no payment and fails the order) and the account's own UPI QR.
 */
final class WalletEndpoints {

    /** The company's accounts that take deposits: id, bank, holder, account number, IFSC, UPI id. */
    private static final String[][] COMPANY_ACCOUNTS = {
            {"1", "STATE BANK OF INDIA", "Example Payments Pvt Ltd", "38001234567", "SBIN0000300", "examplepay@sbi"},
            {"2", "HDFC BANK", "Example Payments Pvt Ltd", "50200012345678", "HDFC0000001", "examplepay@hdfcbank"},
    };
    /** The UPI apps the app offers: id, name, package, UPI handle. */
    private static final String[][] UPI_APPS = {
            {"1", "Google Pay", "com.google.android.apps.nbu.paisa.user", "okaxis"},
            {"2", "PhonePe", "com.phonepe.app", "ybl"},
            {"3", "Paytm", "net.one97.paytm", "paytm"},
            {"4", "BHIM", "in.org.npci.upiapp", "upi"},
    };
    /** The company's UPI address (the add-money settings' vpa). */
    static final String COMPANY_VPA = COMPANY_ACCOUNTS[0][5];
    /** The gateways' API ids (the add-money settings' payu_api, paytm_api, razorpay_api and the limit rows' api_id). */
    static final String PAYU = "1", PAYTM = "2", RAZORPAY = "3";
    /** The smallest top-up, and each payment mode's limits (1/2 UPI, 5 collect, 6 bank deposit, 7-11 gateways, a row each). */
    static final BigDecimal MINIMUM = new BigDecimal("100.00"), MAXIMUM = new BigDecimal("100000.00");
    static final String PENDING = "3", FAILED = "4";

    private WalletEndpoints() {
    }

    static void register(Registry r) {
        r.session(ApiUrls.GET_FUND_LOCK_LIMITS, call -> new JSONObject().put("status", "1").put("message", "")
                .put("fund_request_lock", Txn.money(MINIMUM)).put("min_amount", Txn.money(MINIMUM)).put("max_amount", Txn.money(MAXIMUM)).toString());
        r.session(ApiUrls.PAYMENT_MODE_LIMITS, call -> {
            JSONArray modes = new JSONArray();
            for (int mode = 1; mode <= 11; mode++) {
                for (String api : mode < 7 ? new String[]{""} : new String[]{PAYU, PAYTM, RAZORPAY}) {
                    modes.put(new JSONObject().put("payment_mode", String.valueOf(mode)).put("min_amount", Txn.money(MINIMUM))
                            .put("max_amount", Txn.money(MAXIMUM)).put("api_id", api));
                }
            }
            return modes.toString();
        });

        // Bank deposit: the company's accounts, the account's own banks, and the request.
        r.session(ApiUrls.GET_TO_BANKS, call -> {
            JSONArray banks = new JSONArray();
            for (String[] account : COMPANY_ACCOUNTS) {
                banks.put(new JSONObject().put("id", account[0]).put("bank_id", account[0]).put("name", account[1] + " - " + account[3]));
            }
            return banks.toString();
        });
        r.session(ApiUrls.GET_FROM_BANKS, call -> {
            JSONArray banks = new JSONArray();
            for (JSONObject bank : call.backend.aepsBeneficiaries) {
                if (bank.getString("customer_id").equals(call.user.id)) {
                    banks.put(new JSONObject().put("bank_id", bank.getString("recipient_id")).put("id", bank.getString("recipient_id"))
                            .put("name", bank.getString("bank_name") + " - " + bank.getString("account")));
                }
            }
            return banks.toString();
        });
        // FundRequest reads bare codes: 1 sent, 2 failed, 3 the reference number is already used.
        r.session(ApiUrls.SEND_FUND_REQUEST, call -> {
            BigDecimal amount = amount(call);
            if (amount.compareTo(MINIMUM) < 0 || call.param("to_bank").isEmpty() || call.param("utr_number").isEmpty()) {
                return "2";
            }
            for (JSONObject request : call.backend.fundRequests) {
                if (request.optString("utr_number").equals(call.param("utr_number"))) {
                    return "3";
                }
            }
            request(call, "Bank Deposit", amount, PENDING);
            return "1";
        });

        // UPI: the company's payee account and a fresh remark for the payment, then the app's report of it.
        r.session(ApiUrls.GET_UPI_PAYEE_DETAILS, call -> payee(COMPANY_ACCOUNTS[0]).toString());
        r.session(ApiUrls.GET_PAYMENT_REMARK, call -> "UPI" + (1001 + call.backend.fundRequests.size()));
        r.session(ApiUrls.UPI_APPS, call -> {
            JSONArray apps = new JSONArray();
            for (String[] app : UPI_APPS) {
                String[] account = COMPANY_ACCOUNTS[0];
                apps.put(payee(account).put("id", app[0]).put("app_name", app[1]).put("app_logo", logo(app))
                        .put("app_package_name", app[2]).put("customer_bank_id", account[0]));
            }
            return apps.toString();
        });
        // The UPI app's outcome (txn_status 1 success, 2 submitted, 3 failed): a failed payment is recorded as
        // failed; the others wait for the bank's confirmation. AddMoney reads bare codes 1 / 2. The payer's side of it
        // is the UPI app it paid with, as a collect request's is the payer's UPI id.
        r.session(ApiUrls.UPI_FUND_REQUEST, call -> {
            BigDecimal amount = amount(call);
            if (amount.signum() <= 0) {
                return "2";
            }
            request(call, "UPI " + call.param("upi_app_name"), amount, call.param("txn_status").equals("3") ? FAILED : PENDING)
                    .put("from_bank", call.param("upi_app_name"));
            return "1";
        });
        // A collect request to the payer's UPI id; the payer's app is named by its handle.
        r.session(ApiUrls.SUBMIT_COLLECT_REQUEST, call -> {
            String upi = call.param("upi");
            String[] app = upiApp(upi);
            BigDecimal amount = amount(call);
            if (app == null || amount.compareTo(MINIMUM) < 0) {
                return new JSONObject().put("status", "2").put("message", app == null ? "Invalid UPI id" : "Invalid amount").toString();
            }
            JSONObject request = request(call, "Collect Request", amount, PENDING);
            // its row as a UPI app payment's: from the payer's UPI id to the account of the company's VPA, which
            // collects it, the request's id its reference
            request.put("upi", upi).put("from_bank", upi).put("to_bank", COMPANY_ACCOUNTS[0][0]).put("utr_number", request.getString("id"));
            return new JSONObject().put("status", "1").put("message", "Collect request sent to " + upi)
                    .put("app", new JSONObject().put("app", app[1]).put("img", logo(app))).toString();
        });
        // A UPI payment intent to the company's account (AllUPI, AddMoneyHDFCBank, AddMoneyICICI).
        r.session(ApiUrls.CREATE_UPI_INTENT, call -> {
            BigDecimal amount = amount(call);
            if (amount.compareTo(MINIMUM) < 0) {
                return new JSONObject().put("status", "2").put("message", "Minimum amount is " + Txn.money(MINIMUM)).toString();
            }
            JSONObject order = request(call, "UPI Intent", amount, PENDING);
            String intent = upiUri(COMPANY_VPA, COMPANY_ACCOUNTS[0][2], amount, order.getString("id"));
            return new JSONObject().put("status", "1").put("intent_string", intent).put("string", intent).toString();
        });
        // AddMoneyNew's UPI intent row (mode 14): the same, answered as the bare upi://pay link that it opens.
        r.session(ApiUrls.upiIntentUrl, call -> {
            BigDecimal amount = amount(call);
            return amount.compareTo(MINIMUM) < 0 ? "2"
                    : upiUri(COMPANY_VPA, COMPANY_ACCOUNTS[0][2], amount, request(call, "UPI Intent", amount, PENDING).getString("id"));
        });
        // The UPI gateway's order: its payment page (pages/upi_order, which answers unpaid through the app's bridge).
        r.session(ApiUrls.ADD_FUND_UPI, call -> {
            BigDecimal amount = amount(call);
            if (amount.compareTo(MINIMUM) < 0) {
                return new JSONObject().put("status", "2").put("message", "Minimum amount is " + Txn.money(MINIMUM)).toString();
            }
            JSONObject order = request(call, "UPI Gateway", amount, PENDING);
            return new JSONObject().put("status", "1").put("url", ApiUrls.BASE_URL + "pages/upi_order?order_id="
                    + order.getString("id")).toString();
        });

        // Gateway orders: each records a pending fund request and hands the gateway its order.
        // Razorpay's checkout opens with the merchant's key.
        r.session("api/razorpay_key", call -> new JSONObject().put("razor_key", "rzp_test_" + Envelope.hash("razorpay").substring(0, 14)).toString());
        r.session(ApiUrls.PG_PAYMENT_REQUEST, call -> {
            JSONObject order = order(call, "Razorpay");
            return order == null ? invalid() : new JSONObject().put("status", "1").put("r_order_id", order.getString("order_id"))
                    .put("payment_id", order.getString("id")).put("recharge_id", order.getString("id")).toString();
        });
        // AddMoneyNew's Razorpay rows: the order its checkout opens with.
        r.session(ApiUrls.paymentAmountUrl, call -> {
            JSONObject order = order(call, "Razorpay");
            return order == null ? invalid() : new JSONObject().put("status", "1").put("order_id", order.getString("order_id")).toString();
        });
        Registry.Endpoint cashfree = call -> {
            JSONObject order = order(call, "Cashfree");
            return order == null ? invalid() : new JSONObject().put("status", "1").put("data", new JSONObject()
                    .put("app_id", "CF_APP").put("orderId", order.getString("order_id")).put("order_id", order.getString("order_id"))
                    .put("callback", "cashfree").put("token", order.getString("token")).put("env", "test")).toString();
        };
        r.session(ApiUrls.CREATE_ORDER, cashfree);
        r.session(ApiUrls.ADD_MONEY, cashfree);
        Registry.Endpoint paytm = call -> {
            JSONObject order = order(call, "Paytm");
            return order == null ? invalid() : new JSONObject().put("status", "1").put("order_id", order.getString("order_id"))
                    .put("merchant_id", "PAYTM_MID").put("token", order.getString("token")).put("callback", "paytm_callback")
                    .put("url", "paytm_callback").toString();
        };
        r.session(ApiUrls.INITIATE_TRANSACTION, paytm);
        r.session(ApiUrls.paymentModeUrl, paytm);
        r.session(ApiUrls.PAYU_PAYMENT_PARAMS, call -> {
            JSONObject order = order(call, "PayU");
            return order == null ? invalid() : new JSONObject().put("status", "1").put("bank_code", "").put("is_final_amount", "1")
                    .put("surl", ApiUrls.BASE_URL + "pages/payu_result").put("txnid", order.getString("order_id"))
                    .put("productinfo", "Add Money to Wallet").put("firstname", call.user.firstName).put("email", call.user.email)
                    .put("phone", call.user.mobile).put("key", "PAYU_KEY").put("salt", "").put("hash", order.getString("token")).toString();
        });
        // The gateways' verifications: they answer unpaid, so the order fails.
        Registry.Endpoint verify = call -> {
            for (JSONObject request : call.backend.fundRequests) {
                if (request.optString("order_id").equals(call.param("razorpay_order_id")) || request.getString("id").equals(call.param("payment_id"))) {
                    request.put("status", FAILED);
                }
            }
            return new JSONObject().put("status", "2").put("message", "Payment not received").toString();
        };
        r.session(ApiUrls.VERIFY_PAYMENT, verify);
        r.session(ApiUrls.RAZORPAY_VERIFY_PAYMENT, verify);
        r.session(ApiUrls.TXN_VERIFY, verify);
        // The gateways' payment modes, as one set of flags every screen reads its own keys from.
        Registry.Endpoint modes = call -> HomeEndpoints.addMoneySettings().toString();
        r.session(ApiUrls.PAYMENT_MODES, modes);
        r.session(ApiUrls.RAZORPAY_CREATE_ORDER, modes);

        // The account's own UPI QR (the company's collection account, tagged with the account) for an amount
        // (type 1) or any amount (type 2).
        // The account's QR as an image file (RazorpayQR, QrPreviewFragment), and as PNG data for a token the
        // company details hand out (CashfreeQR, QrCodeFragment: token, then the VPA, then the QR).
        r.session(ApiUrls.GET_QR_CODE, call -> {
            String name = "qr_" + call.user.displayId + ".png";
            call.backend.files.put(name, qrImage(staticQr(call.user)));
            return new JSONObject().put("status", "1").put("img_url", com.fennotro.AppConstants.IMAGE_BASE_URL + name).toString();
        });
        // AddMoneyCashfreeVPA without a VPA asks the same way: a token (vpa_list), then the VPA for it (vpa_token).
        Registry.Endpoint token = call -> new JSONObject().put("status", "1").put("token", qrToken(call.user)).toString();
        r.session(ApiUrls.COMPANY_DETAILS_URL, token);
        r.session(ApiUrls.VPA_LIST, token);
        Registry.Endpoint vpa = call -> call.param("token").equals(qrToken(call.user))
                ? new JSONObject().put("status", "1").put("vpa", COMPANY_VPA).toString()
                : new JSONObject().put("status", "2").put("message", "Invalid token").toString();
        r.session(ApiUrls.QR_GENERATE_URL, vpa);
        r.session(ApiUrls.CASHFREE_TOKEN_URL, vpa);
        r.session(ApiUrls.VPA_TOKEN, vpa);
        Registry.Endpoint qr = call -> call.param("token").equals(qrToken(call.user))
                ? new JSONObject().put("status", "1").put("qr", "data:image/png;base64,"
                        + java.util.Base64.getEncoder().encodeToString(qrImage(staticQr(call.user)))).toString()
                : new JSONObject().put("status", "2").put("message", "Invalid token").toString();
        r.session(ApiUrls.VPA_URL, qr);
        r.session(ApiUrls.CASHFREE_QR_URL, qr);
        r.session(ApiUrls.QR_REQUEST, call -> {
            BigDecimal amount = call.param("type").equals("1") ? amount(call) : BigDecimal.ZERO;
            if (call.param("type").equals("1") && amount.compareTo(MINIMUM) < 0) {
                return new JSONObject().put("status", "2").put("message", "Minimum amount is " + Txn.money(MINIMUM)).toString();
            }
            String reference = call.user.displayId + (amount.signum() > 0 ? "." + request(call, "QR", amount, PENDING).getString("id") : "");
            return new JSONObject().put("status", "1").put("message", "")
                    .put("qr_string", upiUri(COMPANY_VPA, call.user.firstName + " " + call.user.lastName, amount, reference)).toString();
        });
    }

    /** The account's static UPI QR as a PNG data: black modules on white, four modules of margin. */
    static byte[] qrImage(String text) throws Exception {
        com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter()
                .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 300, 300);
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(matrix.getWidth(), matrix.getHeight(),
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** The account's static UPI QR text: the company's collection account, tagged with the account. */
    private static String staticQr(User user) {
        return upiUri(COMPANY_VPA, user.firstName + " " + user.lastName, BigDecimal.ZERO, user.displayId);
    }

    /**
     * A fund request's bank (it keeps the ids the request sent) by the name the bank deposit's pickers show:
     * to_bank the company's account, from_bank one of the caller's own banks; else the id as it is.
     */
    static String bankName(Call call, JSONObject request, String key) throws JSONException {
        String id = request.optString(key);
        if (key.equals("to_bank")) {
            for (String[] account : COMPANY_ACCOUNTS) {
                if (account[0].equals(id)) {
                    return account[1] + " - " + account[3];
                }
            }
        } else {
            for (JSONObject bank : call.backend.aepsBeneficiaries) {
                if (bank.getString("customer_id").equals(call.user.id) && bank.getString("recipient_id").equals(id)) {
                    return bank.getString("bank_name") + " - " + bank.getString("account");
                }
            }
        }
        return id;
    }

    /**
     * A new fund request of the user, recorded: the request's keys plus its id, kind, status and date, and the account
     * the money goes to (to_bank): the one the request names, else the company's that collects UPI and gateway payments.
     */
    static JSONObject request(Call call, String kind, BigDecimal amount, String status) throws JSONException {
        JSONObject request = new JSONObject(call.json.toString()).put("to_bank", call.json.optString("to_bank", COMPANY_ACCOUNTS[0][0]));
        for (String key : new String[]{"securityToken", "comman_token", "password", "firebase_token"}) {
            request.remove(key);
        }
        request.put("id", "FR" + (1001 + call.backend.fundRequests.size())).put("customer_id", call.user.id)
                .put("kind", kind).put("amount", Txn.money(amount)).put("status", status)
                .put("request_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        call.backend.fundRequests.add(request);
        return request;
    }

    /** A gateway order for the request's amount, or null when the amount is out of limits. */
    private static JSONObject order(Call call, String gateway) throws JSONException {
        BigDecimal amount = amount(call);
        if (amount.compareTo(MINIMUM) < 0 || amount.compareTo(MAXIMUM) > 0) {
            return null;
        }
        JSONObject order = request(call, gateway, amount, PENDING);
        return order.put("order_id", "order_" + order.getString("id")).put("token", Envelope.hash(order.toString()));
    }

    static String qrToken(User user) {
        return Envelope.hash("qr:" + user.id + ":" + user.token);
    }

    private static String invalid() throws JSONException {
        return new JSONObject().put("status", "2").put("message", "Amount must be between " + Txn.money(MINIMUM) + " and " + Txn.money(MAXIMUM)).toString();
    }

    private static JSONObject payee(String[] account) throws JSONException {
        return new JSONObject().put("id", account[0]).put("name", account[1]).put("ac_holder_name", account[2]).put("upi_id", account[5]);
    }

    /** The UPI app's logo's name, as SelectUPIApp and AddMoney read it under files/ and PaymentCountdown under files/qr/. */
    private static String logo(String[] app) {
        return "upi_" + app[0] + ".png";
    }

    /** Keeps each UPI app's logo, a plain one-colour picture, in both folders that the screens read it from. */
    static void seed(Backend backend) {
        try {
            for (String[] app : UPI_APPS) {
                int rgb = java.awt.Color.HSBtoRGB(Integer.parseInt(app[0]) / (float) UPI_APPS.length, 0.7f, 0.8f);
                HomeEndpoints.image(backend, logo(app), rgb);
                HomeEndpoints.image(backend, "qr/" + logo(app), rgb);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String[] upiApp(String upi) {
        int at = upi.indexOf('@');
        for (String[] app : UPI_APPS) {
            if (at > 0 && upi.substring(at + 1).equalsIgnoreCase(app[3])) {
                return app;
            }
        }
        return null;
    }

    private static String upiUri(String payee, String name, BigDecimal amount, String reference) {
        return "upi://pay?pa=" + payee + "&pn=" + name.replace(" ", "%20") + (amount.signum() > 0 ? "&am=" + Txn.money(amount) : "")
                + "&cu=INR&tn=" + reference;
    }

    private static BigDecimal amount(Call call) {
        try {
            return new BigDecimal(call.param("amount").trim()).setScale(2, java.math.RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }
}
