package listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSActivity;

/**
 * OK on the balance enquiry result: closes the result dialog and leaves the form as it is.
 */
public final class BalanceOkListener implements View.OnClickListener {
    public final TeldevikAEPSActivity activity;
    public final AlertDialog dialog;

    public BalanceOkListener(TeldevikAEPSActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
