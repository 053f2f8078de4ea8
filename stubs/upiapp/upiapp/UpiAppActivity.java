/*
 * Stand-in for the UPI apps (Google Pay, PhonePe, Paytm, BHIM ...) that the app pays through with a "upi://pay"
 * intent. They are payment services, not to be had here, so this screen answers as a UPI app that takes no payment:
 * it returns RESULT_OK with the UPI apps' "response" extra, "txnId=...&responseCode=ZD&Status=FAILURE&txnRef=<tr>",
 * made from the request's transaction reference (tr, else tn), as a UPI app does when the payer does not pay.
 */
package upiapp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class UpiAppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri request = getIntent().getData();
        String reference = request == null ? null : request.getQueryParameter("tr");
        if (reference == null && request != null) {
            reference = request.getQueryParameter("tn");
        }
        String response = "txnId=&responseCode=ZD&Status=FAILURE&txnRef=" + (reference == null ? "" : reference);
        setResult(RESULT_OK, new Intent().putExtra("response", response).putExtra("Status", "FAILURE"));
        finish();
    }
}
