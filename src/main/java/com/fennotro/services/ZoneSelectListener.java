/*
 * OK button handler for the zone dialog that MobilePlanClickListener opens for service 4. It
 * closes the dialog and maps the South radio button to zone code "132" and any other state to
 * "131". It then opens AdisDTHPlansActivity with the trimmed operator id and the zone, with the
 * result going back to the service under request code 6489.
 */
package com.fennotro.services;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.adisrecharge.AdisDTHPlansActivity;

public final class ZoneSelectListener implements View.OnClickListener {

    public final MobilePlanClickListener clickListener;
    public final AlertDialog dialog;
    public final RadioButton southButton;

    public ZoneSelectListener(MobilePlanClickListener clickListener, AlertDialog dialog, RadioButton southButton) {
        super();
        this.clickListener = clickListener;
        this.dialog = dialog;
        this.southButton = southButton;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
        String zoneCode;
        // With the South button unchecked, including when no option was chosen, the zone is "131".
        if (this.southButton.isChecked()) {
            zoneCode = "132";
        } else {
            zoneCode = "131";
        }

        Intent intent = new Intent(this.clickListener.service, AdisDTHPlansActivity.class);
        // The operator id is read from the service's view when OK is pressed, not when the dialog
        // opened.
        intent.putExtra("OperatorID", this.clickListener.service.operatorIdView.getText().toString().trim());
        intent.putExtra("zone", zoneCode);
        this.clickListener.service.startActivityForResult(intent, 6489);
    }
}
