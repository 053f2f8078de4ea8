package com.fennotro.data;

public final class ToggleState {
    public static final Integer ENABLED = 1;
    public static final Integer DISABLED = 0;
    /** A transfer's direction ("transfer_status"): money in, money out. */
    public static final Integer CREDIT = 1;
    public static final Integer DEBIT = 2;
}
