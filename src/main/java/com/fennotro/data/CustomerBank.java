/*
 * Immutable holder of one saved account's nine strings, set once in the constructor and returned
 * unchanged by the getters. Being Serializable, the whole object can travel in an intent extra.
 */
package com.fennotro.data;

import java.io.Serializable;

/**
 * One of the customer's saved bank accounts (CustomerBanks' list). It travels to AddBank as the
 * "Bank" extra when the account is edited.
 */
public class CustomerBank implements Serializable {
    /**
     * bank_id is stored but has no getter, so screens can read every field except the bank id.
     */
    private final String id, ac_holder_name, bank_id, bank_name, ac_type, ac_number, ifsc, branch, mobile_number;

    /**
     * Argument order matters: all nine parameters are strings, so swapped arguments still compile
     * but land in the wrong fields.
     */
    public CustomerBank(String id, String ac_holder_name, String bank_id, String bank_name, String ac_type, String ac_number, String ifsc, String branch, String mobile_number) {
        this.id = id;
        this.ac_holder_name = ac_holder_name;
        this.bank_id = bank_id;
        this.bank_name = bank_name;
        this.ac_type = ac_type;
        this.ac_number = ac_number;
        this.ifsc = ifsc;
        this.branch = branch;
        this.mobile_number = mobile_number;
    }

    public String getId() {
        return id;
    }

    public String getAc_holder_name() {
        return ac_holder_name;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getAc_type() {
        return ac_type;
    }

    public String getAc_number() {
        return ac_number;
    }

    public String getIfsc() {
        return ifsc;
    }

    public String getBranch() {
        return branch;
    }

    public String getMobile_number() {
        return mobile_number;
    }
}
