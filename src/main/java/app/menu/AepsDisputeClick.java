package app.menu;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.other_services.DisputeSummary;

/**
 * Opens the DMT disputes (DisputeSummary with isDMT) from MoneyTransferAEPS.
 */
public final class AepsDisputeClick implements View.OnClickListener {
    public final MoneyTransferAEPS activity;

    public AepsDisputeClick(MoneyTransferAEPS activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, DisputeSummary.class);
        intent.putExtra("isDMT", true);
        activity.startActivity(intent);
    }
}
