/*
 * Guards a Fastag recharge behind a wallet-balance check run from a dialog button. Both numbers
 * come from on-screen text, trimmed and parsed as BigDecimal, and text that fails to parse counts
 * as zero. An empty amount therefore lets any non-negative balance through, while an empty balance
 * blocks any positive amount. Submission goes through FastagConfirm.submitRecharge with its
 * pinValidated value.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;
import com.fennotro.recharge.more_services.FastagConfirm;

import java.math.BigDecimal;

/**
 * Closes the dialog, then submits only when the balance in amountField is at least the amount in
 * txtAmount.
 */
public final class FastagBalanceCheckListener implements View.OnClickListener {
    public final TextView amountField;
    public final FastagConfirm confirm;
    public final AlertDialog dialog;

    public FastagBalanceCheckListener(FastagConfirm confirm, AlertDialog dialog, TextView textView) {
        this.confirm = confirm;
        this.dialog = dialog;
        this.amountField = textView;
    }


    @Override
    public final void onClick(View view) {
        FastagConfirm activity = this.confirm;
        this.dialog.dismiss();
        BigDecimal b1;
        try {
            b1 = new BigDecimal(this.amountField.getText().toString().trim());
        } catch (Exception e) {
            b1 = BigDecimal.ZERO;
        }
        BigDecimal b2;
        try {
            b2 = new BigDecimal(activity.txtAmount.getText().toString().trim());
        } catch (Exception e) {
            b2 = BigDecimal.ZERO;
        }
        // Equal values submit, because compareTo is below zero only for a strictly smaller
        // balance. It also ignores scale, so "50.0" matches "50".
        if (b1.compareTo(b2) < 0) {
            AppUtils.showToast(activity, activity.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            activity.submitRecharge(activity.pinValidated);
        }
    }
}
