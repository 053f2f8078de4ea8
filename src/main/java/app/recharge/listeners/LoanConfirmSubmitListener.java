/*
 * Sends a loan payment request once the user confirms in a dialog. The click closes the dialog and
 * encrypts the loan number, operator, amount, customer mobile number and promo code from the
 * LoanConfirm screen into a parameter map. ResponseHandler then sends the map to the recharge
 * endpoint.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.fennotro.data.FormFields;

import app.results.ResponseHandler;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.recharge.more_services.LoanConfirm;

import java.util.HashMap;

public final class LoanConfirmSubmitListener implements View.OnClickListener {

    private final LoanConfirm confirm;
    private final AlertDialog dialog;

    public LoanConfirmSubmitListener(LoanConfirm confirm, AlertDialog dialog) {
        this.confirm = confirm;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The dialog is closed first, so it cannot be tapped again during the request.
        dialog.dismiss();

        HashMap<String, String> params = new HashMap<>();
        FormFields.putEncrypted(confirm.loanNumber, params, "number", 12, "service_type");
        FormFields.putEncrypted(confirm.operatorID, params, "operator_id", 25, "circle_id");
        FormFields.putEncryptedText(confirm.txtRechargeAmount, params, "amount");
        // The customer's mobile number is sent as "optional1"; the other listeners here do not
        // send this key.
        params.put("optional1", AppUtils.encrypt(confirm.customerMobileNumber));
        params.put("promocode_id", AppUtils.encrypt(confirm.tvPromocodeID.getText().toString().trim()));

        // The confirm activity is passed in three argument positions, together with the endpoint
        // and the parameters.
        ResponseHandler responseHandler = new ResponseHandler(confirm, confirm, ApiUrls.RECHARGE_URL, params, confirm);
        responseHandler.requestData();
    }
}
