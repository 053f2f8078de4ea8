/*
 * Pairs a fixed package type with a replaceable list of package details. The getter hands out the
 * stored list itself, so changes made to it show up here.
 */
package com.fennotro.recharge.adisrecharge;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A DTH package type (one tab of AdisDTHPlansActivity) with its packages.
 */
public class DTHPlan implements Serializable {

    private final String package_type;
    private ArrayList<DTHPlanDetails> detailsList;

    public DTHPlan(String package_type, ArrayList<DTHPlanDetails> detailsList) {
        this.package_type = package_type;
        this.detailsList = detailsList;
    }

    public String getPackage_type() {
        return package_type;
    }

    public ArrayList<DTHPlanDetails> getDetailsList() {
        return detailsList;
    }

    /**
     * Swaps in a new list reference without copying.
     */
    public void setDetailsList(ArrayList<DTHPlanDetails> detailsList) {
        this.detailsList = detailsList;
    }
}
