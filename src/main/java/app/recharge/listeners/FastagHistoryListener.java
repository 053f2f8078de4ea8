/*
 * Opens the transaction screen for one Fastag recharge on click.
 */
package app.recharge.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.data.TransactionStatus;
import com.fennotro.recharge.more_services.Fastag;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public final class FastagHistoryListener implements View.OnClickListener {
    public final Fastag fastag;
    public final String status;
    public final String rechargeId;

    public FastagHistoryListener(Fastag fastag, String status, String rechargeId) {
        this.fastag = fastag;
        this.status = status;
        this.rechargeId = rechargeId;
    }

    @Override
    public final void onClick(View view) {
        // Only FAILED and REQUEST go to TransactionHistory; every other status goes to
        // TransactionReport. Both receive the recharge id as recharge_id.
        Intent intent = (this.status.equals(TransactionStatus.FAILED.toString()) || this.status.equals(TransactionStatus.REQUEST.toString())) ? new Intent(this.fastag, TransactionHistory.class) : new Intent(this.fastag, TransactionReport.class);
        intent.putExtra("recharge_id", this.rechargeId);
        this.fastag.startActivity(intent);
    }
}
