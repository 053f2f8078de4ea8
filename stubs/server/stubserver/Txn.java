package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * One recorded transaction of the stand-in backend (see Backend.pay / Backend.credit): a recharge, a bill
 * payment, a transfer, a top-up ... with its wallet entry. Every area records its payments here, so the
 * balance, the history, the wallet summaries and the sales reports are all computed from one ledger.
 */
public final class Txn {

    /** TransactionStatus: 1 success, 2 failed, 3 pending, 4 refund, 5 request. */
    public static final String SUCCESS = "1", FAILED = "2", PENDING = "3", REFUND = "4";

    public final String id;
    public final User user;
    public final Date date = new Date();
    /** The service as the app names it ("Prepaid-Mobile", "Electricity", "DMT" ...), and its service_type. */
    public String service = "";
    public String serviceType = "";
    public String operatorId = "";
    public String operatorName = "";
    /** The number paid for: mobile, DTH id, consumer number, account ... */
    public String number = "";
    /** What was asked for. */
    public BigDecimal amount = BigDecimal.ZERO;
    /** Charges added to the amount (DMT, gateways). */
    public BigDecimal charges = BigDecimal.ZERO;
    /** Commission or cashback credited back to the wallet. */
    public BigDecimal commission = BigDecimal.ZERO;
    /** The wallet it moved: "main", "dmt" or "aeps"; the movement and the balance after it. */
    public String wallet = Backend.MAIN;
    public BigDecimal debit = BigDecimal.ZERO;
    public BigDecimal credit = BigDecimal.ZERO;
    public BigDecimal balanceAfter = BigDecimal.ZERO;
    public String status = SUCCESS;
    public String operatorReference = "";
    public String message = "";
    /** What the area keeps besides (beneficiary, bank, promocode, circle ...). */
    public final JSONObject extra = new JSONObject();

    Txn(String id, User user) {
        this.id = id;
        this.user = user;
    }

    public String dateText() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    public static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
