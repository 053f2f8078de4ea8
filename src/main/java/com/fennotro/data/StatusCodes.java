/*
 * Boxed Integer constants holding the values one, six and two.
 */
package com.fennotro.data;

public final class StatusCodes {
    public static final Integer valueOne = 1;
    public static final Integer valueSix = 6;
    public static final Integer valueTwo = 2;
}
