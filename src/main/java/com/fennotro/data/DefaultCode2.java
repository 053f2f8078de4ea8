package com.fennotro.data;

public final class DefaultCode2 {
    public static final int VALUE = 0;
    // The same code under the other names its readers use.
    public static final int value = VALUE, code = VALUE, CODE = VALUE, DEFAULT_VALUE = VALUE, MESSAGE_TYPE = VALUE;
}
