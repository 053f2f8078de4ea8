/*
 * Opens the transaction screen for one landline recharge. A category equal to the FAILED or
 * REQUEST status text leads to TransactionHistory, and any other category leads to
 * TransactionReport. Both screens receive the recharge id under the recharge_id extra.
 */
package app.paymentmenu;

import android.content.Intent;
import android.view.View;

import com.fennotro.data.TransactionStatus;
import com.fennotro.recharge.Landline;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public final class LandlineHistoryListener implements View.OnClickListener {
  public final String category;
  public final String rechargeId;
  public final Landline landline;

  public LandlineHistoryListener(Landline activity, String category, String rechargeId) {
    this.landline = activity;
    this.category = category;
    this.rechargeId = rechargeId;
  }

  @Override
  public final void onClick(View view) {
    Intent intent;
    // category must be non-null, since equals is called on it.
    if (category.equals(TransactionStatus.FAILED.toString())
            || category.equals(TransactionStatus.REQUEST.toString())) {
      intent = new Intent(landline, TransactionHistory.class);
    } else {
      intent = new Intent(landline, TransactionReport.class);
    }
    intent.putExtra("recharge_id", rechargeId);
    landline.startActivity(intent);
  }
}
