/*
 * Applies the search text to the MemberTransactionHistory adapter through its HistoryFilter each
 * time the text changes. This listener does not handle submission: both callbacks return false,
 * which keeps the SearchView's default behaviour.
 */
package com.fennotro.reports;

import android.widget.SearchView;

public final class MemberTransactionHistoryQueryListener implements SearchView.OnQueryTextListener{
    public final MemberTransactionHistory.HistoryAdapter transactionHistory;
    public MemberTransactionHistoryQueryListener(MemberTransactionHistory.HistoryAdapter transactionHistory) {
        this.transactionHistory = transactionHistory;
    }
    @Override
    public final boolean onQueryTextChange(String newText) {
        // The HistoryFilter is created once, on the first change, and reused after that.
        if (transactionHistory.filter == null) {
            transactionHistory.filter = transactionHistory.new HistoryFilter();
        }
        // android.widget.Filter does its filtering off the calling thread and publishes the
        // results to the adapter afterwards.
        transactionHistory.filter.filter(newText);
        return false;
    }
    @Override
    public final boolean onQueryTextSubmit(String query) {
        return false;
    }
}
