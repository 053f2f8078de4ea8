package com.fennotro.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A heading inside a plans tab (Jio-style replies) with the plans under it.
 */
public class MobilePlanHeading implements Serializable {

    private final String heading;
    private final ArrayList<MobilePlanDetails> detailsList;

    public MobilePlanHeading(String heading, ArrayList<MobilePlanDetails> detailsList) {
        this.heading = heading;
        this.detailsList = detailsList;
    }

    public String getHeading() {
        return heading;
    }

    public List<MobilePlanDetails> getDetailsList() {
        return detailsList;
    }
}
