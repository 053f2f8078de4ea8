/*
 * Commission row whose identity fields are fixed at construction. Only status, commission
 * surcharge, type and the flat/percent flag can change afterwards, through their setters. Every
 * value is a String, so numbers and flags are kept as text.
 */
package com.fennotro.data;

import java.io.Serializable;

/**
 * One operator's commission row of a package (EditPackage, EditPackageDetails, EditCommission).
 * The whole list travels between those screens as Serializable extras; EditCommission changes the
 * given commission, its type, flat/percent and status.
 */
public class PackageDetails implements Serializable {
    /**
     * Set once in the constructor; no setter exists for any of these, so only the four fields
     * below can be edited.
     */
    private final String details_id, operator_id, package_id, operator_name, self_commission, self_type, self_flat_percent,
            service_id, service_name, operator_image;
    /**
     * The only mutable fields; EditCommission's changes land here through the setters.
     */
    private String status, commission_surcharge, type, is_flat_percent;

    /**
     * The parameter order mixes the final and mutable fields: status is fifth,
     * commission_surcharge ninth, type twelfth and is_flat_percent thirteenth. Because every
     * argument is a String, a misplaced one compiles without error.
     */
    public PackageDetails(String details_id, String operator_id, String package_id, String operator_name, String status,
                          String self_commission, String self_type, String self_flat_percent, String commission_surcharge,
                          String service_id, String service_name, String type, String is_flat_percent, String operator_image) {
        this.details_id = details_id;
        this.operator_id = operator_id;
        this.package_id = package_id;
        this.operator_name = operator_name;
        this.status = status;
        this.self_commission = self_commission;
        this.self_type = self_type;
        this.self_flat_percent = self_flat_percent;
        this.commission_surcharge = commission_surcharge;
        this.service_id = service_id;
        this.service_name = service_name;
        this.type = type;
        this.is_flat_percent = is_flat_percent;
        this.operator_image = operator_image;
    }

    public String getDetails_id() {
        return details_id;
    }

    public String getOperator_name() {
        return operator_name;
    }

    public String getOperator_image() {
        return operator_image;
    }

    public String getSelf_commission() {
        return self_commission;
    }

    public String getSelf_type() {
        return self_type;
    }

    public String getSelf_flat_percent() {
        return self_flat_percent;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Setters change this object in place; anything else holding the same instance sees the new
     * value.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getCommission_surcharge() {
        return commission_surcharge;
    }

    public void setCommission_surcharge(String commission_surcharge) {
        this.commission_surcharge = commission_surcharge;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIs_flat_percent() {
        return is_flat_percent;
    }

    public void setIs_flat_percent(String is_flat_percent) {
        this.is_flat_percent = is_flat_percent;
    }
}
