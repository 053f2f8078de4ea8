/*
 * Holds one history entry as fourteen text values fixed at construction and read back through
 * getters. Nothing is parsed or checked, so amount, status and date keep whatever form the caller
 * passed. Because every field is a String and the class is Serializable, a whole entry can be
 * written out, for example into an Intent extra or a Bundle.
 */
package com.fennotro.data;

import java.io.Serializable;

/**
 * A recharge or bill payment of the transaction history: operator, number, status, amount, ids,
 * time, circle, service, the operator's message and image, and for bills the consumer's name.
 */
public class Transaction implements Serializable {

    /**
     * Every field is final, so an entry never changes after it is built; null values are stored as
     * given.
     */
    private final String operatorID;
    private final String operator;
    private final String number;
    private final String status;
    private final String amount;
    private final String transactionID;
    private final String transactionDateTime;
    private final String operatorReference;
    private final String circleID;
    private final String circle;
    private final String serviceType;
    private final String error;
    private final String operatorImage;
    private final String consumerName;

    /**
     * Form without a consumer name: it delegates to the full constructor with an empty string, so
     * getConsumerName returns "" rather than null for these entries.
     */
    public Transaction(String operatorID, String operator, String number, String status, String amount, String transactionID, String transactionDateTime, String operatorReference, String circleID, String circle, String serviceType, String error, String operatorImage) {
        this(operatorID, operator, number, status, amount, transactionID, transactionDateTime, operatorReference, circleID, circle, serviceType, error, operatorImage, "");
    }

    /**
     * Stores each argument as passed. All fourteen parameters are Strings, so callers must keep
     * this exact order: a swapped pair would compile without any warning.
     */
    public Transaction(String operatorID, String operator, String number, String status, String amount, String transactionID, String transactionDateTime, String operatorReference, String circleID, String circle, String serviceType, String error, String operatorImage, String consumerName) {
        this.operatorID = operatorID;
        this.operator = operator;
        this.number = number;
        this.status = status;
        this.amount = amount;
        this.transactionID = transactionID;
        this.transactionDateTime = transactionDateTime;
        this.operatorReference = operatorReference;
        this.circleID = circleID;
        this.circle = circle;
        this.serviceType = serviceType;
        this.error = error;
        this.operatorImage = operatorImage;
        this.consumerName = consumerName;
    }

    public String getOperatorID() {
        return operatorID;
    }

    public String getOperator() {
        return operator;
    }

    public String getNumber() {
        return number;
    }

    public String getStatus() {
        return status;
    }

    public String getAmount() {
        return amount;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public String getTransactionDateTime() {
        return transactionDateTime;
    }

    public String getOperatorReference() {
        return operatorReference;
    }

    public String getCircleID() {
        return circleID;
    }

    public String getCircle() {
        return circle;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getError() {
        return error;
    }

    public String getOperatorImage() {
        return operatorImage;
    }

    public String getConsumerName() {
        return consumerName;
    }
}
