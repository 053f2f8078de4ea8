/*
 * Click handler that opens EkoOfflineBankTransferReport from MoneyTransferAEPS. It starts the
 * report screen directly, without dismissing anything and without extras.
 */
package app.menu;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.money_transfer.aeps.eko.EkoOfflineBankTransferReport;

public final class AepsOfflineTransferReportClick implements View.OnClickListener {
    public final MoneyTransferAEPS activity;

    public AepsOfflineTransferReportClick(MoneyTransferAEPS activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Only the target class is set, so the report screen receives no data from this activity.
        Intent intent = new Intent(activity, EkoOfflineBankTransferReport.class);
        activity.startActivity(intent);
    }
}
