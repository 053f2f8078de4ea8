package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;

import androidx.appcompat.widget.c1_2;
import androidx.appcompat.widget.d1_2;
import androidx.constraintlayout.core.parser.b_2;

import app.results.ResponseHandler;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.recharge.more_services.BroadbandConfirm;

import java.util.HashMap;

/**
 * Dismisses the dialog, then sends the broadband recharge request built from the confirm screen.
 */
public final class BroadbandSubmitListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final BroadbandConfirm confirm;

    public BroadbandSubmitListener(BroadbandConfirm broadbandConfirm, AlertDialog alertDialog) {
        this.confirm = broadbandConfirm;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        // A new map on every click, so each submission is built from the fields as they are now.
        HashMap<String, String> hashMap = new HashMap<>();
        BroadbandConfirm activity = this.confirm;
        d1_2.o(activity.number, hashMap, "number", 10, "service_type");
        d1_2.o(activity.operatorId, hashMap, "operator_id", 25, "circle_id");
        b_2.n(activity.amountField, hashMap, "amount");
        c1_2.n(activity.promocodeIdView, hashMap, "promocode_id");
        // Unlike the other recharge screens, this one also sends mobileNumber, encrypted, under
        // "optional1".
        hashMap.put("optional1", AppUtils.encrypt(activity.mobileNumber));
        BroadbandConfirm activity2 = this.confirm;
        // The confirm screen is passed in all three positions of the handler.
        new ResponseHandler(activity2, activity2, ApiUrls.RECHARGE, hashMap, activity2).requestData();
    }
}
