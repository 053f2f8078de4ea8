package app.wallet.menu;

import com.fennotro.bvmpe.R;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.wallet.DepositHistory;

import app.paging.PaginatedLoader;

public final class DepositHistoryLoadMore extends PaginatedLoader {
    public final DepositHistory history;

    public DepositHistoryLoadMore(DepositHistory history, EmptyRecyclerView recyclerView) {
        // The superclass is given the loading row layout as well as the list it pages.
        super(R.layout.item_loading, recyclerView);
        this.history = history;
    }

    @Override
    public final void loadMore() {
        DepositHistory depositHistory = this.history;
        // A new page is requested only while items.size() is below totalCount; once it reaches
        // totalCount, further scrolling requests nothing.
        if (depositHistory.items.size() < depositHistory.totalCount) {
            depositHistory.requestPage();
        }
    }
}
