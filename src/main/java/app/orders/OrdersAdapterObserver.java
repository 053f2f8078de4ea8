package app.orders;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.ecommerce.OrdersActivity;

/**
 * Re-evaluates the orders list's empty state after every kind of adapter change, so the empty view
 * appears or hides as items come and go.
 */
public final class OrdersAdapterObserver extends RecyclerView.g_2 {
    public final OrdersActivity activity;

    public OrdersAdapterObserver(OrdersActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a() {
        activity.recyclerView.updateEmptyState();
    }

    @Override
    public final void b() {
        activity.recyclerView.updateEmptyState();
    }

    @Override
    public final void c(int positionStart) {
        b();
        activity.recyclerView.updateEmptyState();
    }

    @Override
    public final void d(int positionStart, int itemCount) {
        activity.recyclerView.updateEmptyState();
    }

    @Override
    public final void e(int fromPosition, int toPosition) {
        activity.recyclerView.updateEmptyState();
    }
}
