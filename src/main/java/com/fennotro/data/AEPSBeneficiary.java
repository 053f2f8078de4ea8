/*
 * Immutable value object: the constructor stores all seven strings as given, and each getter
 * returns one of them unchanged. There is no parsing or validation, so null or empty values pass
 * straight through. Being Serializable, it can be passed between screens in an intent extra or a
 * bundle.
 */
package com.fennotro.data;

import java.io.Serializable;

/**
 * A beneficiary of the AEPS wallet settlement (bank account or UPI id); bank_name holds the row as
 * the server sent it.
 */
public class AEPSBeneficiary implements Serializable {

    private final String beneficiary_id;
    private final String beneficiary_name;
    private final String account_number;
    private final String ifsc_code;
    private final String bank_name;
    private final String bank_id;
    /**
     * Kept as the server's text; no states are defined here.
     */
    private final String status;

    public AEPSBeneficiary(String beneficiary_id, String beneficiary_name, String account_number, String ifsc_code, String bank_name, String bank_id, String status) {
        this.beneficiary_id = beneficiary_id;
        this.beneficiary_name = beneficiary_name;
        this.account_number = account_number;
        this.ifsc_code = ifsc_code;
        this.bank_name = bank_name;
        this.bank_id = bank_id;
        this.status = status;
    }

    public String getBeneficiary_id() {
        return beneficiary_id;
    }

    public String getBeneficiary_name() {
        return beneficiary_name;
    }

    public String getAccount_number() {
        return account_number;
    }

    public String getIfsc_code() {
        return ifsc_code;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getBank_id() {
        return bank_id;
    }

    public String getStatus() {
        return status;
    }
}
