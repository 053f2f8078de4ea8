/*
 * Sends a gas bill payment once the GasBillConfirm dialog is accepted. It closes the dialog and
 * fills a map of encrypted values from the screen's fields. It then passes the map with
 * ApiUrls.RECHARGE_URL to a ResponseHandler built around the screen and calls requestData.
 */
package app.paymentmenu;

import android.app.AlertDialog;
import android.view.View;

import com.fennotro.data.FormFields;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.recharge.GasBillConfirm;

import app.results.ResponseHandler;

import java.util.HashMap;

public final class GasBillSubmitListener implements View.OnClickListener {
    public final GasBillConfirm confirm;
    public final AlertDialog dialog;

    public GasBillSubmitListener(GasBillConfirm gasBillConfirm, AlertDialog dialog) {
        this.confirm = gasBillConfirm;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        GasBillConfirm gasBillConfirm = this.confirm;
        this.dialog.dismiss();
        HashMap params = new HashMap();
        // Each FormFields.putEncrypted call receives a field, the map, a key, a fixed constant and
        // a second key. Here it covers the customer ID with "number" and "service_type", and on
        // the next line the operator with "operator_id" and "circle_id".
        FormFields.putEncrypted(gasBillConfirm.CustomerID, params, "number", 7, "service_type");
        FormFields.putEncrypted(gasBillConfirm.OperatorID, params, "operator_id", 25, "circle_id");
        FormFields.putEncryptedText(gasBillConfirm.txtAmount, params, "amount");
        // The promocode is trimmed before it is encrypted, so the entered text is sent even when
        // it is empty.
        params.put("promocode_id", AppUtils.encrypt(gasBillConfirm.tvPromocodeID.getText().toString().trim()));
        new ResponseHandler(gasBillConfirm, gasBillConfirm, ApiUrls.RECHARGE_URL, params, gasBillConfirm).requestData();
    }
}
