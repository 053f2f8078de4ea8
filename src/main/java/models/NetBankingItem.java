package models;

/**
 * A bank of the net banking list: its code for the payment request, name, logo and availability.
 */
public final class NetBankingItem {
    public final String bankCode;
    public final String bankName;
    public final String iconUrl;
    public final boolean tempDisabled;
    public final boolean lowSuccessRate;

    public NetBankingItem(String bankCode, String bankName, String iconUrl, boolean tempDisabled, boolean lowSuccessRate) {
        this.bankCode = bankCode;
        this.bankName = bankName;
        this.iconUrl = iconUrl;
        this.tempDisabled = tempDisabled;
        this.lowSuccessRate = lowSuccessRate;
    }
}
