package listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSActivity;

/**
 * Cash withdrawal on the balance enquiry result: closes the result dialog (the button is hidden).
 */
public final class BalanceWithdrawListener implements View.OnClickListener {
    public final TeldevikAEPSActivity activity;
    public final AlertDialog dialog;

    public BalanceWithdrawListener(TeldevikAEPSActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
