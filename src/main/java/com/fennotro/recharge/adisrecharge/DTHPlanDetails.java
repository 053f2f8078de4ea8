/*
 * Holds one DTH package as eight immutable strings, set by the constructor and read back through
 * getters. The four prices stay as text, so any sum or comparison needs parsing by the reader.
 */
package com.fennotro.recharge.adisrecharge;

import java.io.Serializable;

/**
 * One DTH package: name, amounts for 1, 3, 6 and 12 months, description, language and id.
 */
public class DTHPlanDetails implements Serializable {

    private final String packagename;
    private final String amount;
    private final String amount_3;
    private final String amount_6;
    private final String amount_12;
    private final String description;
    private final String package_language;
    /**
     * The id is the last constructor argument, although it is what identifies the package.
     */
    private final String packageid;

    /**
     * All eight parameters are Strings in a fixed order. The four amounts come in 1, 3, 6 and 12
     * month order, so a swap there compiles and shows the wrong prices.
     */
    public DTHPlanDetails(String packagename, String amount, String amount_3, String amount_6, String amount_12, String description, String package_language, String packageid) {
        this.packagename = packagename;
        this.amount = amount;
        this.amount_3 = amount_3;
        this.amount_6 = amount_6;
        this.amount_12 = amount_12;
        this.description = description;
        this.package_language = package_language;
        this.packageid = packageid;
    }

    public String getPackagename() {
        return packagename;
    }

    public String getAmount() {
        return amount;
    }

    public String getAmount_3() {
        return amount_3;
    }

    public String getAmount_6() {
        return amount_6;
    }

    public String getAmount_12() {
        return amount_12;
    }

    public String getDescription() {
        return description;
    }

    public String getPackage_language() {
        return package_language;
    }

    public String getPackageid() {
        return packageid;
    }
}
