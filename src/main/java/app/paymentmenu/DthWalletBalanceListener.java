/*
 * Blocks a DTH recharge when the wallet balance is too low. On click it closes the dialog and
 * compares the balance shown in balanceView with the amount typed on DTHCustomerInfo. It then
 * either shows a low-balance toast or calls submitRecharge with the screen's pinCheckFlag.
 */
package app.paymentmenu;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;
import com.fennotro.recharge.DTHCustomerInfo;

import java.math.BigDecimal;

public final class DthWalletBalanceListener implements View.OnClickListener {
    public final DTHCustomerInfo info;
    public final AlertDialog dialog;
    public final TextView balanceView;

    public DthWalletBalanceListener(DTHCustomerInfo customerInfo, AlertDialog dialog, TextView balanceView) {
        this.info = customerInfo;
        this.dialog = dialog;
        this.balanceView = balanceView;
    }

    @Override
    public final void onClick(View v) {
        DTHCustomerInfo customerInfo = this.info;
        this.dialog.dismiss();
        BigDecimal walletBalance;
        try {
            // Empty or non-numeric text makes the BigDecimal constructor throw, and the catch
            // turns it into zero. The amount below is handled the same way.
            walletBalance = new BigDecimal(this.balanceView.getText().toString().trim());
        } catch (Exception e) {
            walletBalance = BigDecimal.ZERO;
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(customerInfo.amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }
        // Balance lower than the recharge amount
        if (walletBalance.compareTo(amount) < 0) {
            // This runs only when compareTo returns -1, for example with a balance of "150.50"
            // against an amount of "200". Equal values such as "100.00" and "100" compare as 0 and
            // carry on to the submission.
            AppUtils.showToast(customerInfo, customerInfo.getResources().getString(R.string.your_wallet_balance_is_low));
            return;
        }
        // An amount that cannot be parsed counts as zero, so it reaches this call whenever the
        // parsed balance is zero or more.
        customerInfo.submitRecharge(customerInfo.pinCheckFlag);
    }
}
