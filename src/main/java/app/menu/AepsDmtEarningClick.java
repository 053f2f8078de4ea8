package app.menu;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.money_transfer.dmt.DMTMyEarning;

/**
 * Opens DMTMyEarning from MoneyTransferAEPS.
 */
public final class AepsDmtEarningClick implements View.OnClickListener {
    public final MoneyTransferAEPS activity;

    public AepsDmtEarningClick(MoneyTransferAEPS activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, DMTMyEarning.class);
        activity.startActivity(intent);
    }
}
