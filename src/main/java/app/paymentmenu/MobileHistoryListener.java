/*
 * Opens the transaction screen for one mobile recharge. A type equal to the FAILED or REQUEST
 * status text leads to TransactionHistory, and any other type leads to TransactionReport. The
 * recharge id is passed under the recharge_id extra.
 */
package app.paymentmenu;

import android.content.Intent;
import android.view.View;

import com.fennotro.data.TransactionStatus;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public final class MobileHistoryListener implements View.OnClickListener {
  public final MobileActivity activity;
  public final String rechargeId;
  public final String type;

  public MobileHistoryListener(MobileActivity activity, String type, String rechargeId) {
    this.activity = activity;
    this.type = type;
    this.rechargeId = rechargeId;
  }

  @Override
  public final void onClick(View view) {
    Intent intent;
    // type must be non-null, since equals is called on it.
    if (type.equals(TransactionStatus.FAILED.toString()) || type.equals(TransactionStatus.REQUEST.toString())) {
      intent = new Intent(activity, TransactionHistory.class);
    } else {
      intent = new Intent(activity, TransactionReport.class);
    }
    intent.putExtra("recharge_id", rechargeId);
    activity.startActivity(intent);
  }
}
