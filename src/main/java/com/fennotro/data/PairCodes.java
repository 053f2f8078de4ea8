/*
 * Holds two boxed Integer constants, one and two.
 */
package com.fennotro.data;

public final class PairCodes {
    public static final Integer FIRST_CODE = 1;
    public static final Integer SECOND_CODE = 2;
}
