/*
 * Opens the transaction screen for one water recharge on click.
 */
package app.recharge.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.data.TransactionStatus;
import com.fennotro.recharge.more_services.Water;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public final class WaterHistoryListener implements View.OnClickListener {
    public final Water water;
    public final String status;
    public final String rechargeId;

    public WaterHistoryListener(Water water, String status, String rechargeId) {
        this.water = water;
        this.status = status;
        this.rechargeId = rechargeId;
    }

    @Override
    public final void onClick(View view) {
        // FAILED or REQUEST opens TransactionHistory, and all other status values open
        // TransactionReport. Each screen is given the recharge id as recharge_id.
        Intent intent = (this.status.equals(TransactionStatus.FAILED.toString()) || this.status.equals(TransactionStatus.REQUEST.toString())) ? new Intent(this.water, TransactionHistory.class) : new Intent(this.water, TransactionReport.class);
        intent.putExtra("recharge_id", this.rechargeId);
        this.water.startActivity(intent);
    }
}
