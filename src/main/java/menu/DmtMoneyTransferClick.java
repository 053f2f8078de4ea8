package menu;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransfer;
import com.fennotro.money_transfer.dmt.DMTMobileVerification;

/**
 * Opens the common DMT flow (DMTMobileVerification) from MoneyTransfer.
 */
public final class DmtMoneyTransferClick implements View.OnClickListener {
    public final MoneyTransfer activity;

    public DmtMoneyTransferClick(MoneyTransfer activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, DMTMobileVerification.class);
        activity.startActivity(intent);
    }
}
