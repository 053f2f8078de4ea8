package com.fennotro.money_transfer.aeps.instant_pay.data;

import java.io.Serializable;

/**
 * A bank of the AEPS bank list: its name and IIN.
 */
public class InstantPayBank implements Serializable {

    private final String bank_name;
    private final String bank_iin;

    public InstantPayBank(String bank_name, String bank_iin) {
        this.bank_name = bank_name;
        this.bank_iin = bank_iin;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getBank_iin() {
        return bank_iin;
    }
}
