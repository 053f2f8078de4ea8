/*
 * Holds one statement row as fixed values read back through getters. The amounts are BigDecimal,
 * so they keep exact decimals, while the date and type stay as given text. The whole row can be
 * serialized, since its String and BigDecimal fields both are Serializable.
 */
package com.fennotro.data;

import java.math.BigDecimal;

/**
 * One row of a wallet statement: when, credit, debit, the balance after it, its remark, the kind
 * of transaction and, for recharges, the number recharged.
 */
public class Wallet implements java.io.Serializable {

    private final String transactionDate;
    private final BigDecimal creditAmount;
    private final BigDecimal debitAmount;
    /**
     * Stored as given; nothing checks that it equals an earlier balance plus credit minus debit.
     */
    private final BigDecimal balance;
    private final String customerRemark;
    private final String transactionType;
    private final String rechargeNumber;

    /**
     * The six-argument form stores an empty recharge number, so getRechargeNumber gives "" rather
     * than null for rows built without one.
     */
    public Wallet(String transactionDate, BigDecimal creditAmount, BigDecimal debitAmount, BigDecimal balance, String customerRemark, String transactionType) {
        this(transactionDate, creditAmount, debitAmount, balance, customerRemark, transactionType, "");
    }

    public Wallet(String transactionDate, BigDecimal creditAmount, BigDecimal debitAmount, BigDecimal balance, String customerRemark, String transactionType, String rechargeNumber) {
        this.transactionDate = transactionDate;
        this.creditAmount = creditAmount;
        this.debitAmount = debitAmount;
        this.balance = balance;
        this.customerRemark = customerRemark;
        this.transactionType = transactionType;
        this.rechargeNumber = rechargeNumber;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public BigDecimal getCreditAmount() {
        return creditAmount;
    }

    public BigDecimal getDebitAmount() {
        return debitAmount;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public String getCustomerRemark() {
        return customerRemark;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public String getRechargeNumber() {
        return rechargeNumber;
    }
}
