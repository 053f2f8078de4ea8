package app.menu;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.wallet.FundRequest;

/**
 * Click handler that opens FundRequest from MoneyTransferAEPS2 with isDMT set to true, with no
 * dialog involved.
 */
public final class FundRequestDmtClick implements View.OnClickListener {
    public final MoneyTransferAEPS2 activity;

    public FundRequestDmtClick(MoneyTransferAEPS2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, FundRequest.class);
        // This extra is the only difference from the launch in FundRequestDialogClick.
        intent.putExtra("isDMT", true);
        activity.startActivity(intent);
    }
}
