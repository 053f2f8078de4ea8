package app.menu;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.money_transfer.dmt.DMTCharges;

/**
 * Opens DMTCharges from MoneyTransferAEPS.
 */
public final class AepsChargesClick implements View.OnClickListener {
    public final MoneyTransferAEPS activity;

    public AepsChargesClick(MoneyTransferAEPS activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, DMTCharges.class);
        activity.startActivity(intent);
    }
}
