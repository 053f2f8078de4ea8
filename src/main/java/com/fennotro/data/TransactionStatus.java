/*
 * Five boxed Integer status codes, 1 to 5. TransactionAdapter compares their toString forms with
 * each transaction's status text.
 */
package com.fennotro.data;

public final class TransactionStatus {
    public static final Integer SUCCESS = 1;
    public static final Integer FAILED = 2;
    public static final Integer PENDING = 3;
    public static final Integer REFUND = 4;
    public static final Integer REQUEST = 5;
}
