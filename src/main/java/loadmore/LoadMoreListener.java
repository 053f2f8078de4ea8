package loadmore;

import com.fennotro.bvmpe.R;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.other_services.uti_services.UTIServices;

import app.paging.PaginatedLoader;

/**
 * Pages the UTI coupon list, showing R.layout.item_loading as the loading row.
 */
public final class LoadMoreListener extends PaginatedLoader {
    public final UTIServices services;

    public LoadMoreListener(UTIServices services, EmptyRecyclerView recyclerView) {
        super(R.layout.item_loading, recyclerView);
        this.services = services;
    }

    @Override
    public final void loadMore() {
        // Fetches only while fewer coupons are held than the reported total.
        if (services.couponItems.size() < services.totalCount) {
            services.fetchCoupons();
        }
    }
}
