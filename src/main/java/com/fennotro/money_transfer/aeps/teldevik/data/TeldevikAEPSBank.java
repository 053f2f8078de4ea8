package com.fennotro.money_transfer.aeps.teldevik.data;

import java.io.Serializable;

/**
 * A bank of the AEPS bank list: id, name, IIN and whether it is active.
 */
public class TeldevikAEPSBank implements Serializable {

    private final String id;
    private final String bankName;
    private final String iinno;
    private final String activeFlag;

    public TeldevikAEPSBank(String id, String bankName, String iinno, String activeFlag) {
        this.id = id;
        this.bankName = bankName;
        this.iinno = iinno;
        this.activeFlag = activeFlag;
    }

    public String getBankName() {
        return bankName;
    }

    public String getIinno() {
        return iinno;
    }
}
