/*
 * Blocks a gas bill payment when the wallet balance is too low. On click it closes the dialog and
 * compares the balance in balanceView with the amount in GasBillConfirm.txtAmount. It then either
 * shows a low-balance toast or calls submitRecharge with the screen's Status.
 */
package app.paymentmenu;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;
import com.fennotro.recharge.GasBillConfirm;

import java.math.BigDecimal;

public final class GasWalletBalanceListener implements View.OnClickListener {
    public final GasBillConfirm confirm;
    public final AlertDialog dialog;
    public final TextView balanceView;

    public GasWalletBalanceListener(GasBillConfirm gasBillConfirm, AlertDialog dialog, TextView balanceView) {
        this.confirm = gasBillConfirm;
        this.dialog = dialog;
        this.balanceView = balanceView;
    }

    @Override
    public final void onClick(View v) {
        GasBillConfirm gasBillConfirm = this.confirm;
        this.dialog.dismiss();
        BigDecimal walletBalance;
        try {
            // Any text that cannot be parsed, including an empty field, makes the constructor
            // throw and is treated as zero. The amount is handled the same way.
            walletBalance = new BigDecimal(this.balanceView.getText().toString().trim());
        } catch (Exception e) {
            walletBalance = BigDecimal.ZERO;
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(gasBillConfirm.txtAmount.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }
        // Balance lower than the bill amount
        if (walletBalance.compareTo(amount) < 0) {
            // Reached only when the balance is strictly smaller, for example "80" against
            // "120.00". Because compareTo ignores scale, "120" against "120.00" passes.
            AppUtils.showToast(gasBillConfirm, gasBillConfirm.getResources().getString(R.string.your_wallet_balance_is_low));
            return;
        }
        // If the amount fails to parse it counts as zero, so the bill reaches this call whenever
        // the balance is zero or more.
        gasBillConfirm.submitRecharge(gasBillConfirm.Status);
    }
}
