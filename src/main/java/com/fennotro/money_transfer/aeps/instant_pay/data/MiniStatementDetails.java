/*
 * Holds one mini statement row as three immutable strings, set once by the constructor and
 * returned unchanged by the getters. Being Serializable, a row can go into an Intent or Bundle
 * extra.
 */
package com.fennotro.money_transfer.aeps.instant_pay.data;

import java.io.Serializable;

/**
 * One line of a mini statement: transaction type, amount and narration.
 */
public class MiniStatementDetails implements Serializable {

    /**
     * Amount stays as the server's text; nothing here parses or formats it.
     */
    private final String txnType;
    private final String amount;
    private final String narration;

    public MiniStatementDetails(String txnType, String amount, String narration) {
        this.txnType = txnType;
        this.amount = amount;
        this.narration = narration;
    }

    public String getTxnType() {
        return txnType;
    }

    public String getAmount() {
        return amount;
    }

    public String getNarration() {
        return narration;
    }
}
