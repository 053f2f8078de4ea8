package com.fennotro.ecommerce.data;

/**
 * Three boxed Integer codes; match them by value, not with ==.
 */
public final class PaymentStatusCodes {
    public static final Integer FIRST = 1;
    public static final Integer SECOND = 2;
    public static final Integer THIRD = 3;
    /** The payment types the payment screen sends: wallet, online gateway, cash on delivery. */
    public static final Integer WALLET = FIRST;
    public static final Integer ONLINE = SECOND;
    public static final Integer COD = THIRD;
}
