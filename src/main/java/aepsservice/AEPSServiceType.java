package aepsservice;

/**
 * The AEPS services of the Teldevik AEPS screen, passed as the "AEPSService" extra.
 */
public final class AEPSServiceType {

    public static final int BALANCE_ENQUIRY = 1;

    public static final int CASH_WITHDRAWAL = 2;

    public static final int MINI_STATEMENT = 3;

    public static final int AADHAAR_PAY = 4;

    private AEPSServiceType() {
    }
}
