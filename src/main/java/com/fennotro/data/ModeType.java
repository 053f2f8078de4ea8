/*
 * Groups two boxed Integer constants with the values 1 and 2.
 */
package com.fennotro.data;

public final class ModeType {
    public static final Integer MODE_ONE = 1;
    public static final Integer MODE_TWO = 2;
}
