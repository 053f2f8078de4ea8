/*
 * Runs when the user confirms an electricity bill payment. It closes the dialog, then reads the
 * wallet balance shown in a text view and the amount typed on the bill screen as BigDecimal
 * values. If the balance cannot cover the amount, it shows a low-balance toast. Otherwise it calls
 * the bill screen's submitRecharge with that screen's checkToken.
 */
package app.paymentmenu;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;
import com.fennotro.recharge.ElectricityBill;

import java.math.BigDecimal;

public final class ElectricityBalanceCheckListener
        implements View.OnClickListener {

    /* ================= FIELDS ================= */
    public final ElectricityBill bill;
    public final AlertDialog dialog;
    public final TextView availableBalanceView;

    /* ================= CONSTRUCTOR ================= */
    public ElectricityBalanceCheckListener(
            ElectricityBill bill,
            AlertDialog dialog,
            TextView availableBalanceView
    ) {
        this.bill = bill;
        this.dialog = dialog;
        this.availableBalanceView = availableBalanceView;
    }

    /* ================= CLICK ================= */
    @Override
    public void onClick(View view) {

        dialog.dismiss();

        BigDecimal availableBalance;
        try {
            // Text that BigDecimal cannot read, such as an empty field or "1,200.50" with its
            // comma, throws and lands in the catch below.
            availableBalance = new BigDecimal(
                    availableBalanceView.getText().toString().trim()
            );
        } catch (Exception e) {
            // An unreadable balance counts as zero, so any positive amount is then reported as too
            // high for the wallet.
            availableBalance = BigDecimal.ZERO;
        }

        BigDecimal rechargeAmount;
        try {
            rechargeAmount = new BigDecimal(
                    bill.amountInput.getText().toString().trim()
            );
        } catch (Exception e) {
            // An unreadable amount counts as zero, which any balance of zero or more covers.
            rechargeAmount = BigDecimal.ZERO;
        }

        // compareTo ignores scale, so "100" and "100.00" count as equal and pass. A balance of
        // 99.99 against an amount of 100 gives -1 and shows the toast.
        if (availableBalance.compareTo(rechargeAmount) < 0) {
            AppUtils.showToast(
                    bill,
                    bill.getResources()
                            .getString(R.string.your_wallet_balance_is_low)
            );
        } else {
            // Reached when the balance is equal to or greater than the amount.
            bill.submitRecharge(bill.checkToken);
        }
    }
}
