package com.fennotro.data;

/**
 * The data of the last push message the app received, kept for showing and saving it.
 */
public final class PushMessage {
    /** Title. */
    public static String title;
    /** Body text. */
    public static String body;
    /** Payee name of a payment message. */
    public static String payeeName;
    /** UPI id of a payment message. */
    public static String upiId;
    /** Amount of a payment message. */
    public static String amount;
    /** Image URL, empty when the message has none. */
    public static String imageUrl;
    /** Notification type. */
    public static String notifType;
    /** Time the message was sent, in milliseconds. */
    public static long sentTime;

    private PushMessage() {
    }
}
