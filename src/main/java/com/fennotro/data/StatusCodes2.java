/*
 * Holds two named Integer status constants, with the values 1 and 2.
 */
package com.fennotro.data;

public final class StatusCodes2 {

    public static final Integer STATUS_ONE = 1;

    public static final Integer STATUS_TWO = 2;

}
