/*
 * Holds three boxed Integer constants with the values 1, 2 and 3.
 */
package com.fennotro.data;

// Possible RequestTypes
public final class RequestTypes {
    public static final Integer typeOne = 1;

    public static final Integer typeTwo = 2;

    public static final Integer typeThree = 3;
}
