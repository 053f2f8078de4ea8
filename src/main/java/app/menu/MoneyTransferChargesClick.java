/*
 * Starts the charges screen as a new activity on top of the given one whenever the view is
 * clicked; the clicked view itself is never read.
 */
package app.menu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.dmt.DMTCharges;

/**
 * Opens DMTCharges (the first DMT's charges) from MoneyTransfer or MoneyTransferAEPS2.
 */
public final class MoneyTransferChargesClick implements View.OnClickListener {
    public final Activity activity;

    public MoneyTransferChargesClick(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, DMTCharges.class);
        activity.startActivity(intent);
    }
}
