/*
 * Serializable record of one QR collection transaction: customer, date, transaction and UPI
 * reference ids, business, display id, amount and status. Each is kept as a String with plain
 * getters and setters.
 */
package com.fennotro.data;

import java.io.Serializable;

public class QRCollection implements Serializable {

    private String customerName;
    /**
     * The date is plain text, so sorting by it depends on the format the caller supplied.
     */
    private String transactionDate;
    private String transactionID;
    private String upiReferenceNumber;
    private String businessName;
    private String displayID;
    /**
     * Amount is text exactly as given and must be parsed before arithmetic; as strings, "9.5"
     * sorts after "10.0".
     */
    private String amount;
    /**
     * Status is free text, and no allowed values are enforced here.
     */
    private String status;

    /**
     * Eight String parameters, in the order customer name, transaction date, transaction id, UPI
     * reference number, business name, display id, amount and status; swapping two still compiles.
     */
    public QRCollection(String customerName, String transactionDate, String transactionID, String upiReferenceNumber, String businessName, String displayID, String amount, String status) {
        this.customerName = customerName;
        this.transactionDate = transactionDate;
        this.transactionID = transactionID;
        this.upiReferenceNumber = upiReferenceNumber;
        this.businessName = businessName;
        this.displayID = displayID;
        this.amount = amount;
        this.status = status;
    }

    public String getAmount() {
        return amount;
    }

    public String getBusinessName() {
        return businessName;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getDisplayID() {
        return displayID;
    }

    public String getStatus() {
        return status;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public String getUpiReferenceNumber() {
        return upiReferenceNumber;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setDisplayID(String displayID) {
        this.displayID = displayID;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public void setUpiReferenceNumber(String upiReferenceNumber) {
        this.upiReferenceNumber = upiReferenceNumber;
    }
}
