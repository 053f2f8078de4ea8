package com.fennotro.ecommerce.data;

/**
 * Three boxed Integer codes; match them by value, not with ==.
 */
public final class PaymentStatusCodes {
    public static final Integer FIRST = 1;
    public static final Integer SECOND = 2;
    public static final Integer THIRD = 3;
}
