/*
 * Keeps the transaction history screen's empty state in step with its adapter. Change, insert and
 * remove notices each call updateEmptyState on the history's recyclerView, so the empty-list
 * display is refreshed whenever those notices arrive. Moves are not overridden and use the base
 * observer's behaviour.
 */
package com.fennotro.money_transfer.dmt;

import androidx.recyclerview.widget.RecyclerView;

public final class DMTTransactionHistoryAdapterObserver extends RecyclerView.AdapterDataObserver {
    public final DMTTransactionHistory1 history;

    public DMTTransactionHistoryAdapterObserver(DMTTransactionHistory1 history) {
        this.history = history;
    }

    @Override
    public final void onChanged() {
        this.history.recyclerView.updateEmptyState();
    }

    @Override
    public final void onItemRangeChanged(int positionStart, int itemCount) {
        this.history.recyclerView.updateEmptyState();
    }

    @Override
    public final void onItemRangeChanged(int i, int itemCount, Object payload) {
        onItemRangeChanged(i, itemCount);
        this.history.recyclerView.updateEmptyState();
    }

    @Override
    public final void onItemRangeInserted(int positionStart, int itemCount) {
        this.history.recyclerView.updateEmptyState();
    }

    @Override
    public final void onItemRangeRemoved(int positionStart, int itemCount) {
        this.history.recyclerView.updateEmptyState();
    }
}
