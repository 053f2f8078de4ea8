package com.fennotro.money_transfer.dmt;

import com.fennotro.bvmpe.R;
import com.fennotro.ecommerce.data.EmptyRecyclerView;

import app.paging.PaginatedLoader;

/**
 * Paging listener for DMTTransactionHistory1. It passes R.layout.item_loading and the list to
 * PaginatedLoader.
 */
public final class DMTTransactionHistoryLoadMoreListener extends PaginatedLoader {
    public final DMTTransactionHistory1 history;

    public DMTTransactionHistoryLoadMoreListener(DMTTransactionHistory1 history, EmptyRecyclerView recyclerView) {
        super(R.layout.item_loading, recyclerView);
        this.history = history;
    }

    @Override
    public final void loadMore() {
        DMTTransactionHistory1 history = this.history;
        // Another page is fetched only while resultList.size() is below totalCount. Once it reaches
        // totalCount, loadMore does nothing.
        if (history.resultList.size() < history.totalCount) {
            history.fetchTransactionPage();
        }
    }
}
