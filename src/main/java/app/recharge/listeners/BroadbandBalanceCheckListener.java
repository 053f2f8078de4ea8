/*
 * On a click, closes the dialog and checks the wallet balance against the recharge amount before
 * submitting. The constructor's TextView is read as the balance and BroadbandConfirm.amountField
 * as the amount, and text that fails to parse counts as zero. A lower balance shows the
 * low-balance toast; an equal or higher one calls submitRecharge with the activity's pinStatus.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;
import com.fennotro.recharge.more_services.BroadbandConfirm;

import java.math.BigDecimal;

public final class BroadbandBalanceCheckListener implements View.OnClickListener {
    public final TextView amountField;
    public final BroadbandConfirm confirm;
    public final AlertDialog dialog;

    public BroadbandBalanceCheckListener(BroadbandConfirm broadbandConfirm, AlertDialog alertDialog, TextView amountField) {
        this.confirm = broadbandConfirm;
        this.dialog = alertDialog;
        this.amountField = amountField;
    }


    @Override
    public final void onClick(View view) {
        BroadbandConfirm broadbandConfirm = this.confirm;
        this.dialog.dismiss();
        BigDecimal b1;
        try {
            b1 = new BigDecimal(this.amountField.getText().toString().trim());
        } catch (Exception e) {
            b1 = BigDecimal.ZERO;
        }
        BigDecimal b2;
        try {
            b2 = new BigDecimal(broadbandConfirm.amountField.getText().toString().trim());
        } catch (Exception e) {
            b2 = BigDecimal.ZERO;
        }
        // compareTo ignores scale, so a balance of "100.50" against an amount of "100.5" compares
        // equal and submits.
        if (b1.compareTo(b2) < 0) {
            AppUtils.showToast(broadbandConfirm, broadbandConfirm.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            broadbandConfirm.submitRecharge(broadbandConfirm.pinStatus);
        }
    }
}
