/*
 * Sends an electricity bill payment. On click it closes the dialog and builds a map of encrypted
 * fields from the bill screen: consumer number, operator, amount, customer mobile number, billing
 * unit and promo code. It hands that map, with the ELECTRICITY_RECHARGE endpoint, to a
 * ResponseHandler, and requestData starts the request. FormFields helpers fill some keys, and the
 * rest are encrypted here with AppUtils.encrypt.
 */
package app.paymentmenu;

import android.app.AlertDialog;
import android.view.View;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.FormFields;
import com.fennotro.recharge.ElectricityBill;

import java.util.HashMap;

import app.results.ResponseHandler;

public final class ElectricityPayClickListener
        implements View.OnClickListener {

    /* ================= FIELDS ================= */
    public final ElectricityBill bill;
    public final AlertDialog dialog;

    /* ================= CONSTRUCTOR ================= */
    public ElectricityPayClickListener(
            ElectricityBill bill,
            AlertDialog dialog
    ) {
        this.bill = bill;
        this.dialog = dialog;
    }

    /* ================= CLICK ================= */
    @Override
    public void onClick(View view) {

        // The dialog is dismissed before any field is read, so it closes even if building the
        // request fails later.
        dialog.dismiss();

        // --------- build request data ---------
        HashMap data = new HashMap<>();
        FormFields.putEncrypted(bill.consumerNumber, data, "number", 6, "service_type");
        FormFields.putEncrypted(bill.operatorId, data, "operator_id", 25, "circle_id");
        FormFields.putEncryptedText(bill.amountInput, data, "amount");
        // These values are put directly rather than through FormFields, and each one goes through
        // AppUtils.encrypt first.
        data.put("mobile_number", AppUtils.encrypt(bill.customerMobileNumber));
        data.put("optional1", AppUtils.encrypt(bill.billingUnit));
        // The promo code is read from its text view at click time and trimmed before encrypting,
        // so surrounding spaces are never included.
        data.put("promocode_id", AppUtils.encrypt(bill.promocodeIdText.getText().toString().trim()));

        // --------- send request ---------
        ResponseHandler responseHandler =
                new ResponseHandler(
                        bill,
                        bill,
                        ApiUrls.ELECTRICITY_RECHARGE,
                        data,
                        bill
                );

        // Nothing is sent until this call. The handler was built with the bill screen in three
        // argument positions, the endpoint and the map.
        responseHandler.requestData();
    }
}
