/*
 * Opens the DTH options dialog, built from dth_view, with a heavy-refresh button and a
 * customer-care button. Each button gets its own listener that holds this object, to reach the
 * activity, and the dialog, so it can dismiss the dialog before acting.
 */
package com.fennotro.recharge.adisrecharge;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ViewUtils;

public final class DthOptionsClickListener implements View.OnClickListener {
    public final AdisDTHActivity activity;

    public DthOptionsClickListener(AdisDTHActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
        View dthView = LayoutInflater.from(activity).inflate(R.layout.dth_view, null);

        TextView heavyRefresh = dthView.findViewById(R.id.btnHeavyRefresh), customerCare = dthView.findViewById(R.id.btnCustomerCare);

        builder1.setView(dthView);
        AlertDialog alertDialog = builder1.create();
        // A transparent window so only dth_view's own background is drawn.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A failed show() is only printed. The buttons below are still wired.
        try {
            alertDialog.show();
        } catch (Exception dialogException) {
            dialogException.printStackTrace();
        }

        heavyRefresh.setOnClickListener(new HeavyRefreshClickListener(DthOptionsClickListener.this, alertDialog));
        customerCare.setOnClickListener(new CustomerCareClickListener(DthOptionsClickListener.this, alertDialog));
        ViewUtils.applyTouchFeedback(heavyRefresh, customerCare);
    }
}
