package app.menu;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransfer;
import com.fennotro.other_services.DisputeSummary;

/**
 * Opens the DMT disputes (DisputeSummary with isDMT) from MoneyTransfer.
 */
public final class MoneyTransferDisputeClick implements View.OnClickListener {
    public final MoneyTransfer activity;

    public MoneyTransferDisputeClick(MoneyTransfer activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, DisputeSummary.class);
        intent.putExtra("isDMT", true);
        activity.startActivity(intent);
    }
}
