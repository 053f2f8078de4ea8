/*
 * Sends the water bill payment on click. The dialog closes, a new map gets encrypted values from
 * WaterConfirm, and ResponseHandler.requestData() sends it to ApiUrls.RECHARGE.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.fennotro.data.FormFields;

import app.results.ResponseHandler;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.recharge.more_services.WaterConfirm;

import java.util.HashMap;

public final class WaterSubmitListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final WaterConfirm confirm;

    public WaterSubmitListener(WaterConfirm waterConfirm, AlertDialog alertDialog) {
        this.confirm = waterConfirm;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        HashMap<String, String> hashMap = new HashMap<>();
        WaterConfirm activity = this.confirm;
        // The consumerId field supplies the number and service_type entries.
        FormFields.putEncrypted(activity.consumerId, hashMap, "number", 14, "service_type");
        FormFields.putEncrypted(activity.operatorId, hashMap, "operator_id", 25, "circle_id");
        FormFields.putEncryptedText(activity.amountView, hashMap, "amount");
        // promocode_id is encrypted from the trimmed view text directly rather than through
        // FormFields.
        hashMap.put("promocode_id", AppUtils.encrypt(activity.promocodeIdView.getText().toString().trim()));
        WaterConfirm activity2 = this.confirm;
        new ResponseHandler(activity2, activity2, ApiUrls.RECHARGE, hashMap, activity2).requestData();
    }
}
