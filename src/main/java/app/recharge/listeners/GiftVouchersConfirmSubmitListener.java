/*
 * Sends a gift voucher recharge request once the user confirms in a dialog. The click closes the
 * dialog and reads the number, operator, amount and promo code from the GiftVouchersConfirm screen
 * into a map of encrypted parameters. ResponseHandler then sends that map to the recharge
 * endpoint.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.fennotro.data.FormFields;

import app.results.ResponseHandler;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.recharge.more_services.GiftVouchersConfirm;

import java.util.HashMap;

public final class GiftVouchersConfirmSubmitListener implements View.OnClickListener {

    private final GiftVouchersConfirm confirm;
    private final AlertDialog dialog;

    public GiftVouchersConfirmSubmitListener(GiftVouchersConfirm confirm, AlertDialog dialog) {
        this.confirm = confirm;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The dialog is closed before the request is built, so its buttons cannot be tapped again
        // while the request runs.
        dialog.dismiss();

        HashMap<String, String> params = new HashMap<>();
        FormFields.putEncrypted(confirm.number, params, "number", 21, "service_type");
        FormFields.putEncrypted(confirm.operatorId, params, "operator_id", 25, "circle_id");
        FormFields.putEncryptedText(confirm.amountText, params, "amount");
        // The promo code is trimmed and encrypted even when the field is empty, so the
        // "promocode_id" key is always in the map.
        params.put("promocode_id", AppUtils.encrypt(confirm.promocodeIdText.getText().toString().trim()));

        // The same confirm activity fills three of ResponseHandler's arguments, next to the
        // endpoint and the parameters.
        ResponseHandler responseHandler = new ResponseHandler(confirm, confirm, ApiUrls.RECHARGE_URL, params, confirm);
        responseHandler.requestData();
    }
}
