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
        // Every callback in this observer ends with the same call on the history's recyclerView.
        this.history.recyclerView.L();
    }

    @Override
    public final void onItemRangeChanged(int positionStart, int itemCount) {
        this.history.recyclerView.L();
    }

    @Override
    public final void onItemRangeChanged(int i, int itemCount, Object payload) {
        // Here recyclerView.L() runs twice: once inside b() and once again below.
        onItemRangeChanged(i, itemCount);
        this.history.recyclerView.L();
    }

    @Override
    public final void onItemRangeInserted(int i, int i2) {
        this.history.recyclerView.L();
    }

    @Override
    public final void onItemRangeRemoved(int i, int i2) {
        this.history.recyclerView.L();
    }
}
