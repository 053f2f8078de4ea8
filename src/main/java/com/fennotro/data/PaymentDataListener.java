/*
 * Callback that receives operator, circle, mobile, amount and item details as seven strings.
 */
package com.fennotro.data;

public interface PaymentDataListener {
    void onDataReceived(String operatorCode, String operatorCircleCode, String operatorName, String operatorCircleName, String mobile, String amount, String item);
}
