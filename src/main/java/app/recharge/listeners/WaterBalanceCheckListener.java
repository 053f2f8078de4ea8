/*
 * Checks the wallet balance before a water bill payment on a dialog button click. It closes the
 * dialog, then parses the constructor's TextView as the balance and WaterConfirm.amountView as the
 * amount, counting unparseable text as zero. It then either shows the low-balance toast or calls
 * submitRecharge with the activity's pinValidation.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;
import com.fennotro.recharge.more_services.WaterConfirm;

import java.math.BigDecimal;

public final class WaterBalanceCheckListener implements View.OnClickListener {
    public final TextView amountField;
    public final WaterConfirm confirm;
    public final AlertDialog dialog;

    public WaterBalanceCheckListener(WaterConfirm waterConfirm, AlertDialog alertDialog, TextView amountField) {
        this.confirm = waterConfirm;
        this.dialog = alertDialog;
        this.amountField = amountField;
    }


    @Override
    public final void onClick(View view) {
        WaterConfirm waterConfirm = this.confirm;
        this.dialog.dismiss();
        BigDecimal b1;
        try {
            b1 = new BigDecimal(this.amountField.getText().toString().trim());
        } catch (Exception e) {
            b1 = BigDecimal.ZERO;
        }
        BigDecimal b2;
        try {
            b2 = new BigDecimal(waterConfirm.amountView.getText().toString().trim());
        } catch (Exception e) {
            b2 = BigDecimal.ZERO;
        }
        // Only a strictly smaller balance is refused; "75.0" against "75" compares equal and
        // submits.
        if (b1.compareTo(b2) < 0) {
            AppUtils.showToast(waterConfirm, waterConfirm.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            waterConfirm.submitRecharge(waterConfirm.pinValidation);
        }
    }
}
