/*
 * Registered as an observer on the coupon list's adapter, each of the four callbacks calls
 * couponList.updateEmptyState, so resets, range changes, inserts and removals all refresh the
 * empty view. onItemRangeMoved is not overridden, so a move on its own triggers no refresh.
 */
package loadmore;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.other_services.uti_services.UTIServices;

/**
 * Keeps the UTI coupon list's empty view in step with every change of its adapter.
 */
public final class LoadMoreCallback extends RecyclerView.AdapterDataObserver {
    /**
     * couponList must be set on services before any adapter change reaches this observer.
     */
    public final UTIServices services;

    public LoadMoreCallback(UTIServices services) {
        this.services = services;
    }

    @Override
    public final void onChanged() {
        services.couponList.updateEmptyState();
    }

    @Override
    public final void onItemRangeChanged(int positionStart, int itemCount) {
        services.couponList.updateEmptyState();
    }

    @Override
    public final void onItemRangeInserted(int positionStart, int itemCount) {
        services.couponList.updateEmptyState();
    }

    @Override
    public final void onItemRangeRemoved(int positionStart, int itemCount) {
        services.couponList.updateEmptyState();
    }
}
