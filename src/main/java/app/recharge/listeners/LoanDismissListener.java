/*
 * Closes the dialog and then finishes the Loan activity, so a single tap removes the prompt and
 * returns from the screen.
 */
package app.recharge.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.more_services.Loan;

public final class LoanDismissListener implements View.OnClickListener {

    private final Loan loan;
    private final AlertDialog dialog;

    public LoanDismissListener(Loan loan, AlertDialog dialog) {
        this.loan = loan;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The dialog is closed while the activity that owns it is still alive.
        dialog.dismiss();
        loan.finish();
    }
}
