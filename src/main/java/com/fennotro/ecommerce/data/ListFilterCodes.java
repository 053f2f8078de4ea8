package com.fennotro.ecommerce.data;

/**
 * Two boxed Integer codes; compare them by value, not reference.
 */
public final class ListFilterCodes {
    public static final Integer FIRST = 1;
    public static final Integer SECOND = 2;
}
