/*
 * Blocks a mobile recharge when the wallet balance is too low. On click it closes the dialog and
 * compares the balance shown in balanceView with MobileRechargeConfirm's amount. It then either
 * shows a low-balance toast or calls submitRecharge with the screen's pinStatus.
 */
package app.paymentmenu;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;
import com.fennotro.recharge.MobileRechargeConfirm;

import java.math.BigDecimal;

public final class MobileWalletBalanceListener implements View.OnClickListener {
    public final MobileRechargeConfirm confirm;
    public final AlertDialog dialog;
    public final TextView balanceView;

    public MobileWalletBalanceListener(MobileRechargeConfirm mobileRechargeConfirm, AlertDialog dialog, TextView balanceView) {
        this.confirm = mobileRechargeConfirm;
        this.dialog = dialog;
        this.balanceView = balanceView;
    }

    @Override
    public final void onClick(View v) {
        MobileRechargeConfirm mobileRechargeConfirm = this.confirm;
        this.dialog.dismiss();
        BigDecimal walletBalance;
        try {
            // Empty or non-numeric text makes the BigDecimal constructor throw, and the catch
            // falls back to zero. The amount parse below does the same.
            walletBalance = new BigDecimal(this.balanceView.getText().toString().trim());
        } catch (Exception e) {
            walletBalance = BigDecimal.ZERO;
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(mobileRechargeConfirm.amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }
        // Balance lower than the recharge amount
        if (walletBalance.compareTo(amount) < 0) {
            // Reached only when the balance is strictly lower, for example "49" against "49.5". A
            // balance equal to the amount, such as "50.00" against "50", compares as 0 and does
            // not stop here.
            AppUtils.showToast(mobileRechargeConfirm, mobileRechargeConfirm.getResources().getString(R.string.your_wallet_balance_is_low));
            return;
        }
        // If the amount text is unreadable it counts as zero, so the recharge reaches this call
        // whenever the balance is zero or more.
        mobileRechargeConfirm.submitRecharge(mobileRechargeConfirm.pinStatus);
    }
}
