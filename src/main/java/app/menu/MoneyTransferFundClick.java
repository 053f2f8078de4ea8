package app.menu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fennotro.other_services.FundTransfer;

/**
 * Opens FundTransfer from the fund transfer tile of MoneyTransfer, MoneyTransferAEPS or
 * MoneyTransferAEPS2.
 */
public final class MoneyTransferFundClick implements View.OnClickListener {
    public final Activity activity;

    public MoneyTransferFundClick(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, FundTransfer.class);
        activity.startActivity(intent);
    }
}
