/*
 * Groups three boxed Integer constants with the values 1, 2 and 3.
 */
package com.fennotro.data;

public final class DashboardItemType {
    public static final Integer TYPE_ONE = 1;
    public static final Integer TYPE_TWO = 2;
    public static final Integer TYPE_THREE = 3;
}
