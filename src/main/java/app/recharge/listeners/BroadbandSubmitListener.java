/*
 * Sends the broadband recharge request when clicked. It closes the dialog, fills a new map with
 * encrypted form values taken from BroadbandConfirm, and hands the map to a ResponseHandler for
 * ApiUrls.RECHARGE. Unlike the balance check listener, it makes no balance comparison before
 * sending.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.fennotro.data.FormFields;

import app.results.ResponseHandler;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.recharge.more_services.BroadbandConfirm;

import java.util.HashMap;

public final class BroadbandSubmitListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final BroadbandConfirm confirm;

    public BroadbandSubmitListener(BroadbandConfirm broadbandConfirm, AlertDialog alertDialog) {
        this.confirm = broadbandConfirm;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        HashMap<String, String> hashMap = new HashMap<>();
        BroadbandConfirm activity = this.confirm;
        FormFields.putEncrypted(activity.number, hashMap, "number", 10, "service_type");
        FormFields.putEncrypted(activity.operatorId, hashMap, "operator_id", 25, "circle_id");
        FormFields.putEncryptedText(activity.amountField, hashMap, "amount");
        FormFields.putEncryptedText(activity.promocodeIdView, hashMap, "promocode_id");
        // optional1 carries the activity's mobileNumber, encrypted directly rather than through
        // FormFields.
        hashMap.put("optional1", AppUtils.encrypt(activity.mobileNumber));
        BroadbandConfirm activity2 = this.confirm;
        // The same BroadbandConfirm instance fills three of the constructor's arguments.
        new ResponseHandler(activity2, activity2, ApiUrls.RECHARGE, hashMap, activity2).requestData();
    }
}
