package bank;

/**
 * One bank of the GoProcessing bank list. toString returns the name, so an ArrayAdapter shows
 * and filters the banks by name.
 */
public final class BankListItem {
    public final String bankId;
    public final String bankCode;
    public final String bankName;

    public BankListItem(String bankId, String bankCode, String bankName) {
        this.bankId = bankId;
        this.bankCode = bankCode;
        this.bankName = bankName;
    }

    @Override
    public String toString() {
        return bankName;
    }
}
