/*
 * Opens the detail screen for one insurance transaction from the Insurance activity. The history
 * type chooses the target screen: TransactionHistory or TransactionReport. Either way the recharge
 * ID is passed as the "recharge_id" extra.
 */
package app.paymentmenu;

import android.content.Intent;
import android.view.View;

import com.fennotro.data.TransactionStatus;
import com.fennotro.recharge.Insurance;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public final class InsuranceTransactionOpenListener implements View.OnClickListener {
    public final Insurance insurance;
    public final String historyType;
    public final String rechargeId;

    public InsuranceTransactionOpenListener(Insurance insurance, String historyType, String rechargeId) {
        this.insurance = insurance;
        this.historyType = historyType;
        this.rechargeId = rechargeId;
    }

    @Override
    public final void onClick(View v) {
        Intent intent;
        String historyType = this.historyType;
        boolean equals = historyType.equals(TransactionStatus.FAILED.toString());
        Insurance insurance = this.insurance;
        // The type is compared with the enum's toString text. If it equals the FAILED or REQUEST
        // text the history screen opens, and any other value, including one in different letter
        // case, opens the report.
        if (equals || historyType.equals(TransactionStatus.REQUEST.toString())) {
            intent = new Intent(insurance, TransactionHistory.class);
        } else {
            intent = new Intent(insurance, TransactionReport.class);
        }
        // The same extra key is used for both targets, so both screens read the transaction by
        // this ID.
        intent.putExtra("recharge_id", this.rechargeId);
        insurance.startActivity(intent);
    }
}
