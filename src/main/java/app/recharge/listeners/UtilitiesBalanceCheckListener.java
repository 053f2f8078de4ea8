/*
 * Checks the wallet balance before a utility payment when a dialog button is clicked. The TextView
 * given to the constructor supplies the balance and UtilitiesPaymentsConfirm.amountView supplies
 * the amount. Both are trimmed and parsed as BigDecimal. A balance below the amount shows the
 * low-balance toast; otherwise submitRecharge runs with the activity's statusFlag.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;
import com.fennotro.recharge.more_services.UtilitiesPaymentsConfirm;

import java.math.BigDecimal;

public final class UtilitiesBalanceCheckListener implements View.OnClickListener {
    public final TextView amountField;
    public final UtilitiesPaymentsConfirm confirm;
    public final AlertDialog dialog;

    public UtilitiesBalanceCheckListener(UtilitiesPaymentsConfirm confirm, AlertDialog dialog, TextView amountField) {
        this.confirm = confirm;
        this.dialog = dialog;
        this.amountField = amountField;
    }


    @Override
    public final void onClick(View view) {
        UtilitiesPaymentsConfirm activity = this.confirm;
        dialog.dismiss();
        String walletBalanceString;
        String rechargeAmountString;
        BigDecimal b1;
        // Empty or non-numeric text throws inside the try and falls back to zero. A blank amount,
        // for example, lets any non-negative balance submit.
        try {
            walletBalanceString = amountField.getText().toString().trim();
            b1 = new BigDecimal(walletBalanceString);
        } catch (Exception e) {
            b1 = BigDecimal.ZERO;
        }
        BigDecimal b2;
        try {
            rechargeAmountString = confirm.amountView.getText().toString().trim();
            b2 = new BigDecimal(rechargeAmountString);
        } catch (Exception e) {
            b2 = BigDecimal.ZERO;
        }
        if (b1.compareTo(b2) < 0) {
            AppUtils.showToast(activity, activity.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            activity.submitRecharge(activity.statusFlag);
        }
    }
}
