/*
 * Groups channel details under one category name. The category is fixed, while the list can be
 * replaced through setDetailsList after construction.
 */
package com.fennotro.recharge.adisrecharge;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A channel category of a DTH package (one tab of AdisDTHChannelsActivity) with its channels.
 */
public class DTHChannel implements Serializable {

    private final String category;
    private ArrayList<DTHChannelDetails> detailsList;

    public DTHChannel(String category, ArrayList<DTHChannelDetails> detailsList) {
        this.category = category;
        this.detailsList = detailsList;
    }

    public String getCategory() {
        return category;
    }

    public ArrayList<DTHChannelDetails> getDetailsList() {
        return detailsList;
    }

    /**
     * Replaces the stored list reference; the old list is neither copied nor merged.
     */
    public void setDetailsList(ArrayList<DTHChannelDetails> detailsList) {
        this.detailsList = detailsList;
    }
}
