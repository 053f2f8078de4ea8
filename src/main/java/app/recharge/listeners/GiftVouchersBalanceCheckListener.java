/*
 * Checks the wallet balance before a gift voucher purchase when a dialog button is clicked. After
 * closing the dialog, it parses walletBalance and GiftVouchersConfirm.amountText as BigDecimal,
 * treating any text that fails to parse as zero. A balance below the amount shows the low-balance
 * toast; otherwise submitRecharge is called with the activity's pinStatus.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;
import com.fennotro.recharge.more_services.GiftVouchersConfirm;

import java.math.BigDecimal;

public final class GiftVouchersBalanceCheckListener implements View.OnClickListener {
    public final GiftVouchersConfirm confirm;
    public final AlertDialog dialog;
    public final TextView walletBalance;

    public GiftVouchersBalanceCheckListener(GiftVouchersConfirm rechargePinConfirm2, AlertDialog alertDialog, TextView textView) {
        this.confirm = rechargePinConfirm2;
        this.dialog = alertDialog;
        this.walletBalance = textView;
    }


    @Override
    public final void onClick(View view) {
        GiftVouchersConfirm activity = this.confirm;
        this.dialog.dismiss();
        BigDecimal b1;
        try {
            b1 = new BigDecimal(this.walletBalance.getText().toString().trim());
        } catch (Exception e) {
            b1 = BigDecimal.ZERO;
        }
        BigDecimal b2;
        try {
            b2 = new BigDecimal(activity.amountText.getText().toString().trim());
        } catch (Exception e) {
            b2 = BigDecimal.ZERO;
        }
        // A tie submits, and compareTo ignores scale, so "20.00" equals "20".
        if (b1.compareTo(b2) < 0) {
            AppUtils.showToast(activity, activity.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            activity.submitRecharge(activity.pinStatus);
        }
    }
}
