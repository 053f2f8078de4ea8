/*
 * Closes the zone dialog and opens AdisDTHPlansActivity for the current operator and zone under
 * request code 6489. AdisDTHActivity.onActivityResult reads the returned Amount into the amount
 * field.
 */
package com.fennotro.recharge.adisrecharge;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

public final class ZoneSelectClickListener implements View.OnClickListener {
    public final ZoneDialogClickListener owner;
    public final AlertDialog dialog;
    /**
     * Only this button's checked state is read. Any other option in the dialog counts as
     * unchecked.
     */
    public final RadioButton radioButton;

    public ZoneSelectClickListener(ZoneDialogClickListener owner, AlertDialog dialog, RadioButton radioButton) {
        this.owner = owner;
        this.dialog = dialog;
        this.radioButton = radioButton;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();

        // A checked South India button sends zone "132", and anything else sends "131".
        String zone = radioButton.isChecked() ? "132" : "131";

        Intent dthPlans = new Intent(owner.activity, AdisDTHPlansActivity.class);
        dthPlans.putExtra("OperatorID", owner.activity.operatorIdField.getText().toString().trim());
        dthPlans.putExtra("zone", zone);
        owner.activity.startActivityForResult(dthPlans, 6489);
    }
}
