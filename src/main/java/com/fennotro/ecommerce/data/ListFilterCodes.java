package com.fennotro.ecommerce.data;

/**
 * Two boxed Integer codes; compare them by value, not reference.
 */
public final class ListFilterCodes {
    public static final Integer FIRST = 1;
    public static final Integer SECOND = 2;
    /** The order types the payment screen sends: paid before delivery, or cash on delivery. */
    public static final Integer PREPAID = FIRST;
    public static final Integer COD = SECOND;
}
