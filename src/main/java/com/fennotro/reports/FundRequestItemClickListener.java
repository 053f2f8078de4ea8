/*
 * Opens the FundRequestDetails screen for a tapped row of the fund request list. onItemClick reads
 * that row's FundRequestEntry from the requestList adapter at the tapped position. It then copies
 * each field into the intent under a fixed string key, and FundRequestDetails has to read the
 * extras with those same key names.
 */
package com.fennotro.reports;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

public final class FundRequestItemClickListener implements AdapterView.OnItemClickListener {
    public final FundRequestSummary fundRequestSummary;
    public FundRequestItemClickListener(FundRequestSummary fundRequestSummary) {
        this.fundRequestSummary = fundRequestSummary;
    }
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(fundRequestSummary, FundRequestDetails.class);
        // The cast assumes the requestList adapter holds FundRequestEntry items; any other item
        // type throws ClassCastException.
        FundRequestSummary.FundRequestEntry members = (FundRequestSummary.FundRequestEntry) fundRequestSummary.requestList.getAdapter().getItem(position);
        intent.putExtra("TransactionNumber", members.utrNumber);
        intent.putExtra("Amount", members.amount);
        intent.putExtra("FromBank", members.fromBank);
        intent.putExtra("ToBank", members.toBank);
        intent.putExtra("Status", members.status);
        intent.putExtra("RequestDate", members.requestDate);
        intent.putExtra("PaymentMode", members.paymentMode);
        intent.putExtra("ProcessDate", members.processDate);
        intent.putExtra("Remark", members.remark);
        intent.putExtra("PaymentDate", members.paymentDate);
        fundRequestSummary.startActivity(intent);
    }
}
