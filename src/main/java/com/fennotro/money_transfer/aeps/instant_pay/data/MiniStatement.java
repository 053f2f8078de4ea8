/*
 * Groups the mini-statement lines that share one date. The date is set at construction, while the
 * list of lines can be read and replaced; both types are Serializable, so a group can be
 * serialized whole.
 */
package com.fennotro.money_transfer.aeps.instant_pay.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The mini statement lines of one date.
 */
public class MiniStatement implements Serializable {

    private String date;
    private ArrayList<MiniStatementDetails> detailsList;

    public MiniStatement(String date, ArrayList<MiniStatementDetails> detailsList) {
        this.date = date;
        this.detailsList = detailsList;
    }

    public String getDate() {
        return date;
    }

    /**
     * Returns the stored list itself, so changing it changes this group's lines.
     */
    public ArrayList<MiniStatementDetails> getDetailsList() {
        return detailsList;
    }

    public void setDetailsList(ArrayList<MiniStatementDetails> detailsList) {
        this.detailsList = detailsList;
    }
}
