/*
 * Keeps the empty-list display of the deposit history list in step with its adapter: each insert,
 * remove, change or full refresh notification makes the history's recyclerView re-check whether it
 * is empty.
 */
package app.wallet.menu;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.wallet.DepositHistory;

public final class DepositHistoryObserver extends RecyclerView.AdapterDataObserver {
    public final DepositHistory history;

    public DepositHistoryObserver(DepositHistory history) {
        this.history = history;
    }

    @Override
    public final void onChanged() {
        // A full data-set change can turn the list empty or non-empty, so the state is
        // re-evaluated. Moves are not overridden and fall to the base class's empty method, so
        // they do not trigger a refresh.
        this.history.recyclerView.updateEmptyState();
    }

    @Override
    public final void onItemRangeChanged(int positionStart, int itemCount) {
        this.history.recyclerView.updateEmptyState();
    }

    @Override
    public final void onItemRangeChanged(int i, int itemCount, Object payload) {
        // Here recyclerView.updateEmptyState() runs twice: once inside onItemRangeChanged(int, int) and once again below.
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
