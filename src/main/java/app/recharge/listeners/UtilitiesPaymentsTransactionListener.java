/*
 * Opens the details for a utilities payment, chosen by its status. Failed or request-status
 * entries go to TransactionHistory, and every other status goes to TransactionReport. The chosen
 * screen gets the recharge id as the "recharge_id" extra.
 */
package app.recharge.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.data.TransactionStatus;
import com.fennotro.recharge.more_services.UtilitiesPayments;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public final class UtilitiesPaymentsTransactionListener implements View.OnClickListener {

    private final UtilitiesPayments payments;
    private final String type, rechargeId;

    public UtilitiesPaymentsTransactionListener(UtilitiesPayments payments, String type, String rechargeId) {
        this.payments = payments;
        this.type = type;
        this.rechargeId = rechargeId;
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // equals is called on type, so it must not be null. It has to match the enum constants'
        // toString text exactly; an empty or different string opens the report screen.
        if (type.equals(TransactionStatus.FAILED.toString()) || type.equals(TransactionStatus.REQUEST.toString())) {
            intent = new Intent(payments, TransactionHistory.class);
        } else {
            intent = new Intent(payments, TransactionReport.class);
        }
        intent.putExtra("recharge_id", rechargeId);
        payments.startActivity(intent);
    }
}
