/*
 * Routes a click on a gift voucher recharge to its transaction screen, picked by the status given
 * at construction.
 */
package app.recharge.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.data.TransactionStatus;
import com.fennotro.recharge.more_services.GiftVouchers;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public final class GiftVouchersHistoryListener implements View.OnClickListener {
    public final GiftVouchers vouchers;
    public final String status;
    public final String rechargeId;

    public GiftVouchersHistoryListener(GiftVouchers rechargeConfirm, String status, String rechargeId) {
        this.vouchers = rechargeConfirm;
        this.status = status;
        this.rechargeId = rechargeId;
    }

    @Override
    public final void onClick(View view) {
        // FAILED or REQUEST leads to TransactionHistory and any other status to TransactionReport.
        // The recharge id travels as the recharge_id extra in both cases.
        Intent intent = (this.status.equals(TransactionStatus.FAILED.toString()) || this.status.equals(TransactionStatus.REQUEST.toString())) ? new Intent(this.vouchers, TransactionHistory.class) : new Intent(this.vouchers, TransactionReport.class);
        intent.putExtra("recharge_id", this.rechargeId);
        this.vouchers.startActivity(intent);
    }
}
