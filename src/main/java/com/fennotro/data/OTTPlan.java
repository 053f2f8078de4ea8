/*
 * Immutable plan record of five strings set once; the amount and both duration forms stay text as
 * given.
 */
package com.fennotro.data;

import java.io.Serializable;

/**
 * An OTT subscription plan of the generic service form, picked in SelectOTTPlan.
 */
public class OTTPlan implements Serializable {

    private final String plan_id;
    private final String planCode;
    private final String duration;
    private final String duration_in_days;
    private final String amount;

    /**
     * Arguments are positional Strings: plan id, plan code, duration, duration in days, then
     * amount. Passing them out of order compiles but mislabels the plan.
     */
    public OTTPlan(String plan_id, String planCode, String duration, String duration_in_days, String amount) {
        this.plan_id = plan_id;
        this.planCode = planCode;
        this.duration = duration;
        this.duration_in_days = duration_in_days;
        this.amount = amount;
    }

    public String getPlan_id() {
        return plan_id;
    }

    public String getPlanCode() {
        return planCode;
    }

    public String getDuration() {
        return duration;
    }

    public String getDuration_in_days() {
        return duration_in_days;
    }

    public String getAmount() {
        return amount;
    }
}
