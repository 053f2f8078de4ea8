package app.menu;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.money_transfer.aeps.AEPSWalletSummary;

/**
 * Opens AEPSWalletSummary from MoneyTransferAEPS.
 */
public final class AepsWalletClick implements View.OnClickListener {
    public final MoneyTransferAEPS activity;

    public AepsWalletClick(MoneyTransferAEPS activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, AEPSWalletSummary.class);
        activity.startActivity(intent);
    }
}
