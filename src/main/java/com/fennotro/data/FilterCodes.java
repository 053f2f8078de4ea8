/*
 * Holds two named Integer filter constants, with the values 1 and 2.
 */
package com.fennotro.data;

public final class FilterCodes {

    public static final Integer FILTER_ONE = 1;

    public static final Integer FILTER_TWO = 2;

}
