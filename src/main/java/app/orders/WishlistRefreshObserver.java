package app.orders;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.ecommerce.WishlistActivity;

/**
 * Every callback it receives is forwarded to the wishlist's resultsView.L(), so any reported
 * change triggers the same call.
 */
public final class WishlistRefreshObserver extends RecyclerView.g_2 {

    public final WishlistActivity activity;

    public WishlistRefreshObserver(WishlistActivity wishlistActivity) {
        super();
        this.activity = wishlistActivity;
    }

    @Override
    public final void a() {
        activity.resultsView.L();
    }

    @Override
    public final void b() {
        activity.resultsView.L();
    }

    @Override
    public final void c(int state) {
        // Calls b() and then L() directly, so L() runs twice for this callback.
        b();
        activity.resultsView.L();
    }

    @Override
    public final void d(int positionStart, int itemCount) {
        activity.resultsView.L();
    }

    @Override
    public final void e(int fromPosition, int toPosition) {
        activity.resultsView.L();
    }
}
