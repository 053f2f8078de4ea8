/*
 * Handles the DTH plan button. Without a selected operator it shows a toast; otherwise it opens
 * the zone_view dialog and hands its OK button to ZoneSelectClickListener along with the dialog
 * and the South India radio button.
 */
package com.fennotro.recharge.adisrecharge;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import com.fennotro.data.FormFields;

import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ViewUtils;

public final class ZoneDialogClickListener implements View.OnClickListener {

    public final AdisDTHActivity activity;

    public ZoneDialogClickListener(AdisDTHActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // "No operator" means an ID of "" or "0", the same rule validateInputs uses.
        if (FormFields.trimmedTextEquals(activity.operatorIdField, "") || FormFields.trimmedTextEquals(activity.operatorIdField, "0")) {
            AppUtils.showToast(activity, activity.getResources().getString(R.string.please_select_operator));
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            View zoneView = LayoutInflater.from(activity).inflate(R.layout.zone_view, null);

            RadioButton southIndia = zoneView.findViewById(R.id.rbSouthIndia);
            Button ok = zoneView.findViewById(R.id.btnOK);

            builder.setView(zoneView);
            AlertDialog alertDialog = builder.create();
            // A failed show() is only printed, and OK is still wired.
            try {
                alertDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

            ok.setOnClickListener(new ZoneSelectClickListener(ZoneDialogClickListener.this, alertDialog, southIndia));
            ViewUtils.applyTouchFeedback(ok);
        }
    }
}
