/*
 * Drives page-by-page loading of a RecyclerView list from scroll events. The constructor installs
 * a LoadMoreScrollListener. On downward scrolls, while loading is false and hasMore is true, the
 * listener waits until the last visible position reaches the final item. It then sets loading,
 * counts the page in pages_loaded and calls the subclass's loadMore. The listener, the subclass
 * and callers share the public fields loading, hasMore and pages_loaded. resumeLoading clears
 * loading after a page arrives, and nothing in this class sets hasMore to true.
 */
package app.paging;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import listadapter.ItemAdapter;
import listadapter.ItemViewHolder;
import listadapter.ObservableList;

public abstract class PaginatedLoader {
    /**
     * This field is not final and is not set here, so it must be assigned before fetchNextPage
     * reads it.
     */
    public ObservableList<String> items;
    public final LoadingItemAdapter loadingAdapter;

    /**
     * The constructor fixes this at Integer.MAX_VALUE, so the page count clears hasMore only after
     * that many pages.
     */
    public final int maxPages;
    public boolean loading = false;
    public boolean hasMore = false;
    public int pages_loaded = 0;

    public abstract void loadMore();

    /**
     * This runs once a page request finishes, and when hasMore is false it also goes on to
     * fetchNextPage.
     */
    public final void resumeLoading() {
        loading = false;
        if (!hasMore) {
            fetchNextPage();
        }
    }

    public final void fetchNextPage() {
        // This is cleared first so the scroll listener starts no further requests while the list
        // is reset.
        hasMore = false;
        ObservableList<String> items = this.items;
        // Checking and then setting notificationsPaused lets the notifyItemRangeRemoved(0, size)
        // call run at most once until it is cleared.
        if (!items.notificationsPaused) {
            int size = items.size();
            items.notificationsPaused = true;
            items.notifyItemRangeRemoved(0, size);
        }
    }

    public PaginatedLoader(int loadingItemViewId, RecyclerView recyclerView) {
        super();
        loadingAdapter = new LoadingItemAdapter(loadingItemViewId);
        maxPages = Integer.MAX_VALUE;
        // One loader pages a list: a new one (the first page of a new search) takes the place of
        // the one before, which would otherwise ask for the same next page again.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new LoadMoreScrollListener(this));
    }

    public static final class LoadingItemAdapter extends ItemAdapter {
        public final int loadingItemViewId;

        public LoadingItemAdapter(int LoadingItemViewId) {
            super();
            this.loadingItemViewId = LoadingItemViewId;
        }

        @Override
        public final int getSpanSize(int x) {
            return x;
        }

        @Override
        public final boolean isForViewType(Object item) {
            // Only an item equal to the string LoadingItem is drawn with this adapter.
            return item instanceof String && item.equals("LoadingItem");
        }

        @Override
        public final ItemViewHolder createViewHolder(final RecyclerView parent) {
            return new ItemViewHolder<>(ItemAdapter.inflate(parent, loadingItemViewId));
        }

        @Override
        public final void bindViewHolder(ItemViewHolder viewHolder, Object item) {
            // The loading row needs no data, so the inflated layout is shown as it is.
            String loadingItem = (String) item;
        }
    }

    public static final class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
        public final PaginatedLoader owner;

        public LoadMoreScrollListener(PaginatedLoader owner) {
            super();
            this.owner = owner;
        }

        @Override
        public final void onScrolled(RecyclerView view, int dx, int dy) {
            // Only downward scrolls (positive dy) can trigger a load, and the nested checks skip
            // the work while a page is in flight or nothing more is expected.
            if (dy > 0) {
                if (!owner.loading) {
                    if (owner.hasMore) {
                        if (view.getLayoutManager() == null) {
                            return;
                        }
                        int totalItemCount = view.getLayoutManager().getItemCount();
                        // The value stays 0 for layout managers other than the two handled below,
                        // so a load then triggers only when the adapter holds at most one item.
                        int lastVisibleItem = 0;
                        if (view.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                            StaggeredGridLayoutManager sglm = (StaggeredGridLayoutManager) view.getLayoutManager();

                            int[] lastVisibleItemPositions = sglm.findLastVisibleItemPositions(null);

                            // The highest last visible position across all spans decides.
                            lastVisibleItem = lastVisibleItemPositions[0];
                            for (int position : lastVisibleItemPositions) {
                                if (position > lastVisibleItem) {
                                    lastVisibleItem = position;
                                }
                            }
                        } else if (view.getLayoutManager() instanceof LinearLayoutManager) {
                            lastVisibleItem = ((LinearLayoutManager) view.getLayoutManager()).findLastVisibleItemPosition();
                        }

                        // Example: with 20 items, a last visible position of 19 gives 19 + 1 >= 20
                        // and starts a load, while 18 does not.
                        if (lastVisibleItem + 1 >= totalItemCount) {
                            // loading is set before loadMore runs, so further scroll events are
                            // ignored until resumeLoading clears it.
                            owner.loading = true;
                            owner.pages_loaded++;

                            owner.loadMore();

                            if (owner.pages_loaded >= owner.maxPages) {
                                owner.hasMore = false;
                            }
                        }
                    }
                }
            }
        }
    }
}
