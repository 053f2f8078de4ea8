/*
 * Checks the wallet balance before a Google Play Store recharge. After the user confirms, the
 * balance text in the given TextView is compared with the amount on the GooglePlayStoreConfirm
 * screen. If the balance is lower, a low-balance toast is shown; otherwise the screen's
 * submitRecharge runs with its paymentStatus.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;
import com.fennotro.recharge.more_services.GooglePlayStoreConfirm;

import java.math.BigDecimal;

public final class GooglePlayStoreBalanceCheckListener implements View.OnClickListener {

    private final GooglePlayStoreConfirm confirm;
    private final AlertDialog dialog;
    private final TextView amountField;

    public GooglePlayStoreBalanceCheckListener(GooglePlayStoreConfirm confirm, AlertDialog dialog, TextView amountField) {
        this.confirm = confirm;
        this.dialog = dialog;
        this.amountField = amountField;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();

        // If the text cannot be parsed as a BigDecimal, for example an empty field, the value
        // stays at zero and no exception escapes.
        BigDecimal senderBalance = BigDecimal.ZERO;

        try {
            senderBalance = new BigDecimal(amountField.getText().toString().trim());
        } catch (Exception ignored) {}

        BigDecimal rechargeAmount = BigDecimal.ZERO;

        try {
            rechargeAmount = new BigDecimal(confirm.amountText.getText().toString().trim());
        } catch (Exception ignored) {}

        // compareTo ignores scale, so a balance of "100.00" covers an amount of "100". A balance
        // of "40" against "50" shows the toast. Two unparseable fields give 0 against 0, and the
        // recharge is still submitted.
        if (senderBalance.compareTo(rechargeAmount) < 0) {
            AppUtils.showToast(confirm, confirm.getResources().getString(R.string.your_wallet_balance_is_low));
        } else {
            confirm.submitRecharge(confirm.paymentStatus);
        }
    }
}
