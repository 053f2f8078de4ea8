package app.wallet.menu;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.wallet.DepositHistory;

public final class DepositHistoryObserver extends RecyclerView.g_2 {
    public final DepositHistory history;

    public DepositHistoryObserver(DepositHistory history) {
        this.history = history;
    }

    @Override
    public final void a() {
        // Every callback in this observer ends with the same call on the history's recyclerView.
        this.history.recyclerView.L();
    }

    @Override
    public final void b() {
        this.history.recyclerView.L();
    }

    @Override
    public final void c(int i) {
        // Here recyclerView.L() runs twice: once inside b() and once again below.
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
