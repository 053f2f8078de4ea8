/*
 * Opens a screen for one recharge from the ElectricityEuronet activity, chosen by the recharge's
 * status, and passes the recharge id under "recharge_id".
 */
package app.paymentmenu;

import android.content.Intent;
import android.view.View;

import com.fennotro.data.TransactionStatus;
import com.fennotro.recharge.ElectricityEuronet;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public final class EuronetHistoryClickListener implements View.OnClickListener {
    public final ElectricityEuronet activity;
    public final String status;
    public final String id;

    public EuronetHistoryClickListener(ElectricityEuronet activity, String status, String id) {
        this.activity = activity;
        this.status = status;
        this.id = id;
    }

    @Override
    public final void onClick(View view) {
        Class intent_activity;
        // A status of FAILED or REQUEST, compared as enum toString text, opens TransactionHistory.
        // Every other value opens TransactionReport, and a null status throws here.
        if (status.equals(TransactionStatus.FAILED.toString()) || status.equals(TransactionStatus.REQUEST.toString())) {
            intent_activity = TransactionHistory.class;
        } else {
            intent_activity = TransactionReport.class;
        }
        Intent intent = new Intent(activity, intent_activity);
        intent.putExtra("recharge_id", id);
        activity.startActivity(intent);
    }
}
