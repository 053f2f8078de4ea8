package stubserver;

import static stubserver.Txn.money;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.MemberAccountRequest;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in backend (see StubServer): the home dashboards (balance, home data, recharge summary,
 * add-money settings; news and banners from Backend.alerts / sliders / offerSliders), support and social
 * settings, referral and its image, offers (Backend.offers, walletOffers, promocodes), the profile's QR flags,
 * the premium upgrade (paid through the ledger), the bank-account-opening list and the money-transfer request
 * flags.
 */
final class HomeEndpoints {

    /** The service catalogue the dashboards show: name as the app checks it, its service id, and its type (else 1). */
    static final String[][] SERVICES = {
            {"Prepaid-Mobile", "1"}, {"Postpaid-Mobile", "2"}, {"DTH", "4"}, {"Landline", "5"},
            {"Electricity", "6"}, {"GAS", "7"}, {"Insurance", "8"}, {"BroadBand", "10"},
            {"Water", "14"}, {"FasTag", "19"}, {"Google Play", "18"}, {"Loan Repayment", "12"},
            {"Cable TV", "13"}, {"Credit-Card", "11"},
            // The banking services (type 3, the financial grid): the ids and names that the dashboards route and check;
            // Aadhaar Pay (TeldevikAEPSMenu's card) has 30, which the financial grids leave out.
            {"Money Transfer", "9", "3"}, {"Money Transfer 2", "27", "3"}, {"AEPS", "16", "3"}, {"Aeps 2", "29", "3"},
            {"Micro ATM", "28", "3"}, {"Aadhaar Pay", "30", "3"},
    };

    /** The referral cashback of each level, from the account's own referrals (level 1) down to level 7. */
    private static final String[] REFER_LEVELS = {"10", "5", "3", "2", "1", "0.5", "0.5"};

    /** The ledger's service name of the premium upgrade: an account with a successful one is premium. */
    private static final String PREMIUM = "Premium Upgrade";

    private HomeEndpoints() {
    }

    static void register(Registry r) {
        // Every dashboard's wallet figures: the balances, today's sales and their commission (ReportEndpoints).
        r.session(ApiUrls.balanceUrl, call -> new JSONObject()
                .put("balance", money(call.user.balance))
                .put("main_balance", money(call.user.balance))
                .put("dmt_balance", money(call.user.dmtBalance))
                .put("aeps_balance", money(call.user.aepsBalance))
                .put("sale", ReportEndpoints.today(call.backend, call.user, Txn.SUCCESS).getString("total"))
                .put("commission", ReportEndpoints.today(call.backend, call.user, Txn.SUCCESS).getString("commission"))
                .put("slider", new JSONArray())
                .toString());
        // The home data of every dashboard: the account, the service catalogue, the news and banners.
        r.session(ApiUrls.homeDataUrl, call -> homeData(call.backend, call.user).toString());
        // HomeFragment1's recharge summary: today's payments by status, and their commission.
        r.session(ApiUrls.rechargeSummaryUrl, call -> new JSONObject()
                .put("success_recharge", ReportEndpoints.today(call.backend, call.user, Txn.SUCCESS))
                .put("failed_recharge", ReportEndpoints.today(call.backend, call.user, Txn.FAILED))
                .put("pending_recharge", ReportEndpoints.today(call.backend, call.user, Txn.PENDING))
                .put("commission", new JSONObject().put("total", ReportEndpoints.today(call.backend, call.user, Txn.SUCCESS).getString("commission")))
                .toString());
        // Every add-money dialog: which ways to top up are offered (see addMoneySettings).
        r.session(ApiUrls.addMoneySettingsUrl, call -> addMoneySettings().toString());
        // Support numbers and the company's social links (HomeActivity, Support, the dashboards), also before login (the
        // login screen's Customer care and Email); with a session, the account's token for the company's QR (CashfreeQR).
        r.open(ApiUrls.SUPPORT_INFO, call -> (StubServer.refused(call, Registry.Access.SESSION) == null
                ? support().put("token", WalletEndpoints.qrToken(call.user)) : support()).toString());
        r.session(ApiUrls.SOCIAL_MEDIA, call -> {
            JSONObject support = support();
            JSONArray media = new JSONArray();
            for (String name : new String[]{"YOUTUBE", "TELEGRAM", "INSTAGRAM", "FACEBOOK"}) {
                media.put(new JSONObject().put("media", name).put("link", support.getString(name.toLowerCase() + "_link")));
            }
            return media.toString();
        });
        r.session(ApiUrls.GET_DEFAULT_SETTINGS, call -> support().toString());
        // Refer & earn: the account's refer code and the referral conditions (HomeActivity share,
        // OffersActivity; ReferAndEarn1 also reads the cashback of each of the 7 levels, the condition and
        // whether the account agreed to it).
        r.session(ApiUrls.REFER_INFO, call -> {
            JSONObject conditions = new JSONObject()
                    .put("refer_image", "files/" + REFER_IMAGE)
                    .put("refer_message", "Join me and recharge, pay bills and send money.")
                    .put("max_refer", "10")
                    .put("minimum_amount", "100")
                    .put("cashback_amount", REFER_LEVELS[0])
                    .put("is_flat_percent", "1")
                    .put("refer_condition", "The cashback is held until the account you refer has recharged for Rs 100");
            for (int level = 1; level <= REFER_LEVELS.length; level++) {
                conditions.put("level_" + level, REFER_LEVELS[level - 1]);
            }
            return new JSONObject()
                    .put("refer_code", "REF" + call.user.displayId)
                    .put("refer_count", "0")
                    .put("refer_amount_freeze", call.backend.referAgreed.contains(call.user) ? "1" : "0")
                    .put("conditions", conditions)
                    .toString();
        });
        // ReferAndEarn1's agreement to that condition: the account's code shows from now on.
        r.session(MemberAccountRequest.REFER_AMOUNT_FREEZE, call -> {
            call.backend.referAgreed.add(call.user);
            return new JSONObject().put("status", "1").put("message", "Agreed").toString();
        });
        // requests.FlagsRequestTask: the money-transfer services the account has on or has asked to open.
        r.session("api/money_transfer_status", call -> new JSONObject()
                .put("dmt", MoneyTransferEndpoints.flag(call.user, "dmt", "1"))
                .put("aeps", MoneyTransferEndpoints.flag(call.user, "aeps", "2"))
                .put("matm", MoneyTransferEndpoints.flag(call.user, "matm", "6")).toString());
        // Offer banners (OffersActivity1's banner, HomeFragment2's thumbnail_img) and the wallet cashback offers.
        r.session(ApiUrls.OFFERS_URL, call -> new JSONArray(call.backend.offers).toString());
        r.session(ApiUrls.WALLET_OFFERS_URL, call -> new JSONArray(call.backend.walletOffers).toString());
        // OffersActivity: every promocode, as the promocode picker lists them (RechargeEndpoints' call).
        r.session(ApiUrls.PROMOCODES_URL,
                call -> r.endpoints.get(Registry.path(ApiUrls.GET_ALL_ACTIVE_PROMOCODES)).endpoint.handle(call));
        // HomeFragment2: the account's QR codes; the UPI QR for every account but a customer's (CT), the ICICI
        // QR only when its gateway is open.
        r.session(ApiUrls.PROFILE, call -> new JSONObject()
                .put("qr", call.user.displayId.startsWith("CT") ? "0" : "1")
                .put("icici_qr", addMoneySettings().getString("icici_bank")).toString());
        // OffersActivity's cashback offer: the ways to add money, as every add-money dialog reads them.
        r.session(ApiUrls.OFFER_REQUEST_URL, call -> addMoneySettings().toString());
        // UpgradeToPremium: the conditions and the charge, then the upgrade itself, paid from the
        // wallet.
        r.session(ApiUrls.PREMIUM_INFO_URL, call -> new JSONObject()
                .put("upgrade", new JSONArray()
                        .put(new JSONObject().put("info", "Higher commission on every recharge"))
                        .put(new JSONObject().put("info", "Priority support")))
                .put("charges", new JSONObject().put("premium_account", money(PREMIUM_CHARGE)))
                .toString());
        r.session(ApiUrls.UPGRADE_PREMIUM_URL, call -> {
            JSONObject reply = new JSONObject();
            if (premium(call.backend, call.user)) {
                return reply.put("status", "2").put("message", "Already a premium account").toString();
            }
            Txn txn = call.backend.newTxn(call.user);
            txn.service = PREMIUM;
            txn.amount = PREMIUM_CHARGE;
            call.backend.pay(txn);
            return reply.put("status", txn.status.equals(Txn.SUCCESS) ? "1" : "2")
                    .put("message", txn.status.equals(Txn.SUCCESS) ? "Upgraded to premium" : txn.message).toString();
        });
        // BankAccountOpening: the partner banks and their account-opening pages.
        r.session(ApiUrls.BANK_ACCOUNT_LIST, call -> new JSONArray()
                .put(new JSONObject().put("name", "Example Bank").put("link", "https://www.example.com/open-account"))
                .toString());
    }

    private static final BigDecimal PREMIUM_CHARGE = new BigDecimal("499.00");

    /** The refer image's file name under files/. */
    private static final String REFER_IMAGE = "refer.png";

    /** The news line, the home and offer banners, the services' pictures, the offers and their images. */
    static void seed(Backend backend) {
        try {
            backend.alerts.add(new JSONObject().put("alert_type", "1").put("html_code", "Electricity bills now paid in seconds"));
            backend.alerts.add(new JSONObject().put("alert_type", "1").put("html_code", "Earn cashback on every recharge"));
            backend.sliders.add(new JSONObject().put("slider_image", image(backend, "slider1.png", 0x1565C0)).put("url", ""));
            backend.sliders.add(new JSONObject().put("slider_image", image(backend, "slider2.png", 0x2E7D32)).put("url", ""));
            backend.offerSliders.add(new JSONObject().put("slider_image", image(backend, "offer_slider1.png", 0xEF6C00)).put("url", ""));
            image(backend, REFER_IMAGE, 0x6A1B9A);
            for (int i = 0; i < SERVICES.length; i++) {
                image(backend, serviceImage(SERVICES[i]), java.awt.Color.HSBtoRGB(i / (float) SERVICES.length, 0.7f, 0.8f));
            }
            // offer_type 1 opens add money, 2 the offer's service.
            backend.offers.add(offer(image(backend, "offer_wallet.png", 0xC62828), "1", "", "", "Add money",
                    "Top up the wallet and earn cashback"));
            backend.offers.add(offer(image(backend, "offer_electricity.png", 0x00838F), "2", "6", "Electricity",
                    "Electricity", "Cashback on electricity bills"));
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
            backend.walletOffers.add(new JSONObject().put("min_amount", "1000").put("cashback_amount", "1")
                    .put("cashback_type", "1").put("from_date", today).put("to_date", today)
                    .put("message", "1% cashback on adding money to the wallet"));
        } catch (JSONException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A service's picture under files/, as the home data names it. */
    private static String serviceImage(String[] service) {
        return "service" + service[1] + ".png";
    }

    private static JSONObject offer(String image, String type, String serviceId, String service, String message,
            String description) throws JSONException {
        return new JSONObject().put("banner", image).put("thumbnail_img", image).put("offer_type", type)
                .put("service_id", serviceId).put("service", service).put("type", type)
                .put("message", message).put("description", description);
    }

    /** Each operator's icon: a plain one-colour image under files/, its hue far from those seeded just before it. */
    static void operatorIcons(Backend backend) {
        try {
            for (int i = 0; i < backend.operators.size(); i++) {
                image(backend, backend.operators.get(i).icon(), java.awt.Color.HSBtoRGB(i * 0.618034f, 0.7f, 0.8f));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Keeps a plain one-colour image under files/ and gives its name. */
    static String image(Backend backend, String name, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(480, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        backend.files.put(name, png.toByteArray());
        return name;
    }

    private static boolean premium(Backend backend, User user) {
        for (Txn txn : backend.transactions(user)) {
            if (txn.service.equals(PREMIUM) && txn.status.equals(Txn.SUCCESS)) {
                return true;
            }
        }
        return false;
    }

    static JSONObject homeData(Backend backend, User user) throws JSONException {
        JSONObject customer = new JSONObject()
                .put("first_name", user.firstName == null ? "" : user.firstName)
                .put("last_name", user.lastName == null ? "" : user.lastName)
                .put("customer_display_id", user.displayId)
                .put("mobile", user.mobile)
                .put("customer_type", user.customerType)
                .put("email", user.email == null ? "" : user.email)
                .put("money_transfer_status", user.bankingServices.contains("dmt") ? "1" : "0")
                .put("aeps_status", user.bankingServices.contains("aeps") ? "1" : "0")
                .put("teldevik_dmt", user.bankingServices.contains("dmt2") ? "1" : "0")
                .put("teldevik_aeps", "0")
                .put("teldevik_matm", user.bankingServices.contains("matm") ? "1" : "0");
        JSONArray services = new JSONArray();
        for (String[] service : SERVICES) {
            services.put(new JSONObject()
                    .put("service", service[0])
                    .put("status", "1")
                    .put("service_id", service[1])
                    .put("image", serviceImage(service))
                    .put("tag", "")
                    .put("type", service.length > 2 ? service[2] : "1"));
        }
        return new JSONObject()
                .put("customer_details", customer)
                .put("notifications", new JSONArray(backend.alerts))
                .put("services", services)
                .put("refer_earn", new JSONObject().put("status", "1"))
                .put("sliders", new JSONArray(backend.sliders))
                .put("offer_sliders", new JSONArray(backend.offerSliders))
                .put("is_premium", premium(backend, user) ? "1" : "0");
    }

    /**
     * Every way to top up the app has is offered (UPI, UPI apps, bank deposit, collect request, QR, each gateway
     * and its modes), so each add-money dialog row and option leads to its screen; the gateways' API ids are those of
     * the limit rows (WalletEndpoints), and the VPA is the company's UPI address that the Cashfree UPI ID row pays
     * (AddMoneyOptions reads the same key as its VPA Payment row's switch, which is then off).
     */
    static JSONObject addMoneySettings() throws JSONException {
        JSONObject settings = new JSONObject().put("status", "1");
        String[] on = {"upi_apps", "upi", "pgw_status", "pgw_netbanking", "pgw_upi", "pgw_debit_card", "pgw_card", "pgw_credit_card",
                "pgw_wallet", "icici_bank", "collect_pay", "credit_card", "qr", "cf_qr", "cashfree_qr", "paytm",
                "cashfree_vpa", "upi_gateway", "hdfc_bank", "cashfree_status", "cashfree_netbanking", "cashfree_debit_card",
                "cashfree_credit_card", "cashfree_upi", "cashfree_wallet", "paytm_nb", "paytm_dc", "paytm_upi", "paytm_wallet",
                "paytm_cc", "razor_gateway", "razor_nb", "razor_cc", "razor_dc", "razor_upi", "razor_wallet", "yes_bank_intent"};
        for (String key : on) {
            settings.put(key, "1");
        }
        settings.put("vpa", WalletEndpoints.COMPANY_VPA).put("payu_api", WalletEndpoints.PAYU)
                .put("paytm_api", WalletEndpoints.PAYTM).put("razorpay_api", WalletEndpoints.RAZORPAY);
        String[] messages = {"upi_msg", "upi_app_msg", "pgw_msg", "pg_cc_message", "pg_dc_message", "pg_nb_message",
                "pg_upi_message", "pg_wallet_message", "icici_bank_msg", "paytm_message", "cashfree_vpa_msg", "vpa_msg",
                "upi_gateway_msg", "hdfc_bank_msg", "cashfree_msg", "cashfree_nb_message", "cashfree_dc_message",
                "cashfree_cc_message", "cashfree_upi_message", "cashfree_wallet_message", "pgw_nb_msg", "pgw_cc_msg",
                "pgw_dc_msg", "pgw_upi_msg", "pgw_wallet_msg", "pytm_nb_msg", "pytm_cc_msg", "pytm_dc_msg", "pytm_upi_msg",
                "pytm_wallet_msg", "pytm_wallet_message", "paytm_charges_msg", "razor_nb_msg", "razor_cc_msg", "razor_dc_msg",
                "razor_upi_msg", "razor_wallet_msg", "yes_bank_msg"};
        for (String key : messages) {
            settings.put(key, "No charges");
        }
        return settings.put("credit_card_charges", "0");
    }

    static JSONObject support() throws JSONException {
        return new JSONObject()
                .put("customer_support", "9800000001, 9800000002")
                .put("sales_support", "9800000003")
                .put("whatsapp_support", "9800000004")
                .put("support_email", "support@example.com")
                .put("sales_email", "sales@example.com")
                .put("address", "Example House, Pune 411001")
                .put("youtube_link", "https://www.youtube.com/")
                .put("telegram_link", "https://t.me/")
                .put("instagram_link", "https://www.instagram.com/")
                .put("insta_link", "https://www.instagram.com/")
                .put("facebook_link", "https://www.facebook.com/")
                .put("twitter_link", "https://twitter.com/");
    }
}
