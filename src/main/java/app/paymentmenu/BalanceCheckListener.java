/*
 * Checks the wallet balance shown on screen against the bill amount before paying. On click it
 * dismisses the dialog and parses both values as BigDecimal. It then either shows a low-balance
 * toast or calls submitRecharge with the stored pin-check status.
 */
package app.paymentmenu;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;
import com.fennotro.recharge.LandlineBillConfirm;

import java.math.BigDecimal;

public final class BalanceCheckListener implements View.OnClickListener {
  public final LandlineBillConfirm confirm;
  public final android.app.AlertDialog dialog;
  public final TextView balanceView;

  public BalanceCheckListener(LandlineBillConfirm confirm, android.app.AlertDialog dialog, TextView balanceView) {
    this.confirm = confirm;
    this.dialog = dialog;
    this.balanceView = balanceView;
  }

  @Override
  public final void onClick(View view) {
    LandlineBillConfirm confirm = this.confirm;
    AlertDialog dialog = this.dialog;
    TextView balanceView = this.balanceView;

    dialog.dismiss();
    BigDecimal walletBalance;
    try {
      walletBalance = new BigDecimal(balanceView.getText().toString().trim());
    } catch (Exception e) {
      // Unparseable text counts as zero, so if the amount also fails to parse, 0 is not below 0
      // and the payment is submitted.
      walletBalance = BigDecimal.ZERO;
    }

    BigDecimal amount;
    try {
      amount = new BigDecimal(confirm.amount);
    } catch (Exception e) {
      amount = BigDecimal.ZERO;
    }

    if (walletBalance.compareTo(amount) < 0) {
      AppUtils.showToast(confirm, confirm.getResources().getString(R.string.your_wallet_balance_is_low));
    } else {
      confirm.submitRecharge(confirm.pinCheckStatus);
    }
  }
}
