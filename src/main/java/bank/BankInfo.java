package bank;

/**
 * A bank of a money-transfer provider's bank list: its id, name and short code (used as the IFSC
 * prefix). Lists show the name.
 */
public class BankInfo {

    public final String id;
    public final String bankId;
    public final String name;
    public final String ifsc;
    public final String ifscCode;

    public BankInfo(String id, String name, String code) {
        this.id = id;
        this.bankId = id;
        this.name = name;
        this.ifsc = code;
        this.ifscCode = code;
    }

    @Override
    public String toString() {
        return name;
    }
}
