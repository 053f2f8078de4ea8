package listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSActivity;

/**
 * OK on the cash withdrawal result: closes the dialog, and the screen too when the withdrawal
 * succeeded ("1") or is pending ("3"); a failure leaves the form filled for another try.
 */
public final class CashWithdrawalOkListener implements View.OnClickListener {
    public final TeldevikAEPSActivity activity;
    public final AlertDialog dialog;
    public final String status;

    public CashWithdrawalOkListener(TeldevikAEPSActivity activity, AlertDialog dialog, String status) {
        this.activity = activity;
        this.dialog = dialog;
        this.status = status;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        if (status.equals("1") || status.equals("3")) {
            activity.finish();
        }
    }
}
