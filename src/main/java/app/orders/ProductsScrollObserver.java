/*
 * Keeps the product list's empty state matched to its adapter's contents. Whole-list changes,
 * ranged changes with or without payload, inserts and removals each call updateEmptyState on the
 * activity's productList. Moves fall back to RecyclerView's empty default and trigger nothing, and
 * the observer only runs after it is registered on an adapter.
 */
package app.orders;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.ecommerce.ProductsActivity;

public final class ProductsScrollObserver extends RecyclerView.AdapterDataObserver {
    public final ProductsActivity activity;

    public ProductsScrollObserver(ProductsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged() {
        activity.productList.updateEmptyState();
    }

    @Override
    public final void onItemRangeChanged(int positionStart, int itemCount) {
        activity.productList.updateEmptyState();
    }

    @Override
    public final void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        onItemRangeChanged(positionStart, itemCount);
        activity.productList.updateEmptyState();
    }

    @Override
    public final void onItemRangeInserted(int positionStart, int itemCount) {
        activity.productList.updateEmptyState();
    }

    @Override
    public final void onItemRangeRemoved(int fromPosition, int toPosition) {
        activity.productList.updateEmptyState();
    }
}
