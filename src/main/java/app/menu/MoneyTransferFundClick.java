package app.menu;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransfer;
import com.fennotro.other_services.FundTransfer;

/**
 * Opens FundTransfer from MoneyTransfer.
 */
public final class MoneyTransferFundClick implements View.OnClickListener {
    public final MoneyTransfer activity;

    public MoneyTransferFundClick(MoneyTransfer activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, FundTransfer.class);
        activity.startActivity(intent);
    }
}
