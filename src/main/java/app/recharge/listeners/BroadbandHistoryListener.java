/*
 * Opens the record for one broadband recharge when clicked, choosing the screen from the stored
 * status.
 */
package app.recharge.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.data.TransactionStatus;
import com.fennotro.recharge.more_services.Broadband;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public final class BroadbandHistoryListener implements View.OnClickListener {
    public final Broadband broadband;
    public final String status;
    public final String rechargeId;

    public BroadbandHistoryListener(Broadband broadband, String status, String rechargeId) {
        this.broadband = broadband;
        this.status = status;
        this.rechargeId = rechargeId;
    }

    @Override
    public final void onClick(View view) {
        // FAILED or REQUEST opens TransactionHistory; any other status opens TransactionReport.
        // Either target receives the same recharge id extra.
        Intent intent = (this.status.equals(TransactionStatus.FAILED.toString()) || this.status.equals(TransactionStatus.REQUEST.toString())) ? new Intent(this.broadband, TransactionHistory.class) : new Intent(this.broadband, TransactionReport.class);
        intent.putExtra("recharge_id", this.rechargeId);
        this.broadband.startActivity(intent);
    }
}
