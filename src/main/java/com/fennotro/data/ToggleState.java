package com.fennotro.data;

public final class ToggleState {
    public static final Integer ENABLED = 1;
    public static final Integer DISABLED = 0;
}
