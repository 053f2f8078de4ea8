/*
 * Sends a metro recharge request once the user confirms in a dialog. The click closes the dialog
 * and gathers the number, operator, amount and promo code from the MetroConfirm screen into a map
 * of encrypted parameters. ResponseHandler then sends the map to the recharge endpoint.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.fennotro.data.FormFields;

import app.results.ResponseHandler;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.recharge.more_services.MetroConfirm;

import java.util.HashMap;

public final class MetroConfirmSubmitListener implements View.OnClickListener {

    private final MetroConfirm confirm;
    private final AlertDialog dialog;

    public MetroConfirmSubmitListener(MetroConfirm confirm, AlertDialog dialog) {
        this.confirm = confirm;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Closing the dialog first keeps its buttons from starting a second request.
        dialog.dismiss();

        HashMap<String, String> params = new HashMap<>();
        FormFields.putEncrypted(confirm.number, params, "number", 22, "service_type");
        FormFields.putEncrypted(confirm.operatorId, params, "operator_id", 25, "circle_id");
        FormFields.putEncryptedText(confirm.amountView, params, "amount");
        // The promo code is encrypted even when it is empty, so "promocode_id" is always in the
        // map.
        params.put("promocode_id", AppUtils.encrypt(confirm.promocodeIdView.getText().toString().trim()));

        // The same confirm activity fills three of ResponseHandler's arguments.
        ResponseHandler responseHandler = new ResponseHandler(confirm, confirm, ApiUrls.RECHARGE_URL, params, confirm);
        responseHandler.requestData();
    }
}
