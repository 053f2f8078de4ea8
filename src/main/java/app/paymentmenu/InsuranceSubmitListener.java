/*
 * Sends an insurance premium payment once the InsuranceConfirm dialog is accepted. It closes the
 * dialog and fills a map with encrypted policy, operator, amount, birth date, mobile number and
 * promocode values. It then gives the map and ApiUrls.RECHARGE_URL to a ResponseHandler built
 * around the screen and calls requestData.
 */
package app.paymentmenu;

import android.app.AlertDialog;
import android.view.View;

import com.fennotro.data.FormFields;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.recharge.InsuranceConfirm;

import app.results.ResponseHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;

public final class InsuranceSubmitListener implements View.OnClickListener {
    public final InsuranceConfirm confirm;
    public final AlertDialog dialog;

    public InsuranceSubmitListener(InsuranceConfirm insuranceConfirm, AlertDialog dialog) {
        this.confirm = insuranceConfirm;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        InsuranceConfirm insuranceConfirm = this.confirm;
        this.dialog.dismiss();
        HashMap params = new HashMap();
        // The policy ID is sent under "number". As with the operator on the next line, the helper
        // also receives a second key and a fixed constant.
        FormFields.putEncrypted(insuranceConfirm.policyId, params, "number", 8, "service_type");
        FormFields.putEncrypted(insuranceConfirm.operatorId, params, "operator_id", 25, "circle_id");
        FormFields.putEncryptedText(insuranceConfirm.amountInput, params, "amount");
        // Birth date is sent as yyyy-MM-dd, or empty if it cannot be parsed
        String formattedDate = "";
        try {
            // The stored birth date is a dd/MM/yyyy string, which is parsed and reformatted. For
            // example "05/03/2001" becomes "2001-03-05".
            formattedDate = new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("dd/MM/yyyy").parse(insuranceConfirm.birthDate));
        } catch (ParseException e) {
            // After a parse failure the stack trace is printed and the request still goes out,
            // carrying the empty date.
            e.printStackTrace();
        }
        // The date and the mobile number travel in the generic optional1 and optional2 slots and
        // are encrypted even when empty.
        params.put("optional1", AppUtils.encrypt(formattedDate));
        params.put("optional2", AppUtils.encrypt(insuranceConfirm.mobileNumber));
        params.put("promocode_id", AppUtils.encrypt(insuranceConfirm.promocodeIdText.getText().toString().trim()));
        new ResponseHandler(insuranceConfirm, insuranceConfirm, ApiUrls.RECHARGE_URL, params, insuranceConfirm).requestData();
    }
}
