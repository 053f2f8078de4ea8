/*
 * A single Integer constant with the value 1.
 */
package com.fennotro.ecommerce.data;

public final class ViewTypeCodes {
    public static final Integer FIRST = 1;
}
