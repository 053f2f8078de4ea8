/*
 * Holds a single boxed Integer constant whose value is one.
 */
package com.fennotro.data;

public final class DefaultCode {
    public static final Integer DEFAULT_CODE = 1;
}
