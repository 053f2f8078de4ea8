/*
 * Carries one settlement beneficiary as nine immutable strings, filled in constructor order and
 * read through getters. Every value is kept as plain text exactly as passed, so any check on
 * verification or status is left to the code that reads them.
 */
package com.fennotro.money_transfer.aeps.teldevik.data;

import java.io.Serializable;

/**
 * A settlement beneficiary of the AEPS wallet.
 */
public class TeldevikAEPSBeneficiary implements Serializable {

    private final String bene_id;
    private final String bankname;
    private final String account;
    private final String ifsc;
    private final String name;
    private final String account_type;
    private final String verified;
    private final String status;
    private final String merchantcode;

    /**
     * All nine arguments are Strings taken by position, so a swap such as account with ifsc
     * compiles silently; keep every call site in this order.
     */
    public TeldevikAEPSBeneficiary(String bene_id, String bankname, String account, String ifsc, String name, String account_type, String verified, String status, String merchantcode) {
        this.bene_id = bene_id;
        this.bankname = bankname;
        this.account = account;
        this.ifsc = ifsc;
        this.name = name;
        this.account_type = account_type;
        this.verified = verified;
        this.status = status;
        this.merchantcode = merchantcode;
    }

    public String getBene_id() {
        return bene_id;
    }

    public String getName() {
        return name;
    }

    public String getAccount() {
        return account;
    }

    public String getBankname() {
        return bankname;
    }

    public String getIfsc() {
        return ifsc;
    }

    public String getStatus() {
        return status;
    }
}
