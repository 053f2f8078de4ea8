/*
 * Click handler for a transaction row that opens a detail activity for the stored recharge id,
 * choosing which screen to open from the row's type string.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.data.TransactionStatus;
import com.fennotro.reports.TransactionReport;
import com.fennotro.services.Service1;
import com.fennotro.wallet.TransactionHistory;

public final class Service1TransactionClickListener implements View.OnClickListener {

    public final Service1 service;
    public final String type;
    public final String rechargeId;

    public Service1TransactionClickListener(Service1 ctx, String type, String rechargeId) {
        this.service = ctx;
        this.type = type;
        this.rechargeId = rechargeId;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // A type that matches the toString text of FAILED or REQUEST opens TransactionHistory. Any
        // other value, including unrecognized text, opens TransactionReport.
        if (this.type.equals(TransactionStatus.FAILED.toString())
                || this.type.equals(TransactionStatus.REQUEST.toString())) {
            intent = new Intent(this.service, TransactionHistory.class);
        } else {
            intent = new Intent(this.service, TransactionReport.class);
        }
        // Both screens receive the id under the same "recharge_id" key.
        intent.putExtra("recharge_id", this.rechargeId);
        this.service.startActivity(intent);
    }
}
