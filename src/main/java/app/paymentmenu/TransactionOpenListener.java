/*
 * Opens the detail screen for one gas transaction from the Gas activity. It sends failed and
 * request entries to TransactionHistory and all others to TransactionReport. Both targets receive
 * the recharge ID as the "recharge_id" extra.
 */
package app.paymentmenu;

import android.content.Intent;
import android.view.View;

import com.fennotro.data.TransactionStatus;
import com.fennotro.recharge.Gas;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public final class TransactionOpenListener implements View.OnClickListener {
    public final Gas gas;
    public final String historyType;
    public final String rechargeId;

    public TransactionOpenListener(Gas gas, String historyType, String rechargeId) {
        this.gas = gas;
        this.historyType = historyType;
        this.rechargeId = rechargeId;
    }

    @Override
    public final void onClick(View v) {
        Intent intent;
        String historyType = this.historyType;
        boolean equals = historyType.equals(TransactionStatus.FAILED.toString());
        Gas activity = this.gas;
        // The match is exact and case-sensitive against each enum's toString text. If historyType
        // equals the FAILED text, TransactionHistory opens, while an unmatched value such as
        // "SUCCESS" opens TransactionReport.
        if (equals || historyType.equals(TransactionStatus.REQUEST.toString())) {
            intent = new Intent(activity, TransactionHistory.class);
        } else {
            intent = new Intent(activity, TransactionReport.class);
        }
        // The extra is added after the branch, so both screens always receive the same recharge ID
        // under the same key.
        intent.putExtra("recharge_id", this.rechargeId);
        activity.startActivity(intent);
    }
}
