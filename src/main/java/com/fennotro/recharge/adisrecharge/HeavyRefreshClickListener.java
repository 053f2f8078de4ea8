/*
 * Dismisses the options dialog and, when the number and operator pass validation (no amount
 * needed), sends the encrypted operator_id and number to HEAVY_REFRESH. It sets requestState to
 * requestPlanDetails first, so AdisDTHActivity.onResult shows the reply as a status dialog.
 */
package com.fennotro.recharge.adisrecharge;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import com.fennotro.data.FormFields;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;

import java.util.HashMap;

public final class HeavyRefreshClickListener implements View.OnClickListener {

    public final DthOptionsClickListener owner;
    public final AlertDialog dialog;

    public HeavyRefreshClickListener(DthOptionsClickListener owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v1) {
        // The dialog closes even if validation fails. Validation errors then appear on the
        // activity's own fields.
        dialog.dismiss();

        if (owner.activity.validateInputs(true)) {
            HashMap<String, String> map = new HashMap<>();
            FormFields.putEncryptedText(owner.activity.operatorIdField, map, "operator_id");
            FormFields.putEncryptedText(owner.activity.customerNumberField, map, "number");

            // Must come before send so the reply is not parsed under the previous state.
            owner.activity.requestState = owner.activity.requestPlanDetails;
            ApiRequestTask apiRequestTask = new ApiRequestTask(owner.activity, owner.activity, ApiUrls.HEAVY_REFRESH, map, owner.activity, Boolean.TRUE);
            apiRequestTask.send();
        }
    }
}
