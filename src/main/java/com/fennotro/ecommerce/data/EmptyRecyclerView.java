/*
 * A RecyclerView that swaps its own visibility with a separate empty view by watching its
 * adapter's item count. setAdapter moves one shared observer from the old adapter to the new one.
 * The observer, setEmptyView and setAdapter all end in updateEmptyState.
 */
package com.fennotro.ecommerce.data;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows emptyView in its own place when the adapter has no items, and hides it otherwise;
 * nothing changes until both an empty view and an adapter are set.
 */
public class EmptyRecyclerView extends RecyclerView {
    public View emptyView;

    /**
     * Only inserts, removes and full changes are watched. Moves and in-place range changes keep
     * the item count, so they cannot change which view should show.
     */
    public final AdapterDataObserver adapterObserver = new AdapterDataObserver() {

        @Override
        public void onChanged() {
            updateEmptyState();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyState();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyState();
        }
    };

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void updateEmptyState() {
        if (emptyView != null && getAdapter() != null) {
            // Each call sets both views, so one is VISIBLE and the other GONE.
            boolean showEmptyView = getAdapter().getItemCount() == 0;
            emptyView.setVisibility(showEmptyView ? VISIBLE : GONE);
            setVisibility(showEmptyView ? GONE : VISIBLE);
        }
    }

    public void setEmptyView(View view) {
        this.emptyView = view;
        updateEmptyState();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter currentAdapter = getAdapter();

        if (currentAdapter != null) {
            // Detached first so a replaced adapter no longer drives this view's visibility.
            currentAdapter.unregisterAdapterDataObserver(adapterObserver);
        }

        super.setAdapter(adapter);

        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterObserver);
        }

        updateEmptyState();
    }
}
