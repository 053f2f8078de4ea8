/*
 * Stores one recipient as six immutable strings given to the constructor and returned unchanged by
 * the getters. Being Serializable, a recipient can be put in an Intent extra and read back on
 * another screen.
 */
package com.fennotro.money_transfer.dmt.eko.data;

import java.io.Serializable;

/**
 * A recipient (payee account) of an Eko money-transfer customer.
 */
public class EkoRecipient implements Serializable {

    private final String recipient_id;
    private final String bank;
    private final String recipient_mobile;
    private final String recipient_name;
    private final String ifsc;
    private final String account;

    /**
     * Every argument is a String in a fixed order, so a swapped pair such as ifsc and account
     * still compiles; match this order at each call site.
     */
    public EkoRecipient(String recipient_id, String bank, String recipient_mobile, String recipient_name, String ifsc, String account) {
        this.recipient_id = recipient_id;
        this.bank = bank;
        this.recipient_mobile = recipient_mobile;
        this.recipient_name = recipient_name;
        this.ifsc = ifsc;
        this.account = account;
    }

    public String getRecipient_id() {
        return recipient_id;
    }

    public String getBank() {
        return bank;
    }

    public String getRecipient_mobile() {
        return recipient_mobile;
    }

    public String getRecipient_name() {
        return recipient_name;
    }

    public String getIfsc() {
        return ifsc;
    }

    public String getAccount() {
        return account;
    }
}
