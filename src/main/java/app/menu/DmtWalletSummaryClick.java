package app.menu;

import android.content.Intent;
import android.view.View;

import android.app.Activity;
import com.fennotro.money_transfer.dmt.DMTWalletSummary;

/**
 * Opens DMTWalletSummary from MoneyTransferAEPS or MoneyTransferAEPS2; no dialog is held, so nothing is dismissed
 * first.
 */
public final class DmtWalletSummaryClick implements View.OnClickListener {
    public final Activity activity;

    public DmtWalletSummaryClick(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, DMTWalletSummary.class);
        activity.startActivity(intent);
    }
}
