package com.fennotro.money_transfer.dmt;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Every adapter change callback calls L() on the history screen's recycler view, whatever the
 * positions or counts.
 */
public final class DMTTransactionHistoryAdapterObserver extends RecyclerView.g_2 {
    public final DMTTransactionHistory1 history;

    public DMTTransactionHistoryAdapterObserver(DMTTransactionHistory1 history) {
        this.history = history;
    }

    @Override
    public final void a() {
        this.history.recyclerView.L();
    }

    @Override
    public final void b() {
        this.history.recyclerView.L();
    }

    @Override
    public final void c(int i) {
        // b() already calls L(), so this path calls it twice.
        b();
        this.history.recyclerView.L();
    }

    @Override
    public final void d(int i, int i2) {
        this.history.recyclerView.L();
    }

    @Override
    public final void e(int i, int i2) {
        this.history.recyclerView.L();
    }
}
