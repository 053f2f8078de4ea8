/*
 * Submits a mobile recharge once the MobileRechargeConfirm dialog is accepted. It closes the
 * dialog and builds a map of encrypted values. It then hands the map and ApiUrls.RECHARGE_URL to a
 * ResponseHandler built around the screen and calls requestData.
 */
package app.paymentmenu;

import android.app.AlertDialog;
import android.view.View;

import com.fennotro.data.FormFields;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.recharge.MobileRechargeConfirm;

import app.results.ResponseHandler;

import java.util.HashMap;

public final class MobileRechargeSubmitListener implements View.OnClickListener {
    public final MobileRechargeConfirm confirm;
    public final AlertDialog dialog;

    public MobileRechargeSubmitListener(MobileRechargeConfirm mobileRechargeConfirm, AlertDialog dialog) {
        this.confirm = mobileRechargeConfirm;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        MobileRechargeConfirm mobileRechargeConfirm = this.confirm;
        this.dialog.dismiss();
        HashMap params = new HashMap();
        // Number, service type, operator and circle are taken from values already stored on the
        // confirm screen. No view text is read for them, and none of them goes through FormFields.
        params.put("number", AppUtils.encrypt(mobileRechargeConfirm.mobileNumber));
        params.put("service_type", AppUtils.encrypt(mobileRechargeConfirm.serviceTypeId));
        params.put("operator_id", AppUtils.encrypt(mobileRechargeConfirm.operatorId));
        params.put("circle_id", AppUtils.encrypt(mobileRechargeConfirm.circleId));
        // Only the amount and promocode are read from views at click time, and the promocode is
        // trimmed before it is encrypted.
        FormFields.putEncryptedText(mobileRechargeConfirm.amountInput, params, "amount");
        params.put("promocode_id", AppUtils.encrypt(mobileRechargeConfirm.promocodeIdText.getText().toString().trim()));
        // The confirm screen is passed in every ResponseHandler constructor slot, as in the other
        // recharge submit listeners.
        new ResponseHandler(mobileRechargeConfirm, mobileRechargeConfirm, ApiUrls.RECHARGE_URL, params, mobileRechargeConfirm).requestData();
    }
}
