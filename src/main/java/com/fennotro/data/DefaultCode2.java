package com.fennotro.data;

public final class DefaultCode2 {
    public static final int VALUE = 0;
}
