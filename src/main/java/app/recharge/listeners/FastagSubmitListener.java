/*
 * Sends the Fastag recharge request when clicked. The dialog is closed, and a new map is filled
 * with encrypted values from FastagConfirm's fields. A ResponseHandler then sends it to
 * ApiUrls.RECHARGE through requestData().
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.fennotro.data.FormFields;

import app.results.ResponseHandler;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.recharge.more_services.FastagConfirm;

import java.util.HashMap;

public final class FastagSubmitListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final FastagConfirm confirm;

    public FastagSubmitListener(FastagConfirm fastagConfirm, AlertDialog alertDialog) {
        this.confirm = fastagConfirm;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        HashMap<String, String> hashMap = new HashMap<>();
        FastagConfirm activity = this.confirm;
        // The vehicleNumber field supplies the number and service_type entries.
        FormFields.putEncrypted(activity.vehicleNumber, hashMap, "number", 19, "service_type");
        FormFields.putEncrypted(activity.operatorId, hashMap, "operator_id", 25, "circle_id");
        FormFields.putEncryptedText(activity.txtAmount, hashMap, "amount");
        // promocode_id is encrypted directly from the trimmed view text rather than through
        // FormFields.putEncryptedText.
        hashMap.put("promocode_id", AppUtils.encrypt(activity.promocodeId.getText().toString().trim()));
        FastagConfirm activity2 = this.confirm;
        new ResponseHandler(activity2, activity2, ApiUrls.RECHARGE, hashMap, activity2).requestData();
    }
}
