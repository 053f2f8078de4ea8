/*
 * Holds one Netlink beneficiary as seven immutable strings, including the sender_id it belongs to.
 * They are set once in the constructor and returned unchanged by the getters.
 */
package com.fennotro.money_transfer.dmt.netlink.data;

import java.io.Serializable;

/**
 * A beneficiary (payee account) of a Netlink money-transfer sender.
 */
public class NetlinkBeneficiary implements Serializable {

    private final String name;
    private final String mobile;
    private final String bank_name;
    private final String account_no;
    private final String ifsc;
    /**
     * beneficiary_id and sender_id are both kept as text, exactly as passed.
     */
    private final String beneficiary_id;
    private final String sender_id;

    /**
     * The constructor starts with name and mobile, not the id. All seven parameters are Strings,
     * so an order mistake compiles.
     */
    public NetlinkBeneficiary(String name, String mobile, String bank_name, String account_no, String ifsc, String beneficiary_id, String sender_id) {
        this.name = name;
        this.mobile = mobile;
        this.bank_name = bank_name;
        this.account_no = account_no;
        this.ifsc = ifsc;
        this.beneficiary_id = beneficiary_id;
        this.sender_id = sender_id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getAccount_no() {
        return account_no;
    }

    public String getIfsc() {
        return ifsc;
    }

    public String getBeneficiary_id() {
        return beneficiary_id;
    }

    public String getSender_id() {
        return sender_id;
    }
}
