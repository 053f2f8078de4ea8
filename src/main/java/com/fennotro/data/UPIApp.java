/*
 * Keeps one payment app's identity and its linked bank account as eight text values fixed at
 * construction and read back through getters; nothing is validated.
 */
package com.fennotro.data;

import java.io.Serializable;

/**
 * A UPI app the member pays from, with the bank account it is linked to.
 */
public class UPIApp implements Serializable {

    private final String id;
    private final String appName;
    private final String appLogo;
    private final String appPackageName;
    private final String upiId;
    private final String bankId;
    private final String bankName;
    private final String acHolderName;

    /**
     * All eight arguments are Strings, so callers must keep this order; a swapped package name and
     * UPI id would compile and go unnoticed here.
     */
    public UPIApp(String id, String appName, String appLogo, String appPackageName, String upiId, String bankId, String bankName, String acHolderName) {
        this.id = id;
        this.appName = appName;
        this.appLogo = appLogo;
        this.appPackageName = appPackageName;
        this.upiId = upiId;
        this.bankId = bankId;
        this.bankName = bankName;
        this.acHolderName = acHolderName;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppLogo() {
        return appLogo;
    }

    /**
     * Returned as given; nothing here checks that a package of this name is installed.
     */
    public String getAppPackageName() {
        return appPackageName;
    }

    public String getUpiId() {
        return upiId;
    }

    public String getBankId() {
        return bankId;
    }

    public String getBankName() {
        return bankName;
    }

    public String getAcHolderName() {
        return acHolderName;
    }
}
