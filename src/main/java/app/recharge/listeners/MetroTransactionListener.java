/*
 * Opens the details for a metro recharge, chosen by its status. Failed or request-status entries
 * open TransactionHistory, and any other status opens TransactionReport. Both receive the recharge
 * id under "recharge_id".
 */
package app.recharge.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.data.TransactionStatus;
import com.fennotro.recharge.more_services.Metro;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public final class MetroTransactionListener implements View.OnClickListener {

    private final Metro metro;
    private final String type, rechargeId;

    public MetroTransactionListener(Metro metro, String type, String rechargeId) {
        this.metro = metro;
        this.type = type;
        this.rechargeId = rechargeId;
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // type must be non-null and match the enum's toString text exactly; any other value,
        // including an empty string, opens the report screen.
        if (type.equals(TransactionStatus.FAILED.toString()) || type.equals(TransactionStatus.REQUEST.toString())) {
            intent = new Intent(metro, TransactionHistory.class);
        } else {
            intent = new Intent(metro, TransactionReport.class);
        }
        intent.putExtra("recharge_id", rechargeId);
        metro.startActivity(intent);
    }
}
