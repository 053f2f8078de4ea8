package app.orders;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.ecommerce.ProductsActivity;

/**
 * Keeps the product list's empty state in step with its adapter. Every change callback
 * re-evaluates it, so an empty result shows the empty view.
 */
public final class ProductsScrollObserver extends RecyclerView.g_2 {
    public final ProductsActivity activity;

    public ProductsScrollObserver(ProductsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a() {
        activity.productList.updateEmptyState();
    }

    @Override
    public final void b() {
        activity.productList.updateEmptyState();
    }

    @Override
    public final void c(int positionStart) {
        b();
        activity.productList.updateEmptyState();
    }

    @Override
    public final void d(int positionStart, int itemCount) {
        activity.productList.updateEmptyState();
    }

    @Override
    public final void e(int fromPosition, int toPosition) {
        activity.productList.updateEmptyState();
    }
}
