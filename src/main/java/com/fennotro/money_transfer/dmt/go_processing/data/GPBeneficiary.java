/*
 * Holds one GoProcessing beneficiary as fourteen immutable strings, passed positionally to a
 * single constructor and read through getters. Flags such as is_active and the four *_available
 * values stay as the server's text rather than booleans. Callers compare them against the server's
 * strings to decide which actions to offer; nothing in this class interprets them.
 */
package com.fennotro.money_transfer.dmt.go_processing.data;

import java.io.Serializable;

/**
 * A beneficiary (payee account) of a GoProcessing money-transfer sender, with the actions the
 * server allows on it.
 */
public class GPBeneficiary implements Serializable {

    /**
     * Each field is final and assigned once in the constructor, so an object never changes after
     * creation; a changed beneficiary needs a new instance.
     */
    private final String beneficiary_id;
    private final String beneficiary_name;
    private final String beneficiary_type;
    private final String beneficiary_account_no;
    private final String beneficiary_bank_name;
    private final String beneficiary_bank_code;
    private final String beneficiary_ifsc_code;
    private final String is_active;
    private final String is_verified;
    private final String verified_on;
    private final String verification_available;
    private final String delete_available;
    private final String disabled_available;
    private final String enable_available;

    /**
     * All fourteen parameters are Strings, so the compiler cannot catch a swap. The order must
     * match the field order, e.g. beneficiary_bank_code before beneficiary_ifsc_code.
     */
    public GPBeneficiary(String beneficiary_id, String beneficiary_name, String beneficiary_type, String beneficiary_account_no, String beneficiary_bank_name, String beneficiary_bank_code, String beneficiary_ifsc_code, String is_active, String is_verified, String verified_on, String verification_available, String delete_available, String disabled_available, String enable_available) {
        this.beneficiary_id = beneficiary_id;
        this.beneficiary_name = beneficiary_name;
        this.beneficiary_type = beneficiary_type;
        this.beneficiary_account_no = beneficiary_account_no;
        this.beneficiary_bank_name = beneficiary_bank_name;
        this.beneficiary_bank_code = beneficiary_bank_code;
        this.beneficiary_ifsc_code = beneficiary_ifsc_code;
        this.is_active = is_active;
        this.is_verified = is_verified;
        this.verified_on = verified_on;
        this.verification_available = verification_available;
        this.delete_available = delete_available;
        this.disabled_available = disabled_available;
        this.enable_available = enable_available;
    }

    public String getBeneficiary_id() {
        return beneficiary_id;
    }

    public String getBeneficiary_name() {
        return beneficiary_name;
    }

    public String getBeneficiary_account_no() {
        return beneficiary_account_no;
    }

    public String getBeneficiary_bank_name() {
        return beneficiary_bank_name;
    }

    public String getBeneficiary_bank_code() {
        return beneficiary_bank_code;
    }

    public String getBeneficiary_ifsc_code() {
        return beneficiary_ifsc_code;
    }

    public String getIs_active() {
        return is_active;
    }

    /**
     * The *_available getters return the raw text as passed; a null given to the constructor comes
     * back as null.
     */
    public String getVerification_available() {
        return verification_available;
    }

    public String getDelete_available() {
        return delete_available;
    }

    public String getDisabled_available() {
        return disabled_available;
    }

    public String getEnable_available() {
        return enable_available;
    }
}
