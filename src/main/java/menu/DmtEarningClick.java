package menu;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransfer;
import com.fennotro.money_transfer.dmt.DMTMyEarning;

/**
 * Opens DMTMyEarning from MoneyTransfer.
 */
public final class DmtEarningClick implements View.OnClickListener {
    public final MoneyTransfer activity;

    public DmtEarningClick(MoneyTransfer activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, DMTMyEarning.class);
        activity.startActivity(intent);
    }
}
