/*
 * Blocks an insurance payment when the wallet balance is too low. On click it closes the dialog
 * and compares the balance in balanceView with InsuranceConfirm's amount. It then either shows a
 * low-balance toast or calls submitInsurance with the screen's pinValidated value.
 */
package app.paymentmenu;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;
import com.fennotro.recharge.InsuranceConfirm;

import java.math.BigDecimal;

public final class InsuranceWalletBalanceListener implements View.OnClickListener {
    public final InsuranceConfirm confirm;
    public final AlertDialog dialog;
    public final TextView balanceView;

    public InsuranceWalletBalanceListener(InsuranceConfirm insuranceConfirm, AlertDialog dialog, TextView balanceView) {
        this.confirm = insuranceConfirm;
        this.dialog = dialog;
        this.balanceView = balanceView;
    }

    @Override
    public final void onClick(View v) {
        InsuranceConfirm insuranceConfirm = this.confirm;
        this.dialog.dismiss();
        BigDecimal walletBalance;
        try {
            // Empty or non-numeric balance text is caught and treated as zero. The amount below
            // falls back to zero in the same way.
            walletBalance = new BigDecimal(this.balanceView.getText().toString().trim());
        } catch (Exception e) {
            walletBalance = BigDecimal.ZERO;
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(insuranceConfirm.amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }
        // Balance lower than the premium amount
        if (walletBalance.compareTo(amount) < 0) {
            // Shown only when the balance is strictly lower, for example "999.99" against "1000".
            // The dialog is already closed, so the user stays on the screen and sees only the
            // toast.
            AppUtils.showToast(insuranceConfirm, insuranceConfirm.getResources().getString(R.string.your_wallet_balance_is_low));
            return;
        }
        // An amount that cannot be read counts as zero, so in that case the premium is submitted
        // whenever the balance is zero or more.
        insuranceConfirm.submitInsurance(insuranceConfirm.pinValidated);
    }
}
