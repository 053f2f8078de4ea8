/*
 * Opens a screen for one recharge from the ElectricityAllERecharge activity, chosen by the
 * recharge's status string. The recharge id is passed along under "recharge_id". The rule matches
 * the DTH, Electricity and Euronet history listeners.
 */
package app.paymentmenu;

import android.content.Intent;
import android.view.View;

import com.fennotro.data.TransactionStatus;
import com.fennotro.recharge.ElectricityAllERecharge;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public final class ElectricityAllHistoryClickListener
        implements View.OnClickListener {

    /* ================= FIELDS ================= */
    public final ElectricityAllERecharge activity;
    public final String status;
    public final String id;

    /* ================= CONSTRUCTOR ================= */
    public ElectricityAllHistoryClickListener(
            ElectricityAllERecharge activity,
            String status,
            String id
    ) {
        this.activity = activity;
        this.status = status;
        this.id = id;
    }

    /* ================= CLICK ================= */
    @Override
    public void onClick(View view) {

        // --------- status evaluation ---------
        boolean isStatusFinal =
                status.equals(TransactionStatus.FAILED.toString())
                        || status.equals(TransactionStatus.REQUEST.toString());

        // FAILED or REQUEST lead to TransactionHistory, and every other status leads to
        // TransactionReport. For example, a status equal to FAILED's toString opens
        // TransactionHistory. A null status throws in the equals call above.
        Class<?> targetClass =
                isStatusFinal
                        ? TransactionHistory.class
                        : TransactionReport.class;

        // --------- navigation ---------
        Intent intent = new Intent(activity, targetClass);
        // Both screens read the same key, so the id travels the same way whichever screen is
        // chosen.
        intent.putExtra("recharge_id", id);
        activity.startActivity(intent);
    }
}
