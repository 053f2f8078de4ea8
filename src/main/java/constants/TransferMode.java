package constants;

/**
 * Codes of the money-transfer modes sent to the server (UPI is 3).
 */
public final class TransferMode {
    public static final Integer IMPS = 1;
    public static final Integer NEFT = 2;
}
