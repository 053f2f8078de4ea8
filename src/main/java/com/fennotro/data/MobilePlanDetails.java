/*
 * Immutable holder of one plan's three strings, with the price and validity kept as text.
 */
package com.fennotro.data;

import java.io.Serializable;

/**
 * One mobile plan of a plans tab: its benefits, price and validity.
 */
public class MobilePlanDetails implements Serializable {

    private final String description;
    private final String rechargeAmount;
    private final String validity;

    /**
     * Description comes before amount here, while the getters read in another order. Since all
     * three are Strings, a swap still compiles.
     */
    public MobilePlanDetails(String description, String rechargeAmount, String validity) {
        this.description = description;
        this.rechargeAmount = rechargeAmount;
        this.validity = validity;
    }

    public String getDescription() {
        return description;
    }

    public String getRechargeAmount() {
        return rechargeAmount;
    }

    public String getValidity() {
        return validity;
    }
}
