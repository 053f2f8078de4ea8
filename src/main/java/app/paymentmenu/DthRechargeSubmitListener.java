/*
 * Submits a DTH recharge once the DTHCustomerInfo confirmation dialog is accepted. It closes the
 * dialog, then builds a map in which every value passes through AppUtils.encrypt. Finally it gives
 * the map and ApiUrls.RECHARGE_URL to a ResponseHandler built around the same screen and calls
 * requestData.
 */
package app.paymentmenu;

import android.app.AlertDialog;
import android.view.View;

import com.fennotro.data.FormFields;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.recharge.DTHCustomerInfo;

import app.results.ResponseHandler;

import java.util.HashMap;

public final class DthRechargeSubmitListener implements View.OnClickListener {
    public final DTHCustomerInfo info;
    public final AlertDialog dialog;

    public DthRechargeSubmitListener(DTHCustomerInfo customerInfo, AlertDialog dialog) {
        this.info = customerInfo;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        DTHCustomerInfo customerInfo = this.info;
        this.dialog.dismiss();
        HashMap params = new HashMap();
        // The customer number and the promocode are read and trimmed at click time, so spaces
        // typed around them never reach the map.
        params.put("number", AppUtils.encrypt(customerInfo.customerNumberView.getText().toString().trim()));
        // The service type is a fixed constant for this screen, not a value read from a field.
        params.put("service_type", AppUtils.encrypt(String.valueOf(4)));
        FormFields.putEncrypted(customerInfo.operatorId, params, "operator_id", 25, "circle_id");
        FormFields.putEncryptedText(customerInfo.amountInput, params, "amount");
        params.put("promocode_id", AppUtils.encrypt(customerInfo.promocodeIdView.getText().toString().trim()));
        // The same DTHCustomerInfo instance is passed in every constructor slot of the
        // ResponseHandler.
        new ResponseHandler(customerInfo, customerInfo, ApiUrls.RECHARGE_URL, params, customerInfo).requestData();
    }
}
