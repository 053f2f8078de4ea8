/*
 * Opens MyEarningDetails for a tapped row of the member profit report. The row's EarningItem comes
 * from the reportList adapter at the tapped position. Its fields go into the intent under the same
 * keys that MyEarningItemClickListener uses, so both lists feed one details screen.
 */
package com.fennotro.reports;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

public final class MemberProfitReportItemClickListener implements AdapterView.OnItemClickListener {
    public final MemberProfitReport memberProfitReport;
    public MemberProfitReportItemClickListener(MemberProfitReport memberProfitReport) {
        this.memberProfitReport = memberProfitReport;
    }
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(memberProfitReport, MyEarningDetails.class);
        // The items are MyEarning.EarningItem objects, not a type of MemberProfitReport; any other
        // item type in the adapter throws ClassCastException.
        MyEarning.EarningItem members = (MyEarning.EarningItem) memberProfitReport.reportList.getAdapter().getItem(position);
        intent.putExtra("MobileNumber", members.number);
        intent.putExtra("RechargeAmount", members.amount);
        intent.putExtra("OperatorID", members.operatorId);
        intent.putExtra("TransactionID", members.transactionId);
        intent.putExtra("Commission", members.commission);
        intent.putExtra("OperatorName", members.operatorName);
        intent.putExtra("ServiceType", members.service);
        intent.putExtra("TransactionDate", members.dateTime);
        intent.putExtra("CustomerName", members.customerName);
        intent.putExtra("OperatorImage", members.operatorIcon);
        memberProfitReport.startActivity(intent);
    }
}
