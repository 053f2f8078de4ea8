package app.recharge.listeners;

import android.view.View;

import androidx.appcompat.app.b_2;

import com.fennotro.recharge.more_services.Loan;

/**
 * Cancel action for the Loan result dialog.
 */
public final class LoanDismissListener implements View.OnClickListener {

    private final Loan loan;
    private final b_2 dialog;

    public LoanDismissListener(Loan loan, b_2 dialog) {
        this.loan = loan;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Dismissed before finish() so the dialog is not left on a finishing activity.
        dialog.dismiss();
        loan.finish();
    }
}
