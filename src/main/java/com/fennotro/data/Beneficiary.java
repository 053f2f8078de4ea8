/*
 * Holds six strings exactly as passed to the constructor, with no checks. It is Serializable, so
 * it can travel in an intent or a bundle.
 */
package com.fennotro.data;

import java.io.Serializable;

/**
 * A beneficiary (payee account) of the common DMT sender, as the beneficiary list reply gives it.
 */
public class Beneficiary implements Serializable {

    private final String beneficiaryCode;
    private final String beneficiaryName;
    private final String accountNumber;
    /**
     * accountType has no getter here; only the other five fields are readable.
     */
    private final String accountType;
    private final String ifsc;
    private final String bankname;

    public Beneficiary(String beneficiaryCode, String beneficiaryName, String accountNumber, String accountType, String ifsc, String bankname) {
        this.beneficiaryCode = beneficiaryCode;
        this.beneficiaryName = beneficiaryName;
        this.accountNumber = accountNumber;
        this.accountType = accountType;
        this.ifsc = ifsc;
        this.bankname = bankname;
    }

    public String getBeneficiaryCode() {
        return beneficiaryCode;
    }

    public String getBeneficiaryName() {
        return beneficiaryName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    /**
     * The getter is spelled getIFSC, not getIfsc, unlike the field.
     */
    public String getIFSC() {
        return ifsc;
    }

    public String getBankname() {
        return bankname;
    }
}
