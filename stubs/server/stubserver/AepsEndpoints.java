package stubserver;

import com.fennotro.data.ApiUrls;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in backend (see StubServer): AePS (InstantPay and Teldevik: balance, withdrawal, mini statement, Aadhaar
 * Pay), the AePS wallet's settlement (to the main wallet or a beneficiary's bank), its beneficiaries, the Eko
 * offline bank transfer, the micro-ATM and Teldevik onboarding credentials, and the AePS / micro-ATM histories. The
 * customers' bank accounts are kept by Aadhaar number (Backend.bankAccounts); a withdrawal debits the customer's
 * account and credits the retailer's AePS wallet, each recorded in the ledger with wallet Backend.AEPS.
 */
final class AepsEndpoints {

    /** The banks AePS can reach: name, IIN (InstantPay / Teldevik) and Eko's bank id and short code. */
    private static final String[][] BANKS = {
            {"STATE BANK OF INDIA", "607094", "108", "SBIN"}, {"ICICI Bank", "508534", "37", "ICIC"},
            {"AXIS BANK", "607153", "9", "UTIB"}, {"BANK OF BARODA", "606985", "13", "BARB"},
            {"Punjab National Bank", "607027", "74", "PUNB"},
    };
    /** A customer's account the first time AePS sees the Aadhaar number. */
    private static final BigDecimal OPENING_BALANCE = new BigDecimal("10000.00");
    static final String AEPS = "AEPS", AADHAAR_PAY = "Aadhaar Pay", SETTLEMENT = "AEPS Settlement",
            OFFLINE = "Offline Bank Transfer", MATM = "MATM";
    /** AEPSSettlement's OTP last sent to each account, with the amount it was asked for. */
    private static final java.util.Map<User, String[]> SETTLEMENT_OTP = new java.util.WeakHashMap<>();

    private AepsEndpoints() {
    }

    /** The demo retailer's own bank account, registered for settlement; seeded verified (status "1"): it asks no documents. */
    static void seed(Backend backend) {
        try {
            backend.aepsBeneficiaries.add(new JSONObject().put("recipient_id", "1").put("customer_id", backend.byMobile(Backend.DEMO_MOBILE).id)
                    .put("name", "Demo Retailer").put("account", "50100012345678").put("ifsc", "SBIN0001234")
                    .put("bank_code", "108").put("bank_name", "STATE BANK OF INDIA").put("status", "1"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static void register(Registry r) {
        // InstantPay AePS: its banks, then one call per service after the fingerprint capture.
        r.session(ApiUrls.GET_INSTANT_PAY_INSTANT_PAY_BANKS, call -> {
            JSONArray banks = new JSONArray();
            for (String[] bank : BANKS) {
                banks.put(new JSONObject().put("bank_name", bank[0]).put("bank_iin", bank[1]));
            }
            return new JSONObject().put("status", "1").put("data", banks).toString();
        });
        r.session(ApiUrls.AEPS_TRANSACTION, call -> {
            String service = call.param("service");
            Txn txn = transact(call, service, call.param("aadhaar_uid"), call.param("bankiin"), call.param("bank_name"),
                    call.param("mobile"), call.param("pidData"));
            if (txn.status.equals(Txn.FAILED)) {
                return failed(txn).toString();
            }
            BigDecimal balance = account(call.backend, txn.number);
            JSONObject data = new JSONObject().put("accountNumber", masked(txn.number)).put("bankAccountBalance", Txn.money(balance));
            if (service.equals("3")) {
                data.put("miniStatement", statement(call.backend, txn.number));
            } else if (service.equals("2")) {
                data.put("amount", Txn.money(txn.amount)).put("operatorId", txn.operatorReference).put("txn_id", txn.id);
            }
            return new JSONObject().put("status", "1").put("message", txn.message).put("data", data).toString();
        });
        // Teldevik AePS: the same services under its own keys, and Aadhaar Pay.
        r.session(ApiUrls.bankListUrl, call -> {
            JSONArray banks = new JSONArray();
            for (String[] bank : BANKS) {
                banks.put(new JSONObject().put("id", bank[2]).put("bankName", bank[0]).put("iinno", bank[1]).put("activeFlag", "1"));
            }
            return new JSONObject().put("status", "1").put("banklist", banks).toString();
        });
        Registry.Endpoint teldevik = call -> {
            String service = call.path.equals(Registry.path(ApiUrls.aadhaarPayUrl)) ? "4" : call.param("service");
            Txn txn = transact(call, service, call.param("aadhaar_number"), call.param("bank"), call.param("bank_name"),
                    call.param("customer_mobile"), call.param("piddata"));
            if (txn.status.equals(Txn.FAILED)) {
                return failed(txn).toString();
            }
            JSONObject data = new JSONObject().put("balanceamount", Txn.money(account(call.backend, txn.number)));
            if (service.equals("3")) {
                data.put("ministatement", statement(call.backend, txn.number));
            } else if (!service.equals("1")) {
                data.put("amount", Txn.money(txn.amount)).put("bankrrn", txn.operatorReference).put("clientrefno", txn.id);
            }
            return new JSONObject().put("status", "1").put("message", txn.message).put("data", data).toString();
        };
        r.session(ApiUrls.transactionUrl, teldevik);
        r.session(ApiUrls.aadhaarPayUrl, teldevik);

        // The AePS history, one transaction's status, and the AePS wallet's ledger.
        r.session(ApiUrls.AEPS_TRANSACTION_HISTORY, call -> {
            JSONArray rows = new JSONArray();
            for (Txn txn : transactions(call, Backend.AEPS)) {
                if (call.param("transaction_id").isEmpty() || txn.id.equals(call.param("transaction_id"))) {
                    rows.put(historyRow(txn));
                }
            }
            return rows.toString();
        });
        r.session(ApiUrls.AEPS_CHECK_STATUS, call -> {
            Txn txn = call.backend.transaction(call.param("id"));
            if (txn == null || txn.user != call.user) {
                return new JSONObject().put("status", "2").put("message", "Transaction not found").toString();
            }
            return historyRow(txn).put("txn_date", txn.dateText()).put("message", "Transaction " + txn.id + ": "
                    + (txn.status.equals(Txn.SUCCESS) ? "Success" : txn.status.equals(Txn.FAILED) ? "Failed" : "Pending")).toString();
        });
        r.session(ApiUrls.AEPS_WALLET_SUMMARY, call -> {
            JSONArray rows = new JSONArray();
            for (Txn txn : transactions(call, Backend.AEPS)) {
                if (!txn.status.equals(Txn.FAILED)) {
                    rows.put(new JSONObject().put("created_at", txn.dateText()).put("credit_amount", Txn.money(txn.credit))
                            .put("debit_amount", Txn.money(txn.debit)).put("balance", Txn.money(txn.balanceAfter))
                            .put("transaction_type", txn.service));
                }
            }
            return rows.toString();
        });

        // Settlement: registration ("1" opens the settlement menu), the beneficiaries, and the transfers.
        r.session("api/aeps_settlement_status", call -> call.backend.settlementAccounts.contains(call.user) ? "1" : "0");
        r.session(ApiUrls.registerAepsUrl, call -> {
            call.backend.settlementAccounts.add(call.user);
            return new JSONObject().put("status", "1").put("message", "Registered for AePS settlement").toString();
        });
        r.session(ApiUrls.beneficiariesUrl, call -> {
            JSONArray rows = new JSONArray();
            for (JSONObject beneficiary : beneficiaries(call)) {
                rows.put(beneficiary);
            }
            return rows.toString();
        });
        r.session(ApiUrls.deleteBeneficiaryUrl, call -> {
            JSONObject beneficiary = beneficiary(call, call.param("id"));
            return beneficiary != null && call.backend.aepsBeneficiaries.remove(beneficiary) ? "1" : "2";
        });
        r.session(ApiUrls.EKO_AEPS_BANK_LIST, call -> {
            JSONArray banks = new JSONArray();
            for (String[] bank : BANKS) {
                banks.put(new JSONObject().put("BankID", bank[2]).put("BANK_NAME", bank[0]).put("ShortCode", bank[3])
                        .put("IMPS_Status", "1").put("NEFT_Status", "1").put("IsVerficationAvailable", "1"));
            }
            return banks.toString();
        });
        r.session(ApiUrls.EKO_AEPS_ADD_BENEFICIARY, call -> {
            String[] bank = bank(call.param("BankID"));
            String account = call.param("account_number");
            if (bank == null || !account.matches("\\d{9,18}") || !call.param("ifsc").matches("[A-Za-z]{4}0[A-Za-z0-9]{6}")) {
                return new JSONObject().put("status", "2").put("message", "Invalid bank, account number or IFSC").toString();
            }
            for (JSONObject beneficiary : beneficiaries(call)) {
                if (beneficiary.getString("account").equals(account)) {
                    return new JSONObject().put("status", "2").put("message", "Beneficiary already added").toString();
                }
            }
            call.backend.aepsBeneficiaries.add(new JSONObject().put("recipient_id", String.valueOf(call.backend.aepsBeneficiaries.size() + 1))
                    .put("customer_id", call.user.id).put("name", call.user.firstName + " " + call.user.lastName)
                    .put("account", account).put("ifsc", call.param("ifsc").toUpperCase()).put("bank_code", bank[2])
                    .put("bank_name", bank[0]).put("status", "1"));
            return new JSONObject().put("status", "1").put("message", "Beneficiary added").toString();
        });
        // AEPSFundTransfer sends the chosen beneficiary's whole record as "bene".
        r.session(ApiUrls.transferUrl, call -> {
            JSONObject beneficiary = beneficiary(call, new JSONObject(call.param("bene")).optString("recipient_id"));
            return settle(call, beneficiary, call.param("amount"), "Mode " + call.param("mode")).toString();
        });
        // SettlementTransfer (transfer_type: to the main or the DMT wallet), AEPSSettlement (to a bank account by
        // its details) and TeldevikAEPSSettlement (to a beneficiary by beneid) share this path.
        r.session(ApiUrls.AEPS_SETTLEMENT_TRANSFER, call -> {
            if (call.json.has("beneid") || call.json.has("credit_account")) {
                boolean byId = call.json.has("beneid");
                String[] sent = SETTLEMENT_OTP.get(call.user);
                if (!byId && (sent == null || !sent[0].equals(call.param("otp"))
                        || MoneyTransferEndpoints.amount(call.param("amount")).compareTo(new BigDecimal(sent[1])) != 0)) {
                    return new JSONObject().put("status", "2").put("message", "Invalid OTP").toString();
                }
                JSONObject account = new JSONObject().put("name", call.param(byId ? "name" : "bene_name"))
                        .put("account", call.param(byId ? "account" : "credit_account"))
                        .put("ifsc", call.param(byId ? "ifsc" : "ifsc_code")).put("bank_name", call.param(byId ? "bankname" : "bank_name"));
                JSONObject reply = settle(call, account.getString("account").isEmpty() ? null : account, call.param("amount"), call.param("txn_mode"));
                if (!byId && reply.getString("status").equals("1")) {
                    SETTLEMENT_OTP.remove(call.user);
                }
                return reply.toString();
            }
            Txn txn = newTxn(call, SETTLEMENT, call.param("amount"));
            String wallet = call.param("transfer_type").equals("2") ? Backend.DMT : Backend.MAIN;
            txn.message = "Transferred to the " + (wallet.equals(Backend.DMT) ? "DMT" : "main") + " wallet";
            call.backend.pay(txn);
            if (txn.status.equals(Txn.SUCCESS)) {
                Txn credit = newTxn(call, SETTLEMENT, call.param("amount"));
                credit.wallet = wallet;
                credit.message = "From the AePS wallet";
                call.backend.credit(credit);
            }
            return new JSONObject().put("status", txn.status).put("message", txn.message).toString();
        });
        // TeldevikAEPSUploadDocuments: the beneficiary's KYC images (Aadhaar front and back, PAN, passbook).
        r.session(ApiUrls.UPLOAD_AEPS_DOCUMENTS, call -> {
            if (call.param("bene_id").isEmpty() || call.files.isEmpty()) {
                return new JSONObject().put("status", "2").put("message", "Select the documents").toString();
            }
            JSONObject documents = new JSONObject().put("bene_id", call.param("bene_id")).put("customer_id", call.user.id);
            for (java.util.Map.Entry<String, Call.Upload> file : call.files.entrySet()) {
                documents.put(file.getKey(), call.backend.keep(file.getValue()));
            }
            call.backend.aepsDocuments.add(documents);
            return new JSONObject().put("status", "1").put("message", "Documents uploaded").toString();
        });
        // AEPSSettlement: a settlement to a bank account is confirmed by an OTP sent to the account's mobile.
        r.session(ApiUrls.AEPS_SETTLEMENT_SETTINGS, call -> new JSONObject().put("status", "1").put("aeps_otp_auth", "1").toString());
        r.session(ApiUrls.AEPS_SETTLEMENT_SEND_OTP, call -> {
            BigDecimal amount = MoneyTransferEndpoints.amount(call.param("credit_amount"));
            if (amount.signum() <= 0 || call.param("txn_mode").isEmpty()) {
                return new JSONObject().put("status", "2").put("message", "Enter the amount and mode").toString();
            }
            String otp = AccountEndpoints.smsCode();
            SETTLEMENT_OTP.put(call.user, new String[] {otp, Txn.money(amount)});
            AccountEndpoints.send(call.backend, call.user.mobile, "Your OTP for the AePS settlement of " + Txn.money(amount) + " is " + otp);
            return new JSONObject().put("status", "1").put("message", "OTP sent to " + call.user.mobile).toString();
        });

        // Eko offline bank transfer: to one of the account's own bank accounts, processed by the bank later.
        r.session(ApiUrls.OFFLINE_TRANSFER_BANK_LIST, call -> {
            JSONArray rows = new JSONArray();
            for (JSONObject beneficiary : beneficiaries(call)) {
                rows.put(new JSONObject().put("id", beneficiary.getString("recipient_id"))
                        .put("name", beneficiary.getString("bank_name") + " - " + beneficiary.getString("account")));
            }
            return rows.toString();
        });
        r.session(ApiUrls.OFFLINE_BANK_TRANSFER, call -> {
            JSONObject beneficiary = beneficiary(call, call.param("bank_id"));
            if (beneficiary == null) {
                return new JSONObject().put("status", "2").put("message", "Select a bank").toString();
            }
            Txn txn = newTxn(call, OFFLINE, call.param("amount"));
            describe(txn, beneficiary);
            txn.status = Txn.PENDING;
            txn.message = "Transfer request submitted";
            call.backend.pay(txn);
            return new JSONObject().put("status", txn.status.equals(Txn.FAILED) ? "2" : "1").put("message", txn.message).toString();
        });
        r.session(ApiUrls.EKO_OFFLINE_BANK_TRANSFER_REPORT, call -> {
            JSONArray rows = new JSONArray();
            for (Txn txn : transactions(call, Backend.AEPS)) {
                if (txn.service.equals(OFFLINE) && !txn.status.equals(Txn.FAILED)) {
                    // The report's statuses: 1 approved, 2 rejected, 3 processing.
                    rows.put(new JSONObject().put("amount", Txn.money(txn.amount)).put("status", txn.status.equals(Txn.SUCCESS) ? "1" : "3")
                            .put("txn_id", txn.id).put("created_at", txn.dateText()).put("account_number", txn.number)
                            .put("ifsc", txn.extra.optString("ifsc")).put("ac_holder_name", txn.extra.optString("name"))
                            .put("name", txn.operatorName));
                }
            }
            return rows.toString();
        });

        // Eko's AePS screen: the keys it is opened with, the secret key made from the timestamp.
        r.session("api/eko_aeps_credentials", call -> {
            String timestamp = String.valueOf(System.currentTimeMillis());
            return new JSONObject().put("secret_key", Envelope.hash("eko:" + call.user.id + ":" + timestamp))
                    .put("secret_key_timestamp", timestamp).put("developer_key", "EKO_DEVELOPER").put("initiator_id", "9000000000")
                    .put("callback_url", ApiUrls.BASE_URL + "api/eko_aeps_callback").put("user_code", call.user.displayId)
                    .put("initiator_logo_url", "").toString();
        });
        // Micro-ATM: the reader's credentials for this account (the Teldevik onboarding's too), and its transactions.
        Registry.Endpoint credentials = call -> new JSONObject().put("partnerId", "PARTNER" + call.user.id)
                .put("jwt", Envelope.hash(call.user.id + ":" + call.user.token)).put("customer_display_id", call.user.displayId).toString();
        r.session(ApiUrls.MATM_TRANSACTION, credentials);
        r.session(ApiUrls.TELDEVIK_ONBOARDING, credentials);
        r.session(ApiUrls.ONBOARDING_URL, credentials);
        r.session(ApiUrls.MATM_TRANSACTION_HISTORY, call -> {
            JSONArray rows = new JSONArray();
            for (Txn txn : transactions(call, Backend.AEPS)) {
                if (txn.service.equals(MATM) && (call.param("txn_id").isEmpty() || txn.id.equals(call.param("txn_id")))) {
                    // a balance enquiry's amount is the card's balance (MATMTransactionHistoryDetails' receipt reads it so)
                    String amount = txn.extra.optString("type").equals("BE") ? txn.extra.optString("account_balance") : Txn.money(txn.amount);
                    rows.put(new JSONObject().put("rrn", txn.operatorReference).put("txn_id", txn.id).put("amount", amount)
                            .put("bank_name", txn.operatorName).put("card_number", txn.number).put("status", txn.status)
                            .put("description", txn.message).put("api_txn_type", txn.extra.optString("type"))
                            .put("card_type", txn.extra.optString("card_type")).put("created_at", txn.dateText()).put("operator_name", MATM));
                }
            }
            return rows.toString();
        });
        // The reader's provider tells of each transaction the reader made (HostActivity), with the credentials that the
        // account's reader was given above; a withdrawal credits the AePS wallet, as an AePS withdrawal does.
        r.callback("api/matm_callback", call -> {
            call.user = call.backend.byId(call.param("partnerId").replaceFirst("^PARTNER", ""));
            if (call.user == null || !call.param("apiKey").equals(Envelope.hash(call.user.id + ":" + call.user.token))) {
                return "unknown partner";
            }
            boolean withdrawal = call.param("transType").equals("CW");
            Txn txn = newTxn(call, MATM, withdrawal ? call.param("transAmount") : "0");
            txn.number = call.param("cardNumber");
            txn.operatorName = call.param("bankName");
            txn.operatorReference = call.param("bankRrn");
            txn.message = call.param("message");
            txn.extra.put("type", call.param("transType")).put("card_type", call.param("cardType"))
                    .put("account_balance", call.param("balAmount")).put("reference", call.param("txnid"));
            if (!call.param("status").equals("true")) {
                fail(call, txn, txn.message);
            } else if (withdrawal) {
                call.backend.credit(txn);
            } else {
                txn.balanceAfter = call.user.aepsBalance;
                call.backend.transactions.add(txn);
            }
            return "1";
        });
    }

    /**
     * One AePS service for the customer's Aadhaar-linked account: 1 balance, 2 withdrawal, 3 mini statement, 4
     * Aadhaar Pay. A withdrawal or Aadhaar Pay moves the amount from the customer's account to the retailer's AePS
     * wallet; each service is recorded. The retailer's location comes as plain decimals.
     */
    private static Txn transact(Call call, String service, String aadhaar, String iin, String bankName, String mobile, String pid)
            throws JSONException {
        boolean moves = service.equals("2") || service.equals("4");
        Txn txn = newTxn(call, service.equals("4") ? AADHAAR_PAY : AEPS, moves ? call.param("amount") : "0");
        txn.number = aadhaar;
        txn.operatorName = bankName;
        txn.serviceType = service;
        txn.extra.put("bank_iin", iin);
        txn.extra.put("mobile", mobile);
        BigDecimal balance = account(call.backend, aadhaar);
        txn.extra.put("account_balance", Txn.money(balance));
        if (!aadhaar.matches("\\d{12}") || bank(iin) == null || pid.isEmpty() || !"1234".contains(service) || service.isEmpty()) {
            return fail(call, txn, "Invalid Aadhaar number, bank or fingerprint");
        } else if (!(call.param("latitude") + " " + call.param("longitude")).matches("-?\\d+\\.\\d+ -?\\d+\\.\\d+")) {
            return fail(call, txn, "Invalid location");
        } else if (moves && (txn.amount.signum() <= 0 || txn.amount.compareTo(balance) > 0)) {
            return fail(call, txn, txn.amount.signum() <= 0 ? "Invalid amount" : "Insufficient balance in the customer's account");
        }
        txn.operatorReference = String.valueOf(300000000001L + call.backend.transactions.size());
        txn.message = "Transaction successful";
        if (moves) {
            call.backend.bankAccounts.put(aadhaar, balance.subtract(txn.amount));
            txn.extra.put("account_balance", Txn.money(balance.subtract(txn.amount)));
            return call.backend.credit(txn);
        }
        txn.balanceAfter = call.user.aepsBalance;
        call.backend.transactions.add(txn);
        return txn;
    }

    private static Txn fail(Call call, Txn txn, String message) {
        txn.status = Txn.FAILED;
        txn.message = message;
        txn.balanceAfter = call.user.aepsBalance;
        call.backend.transactions.add(txn);
        return txn;
    }

    private static JSONObject failed(Txn txn) throws JSONException {
        return new JSONObject().put("status", "2").put("message", txn.message);
    }

    /** The customer's bank balance, opened at the first look-up. */
    private static BigDecimal account(Backend backend, String aadhaar) {
        return backend.bankAccounts.computeIfAbsent(aadhaar, key -> OPENING_BALANCE);
    }

    /** The account's movements through AePS, newest first, after its opening credit; dated dd/MM, as ViewStatement reads them. */
    private static JSONArray statement(Backend backend, String aadhaar) throws JSONException {
        JSONArray rows = new JSONArray();
        for (int i = backend.transactions.size() - 1; i >= 0; i--) {
            Txn txn = backend.transactions.get(i);
            if (txn.number.equals(aadhaar) && txn.credit.signum() > 0) {
                rows.put(new JSONObject().put("date", new java.text.SimpleDateFormat("dd/MM", java.util.Locale.US).format(txn.date)).put("txnType", "DR")
                        .put("amount", Txn.money(txn.amount)).put("narration", txn.service + " " + txn.operatorReference));
            }
        }
        return rows.put(new JSONObject().put("date", "01/04").put("txnType", "CR").put("amount", Txn.money(OPENING_BALANCE))
                .put("narration", "Opening balance"));
    }

    /** Pays the amount from the AePS wallet to a bank account (a beneficiary), recorded as a settlement. */
    private static JSONObject settle(Call call, JSONObject account, String amount, String mode) throws JSONException {
        if (account == null) {
            return new JSONObject().put("status", "2").put("message", "Beneficiary not found");
        }
        Txn txn = newTxn(call, SETTLEMENT, amount);
        describe(txn, account);
        txn.extra.put("mode", mode);
        txn.message = "Settled to " + account.optString("bank_name") + " account " + account.optString("account");
        call.backend.pay(txn);
        return new JSONObject().put("status", txn.status.equals(Txn.SUCCESS) ? "1" : "2").put("message", txn.message);
    }

    private static void describe(Txn txn, JSONObject account) throws JSONException {
        txn.number = account.optString("account");
        txn.operatorName = account.optString("bank_name");
        txn.extra.put("ifsc", account.optString("ifsc")).put("name", account.optString("name"));
    }

    private static Txn newTxn(Call call, String service, String amount) {
        Txn txn = call.backend.newTxn(call.user);
        txn.service = service;
        txn.wallet = Backend.AEPS;
        try {
            txn.amount = new BigDecimal(amount.trim()).setScale(2, java.math.RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            txn.amount = BigDecimal.ZERO;
        }
        return txn;
    }

    private static JSONObject historyRow(Txn txn) throws JSONException {
        boolean aadhaar = txn.number.matches("\\d{12}");
        return new JSONObject().put("rrn", txn.operatorReference).put("txn_id", txn.id).put("operator_id", txn.operatorReference)
                .put("amount", Txn.money(txn.amount)).put("bank_name", txn.operatorName).put("created_at", txn.dateText())
                .put("status", txn.status).put("surcharge", Txn.money(txn.charges)).put("commission", Txn.money(txn.commission))
                .put("description", txn.message).put("operator_name", txn.service).put("id", txn.id)
                .putOpt("account_number", aadhaar || txn.number.isEmpty() ? null : txn.number).put("ifsc", txn.extra.optString("ifsc"))
                .put("bene_name", txn.extra.optString("name")).put("aadhaar_uid", aadhaar ? txn.number : "")
                .put("api_txn_id", txn.id).put("account_balance", txn.extra.optString("account_balance", Txn.money(txn.balanceAfter)));
    }

    /** The user's transactions on the wallet, newest first, within the request's from_date / to_date (yyyy-MM-dd). */
    static List<Txn> transactions(Call call, String wallet) {
        List<Txn> list = new ArrayList<>();
        String from = call.param("from_date"), to = call.param("to_date");
        for (Txn txn : call.backend.transactions(call.user)) {
            String day = txn.dateText().substring(0, 10);
            if (txn.wallet.equals(wallet) && (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0)) {
                list.add(txn);
            }
        }
        return list;
    }

    private static List<JSONObject> beneficiaries(Call call) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject beneficiary : call.backend.aepsBeneficiaries) {
            if (beneficiary.optString("customer_id").equals(call.user.id)) {
                list.add(beneficiary);
            }
        }
        return list;
    }

    private static JSONObject beneficiary(Call call, String id) {
        for (JSONObject beneficiary : beneficiaries(call)) {
            if (beneficiary.optString("recipient_id").equals(id)) {
                return beneficiary;
            }
        }
        return null;
    }

    /** A bank by IIN or Eko bank id. */
    private static String[] bank(String id) {
        for (String[] bank : BANKS) {
            if (bank[1].equals(id) || bank[2].equals(id)) {
                return bank;
            }
        }
        return null;
    }

    private static String masked(String aadhaar) {
        return "XXXXXXXX" + aadhaar.substring(Math.max(0, aadhaar.length() - 4));
    }
}
