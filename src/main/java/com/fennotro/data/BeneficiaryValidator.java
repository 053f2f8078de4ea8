package com.fennotro.data;

import java.util.ArrayList;

/**
 * One bank of the common DMT bank list, with the flags that tell whether the bank offers account
 * verification and whether it needs a full IFSC. toString returns the name, so an ArrayAdapter
 * shows and filters the banks by name.
 */
public final class BeneficiaryValidator {
    public final String bankId;
    public final String bankName;
    public final String ifsc;
    public final String benVerificationAny;
    public final String benMobileIfsc;

    public BeneficiaryValidator(String bankId, String bankName, String ifsc, String benVerificationAny, String benMobileIfsc) {
        this.bankId = bankId;
        this.bankName = bankName;
        this.ifsc = ifsc;
        this.benVerificationAny = benVerificationAny;
        this.benMobileIfsc = benMobileIfsc;
    }

    /**
     * True when one bank of the list has both this id and this name (the stored name trimmed).
     */
    public static boolean isValidBank(String bankId, String bankName, ArrayList<BeneficiaryValidator> banks) {
        for (BeneficiaryValidator bank : banks) {
            if (bank.bankName.trim().equals(bankName) && bank.bankId.equals(bankId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return bankName;
    }
}
