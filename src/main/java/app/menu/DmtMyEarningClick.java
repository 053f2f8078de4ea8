package app.menu;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.money_transfer.dmt.DMTMyEarning;

/**
 * Opens DMTMyEarning from MoneyTransferAEPS2 with no extras and no dialog to dismiss first.
 */
public final class DmtMyEarningClick implements View.OnClickListener {
    public final MoneyTransferAEPS2 activity;

    public DmtMyEarningClick(MoneyTransferAEPS2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, DMTMyEarning.class);
        activity.startActivity(intent);
    }
}
