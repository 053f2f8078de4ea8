/*
 * Stand-in for Paytm's native payment SDK (not served here): pay through an installed UPI app.
 */
package net.one97.paytm.nativesdk.dataSource.models;

import android.content.pm.ActivityInfo;

public class UpiIntentRequestModel extends PaymentRequestModel {
    private final String appName;
    private final ActivityInfo activityInfo;

    public UpiIntentRequestModel(String paymentFlow, String appName, ActivityInfo activityInfo) {
        super(paymentFlow);
        this.appName = appName;
        this.activityInfo = activityInfo;
    }
}
