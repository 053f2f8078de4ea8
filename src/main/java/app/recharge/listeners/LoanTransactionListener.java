/*
 * Opens the details for a loan recharge, chosen by its status. Failed or request-status entries
 * open TransactionHistory, and every other status opens TransactionReport. The recharge id is
 * passed as the "recharge_id" extra.
 */
package app.recharge.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.data.TransactionStatus;
import com.fennotro.recharge.more_services.Loan;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public final class LoanTransactionListener implements View.OnClickListener {

    private final Loan loan;
    private final String type, rechargeId;

    public LoanTransactionListener(Loan loan, String type, String rechargeId) {
        this.loan = loan;
        this.type = type;
        this.rechargeId = rechargeId;
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Matching uses the exact toString text of the enum constants, and equals is called on
        // type, so type must not be null.
        if (type.equals(TransactionStatus.FAILED.toString()) || type.equals(TransactionStatus.REQUEST.toString())) {
            intent = new Intent(loan, TransactionHistory.class);
        } else {
            intent = new Intent(loan, TransactionReport.class);
        }
        intent.putExtra("recharge_id", rechargeId);
        loan.startActivity(intent);
    }
}
