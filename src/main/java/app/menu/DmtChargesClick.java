/*
 * Click handler that opens DMTCharges from MoneyTransferAEPS2, with the isSecondDMT extra set to
 * true.
 */
package app.menu;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.money_transfer.dmt.DMTCharges;

public final class DmtChargesClick implements View.OnClickListener {
    public final MoneyTransferAEPS2 activity;

    public DmtChargesClick(MoneyTransferAEPS2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, DMTCharges.class);
        // The flag travels as a boolean extra on the intent that starts DMTCharges.
        intent.putExtra("isSecondDMT", true);
        activity.startActivity(intent);
    }
}
