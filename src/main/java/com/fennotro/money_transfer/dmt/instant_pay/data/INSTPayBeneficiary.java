/*
 * Stores one InstantPay beneficiary as seven immutable strings, set by the constructor and
 * returned as given by the getters. Being Serializable, it can travel in an Intent extra.
 */
package com.fennotro.money_transfer.dmt.instant_pay.data;

import java.io.Serializable;

/**
 * A beneficiary (payee account) of an InstantPay money-transfer sender.
 */
public class INSTPayBeneficiary implements Serializable {

    private final String beneficiary_id;
    private final String bene_name;
    private final String bene_mobile;
    private final String account;
    private final String bank;
    /**
     * Status is kept as the server's text, not a boolean or enum, so readers compare it with the
     * server's own values.
     */
    private final String status;
    private final String ifsc;

    /**
     * All seven arguments are Strings taken by position, so a swap such as account with ifsc
     * compiles unnoticed.
     */
    public INSTPayBeneficiary(String beneficiary_id, String bene_name, String bene_mobile, String account, String bank, String status, String ifsc) {
        this.beneficiary_id = beneficiary_id;
        this.bene_name = bene_name;
        this.bene_mobile = bene_mobile;
        this.account = account;
        this.bank = bank;
        this.status = status;
        this.ifsc = ifsc;
    }

    public String getBeneficiary_id() {
        return beneficiary_id;
    }

    public String getBene_name() {
        return bene_name;
    }

    public String getBene_mobile() {
        return bene_mobile;
    }

    public String getAccount() {
        return account;
    }

    public String getBank() {
        return bank;
    }

    public String getStatus() {
        return status;
    }

    public String getIfsc() {
        return ifsc;
    }
}
