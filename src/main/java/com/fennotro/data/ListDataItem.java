package com.fennotro.data;

import java.io.Serializable;

/**
 * A recharge plan row (amount and description) of the mobile recharge screens and PlansActivity.
 */
public class ListDataItem implements Serializable {

    private final int id;
    private final String rechargeAmount;
    private final String description;

    public ListDataItem(int id, String rechargeAmount, String description) {
        this.id = id;
        this.rechargeAmount = rechargeAmount;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public String getRechargeAmount() {
        return rechargeAmount;
    }

    public String getDescription() {
        return description;
    }
}
