package aeps;

/**
 * The AEPS services of the InstantPay AEPS screen, passed as the "AEPSService" extra.
 */
public final class AEPSService {

    public static final int BALANCE_ENQUIRY = 1;

    public static final int CASH_WITHDRAWAL = 2;

    public static final int MINI_STATEMENT = 3;

    private AEPSService() {
    }
}
