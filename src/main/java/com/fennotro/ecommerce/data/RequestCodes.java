/*
 * A single Integer constant, FIRST, with the value 1.
 */
package com.fennotro.ecommerce.data;

public final class RequestCodes {
    public static final Integer FIRST = 1;
}
