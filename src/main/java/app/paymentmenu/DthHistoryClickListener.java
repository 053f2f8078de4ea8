/*
 * Opens one of two screens for a single recharge from the DTH activity, chosen by that recharge's
 * status string. The recharge id is passed on, and no dialog is involved.
 */
package app.paymentmenu;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fennotro.data.TransactionStatus;
import com.fennotro.recharge.DTHActivity;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public final class DthHistoryClickListener implements View.OnClickListener {
    public final DTHActivity activity;
    public final String status;
    public final String id;

    public DthHistoryClickListener(DTHActivity activity, String status_message, TextView textView, String status, String id) {
        this.activity = activity;
        this.status = status;
        this.id = id;
    }

    @Override
    public final void onClick(View view) {
        Class intent_activity;
        // The status is compared with the enum constants' toString text. FAILED or REQUEST go to
        // TransactionHistory, and any other value, unknown ones included, goes to
        // TransactionReport. A null status throws here.
        if (status.equals(TransactionStatus.FAILED.toString()) || status.equals(TransactionStatus.REQUEST.toString())) {
            intent_activity = TransactionHistory.class;
        } else {
            intent_activity = TransactionReport.class;
        }
        Intent intent = new Intent(activity, intent_activity);
        // Both target screens get the id under the same "recharge_id" key.
        intent.putExtra("recharge_id", id);
        activity.startActivity(intent);
    }
}
