/*
 * Submits a utility payment request on click. It dismisses the dialog, collects encrypted values
 * from UtilitiesPaymentsConfirm into a new map and starts a ResponseHandler request to
 * ApiUrls.RECHARGE. No balance comparison happens here.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.fennotro.data.FormFields;

import app.results.ResponseHandler;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.recharge.more_services.UtilitiesPaymentsConfirm;

import java.util.HashMap;

public final class UtilitiesSubmitListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final UtilitiesPaymentsConfirm confirm;

    public UtilitiesSubmitListener(UtilitiesPaymentsConfirm rechargePinConfirm2, AlertDialog alertDialog) {
        this.confirm = rechargePinConfirm2;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        // A fresh map per click, so no value from an earlier request can carry over.
        HashMap<String, String> hashMap = new HashMap<>();
        UtilitiesPaymentsConfirm activity = this.confirm;
        FormFields.putEncrypted(activity.number, hashMap, "number", 20, "service_type");
        FormFields.putEncrypted(activity.operatorId, hashMap, "operator_id", 25, "circle_id");
        FormFields.putEncryptedText(activity.amountView, hashMap, "amount");
        // promocode_id is encrypted straight from the trimmed view text instead of through
        // FormFields.
        hashMap.put("promocode_id", AppUtils.encrypt(activity.promocodeIdView.getText().toString().trim()));
        UtilitiesPaymentsConfirm activity2 = this.confirm;
        new ResponseHandler(activity2, activity2, ApiUrls.RECHARGE, hashMap, activity2).requestData();
    }
}
