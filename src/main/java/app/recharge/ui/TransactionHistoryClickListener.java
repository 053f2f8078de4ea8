/*
 * Opens the detail screen for one recharge when its row is clicked. Report types FAILED and
 * REQUEST go to TransactionHistory, and every other type goes to TransactionReport; both receive
 * the id as the recharge_id extra.
 */
package app.recharge.ui;

import android.content.Intent;
import android.view.View;

import com.fennotro.data.TransactionStatus;
import android.app.Activity;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.TransactionHistory;

public final class TransactionHistoryClickListener implements View.OnClickListener {

    public final Activity activity;
    public final String reportType, rechargeId;

    public TransactionHistoryClickListener(Activity activity, String reportType, String rechargeId) {
        this.activity = activity;
        this.reportType = reportType;
        this.rechargeId=rechargeId;
    }

    @Override
    public final void onClick(View v) {

        Intent intent;
        // reportType must equal the enum constants' toString text exactly, so any other spelling
        // or case falls through to TransactionReport; a null reportType throws here.
        if(reportType.equals(TransactionStatus.FAILED.toString()) || reportType.equals(TransactionStatus.REQUEST.toString())){
            intent = new Intent(activity, TransactionHistory.class);
        }else{
            intent = new Intent(activity, TransactionReport.class);
        }
        intent.putExtra("recharge_id", rechargeId);
        activity.startActivity(intent);
    }
}
