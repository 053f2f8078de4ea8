package com.fennotro.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One help topic: a title and its lines of text. Serializable, as the help screens pass it to
 * HelpDetails as an extra.
 */
public class RechargeHelp implements Serializable {

    private String title;
    private ArrayList<String> dataList;

    public RechargeHelp(String title, ArrayList<String> dataList) {
        this.title = title;
        this.dataList = dataList;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<String> getDataList() {
        return dataList;
    }
}
