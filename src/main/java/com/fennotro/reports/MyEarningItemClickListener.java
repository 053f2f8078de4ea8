/*
 * Opens MyEarningDetails for a tapped row of the MyEarning list and copies the row's EarningItem
 * fields into intent extras. The keys match those used for the member profit report, so
 * MyEarningDetails reads one set of names for both sources.
 */
package com.fennotro.reports;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

public final class MyEarningItemClickListener implements AdapterView.OnItemClickListener {

    public final MyEarning myEarning;
    public MyEarningItemClickListener(MyEarning myEarning) {
        this.myEarning = myEarning;
    }
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(myEarning, MyEarningDetails.class);
        // The tapped position indexes the earningList adapter directly; the cast fails if that
        // adapter holds anything other than EarningItem.
        MyEarning.EarningItem members = (MyEarning.EarningItem) myEarning.earningList.getAdapter().getItem(position);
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
        myEarning.startActivity(intent);
    }
}
