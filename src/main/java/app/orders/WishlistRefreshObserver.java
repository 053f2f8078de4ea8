package app.orders;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.ecommerce.WishlistActivity;

/**
 * Every callback it receives is forwarded to the wishlist's resultsView.updateEmptyState(), so any reported
 * change triggers the same call.
 */
public final class WishlistRefreshObserver extends RecyclerView.AdapterDataObserver {

    public final WishlistActivity activity;

    public WishlistRefreshObserver(WishlistActivity wishlistActivity) {
        super();
        this.activity = wishlistActivity;
    }

    @Override
    public final void onChanged() {
        activity.resultsView.updateEmptyState();
    }

    @Override
    public final void onItemRangeChanged(int positionStart, int itemCount) {
        activity.resultsView.updateEmptyState();
    }

    @Override
    public final void onItemRangeChanged(int state, int itemCount, Object payload) {
        // Calls onItemRangeChanged(int, int) and then L() directly, so L() runs twice for this callback.
        onItemRangeChanged(state, itemCount);
        activity.resultsView.updateEmptyState();
    }

    @Override
    public final void onItemRangeInserted(int positionStart, int itemCount) {
        activity.resultsView.updateEmptyState();
    }

    @Override
    public final void onItemRangeRemoved(int fromPosition, int toPosition) {
        activity.resultsView.updateEmptyState();
    }
}
