/*
 * Keeps the orders list's empty state in step with its adapter. Each overridden data-change
 * callback (full change, ranged change with or without payload, insert, removal) calls
 * updateEmptyState on the activity's ordersList. Moves are not overridden, so the base class's
 * empty handler leaves the state as it is. The observer only fires once it is registered on an
 * adapter.
 */
package app.orders;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.ecommerce.OrdersActivity;

public final class OrdersAdapterObserver extends RecyclerView.AdapterDataObserver {
    public final OrdersActivity activity;

    public OrdersAdapterObserver(OrdersActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged() {
        activity.ordersList.updateEmptyState();
    }

    @Override
    public final void onItemRangeChanged(int positionStart, int itemCount) {
        activity.ordersList.updateEmptyState();
    }

    @Override
    public final void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        onItemRangeChanged(positionStart, itemCount);
        activity.ordersList.updateEmptyState();
    }

    @Override
    public final void onItemRangeInserted(int positionStart, int itemCount) {
        activity.ordersList.updateEmptyState();
    }

    @Override
    public final void onItemRangeRemoved(int fromPosition, int toPosition) {
        activity.ordersList.updateEmptyState();
    }
}
