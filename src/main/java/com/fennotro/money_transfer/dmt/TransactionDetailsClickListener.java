/*
 * Opens the details screen for one transaction history row. On click it starts
 * DMTTransactionHistoryDetails from the adapter's context and passes that row's HashMap as the
 * Transaction extra.
 */
package com.fennotro.money_transfer.dmt;

import android.content.Intent;
import android.view.View;

import java.util.HashMap;

public final class TransactionDetailsClickListener implements View.OnClickListener {
    public final DMTTransactionHistory1.HistoryAdapter holder;
    public final HashMap transactionMap;

    public TransactionDetailsClickListener(DMTTransactionHistory1.HistoryAdapter holder, HashMap transactionMap) {
        this.holder = holder;
        this.transactionMap = transactionMap;
    }

    @Override
    public final void onClick(View view) {
        DMTTransactionHistory1.HistoryAdapter holder = this.holder;
        Intent intent = new Intent(holder.context, DMTTransactionHistoryDetails.class);
        // HashMap is Serializable, so the map is sent as a serializable extra; its keys and values
        // must be serializable too for this to succeed.
        intent.putExtra("Transaction", this.transactionMap);
        holder.context.startActivity(intent);
    }
}
