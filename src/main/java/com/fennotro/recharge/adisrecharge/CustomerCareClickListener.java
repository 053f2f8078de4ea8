/*
 * Handles the customer-care button in the DTH options dialog by dismissing that dialog and opening
 * DTHCustomerCare from the activity held by the owning DthOptionsClickListener.
 */
package com.fennotro.recharge.adisrecharge;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.other_services.DTHCustomerCare;

public final class CustomerCareClickListener implements View.OnClickListener {

    /**
     * Gives access to the owning activity for launching the next screen.
     */
    public final DthOptionsClickListener owner;
    public final AlertDialog dialog;

    public CustomerCareClickListener(DthOptionsClickListener owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v2) {
        dialog.dismiss();
        Intent intent = new Intent(owner.activity, DTHCustomerCare.class);
        owner.activity.startActivity(intent);
    }
}
