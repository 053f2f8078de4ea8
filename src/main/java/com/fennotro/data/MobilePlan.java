package com.fennotro.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A plans tab: its type (tab title) and either a flat plan list or, when jio is set, headed groups.
 */
public class MobilePlan implements Serializable {

    private final String type;
    private final ArrayList<MobilePlanDetails> detailsList;
    private final Boolean jio;
    private final ArrayList<MobilePlanHeading> headingList;

    public MobilePlan(String type, ArrayList<MobilePlanDetails> detailsList, Boolean jio, ArrayList<MobilePlanHeading> headingList) {
        this.type = type;
        this.detailsList = detailsList;
        this.jio = jio;
        this.headingList = headingList;
    }

    public String getType() {
        return type;
    }

    public ArrayList<MobilePlanDetails> getDetailsList() {
        return detailsList;
    }

    public Boolean getJio() {
        return jio;
    }

    public ArrayList<MobilePlanHeading> getHeadingList() {
        return headingList;
    }
}
