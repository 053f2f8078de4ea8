/*
 * Maps numeric order status codes, given as strings, to localized labels.
 */
package com.fennotro.ecommerce.data;

import android.content.Context;

import com.fennotro.bvmpe.R;

public final class OrderStatus {
    public static final Integer PROCESSING = 1;
    public static final Integer PACKAGED = 2;
    public static final Integer PICKED_UP = 3;
    public static final Integer DELIVERED = 4;
    public static final Integer CANCELLED = 5;
    public static final Integer RETURNED = 6;

    /**
     * Compares status with each constant's text, so "4" gives the delivered label while "04" or
     * "7" is returned unchanged. A null status throws NullPointerException at the first equals.
     */
    public static String getStatusText(Context context, String status) {
        int resId;
        if (status.equals(PROCESSING.toString())) {
            resId = R.string.processing;
        } else if (status.equals(PACKAGED.toString())) {
            resId = R.string.packaged;
        } else if (status.equals(PICKED_UP.toString())) {
            resId = R.string.picked_up;
        } else if (status.equals(DELIVERED.toString())) {
            resId = R.string.delivered;
        } else if (status.equals(CANCELLED.toString())) {
            resId = R.string.cancelled;
        } else if (status.equals(RETURNED.toString())) {
            resId = R.string.return1;
        } else {
            return status;
        }

        // Only reached when a constant matched and resId is set.
        return context.getResources().getString(resId);
    }
}
