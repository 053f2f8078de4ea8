package app.menu;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.other_services.FundTransfer;

/**
 * Opens FundTransfer from MoneyTransferAEPS2's fund transfer tile.
 */
public final class MoneyTransferRequestType implements View.OnClickListener {
    public final MoneyTransferAEPS2 activity;

    public MoneyTransferRequestType(MoneyTransferAEPS2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, FundTransfer.class);
        activity.startActivity(intent);
    }
}
