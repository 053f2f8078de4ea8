/*
 * Three Integer constants with the values 1 to 3.
 */
package com.fennotro.ecommerce.data;

public final class SortCodes {
    public static final Integer FIRST = 1;
    public static final Integer SECOND = 2;
    public static final Integer THIRD = 3;
}
