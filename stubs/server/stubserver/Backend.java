package stubserver;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in backend's state, kept in memory: the accounts and their sessions. Endpoint classes
 * add their own state here (one field each) as they need it. Callers hold the lock of this object
 * (StubServer does, for each request).
 */
public final class Backend {

    /** The account the start and the tests log in with. */
    public static final String DEMO_MOBILE = "9876543210";
    public static final String DEMO_PASSWORD = "password1";
    public static final String DEMO_PIN = "1234";
    /** The distributor above the demo retailer (member features: ids starting DT). */
    public static final String DISTRIBUTOR_MOBILE = "9876500001";
    public static final String DISTRIBUTOR_PASSWORD = "password2";

    /** The wallets a transaction moves (Txn.wallet). */
    public static final String MAIN = "main", DMT = "dmt", AEPS = "aeps";

    public final List<User> users = new ArrayList<>();
    /** Files the app reads under "files/" (AppConstants' image bases), by name: uploads and what endpoints add. */
    public final Map<String, byte[]> files = new HashMap<>();
    /** Every recorded transaction, oldest first (see pay and credit). */
    public final List<Txn> transactions = new ArrayList<>();
    /** The operator catalogue of every service_type; each area adds its own. */
    public final List<Operator> operators = new ArrayList<>();
    public final List<Promocode> promocodes = new ArrayList<>();
    /**
     * The bills the billers hold, by operator id and consumer number ("OPERATOR:NUMBER"): amount, name, due_date,
     * billing_unit ... as the area's bill fetch sends them; a paid bill is removed.
     */
    public final Map<String, org.json.JSONObject> bills = new HashMap<>();
    /** The shop: catalogue, carts, wishlists, addresses, orders, reviews (ShopEndpoints). */
    public final Shop shop = new Shop();
    /** Member packages, disputes, UTI registrations and coupons, banks (MemberEndpoints). */
    public final MemberEndpoints.State services = new MemberEndpoints.State();
    /** Money-transfer senders by "PROVIDER:MOBILE", with their beneficiaries (MoneyTransferEndpoints). */
    public final Map<String, MoneyTransferEndpoints.Sender> senders = new HashMap<>();
    /** AePS: the customers' bank balances by Aadhaar number, the settlement beneficiaries, the accounts registered for settlement. */
    public final Map<String, BigDecimal> bankAccounts = new HashMap<>();
    public final List<org.json.JSONObject> aepsBeneficiaries = new ArrayList<>();
    public final java.util.Set<User> settlementAccounts = new java.util.HashSet<>();
    public final List<org.json.JSONObject> aepsDocuments = new ArrayList<>();
    /** Fund requests (bank deposits, collect requests), oldest first: the request's keys plus id, customer_id, status (3 pending), request_date. */
    public final List<org.json.JSONObject> fundRequests = new ArrayList<>();
    /** The home screens' news and alerts: alert_type ("1" the news line, else a popup image) and html_code. */
    public final List<org.json.JSONObject> alerts = new ArrayList<>();
    /** The home banners and HomeFragment2's offer banners: slider_image (a name in files) and url. */
    public final List<org.json.JSONObject> sliders = new ArrayList<>(), offerSliders = new ArrayList<>();
    /** Offer banners (banner / thumbnail_img, offer_type, service_id, service ...) and wallet cashback offers. */
    public final List<org.json.JSONObject> offers = new ArrayList<>(), walletOffers = new ArrayList<>();
    /** The accounts that agreed to the referral condition (ReferAndEarn1). */
    public final java.util.Set<User> referAgreed = new java.util.HashSet<>();
    /** The last SMS or email the stand-in sent to each mobile number or email address (OTPs, new credentials, PINs). */
    public final Map<String, String> messages = new HashMap<>();
    /** Known pincodes: taluka, district, state (AccountEndpoints.seed). */
    public final Map<String, String[]> pincodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public Backend() {
        User demo = addUser(DEMO_MOBILE, DEMO_PASSWORD, DEMO_PIN);
        demo.displayId = "RT1001";
        demo.firstName = "Demo";
        demo.lastName = "Retailer";
        demo.email = "retailer@example.com";
        demo.balance = new BigDecimal("5000.00");
        User distributor = addUser(DISTRIBUTOR_MOBILE, DISTRIBUTOR_PASSWORD, DEMO_PIN);
        distributor.displayId = "DT" + distributor.id;
        distributor.firstName = "Demo";
        distributor.lastName = "Distributor";
        distributor.email = "distributor@example.com";
        distributor.customerType = "3";
        distributor.balance = new BigDecimal("20000.00");
        demo.parent = distributor;
    }

    /** The accounts registered under the given one. */
    public List<User> downline(User user) {
        List<User> members = new ArrayList<>();
        for (User member : users) {
            if (member.parent == user) {
                members.add(member);
            }
        }
        return members;
    }

    public List<Operator> operators(String serviceType) {
        List<Operator> list = new ArrayList<>();
        for (Operator operator : operators) {
            if (operator.serviceType.equals(serviceType)) {
                list.add(operator);
            }
        }
        return list;
    }

    public Operator operator(String id) {
        for (Operator operator : operators) {
            if (operator.id.equals(id)) {
                return operator;
            }
        }
        return null;
    }

    /** The icon of the operator of that id, as replies name it; none for an id outside the catalogue. */
    public String icon(String operatorId) {
        Operator operator = operator(operatorId);
        return operator == null ? "" : operator.icon();
    }

    public Promocode promocode(String idOrCode) {
        for (Promocode promocode : promocodes) {
            if (promocode.id.equals(idOrCode) || promocode.code.equalsIgnoreCase(idOrCode)) {
                return promocode;
            }
        }
        return null;
    }

    /** The user's transactions, newest first. */
    public List<Txn> transactions(User user) {
        List<Txn> list = new ArrayList<>();
        for (Txn txn : transactions) {
            if (txn.user == user) {
                list.add(0, txn);
            }
        }
        return list;
    }

    public Txn transaction(String id) {
        for (Txn txn : transactions) {
            if (txn.id.equals(id)) {
                return txn;
            }
        }
        return null;
    }

    /** A new transaction of the user, not yet recorded: fill it, then pay or credit it. */
    public Txn newTxn(User user) {
        return new Txn("TXN" + (100001 + transactions.size()), user);
    }

    /**
     * Records a payment from the user's wallet (txn.wallet) of amount plus charges, less the commission credited
     * back: success when the wallet holds it, else failed and nothing moves.
     */
    public Txn pay(Txn txn) {
        BigDecimal total = txn.amount.add(txn.charges);
        BigDecimal balance = balance(txn.user, txn.wallet);
        if (total.signum() <= 0 || balance.compareTo(total) < 0) {
            txn.status = Txn.FAILED;
            txn.message = total.signum() <= 0 ? "Invalid amount" : "Insufficient balance";
            txn.commission = BigDecimal.ZERO;
        } else {
            txn.debit = total.subtract(txn.commission);
            setBalance(txn.user, txn.wallet, balance.subtract(txn.debit));
            if (txn.message.isEmpty()) {
                txn.message = "Transaction successful";
            }
            if (txn.operatorReference.isEmpty()) {
                txn.operatorReference = "OPR" + (500001 + transactions.size());
            }
        }
        txn.balanceAfter = balance(txn.user, txn.wallet);
        transactions.add(txn);
        return txn;
    }

    /** Records a credit of txn.amount to the user's wallet (txn.wallet). */
    public Txn credit(Txn txn) {
        txn.credit = txn.amount;
        setBalance(txn.user, txn.wallet, balance(txn.user, txn.wallet).add(txn.amount));
        txn.balanceAfter = balance(txn.user, txn.wallet);
        transactions.add(txn);
        return txn;
    }

    public BigDecimal balance(User user, String wallet) {
        return DMT.equals(wallet) ? user.dmtBalance : AEPS.equals(wallet) ? user.aepsBalance : user.balance;
    }

    public void setBalance(User user, String wallet, BigDecimal balance) {
        if (DMT.equals(wallet)) {
            user.dmtBalance = balance;
        } else if (AEPS.equals(wallet)) {
            user.aepsBalance = balance;
        } else {
            user.balance = balance;
        }
    }

    public User addUser(String mobile, String password, String pin) {
        User user = new User(String.valueOf(101 + users.size()));
        user.displayId = "RT" + user.id;
        user.mobile = mobile;
        user.password = password;
        user.pin = pin;
        user.customerType = "5";
        users.add(user);
        return user;
    }

    public User byId(String id) {
        for (User user : users) {
            if (user.id.equals(id)) {
                return user;
            }
        }
        return null;
    }

    public User byMobile(String mobile) {
        for (User user : users) {
            if (user.mobile.equals(mobile)) {
                return user;
            }
        }
        return null;
    }

    public User byEmail(String email) {
        for (User user : users) {
            if (user.email != null && user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    /** Keeps an uploaded file under "files/" and gives the name to put in replies. */
    public String keep(Call.Upload upload) {
        String name = (files.size() + 1) + "_" + upload.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(name, upload.content);
        return name;
    }

    /** Starts a new session of the user: a fresh token, which makes the older one stale. */
    public String newToken(User user) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        user.token = hex.toString();
        return user.token;
    }
}
