package app.menu;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.other_services.DisputeSummary;

/**
 * Opens DisputeSummary from MoneyTransferAEPS2.
 */
public final class DisputeSummaryClick implements View.OnClickListener {
    public final MoneyTransferAEPS2 activity;

    public DisputeSummaryClick(MoneyTransferAEPS2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, DisputeSummary.class);
        // isDMT is always true from this listener; the key must match the one DisputeSummary
        // reads.
        intent.putExtra("isDMT", true);
        activity.startActivity(intent);
    }
}
