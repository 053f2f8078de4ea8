package app.menu;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.other_services.FundTransfer;

/**
 * Opens FundTransfer from MoneyTransferAEPS.
 */
public final class AepsFundTransferClick implements View.OnClickListener {
    public final MoneyTransferAEPS activity;

    public AepsFundTransferClick(MoneyTransferAEPS activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, FundTransfer.class);
        activity.startActivity(intent);
    }
}
