package menu;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransfer;
import com.fennotro.money_transfer.dmt.DMTWalletSummary;

/**
 * Opens DMTWalletSummary from MoneyTransfer.
 */
public final class WalletSummaryClick implements View.OnClickListener {
    public final MoneyTransfer activity;

    public WalletSummaryClick(MoneyTransfer activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, DMTWalletSummary.class);
        activity.startActivity(intent);
    }
}
