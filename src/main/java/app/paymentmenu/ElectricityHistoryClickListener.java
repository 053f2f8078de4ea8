/*
 * Opens a screen for one recharge from the Electricity activity, chosen by the recharge's status
 * string, and passes the recharge id under "recharge_id". A FAILED or REQUEST status leads to the
 * transaction history screen, and anything else leads to the report.
 */
package app.paymentmenu;

import android.content.Intent;
import android.view.View;

import com.fennotro.data.TransactionStatus;
import com.fennotro.recharge.Electricity;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public final class ElectricityHistoryClickListener
        implements View.OnClickListener {

    /* ================= FIELDS ================= */
    public final Electricity electricity;
    public final String status;
    public final String id;

    /* ================= CONSTRUCTOR ================= */
    public ElectricityHistoryClickListener(
            Electricity electricity,
            String status,
            String id
    ) {
        this.electricity = electricity;
        this.status = status;
        this.id = id;
    }

    /* ================= CLICK ================= */
    @Override
    public void onClick(View view) {

        // The status is matched against the enum constants' toString text, so it must be non-null
        // and spelled exactly as those constants print.
        boolean isStatusFinal =
                status.equals(TransactionStatus.FAILED.toString())
                        || status.equals(TransactionStatus.REQUEST.toString());

        // Any status other than the two above, including values this code does not know, opens
        // TransactionReport.
        Class<?> targetClass =
                isStatusFinal
                        ? TransactionHistory.class
                        : TransactionReport.class;

        // The Electricity activity serves as the launch context, so the new screen opens on top of
        // it.
        Intent intent = new Intent(electricity, targetClass);
        intent.putExtra("recharge_id", id);
        electricity.startActivity(intent);
    }
}
