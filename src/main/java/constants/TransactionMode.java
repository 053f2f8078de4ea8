package constants;

/**
 * Transfer mode codes sent as "txn_mode": IMPS, NEFT and RTGS are the codes the AEPS fund transfer
 * sends for the same modes ("5", "4", "13"); UPI has its own code.
 */
public final class TransactionMode {
    public static final Integer IMPS = 5;
    public static final Integer NEFT = 4;
    public static final Integer RTGS = 13;
    public static final Integer UPI = 6;

    private TransactionMode() {
    }
}
