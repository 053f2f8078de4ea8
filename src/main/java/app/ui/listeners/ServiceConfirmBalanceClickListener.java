/*
 * Click handler that closes the confirmation dialog and lets the recharge go ahead only when the
 * displayed wallet balance covers the entered amount, otherwise showing a low-balance toast.
 */
package app.ui.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;
import com.fennotro.services.ServiceConfirm;

import java.math.BigDecimal;

public final class ServiceConfirmBalanceClickListener implements View.OnClickListener {

    public final ServiceConfirm confirm;
    public final AlertDialog dialog;
    public final TextView amountView;

    public ServiceConfirmBalanceClickListener(ServiceConfirm confirm, AlertDialog dialog, TextView amountView) {
        this.confirm = confirm;
        this.dialog = dialog;
        this.amountView = amountView;
    }

    @Override
    public void onClick(View v) {
        ServiceConfirm confirm = this.confirm;
        this.dialog.dismiss();
        BigDecimal balance;
        try {
            // Any parse failure, such as empty or non-numeric text, makes the value zero instead
            // of stopping the click. The amount below follows the same rule.
            balance = new BigDecimal(this.amountView.getText().toString().trim());
        } catch (Exception ignored) {
            balance = BigDecimal.ZERO;
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(confirm.amountField.getText().toString().trim());
        } catch (Exception ignored) {
            amount = BigDecimal.ZERO;
        }
        // compareTo ignores scale, so "100.50" against "100.5" counts as equal and submits, while
        // "100" against "200" is less and shows the toast. If both texts are unreadable, both
        // become zero and the recharge submits.
        if (balance.compareTo(amount) < 0) {
            AppUtils.showToast(confirm, confirm.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            confirm.submitRecharge();
        }
    }
}
