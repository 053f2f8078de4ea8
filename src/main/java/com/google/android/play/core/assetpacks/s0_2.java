package com.google.android.play.core.assetpacks;

/**
 * The data of the last push message the app received, kept for showing and saving it.
 */
public final class s0_2 {
    /** Title. */
    public static String t;
    /** Body text. */
    public static String s;
    /** Payee name of a payment message. */
    public static String w;
    /** UPI id of a payment message. */
    public static String x_3;
    /** Amount of a payment message. */
    public static String y;
    /** Image URL, empty when the message has none. */
    public static String u;
    /** Notification type. */
    public static String z;
    /** Time the message was sent, in milliseconds. */
    public static long v;

    private s0_2() {
    }
}
