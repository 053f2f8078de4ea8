/*
 * Loads more orders when PaginatedLoader asks for another page, passing R.layout.item_loading and
 * the orders list to that base class.
 */
package app.orders;

import com.fennotro.bvmpe.R;
import com.fennotro.ecommerce.OrdersActivity;
import com.fennotro.ecommerce.data.EmptyRecyclerView;

import app.paging.PaginatedLoader;

public final class OrdersEndlessScrollListener extends PaginatedLoader {
    public final OrdersActivity activity;

    public OrdersEndlessScrollListener(OrdersActivity activity, EmptyRecyclerView recyclerView) {
        super(R.layout.item_loading, recyclerView);
        this.activity = activity;
    }

    @Override
    public final void loadMore() {
        // Fetches another page only while fewer orders are held than totalCount. For example, 20
        // of 45 loads more, while 45 of 45 stops.
        if (activity.orders.size() < activity.totalCount) {
            activity.loadOrders();
        }
    }
}
