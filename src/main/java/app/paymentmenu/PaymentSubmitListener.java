/*
 * Sends a landline bill payment once the confirm dialog is accepted. The dialog is dismissed
 * first. A form map of encrypted fields is then built from the LandlineBillConfirm screen and
 * posted to LANDLINE_BILL_PAYMENT through a ResponseHandler, with the screen passed in three of
 * its argument positions.
 */
package app.paymentmenu;

import android.app.AlertDialog;
import android.view.View;

import app.results.ResponseHandler;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.FormFields;
import com.fennotro.recharge.LandlineBillConfirm;

import java.util.HashMap;

public final class PaymentSubmitListener implements View.OnClickListener {
    public final LandlineBillConfirm confirm;
    public final AlertDialog dialog;

    public PaymentSubmitListener(LandlineBillConfirm confirm, AlertDialog dialog) {
        this.confirm = confirm;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        AlertDialog dialog = this.dialog;
        LandlineBillConfirm confirm = this.confirm;
        dialog.dismiss();
        HashMap<String, String> hashMap = new HashMap<>();
        FormFields.putEncrypted(confirm.landlineNumber, hashMap, "number", 5, "service_type");
        FormFields.putEncrypted(confirm.operatorId, hashMap, "operator_id", 25, "circle_id");
        hashMap.put("amount", AppUtils.encrypt(confirm.amount));
        hashMap.put("optional1", AppUtils.encrypt(confirm.stdCode));
        // accountNumber must be non-null because equals is called on it, and an empty one is sent
        // as encrypted empty text.
        hashMap.put("optional2", confirm.accountNumber.equals("") ? AppUtils.encrypt("") : AppUtils.encrypt(confirm.accountNumber));
        // The promo code is the trimmed text of the on-screen field.
        hashMap.put("promocode_id", AppUtils.encrypt(confirm.promoIdView.getText().toString().trim()));

        (new ResponseHandler(
                confirm,
                confirm,
                ApiUrls.LANDLINE_BILL_PAYMENT,
                hashMap,
                confirm
        )).requestData();
    }
}
