/*
 * Boxed Integer constants, each equal to its numeric suffix, running from 1 to 41. No constant
 * holds 33, so CODE_32 is followed directly by CODE_34.
 */
package com.fennotro.data;

public final class MenuIds {
    /**
     * These are boxed Integers. Autoboxed values from -128 to 127, which covers all values here,
     * come from the Integer cache, so == happens to work, but equals is the reliable way to
     * compare them.
     */
    public static final Integer CODE_1 = 1;
    public static final Integer CODE_2 = 2;
    public static final Integer CODE_3 = 3;
    public static final Integer CODE_4 = 4;
    public static final Integer CODE_5 = 5;
    public static final Integer CODE_6 = 6;
    public static final Integer CODE_7 = 7;
    public static final Integer CODE_8 = 8;
    public static final Integer CODE_9 = 9;
    public static final Integer CODE_10 = 10;
    public static final Integer CODE_11 = 11;
    public static final Integer CODE_12 = 12;
    public static final Integer CODE_13 = 13;
    public static final Integer CODE_14 = 14;
    public static final Integer CODE_15 = 15;
    public static final Integer CODE_16 = 16;
    public static final Integer CODE_17 = 17;
    public static final Integer CODE_18 = 18;
    public static final Integer CODE_19 = 19;
    public static final Integer CODE_20 = 20;
    public static final Integer CODE_21 = 21;
    public static final Integer CODE_22 = 22;
    public static final Integer CODE_23 = 23;
    public static final Integer CODE_24 = 24;
    public static final Integer CODE_25 = 25;
    public static final Integer CODE_26 = 26;
    public static final Integer CODE_27 = 27;
    public static final Integer CODE_28 = 28;
    public static final Integer CODE_29 = 29;
    public static final Integer CODE_30 = 30;
    public static final Integer CODE_31 = 31;
    public static final Integer CODE_32 = 32;
    /**
     * Numbering resumes at 34, so code that steps through consecutive values must allow for the
     * missing 33.
     */
    public static final Integer CODE_34 = 34;
    public static final Integer CODE_35 = 35;
    public static final Integer CODE_36 = 36;
    public static final Integer CODE_37 = 37;
    public static final Integer CODE_38 = 38;
    public static final Integer CODE_39 = 39;
    public static final Integer CODE_40 = 40;
    public static final Integer CODE_41 = 41;
}
