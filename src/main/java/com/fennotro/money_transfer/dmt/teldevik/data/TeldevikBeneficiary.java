/*
 * Carries one Teldevik beneficiary as seven immutable strings, set by the constructor and read
 * back through getters. Verified is kept as text, so callers compare it with the server's value.
 */
package com.fennotro.money_transfer.dmt.teldevik.data;

import java.io.Serializable;

/**
 * A beneficiary (payee account) of a Teldevik money-transfer remitter.
 */
public class TeldevikBeneficiary implements Serializable {

    private final String bene_id;
    private final String bankid;
    private final String bankname;
    private final String name;
    private final String accno;
    private final String ifsc;
    private final String verified;

    /**
     * All parameters are Strings in a fixed order. bankid comes before bankname, and a swap of the
     * two compiles silently.
     */
    public TeldevikBeneficiary(String bene_id, String bankid, String bankname, String name, String accno, String ifsc, String verified) {
        this.bene_id = bene_id;
        this.bankid = bankid;
        this.bankname = bankname;
        this.name = name;
        this.accno = accno;
        this.ifsc = ifsc;
        this.verified = verified;
    }

    public String getBene_id() {
        return bene_id;
    }

    public String getBankid() {
        return bankid;
    }

    public String getBankname() {
        return bankname;
    }

    public String getName() {
        return name;
    }

    public String getAccno() {
        return accno;
    }

    public String getIfsc() {
        return ifsc;
    }

    public String getVerified() {
        return verified;
    }
}
